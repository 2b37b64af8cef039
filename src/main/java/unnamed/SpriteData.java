package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteData {
   private Frame[] frames;
   private int[][] ops;
   private Menu bounds;
   private SpriteSet host;
   private static final Frame[] EMPTY_FRAMES = new Frame[0];
   private static final int[][] EMPTY_OPS = new int[0][];
   private static int[] scratch = new int[2];

   public SpriteData(boolean var1, SpriteSet var2) {
      if (var1) {
         this.frames = EMPTY_FRAMES;
         this.ops = EMPTY_OPS;
      }

      this.host = var2;
   }

   public final void load(DataInputStream var1, boolean var2, boolean var3) throws IOException {
      if (var2) {
         var1.read();
         var1.read();
      } else {
         var1.readShort();
         var1.readShort();
      }

      int var4;
      if ((var4 = var1.read()) == 0) {
         this.frames = EMPTY_FRAMES;
      } else {
         this.frames = new Frame[var4];
      }

      for(int var5 = 0; var5 < var4; ++var5) {
         int var6 = var1.read();
         short var7;
         short var8;
         int var9;
         int var10;
         if (var2) {
            var7 = var1.readByte();
            var8 = var1.readByte();
            var9 = var1.read();
            var10 = var1.read();
         } else {
            var7 = var1.readShort();
            var8 = var1.readShort();
            var9 = var1.readShort();
            var10 = var1.readShort();
         }

         this.frames[var5] = new Frame(var7, var8, var9, var10, var6);
      }

      short var11;
      if ((var11 = var1.readShort()) == 0) {
         this.ops = EMPTY_OPS;
      } else {
         this.ops = new int[var11][];
      }

      // each op starts with its type: 1 image, 9 animation, 7 clip, others fill/region
      for(int var12 = 0; var12 < var11; ++var12) {
         int var13;
         int[] var14;
         if ((var13 = var1.read()) == 1) {
            var14 = new int[5];
            if (var2) {
               var14[1] = var1.readByte();
               var14[2] = var1.readByte();
            } else {
               var14[1] = var1.readShort();
               var14[2] = var1.readShort();
            }

            int var17;
            int var15 = ((var17 = var1.read()) >> 4) + 1;
            ImageCache.enqueueTile(var1.readInt(), var1.read(), var17 & 15, var15, var3, scratch);
            var14[3] = scratch[0];
            var14[4] = scratch[1];
         } else if (var13 == 9) {
            var14 = new int[5];
            if (var2) {
               var14[1] = var1.readByte();
               var14[2] = var1.readByte();
            } else {
               var14[1] = var1.readShort();
               var14[2] = var1.readShort();
            }

            var1.read();
            var14[4] = ImageCache.addAnimation(var1.readInt(), var3);
         } else if (var13 == 7) {
            var14 = new int[5];
            if (var2) {
               var14[1] = var1.readByte();
               var14[2] = var1.readByte();
               var14[3] = var1.read();
               var14[4] = var1.read();
            } else {
               var14[1] = var1.readShort();
               var14[2] = var1.readShort();
               var14[3] = var1.readShort();
               var14[4] = var1.readShort();
            }
         } else {
            int var16 = var1.readInt();
            var14 = new int[6];
            if (var2) {
               var14[2] = var1.readByte();
               var14[3] = var1.readByte();
               if (var13 == 4) {
                  var14[4] = var1.readByte();
                  var14[5] = var1.readByte();
               } else {
                  var14[4] = var1.read();
                  var14[5] = var1.read();
               }
            } else {
               for(int var18 = 0; var18 < 4; ++var18) {
                  var14[var18 + 2] = var1.readShort();
               }
            }

            var14[1] = var16;
         }

         var14[0] = var13;
         this.ops[var12] = var14;
      }

   }

   public final void draw(int var1, int var2, int var3) {
      boolean var4 = false;
      int var5 = 0;
      int var6 = 0;
      int var9 = 0;
      int var10 = 0;
      Widget var11;
      int var7 = (var11 = GameScreen.getSettings()).getWidth();
      int var8 = var11.getHeightValue();
      var11.setOrigin(var1, var2);
      int var14 = this.ops.length;

      for(int var12 = 0; var12 < var14; ++var12) {
         int[] var15;
         int var13;
         if ((var13 = (var15 = this.ops[var12])[0]) == 1) {
            int var16 = var15[1];
            int var17 = var15[2];
            Menu var18 = ImageCache.getTile(var13 = var15[3]);
            int var19 = var15[4];
            var13 = 0;
            if ((var19 & 1) != 0) {
               var13 = 1;
            }

            if ((var19 & 2) != 0) {
               var13 |= 2;
            }

            var11.drawImage(var18, var16, var17, var13, 20);
         } else if (var13 == 7) {
            // remember the original clip once so it can be restored afterwards
            if (!var4) {
               var4 = true;
               var5 = var11.getSelected();
               var6 = var11.getCount();
               var9 = var11.getY();
               var10 = var11.getX();
            } else {
               var11.setClip(var5, var6, var9, var10);
            }

            var11.clipRect(var15[1] + var1, var15[2] + var2, var15[3], var15[4]);
         } else if (var13 == 9) {
            int var20 = var15[1] + var1;
            int var21 = var15[2] + var2;
            AnimationPlayer var22;
            SpriteSet var23 = (var22 = ImageCache.getAnim(var13 = var15[4])).getSequence();
            // draw the animation only when it overlaps the current clip
            if (var20 - var23.getClipX() + var23.getClipWidth() > var11.getSelected() && var21 - var23.getClipY() + var23.getClipHeight() > var11.getCount() && var20 - var23.getClipX() < var11.getSelected() + var11.getY() && var21 - var23.getClipY() < var11.getCount() + var11.getX()) {
               var22.seekFrame(var3);
               var22.drawAt(var20, var21);
            }
         } else {
            var11.setMode(var15[1]);
            if (var13 == 4) {
               var11.setRegion(var15[2], var15[3], var15[4], var15[5]);
            } else if (var13 == 2) {
               var11.fillRect(var15[2], var15[3], var15[4], var15[5]);
            }
         }
      }

      if (var4) {
         var11.setClip(var5, var6, var9, var10);
      }

      var11.setOrigin(var7, var8);
   }

   public final Frame findFrame(int var1) {
      int var2 = this.frames.length;

      while(--var2 >= 0) {
         int var3;
         if ((var3 = this.frames[var2].getId()) == var1) {
            return this.frames[var2];
         }
      }

      return null;
   }

   public final int[][] getOps() {
      return this.ops;
   }

   public final Menu getBounds() {
      if (this.bounds == null) {
         SpriteData var1 = this;
         int var2 = this.host.getCellWidth();
         int var3 = var1.host.getCellHeight();
         this.bounds = new Menu(var2, var3);
      }

      return this.bounds;
   }

   public final boolean hasClipOp() {
      SpriteData var1 = this;
      int[][] var4;
      int var2 = (var4 = this.ops).length;

      while(true) {
         int[] var5;
         int var3;
         do {
            if (--var2 < 0) {
               return false;
            }

            var5 = var4[var2];
            var3 = var1.ops[var2][0];
         } while(var3 != 9);

         return true;
      }
   }

   public final void clearBounds() {
      if (this.bounds != null) {
         this.bounds = null;
      }

   }
}
