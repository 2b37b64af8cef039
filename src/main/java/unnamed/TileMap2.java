package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap2 {
   private int width;
   private int height;
   private ImageEntry[] cells;

   public TileMap2(int var1, ResourceReader reader, ActionTable actionTable) throws IOException {
      DataInputStream stream = reader.readStream(var1);
      this.width = stream.readInt();
      this.height = stream.readInt();
      ActionFrame[] groups = new ActionFrame[var1 = stream.readUnsignedByte()];

      int i;
      for(i = 0; i < var1; ++i) {
         groups[i] = actionTable.getAction(stream.readUnsignedByte());
      }

      this.cells = new ImageEntry[this.width * this.height];

      for(i = 0; i < this.cells.length; ++i) {
         int cellType;
         if ((cellType = stream.readByte()) != -1) {
            int groupIndex = -1;

            // the cell byte is a running index across all action frames
            ActionFrame group;
            do {
               ++groupIndex;
               var1 = (group = groups[groupIndex]).getSize();
            } while((cellType -= var1) >= 0);

            ImageEntry entry;
            (entry = group.getEntry(cellType + var1)).load(reader);
            this.cells[i] = entry;
         }
      }

   }

   public final ImageEntry[] getCells() {
      return this.cells;
   }
}
