/*
 * Decodes the same stream layout as TileGrid: the size, the action frames it uses, and one byte
 * per cell that is -1 for empty or a running index into those frames. It keeps only the cells and
 * exposes them through getCells.
 */
package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap2 {
   private int width;
   private int height;
   private ImageEntry[] cells;

   public TileMap2(int id, ResourceReader reader, ActionTable actionTable) throws IOException {
      DataInputStream stream = reader.readStream(id);
      this.width = stream.readInt();
      this.height = stream.readInt();
      int count;
      ActionFrame[] groups = new ActionFrame[count = stream.readUnsignedByte()];

      int i;
      for(i = 0; i < count; ++i) {
         groups[i] = actionTable.getAction(stream.readUnsignedByte());
      }

      this.cells = new ImageEntry[this.width * this.height];

      for(i = 0; i < this.cells.length; ++i) {
         int cellType;
         if ((cellType = stream.readByte()) != -1) {
            int groupIndex = -1;

            // the cell byte is a running index across all action frames
            ActionFrame group;
            // Subtracting each frame's size walks the index into the right frame, and adding the
            // last size back gives the position inside it. E.g. sizes 2 and 5 with byte 3 give
            // frame 1, entry 1.
            do {
               ++groupIndex;
               count = (group = groups[groupIndex]).getSize();
            } while((cellType -= count) >= 0);

            ImageEntry entry;
            (entry = group.getEntry(cellType + count)).load(reader);
            this.cells[i] = entry;
         }
      }

   }

   public final ImageEntry[] getCells() {
      return this.cells;
   }
}
