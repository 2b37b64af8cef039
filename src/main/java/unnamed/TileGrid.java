package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class TileGrid {
   private int width;
   private int height;
   private ImageEntry[] cells;

   public TileGrid(int var1, ResourceReader var2, ActionTable var3) throws IOException {
      DataInputStream var8 = var2.readStream(var1);
      this.width = var8.readInt();
      this.height = var8.readInt();
      ActionFrame[] var10 = new ActionFrame[var1 = var8.readUnsignedByte()];

      int var4;
      for(var4 = 0; var4 < var1; ++var4) {
         var10[var4] = var3.getAction(var8.readUnsignedByte());
      }

      this.cells = new ImageEntry[this.width * this.height];

      for(var4 = 0; var4 < this.cells.length; ++var4) {
         int var5;
         if ((var5 = var8.readByte()) != -1) {
            int var6 = -1;

            // the cell byte is a running index across all action frames
            ActionFrame var7;
            do {
               ++var6;
               var1 = (var7 = var10[var6]).getSize();
            } while((var5 -= var1) >= 0);

            ImageEntry var9;
            (var9 = var7.getEntry(var5 + var1)).load(var2);
            this.cells[var4] = var9;
         }
      }

   }

   public final int getWidth() {
      return this.width;
   }

   public final int getHeight() {
      return this.height;
   }

   public final ImageEntry[] getCells() {
      return this.cells;
   }
}
