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

   public KeyframeTrack(int type, int span) {
      this.type = type;
      this.span = span;
   }

   public final void load(DataInputStream in, boolean compact) throws IOException {
      int count;
      if ((count = in.read()) == 0) {
         this.values = this.keys = this.modes = EMPTY;
      } else {
         this.values = new int[count];
         this.keys = new int[count];
         this.modes = new int[count];
      }

      for(int i = 0; i < count; ++i) {
         int value = in.readInt();
         this.keys[i] = value;
         this.modes[i] = in.read();
         value = -1;
         if (this.type != 0 && this.type != 3 && this.type != 4) {
            if (this.type != 1 && this.type != 2) {
               if (this.type == 5) {
                  value = in.readInt();
               }
            } else if (compact) {
               value = in.readByte();
            } else {
               value = in.readShort();
            }
         } else {
            value = in.readInt();
         }

         this.values[i] = value;
      }

   }

   public final int evaluate(int var1, boolean loop) {
      if (this.keys.length == 0) {
         if (this.type == 0) {
            return -8355712;
         } else {
            if (this.type != 3) {
               if (this.type != 4) {
                  return 0;
               }
            }

            return 1024;
         }
      } else {
         int var3 = var1;
         int var6 = this.keys.length;

         // last key at or before the given time, -1 if none
         while(true) {
            if (--var6 < 0) {
               var1 = -1;
               break;
            }

            if (var3 >= this.keys[var6]) {
               var1 = var6;
               break;
            }
         }

         if (this.modes[var1] == 1) {
            return this.values[var1];
         } else {
            int elapsed = var3 - this.keys[var1];
            if ((var3 = var1 + 1) == this.keys.length) {
               if (!loop) {
                  return this.values[var1];
               }

               var3 = 0;
               var6 = this.span - this.keys[var1];
            } else {
               var6 = this.keys[var3] - this.keys[var1];
            }

            if (this.modes[var1] == 0) {
               if (this.type == 0) {
                  return ImageCache.blendArgb(this.values[var1], this.values[var3], elapsed, var6);
               } else {
                  return ImageCache.lerp(this.values[var1], this.values[var3], elapsed, var6);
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
