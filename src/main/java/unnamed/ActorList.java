/*
 * Loads a list of actor resources from the stream stored under one resource id. Three leading ints
 * are skipped and a one-byte count sizes the array. Each entry is an int resource id plus a type
 * byte that picks one of four kinds to build and wrap in a TaggedValue.
 */
package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class ActorList {

  private final TaggedValue[] actors;

  public ActorList(int id, ResourceReader reader, ActionTable actions) throws IOException {
    DataInputStream stream = reader.readStream(id);
    stream.readInt();
    stream.readInt();
    stream.readInt();
    // The count is read unsigned, so the list holds 0 to 255 entries.
    this.actors = new TaggedValue[stream.readUnsignedByte()];

    for (int i = 0; i < this.actors.length; ++i) {
    	
      int resourceId = stream.readInt();
      switch (stream.readUnsignedByte()) { // 根据资源类型读取资源
        case 0:
          this.actors[i] = new TaggedValue(new TileGrid(resourceId, reader, actions));
          break;
        case 1:
          this.actors[i] = new TaggedValue(new TileMap(resourceId, reader, actions));
          break;
        case 2:
          this.actors[i] = new TaggedValue(new TileMap2(resourceId, reader, actions));
          break;
        case 3:
          this.actors[i] = new TaggedValue(new JumpData(resourceId, reader, actions));
          break;
       
        default:
          // Unknown type bytes leave a null slot, so readers of getActors have to skip nulls.
          this.actors[i] = null;
      }
    }

  }

  /**
   * Returns the internal array itself, not a copy.
   */
  public final TaggedValue[] getActors() {
    return this.actors;
  }
}
