/*
 * Writes a resource pack named r250 into the test class directory, then loads an ActionTable and
 * an ActorList from it through ResourceReader. It checks that each actor kind gets its grid or
 * map, with cells that are the table's own ImageEntry objects. bytes and writePack produce the
 * big-endian layout the loader reads. Chunk ids carry the pack number in the high 16 bits and the
 * chunk index in the low ones.
 */
package unnamed;

import static org.junit.Assert.*;

import app.loader.ResourceReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import org.junit.Test;

public class ActorListTest {
    private static final int PACK = 250; // no game pack uses r250

    private static int id(int chunk) {
        // id(3) is 250 << 16 | 3 = 16384003.
        return PACK << 16 | chunk;
    }

    /** Writes the values as u8 ('b'), s16 ('s') or s32 ('i') after the format letters. */
    private static byte[] bytes(String format, int... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < values.length; ++i) {
            char c = format.charAt(i);
            // Any letter other than b or s writes an s32; writeByte keeps only the low 8 bits, so
            // 255 and -1 give the same byte.
            if (c == 'b') out.writeByte(values[i]); else if (c == 's') out.writeShort(values[i]); else out.writeInt(values[i]);
        }
        return bytes.toByteArray();
    }

    /** Pack: s32 total length, s32 chunk count, count x s32 absolute chunk offsets, chunk data. */
    private static void writePack(byte[]... chunks) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[chunks.length];
        for (int i = 0; i < chunks.length; ++i) {
            // Offsets count from the start of the file: an 8-byte header plus 4 bytes per chunk,
            // so with twelve chunks the first chunk starts at 56.
            offsets[i] = 8 + 4 * chunks.length + data.size();
            data.write(chunks[i]);
        }
        File dir = new File(ActorListTest.class.getResource("ActorListTest.class").toURI()).getParentFile();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "r" + PACK)))) {
            out.writeInt(8 + 4 * chunks.length + data.size());
            out.writeInt(chunks.length);
            for (int offset : offsets) out.writeInt(offset);
            data.writeTo(out);
        }
    }

    @Test
    public void loadsEachKindOfActor() throws Exception {
        // The list chunk holds five (chunk id, kind) pairs; the last one reuses the JumpData chunk
        // with kind 9, which the test expects to yield null.
        writePack(
            bytes("bbbbiibbbibbbi", 3, 2, 0, 0, id(3), id(4), 1, 0, 0, id(5), 1, 0, 0, id(6)), // 0 actions [E0,E1] [E2] [E3]
            bytes("sbbbbbbbbbbbb", 2, 255, 0, 0, 255, 0, 0, 255, 0, 0, 255, 0, 0),           // 1 pixels, 2x2 RGB
            bytes("bib", 0, id(1), 254),                                                       // 2 tile descriptor
            bytes("iii", 10, 20, id(2)), bytes("iii", 11, 21, id(2)),                         // 3,4 E0 E1
            bytes("iii", 12, 22, id(2)), bytes("iii", 13, 23, id(2)),                         // 5,6 E2 E3
            bytes("iibbbbbb", 2, 2, 1, 0, 0, -1, 1, 0),                                        // 7 TileGrid
            bytes("iibbbbb", 3, 1, 1, 0, 1, -1, 0),                                            // 8 TileMap
            bytes("iibbbbb", 2, 1, 2, 1, 0, 2, 0),                                             // 9 TileMap2
            bytes("iibbb", 1, 1, 1, 2, 0),                                                     // 10 JumpData
            bytes("iiibibibibibib", 0, 0, 0, 5, id(7), 0, id(8), 1, id(9), 2, id(10), 3, id(10), 9)); // 11 list

        // Puts a GameScreen instance and its private resourceCache in place, keeping any that an
        // earlier test created.
        Midp.init();
        if (GameScreen.instance == null) GameScreen.instance = new GameScreen();
        Field cache = GameScreen.class.getDeclaredField("resourceCache");
        cache.setAccessible(true);
        if (cache.get(null) == null) cache.set(null, new Hashtable());

        ResourceReader reader = new ResourceReader();
        ActionTable actions = new ActionTable(id(0), reader);
        // Taken before the actors are loaded, so the expected cell arrays can name them.
        ImageEntry e0 = actions.getAction(0).getEntry(0), e1 = actions.getAction(0).getEntry(1);
        ImageEntry e2 = actions.getAction(1).getEntry(0), e3 = actions.getAction(2).getEntry(0);
        TaggedValue[] actors = new ActorList(id(11), reader, actions).getActors();

        assertEquals(5, actors.length);
        for (int k = 0; k < 4; ++k) assertEquals(k, actors[k].getKind());
        assertNull(actors[4]);

        TileGrid grid = actors[0].getGrid();
        assertEquals(2, grid.getWidth());
        assertEquals(2, grid.getHeight());
        // Chunk 7 uses action 0, whose entries are [E0, E1]; its cells 0, -1, 1, 0 give e0, null,
        // e1, e0, with -1 marking an empty cell.
        assertArrayEquals(new ImageEntry[] {e0, null, e1, e0}, grid.getCells());

        TileMap map = actors[1].getMap();
        assertEquals(3, map.getWidth());
        assertEquals(1, map.getHeight());
        assertArrayEquals(new ImageEntry[] {e1, null, e0}, map.getCells());

        // Cells index the listed actions' entries joined in order: actions 1 and 0 give [E2, E0,
        // E1], so cells 2 and 0 are e1 and e2.
        assertArrayEquals(new ImageEntry[] {e1, e2}, actors[2].getMap2().getCells());

        assertNotNull(actors[3].getJump());
        assertEquals(13, e3.getWidth()); // loaded only by the JumpData's cell
        assertEquals(23, e3.getHeight());
        assertEquals(12, e2.getWidth());
    }
}
