package unnamed;

import app.loader.ResourceReader;
import java.io.IOException;

public final class JumpData {
   // same stream layout as TileGrid: s32 w, s32 h, u8 g, g x u8 action, w*h x s8 cell; its cells are loaded
   public JumpData(int id, ResourceReader reader, ActionTable actions) throws IOException {
      new TileGrid(id, reader, actions);
   }
}
