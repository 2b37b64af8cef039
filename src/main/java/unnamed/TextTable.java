/*
 * Builds mission lists and objective texts. buildMissions expands a district's plan: ids below the
 * objective count are copied as they are, and higher ids expand into a mission group laid out in
 * random order. It then inserts bonus (position, value) pairs at fixed indices, depending on the
 * medals recorded for the previous district and, for district 4, its own. The other methods map
 * objective numbers to string ids, filling placeholders with fixed numbers, and sort mission
 * numbers into tiers.
 */
package unnamed;

public final class TextTable {
   /**
    * String ids indexed by tier; nameIds and descriptionIds are indexed by objective number 0 to
    * 21.
    */
   public static final int[] tierTitleIds = new int[]{99, 100, 102, 101, 103};
   private static int[] nameIds = new int[]{104, 106, 109, 115, 112, 118, 120, -1, 123, 125, 127, 129, 131, 132, 135, 137, 139, 141, 143, 146, 148, 148};
   private static int[] descriptionIds = new int[]{105, 107, 110, 116, 113, 119, 121, -1, 124, 126, 128, 130, 133, 134, 136, 138, 140, 142, 144, 147, 149, 149};

   public static byte[] buildMissions(int district) {
      int missionCount = GameData.missionObjectives.length;
      int length = 0;
      byte[] missions;
      if (district == 0) {
         missions = GameData.missionPlan0;
      } else if (district == 1) {
         missions = GameData.missionPlan1;
      } else if (district == 2) {
         missions = GameData.missionPlan2;
      } else if (district == 3) {
         missions = GameData.missionPlan3;
      } else {
         // Any district above 3 falls back to plan 4.
         missions = GameData.missionPlan4;
      }

      // entries at or above missionCount refer to groups that expand to several bytes
      int pos;
      for(pos = 0; pos < missions.length; ++pos) {
         if (missions[pos] < missionCount) {
            ++length;
         } else {
            length += GameData.missionGroups[missions[pos] - missionCount].length;
         }
      }

      // The first pass sized the result exactly; e.g. a plan of one plain id and one group of four
      // bytes gives length 5.
      byte[] result = new byte[length];
      pos = 0;

      for(int i = 0; i < missions.length; ++i) {
         int j;
         if (missions[i] < missionCount) {
            result[pos] = missions[i];
            ++pos;
         } else {
            byte[] shuffled = new byte[GameData.missionGroups[j = missions[i] - missionCount].length];

            int slot;
            for(slot = 0; slot < shuffled.length; ++slot) {
               // -1 marks a free slot for the random placement below.
               shuffled[slot] = -1;
            }

            // place the group's bytes in random order
            for(int piece = 0; piece < shuffled.length; ++piece) {
               slot = RenderMath.nextRandom() % shuffled.length;
               if (shuffled[slot] == -1) {
                  shuffled[slot] = GameData.missionGroups[j][piece];
               } else {
                  // An occupied slot retries the same piece, so each piece is placed once.
                  --piece;
               }
            }

            for(j = 0; j < shuffled.length; ++j) {
               result[pos] = shuffled[j];
               ++pos;
            }
         }
      }

      // District 0 gets no bonus. For the others, a medal value of 2 in the previous district adds
      // one pair, and 3 adds all of that district's bonusMissions pairs. District 4 also counts
      // its own medal against bonusMissions[4].
      if (district > 0) {
         int extra = 0;
         if (Assets.districtMedals[district - 1] == 2) {
            ++extra;
         }

         if (Assets.districtMedals[district - 1] == 3) {
            extra += GameData.bonusMissions[district - 1].length / 2;
         }

         if (district == 4) {
            if (Assets.districtMedals[district] == 2) {
               ++extra;
            }

            if (Assets.districtMedals[district] == 3) {
               extra += GameData.bonusMissions[district].length / 2;
            }
         }

         // insert fixed (position, value) pairs into the result
         if (extra > 0) {
            byte[] merged = new byte[result.length + extra];

            pos = 0;

            // At each output index, a pair whose position equals the index supplies the byte;
            // otherwise the next expanded mission is copied. Example: 5 missions and one pair (2,
            // 30) give r0, r1, 30, r2, r3, r4.
            for(int i = 0; i < merged.length; ++i) {
               boolean inserted = false;

               for(int pair = 0; pair < extra << 1; pair += 2) {
                  // Pairs past the previous district's list continue into bonusMissions[4], and
                  // only for district 4.
                  if (pair >= GameData.bonusMissions[district - 1].length) {
                     if (district == 4) {
                        int nextPair = pair - GameData.bonusMissions[district - 1].length;
                        if (GameData.bonusMissions[district][nextPair] == i) {
                           merged[i] = GameData.bonusMissions[district][nextPair + 1];
                           inserted = true;
                           break;
                        }
                     }
                  } else if (GameData.bonusMissions[district - 1][pair] == i) {
                     merged[i] = GameData.bonusMissions[district - 1][pair + 1];
                     inserted = true;
                     break;
                  }
               }

               if (!inserted) {
                  merged[i] = result[pos];
                  ++pos;
               }
            }

            result = merged;
         }
      }

      return result;
   }

   /**
    * Objectives 5, 7, 9 to 14, 16, 18, 20 and 21 fill placeholders with fixed numbers, and 8 uses
    * the stakes of the currently selected challenge. The rest return the plain string.
    */
   public static String objectiveDescription(int objective) {
      String text;
      if (objective == 5) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"300"});
      } else if (objective == 9) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 10) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 11) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 12) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 13) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 14) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 16) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"3"});
      } else if (objective == 18) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"20"});
      } else if (objective == 7) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"10"});
      } else if (objective == 8) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"" + GameData.challengeStakes[Assets.getChallenge(GameScreen2.selected)][0], "" + GameData.challengeStakes[Assets.getChallenge(GameScreen2.selected)][1]});
      } else if (objective == 20) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"300", "3"});
      } else if (objective == 21) {
         text = GameScreen.formatString(GameScreen.getString(descriptionIds[objective]), new String[]{"500", "5"});
      } else {
         text = GameScreen.getString(descriptionIds[objective]);
      }

      return text;
   }

   /**
    * Objectives share icon text in pairs: 2 and 14, 3 and 12, 4 and 13, 20 and 21. Objectives 1
    * and 6 have their own, and any other gives an empty string.
    */
   public static String iconTextFor(int objective) {
      String text = "";
      if (objective == 1) {
         text = GameScreen.getString(108);
      } else if (objective != 2 && objective != 14) {
         if (objective != 3 && objective != 12) {
            if (objective != 4 && objective != 13) {
               if (objective == 6) {
                  text = GameScreen.getString(122);
               } else if (objective == 20 || objective == 21) {
                  text = GameScreen.getString(150);
               }
            } else {
               text = GameScreen.getString(114);
            }
         } else {
            text = GameScreen.getString(117);
         }
      } else {
         text = GameScreen.getString(111);
      }

      return text;
   }

   /**
    * Bands: below 34 is tier 0, 34 to 38 tier 1, 39 to 40 tier 2, 41 to 44 tier 3, and 45 and up
    * tier 4; e.g. 40 gives 2.
    */
   public static byte tierOf(int mission) {
      if (mission < 34) {
         return 0;
      } else if (mission < 39) {
         return 1;
      } else if (mission < 41) {
         return 2;
      } else {
         return (byte)(mission < 45 ? 3 : 4);
      }
   }

   /**
    * Objectives 20 and 21 get 3 or 5 inserted into their name; others use the plain string.
    */
   public static String objectiveName(byte objective) {
      if (objective == 20) {
         return GameScreen.formatString(GameScreen.getString(nameIds[objective]), new String[]{"3"});
      } else {
         return objective == 21 ? GameScreen.formatString(GameScreen.getString(nameIds[objective]), new String[]{"5"}) : GameScreen.getString(nameIds[objective]);
      }
   }
}
