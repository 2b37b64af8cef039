package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap2 {
   private int width;
   private int height;
   private ImageEntry[] cells;

   public TileMap2(int var1, ResourceReader var2, ActionTable var3) throws IOException {
      DataInputStream var8 = var2.readStream(var1);
      this.width = var8.readInt();
      this.height = var8.readInt();
      ActionFrame[] var12 = new ActionFrame[var1 = var8.readUnsignedByte()];

      int var4;
      for(var4 = 0; var4 < var1; ++var4) {
         var12[var4] = var3.getAction(var8.readUnsignedByte());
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
               var1 = (var7 = var12[var6]).getSize();
            } while((var5 -= var1) >= 0);

            ImageEntry var9;
            (var9 = var7.getEntry(var5 + var1)).load(var2);
            this.cells[var4] = var9;
         }
      }

   }

   public final ImageEntry[] getCells() {
      return this.cells;
   }
}
