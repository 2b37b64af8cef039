/*
 * Reads one resource stream into a table of ActionFrame records and returns them by index. The
 * stream starts with a record count byte; each record holds a frame count, a delay and a mode
 * byte, then one 4-byte image id per frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import app.loader.ResourceReader;

public final class ActionTable {
   private final ActionFrame[] actions;

   public ActionTable(int resourceId, ResourceReader reader) throws IOException {
      DataInputStream stream = reader.readStream(resourceId);
      int count = stream.readUnsignedByte();
      this.actions = new ActionFrame[count];

      for(int action = 0; action < count; ++action) {
         int frameCount = stream.readUnsignedByte();
         int delay = stream.readUnsignedByte();
         int mode = stream.readUnsignedByte();
         ImageEntry[] frames = new ImageEntry[frameCount];

         for(int frame = 0; frame < frameCount; ++frame) {
            int imageId;
            // An id of -1 leaves that frame null, so a frame array may contain gaps.
            if ((imageId = stream.readInt()) != -1) {
               frames[frame] = new ImageEntry(imageId);
            }
         }

         this.actions[action] = new ActionFrame(frames, delay, mode);
      }

   }

   public final ActionFrame getAction(int index) {
      return this.actions[index];
   }
}
