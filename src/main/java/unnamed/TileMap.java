/*
 * Loads a grid of image entries from a resource stream: width and height ints, a byte count of
 * action groups, one action id byte per group, then one signed byte per cell. Each cell byte
 * indexes across the groups laid end to end; -1 leaves the cell null, and every other entry is
 * loaded before it is stored.
 */
package unnamed;

import app.loader.ResourceReader;
import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap {
    private int width;
    private int height;

    private ImageEntry[] cells;

    public TileMap(int streamIndex, ResourceReader resources, ActionTable actionTable) throws IOException {
        DataInputStream stream = resources.readStream(streamIndex);

        this.width = stream.readInt();
        this.height = stream.readInt();

        int groupCount = stream.readUnsignedByte();
        ActionFrame[] groups = new ActionFrame[groupCount];
        
        for(int g = 0; g < groups.length; ++g) {
            groups[g] = actionTable.getAction(stream.readUnsignedByte());
        }
        
        cells = new ImageEntry[width * height];
        
        for(int c = 0; c < cells.length; ++c) {
            int cellType;
            
            if((cellType = stream.readByte()) != -1) {
                ActionFrame group = null; 
                int groupIndex = -1;
                int count;
                
                // Walk the groups until the cell type falls inside one of their spans
                do {
                    count = (group = groups[++groupIndex]).getSize();
                } while((cellType -= count) >= 0);
                
                // Adding back the last count gives the offset inside the group found; e.g. group
                // sizes 4 and 6 with type 7 give 3 then -3, so entry 3 of group 1. A type beyond
                // all groups runs past the groups array and throws.
                cellType += count;
                
                ImageEntry entry = group.getEntry(cellType);
                
                entry.load(resources);
                
                cells[c] = entry;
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
