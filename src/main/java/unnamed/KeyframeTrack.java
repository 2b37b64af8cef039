package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class KeyframeTrack {
   private int type;
   private int[] values;
   private int[] keys;
   private int[] modes;
   private int span;
   private static final int[] EMPTY = new int[0];

   public KeyframeTrack(int var1, int var2) {
      this.type = var1;
      this.span = var2;
   }

   public final void load(DataInputStream var1, boolean var2) throws IOException {
      int var3;
      if ((var3 = var1.read()) == 0) {
         this.values = (int[])(this.keys = this.modes = EMPTY);
      } else {
         this.values = new int[var3];
         this.keys = new int[var3];
         this.modes = new int[var3];
      }

      for(int var4 = 0; var4 < var3; ++var4) {
         int var5 = var1.readInt();
         this.keys[var4] = var5;
         this.modes[var4] = var1.read();
         var5 = -1;
         if (this.type != 0 && this.type != 3 && this.type != 4) {
            if (this.type != 1 && this.type != 2) {
               if (this.type == 5) {
                  var5 = var1.readInt();
               }
            } else if (var2) {
               var5 = var1.readByte();
            } else {
               var5 = var1.readShort();
            }
         } else {
            var5 = var1.readInt();
         }

         this.values[var4] = var5;
      }

   }

   public final int evaluate(int var1, boolean var2) {
      if (this.keys.length == 0) {
         KeyframeTrack var4 = this;
         if (this.type == 0) {
            return -8355712;
         } else {
            if (var4.type != 3) {
               if (var4.type != 4) {
                  return 0;
               }
            }

            return 1024;
         }
      } else {
         int var3 = var1;
         KeyframeTrack var5 = this;
         int var6 = this.keys.length;

         // last key at or before the given time, -1 if none
         while(true) {
            if (--var6 < 0) {
               var1 = -1;
               break;
            }

            if (var3 >= var5.keys[var6]) {
               var1 = var6;
               break;
            }
         }

         if (this.modes[var1] == 1) {
            return this.values[var1];
         } else {
            int var7 = var3 - this.keys[var1];
            if ((var3 = var1 + 1) == this.keys.length) {
               if (!var2) {
                  return this.values[var1];
               }

               var3 = 0;
               var6 = this.span - this.keys[var1];
            } else {
               var6 = this.keys[var3] - this.keys[var1];
            }

            if (this.modes[var1] == 0) {
               if (this.type == 0) {
                  return ImageCache.blendArgb(this.values[var1], this.values[var3], var7, var6);
               } else {
                  return ImageCache.lerp(this.values[var1], this.values[var3], var7, var6);
               }
            } else {
               return -1;
            }
         }
      }
   }

   public final int size() {
      return this.keys.length;
   }
}
