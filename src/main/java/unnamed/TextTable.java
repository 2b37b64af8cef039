package unnamed;

public final class TextTable {
   public static final int[] spriteIds = new int[]{99, 100, 102, 101, 103};
   private static int[] nameIdsA = new int[]{104, 106, 109, 115, 112, 118, 120, -1, 123, 125, 127, 129, 131, 132, 135, 137, 139, 141, 143, 146, 148, 148};
   private static int[] nameIdsB = new int[]{105, 107, 110, 116, 113, 119, 121, -1, 124, 126, 128, 130, 133, 134, 136, 138, 140, 142, 144, 147, 149, 149};

   public static byte[] expandBytes(int var0) {
      int var1 = GameData.dialogLines.length;
      int var2 = 0;
      byte[] var3;
      if (var0 == 0) {
         var3 = GameData.stageScript;
      } else if (var0 == 1) {
         var3 = GameData.stageScriptA;
      } else if (var0 == 2) {
         var3 = GameData.stageScriptB;
      } else if (var0 == 3) {
         var3 = GameData.stageScriptC;
      } else {
         var3 = GameData.stageScriptD;
      }

      // entries at or above var1 refer to groups that expand to several bytes
      int var4;
      for(var4 = 0; var4 < var3.length; ++var4) {
         if (var3[var4] < var1) {
            ++var2;
         } else {
            var2 += GameData.wordPieces[var3[var4] - var1].length;
         }
      }

      byte[] var5 = new byte[var2];
      var4 = 0;

      for(int var6 = 0; var6 < var3.length; ++var6) {
         int var7;
         if (var3[var6] < var1) {
            var5[var4] = var3[var6];
            ++var4;
         } else {
            byte[] var8 = new byte[GameData.wordPieces[var7 = var3[var6] - var1].length];

            int var9;
            for(var9 = 0; var9 < var8.length; ++var9) {
               var8[var9] = -1;
            }

            // place the group's bytes in random order
            for(int var10 = 0; var10 < var8.length; ++var10) {
               var9 = RenderMath.nextRandom() % var8.length;
               if (var8[var9] == -1) {
                  var8[var9] = GameData.wordPieces[var7][var10];
               } else {
                  --var10;
               }
            }

            for(var7 = 0; var7 < var8.length; ++var7) {
               var5[var4] = var8[var7];
               ++var4;
            }
         }
      }

      if (var0 > 0) {
         int var7 = 0;
         if (Assets.stageKinds[var0 - 1] == 2) {
            ++var7;
         }

         if (Assets.stageKinds[var0 - 1] == 3) {
            var7 += GameData.actorFrames[var0 - 1].length / 2;
         }

         if (var0 == 4) {
            if (Assets.stageKinds[var0] == 2) {
               ++var7;
            }

            if (Assets.stageKinds[var0] == 3) {
               var7 += GameData.actorFrames[var0].length / 2;
            }
         }

         // insert fixed (position, value) pairs into the result
         if (var7 > 0) {
            byte[] var15 = new byte[var5.length + var7];

            var4 = 0;

            for(int var16 = 0; var16 < var15.length; ++var16) {
               boolean var13 = false;

               for(int var17 = 0; var17 < var7 << 1; var17 += 2) {
                  if (var17 >= GameData.actorFrames[var0 - 1].length) {
                     if (var0 == 4) {
                        int var18 = var17 - GameData.actorFrames[var0 - 1].length;
                        if (GameData.actorFrames[var0][var18] == var16) {
                           var15[var16] = GameData.actorFrames[var0][var18 + 1];
                           var13 = true;
                           break;
                        }
                     }
                  } else if (GameData.actorFrames[var0 - 1][var17] == var16) {
                     var15[var16] = GameData.actorFrames[var0 - 1][var17 + 1];
                     var13 = true;
                     break;
                  }
               }

               if (!var13) {
                  var15[var16] = var5[var4];
                  ++var4;
               }
            }

            var5 = var15;
         }
      }

      return var5;
   }

   public static String labelFor(int var0) {
      String var1;
      if (var0 == 5) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"300"});
      } else if (var0 == 9) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 10) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 11) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 12) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 13) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 14) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 16) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"3"});
      } else if (var0 == 18) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"20"});
      } else if (var0 == 7) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"10"});
      } else if (var0 == 8) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"" + GameData.actorDrops[Assets.stageOf(GameScreen2.selected)][0], "" + GameData.actorDrops[Assets.stageOf(GameScreen2.selected)][1]});
      } else if (var0 == 20) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"300", "3"});
      } else if (var0 == 21) {
         var1 = GameScreen.formatString(GameScreen.getString(nameIdsB[var0]), new String[]{"500", "5"});
      } else {
         var1 = GameScreen.getString(nameIdsB[var0]);
      }

      return var1;
   }

   public static String iconTextFor(int var0) {
      String var1 = "";
      if (var0 == 1) {
         var1 = GameScreen.getString(108);
      } else if (var0 != 2 && var0 != 14) {
         if (var0 != 3 && var0 != 12) {
            if (var0 != 4 && var0 != 13) {
               if (var0 == 6) {
                  var1 = GameScreen.getString(122);
               } else if (var0 == 20 || var0 == 21) {
                  var1 = GameScreen.getString(150);
               }
            } else {
               var1 = GameScreen.getString(114);
            }
         } else {
            var1 = GameScreen.getString(117);
         }
      } else {
         var1 = GameScreen.getString(111);
      }

      return var1;
   }

   public static byte tierOf(int var0) {
      if (var0 < 34) {
         return 0;
      } else if (var0 < 39) {
         return 1;
      } else if (var0 < 41) {
         return 2;
      } else {
         return (byte)(var0 < 45 ? 3 : 4);
      }
   }

   public static String labelOfByte(byte var0) {
      if (var0 == 20) {
         return GameScreen.formatString(GameScreen.getString(nameIdsA[var0]), new String[]{"3"});
      } else {
         return var0 == 21 ? GameScreen.formatString(GameScreen.getString(nameIdsA[var0]), new String[]{"5"}) : GameScreen.getString(nameIdsA[var0]);
      }
   }
}
