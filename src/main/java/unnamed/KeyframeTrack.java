/*
 * Holds one animated integer channel as keyframes read from a stream and samples it at a given
 * time. load reads a count, then for each key its time, a mode byte and a value whose width
 * depends on the track type. evaluate finds the last key at or before the time and either holds
 * its value or interpolates towards the next key. It blends ARGB colours for type 0 and uses a
 * linear step otherwise.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class KeyframeTrack {
   private int type;
   private int[] values;
   private int[] keys;
   private int[] modes;
   /**
    * Track length, used as the end of the last segment when looping.
    */
   private int span;
   private static final int[] EMPTY = new int[0];

   public KeyframeTrack(int type, int span) {
      this.type = type;
      this.span = span;
   }

   public final void load(DataInputStream in, boolean compact) throws IOException {
      int count;
      // A count of zero shares the empty array so evaluate takes its no-keys path.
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
         // Value width depends on type: 0, 3, 4 and 5 read a 4-byte int, and 1 and 2 a signed byte
         // when compact or a short otherwise; any other type stores -1.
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

   public final int evaluate(int time, boolean loop) {
      // With no keys a default is returned: DefaultSettings.NEUTRAL for type 0, 1024 for types 3
      // and 4, and 0 otherwise.
      if (this.keys.length == 0) {
         if (this.type == 0) {
            return DefaultSettings.NEUTRAL;
         } else {
            if (this.type != 3) {
               if (this.type != 4) {
                  return 0;
               }
            }

            return 1024;
         }
      } else {
         int key;
         int index = this.keys.length;

         // last key at or before the given time, -1 if none
         while(true) {
            if (--index < 0) {
               key = -1;
               break;
            }

            if (time >= this.keys[index]) {
               key = index;
               break;
            }
         }

         // Mode 1 holds the key's value, mode 0 interpolates towards the next key, and any other
         // mode gives -1.
         if (this.modes[key] == 1) {
            return this.values[key];
         } else {
            int elapsed = time - this.keys[key];
            int next;
            int duration;
            // Past the last key, a looping track blends back to the first key over the rest of the
            // span. E.g. keys 0 and 100, span 200, time 150 give elapsed 50 of 100 from key 1
            // towards key 0.
            if ((next = key + 1) == this.keys.length) {
               if (!loop) {
                  return this.values[key];
               }

               next = 0;
               duration = this.span - this.keys[key];
            } else {
               duration = this.keys[next] - this.keys[key];
            }

            if (this.modes[key] == 0) {
               if (this.type == 0) {
                  return ImageCache.blendArgb(this.values[key], this.values[next], elapsed, duration);
               } else {
                  return ImageCache.lerp(this.values[key], this.values[next], elapsed, duration);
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
