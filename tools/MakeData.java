/*
 * Generates from code alone every resource file the game loads, writing it under
 * src/main/resources. Most outputs go through pack, which writes an indexed chunk file. spr turns
 * F frame builders into sprite bytes, which are kept in the map S by resource id, and spritePack
 * fills each sprite pack from S, with a coloured default box for any id not set. main writes the
 * script pack and the soft-key and empty packs, then must call sprites before the spritePack loop
 * so that S is filled. It then writes the actor demo pack, the string packs, the splash PNGs and
 * the MIDI files, whose byte layouts must match what the game's loaders read.
 */
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Writes every data file the game reads into src/main/resources: the packs unnamed/r<N>,
 * the string packs unnamed/l0_0 and l0_1, the splash PNGs under logo2/ and gj.mid.
 * Run from the repository root: java tools/MakeData.java
 * Art is a placeholder: flat boxes sized and coloured by how the code draws each sprite.
 */
public class MakeData {
    /**
     * The path is relative, so main must run from the repository root or the files land elsewhere.
     */
    static final String OUT = "src/main/resources/";

    // ---- byte writing ----
    static class B extends ByteArrayOutputStream {
        /**
         * ByteArrayOutputStream.write keeps only the low 8 bits of v, which the wider writers
         * below rely on.
         */
        B u8(int v) { write(v); return this; }
        /**
         * Big-endian: s16(0x1234) writes 0x12 then 0x34, and a negative value keeps its
         * two's-complement low bytes, so s16(-1) writes FF FF.
         */
        B s16(int v) { return u8(v >> 8).u8(v); }
        B s32(int v) { return s16(v >> 16).s16(v); }
        B add(byte[] b) { write(b, 0, b.length); return this; }
        B utf(String s) {
            // writeUTF writes a two-byte length and then modified UTF-8, the form
            // DataInputStream.readUTF reads; the wrapper writes straight into this buffer. The
            // IOException must be caught even though a byte buffer does not raise it.
            try { new DataOutputStream(this).writeUTF(s); } catch (IOException e) { throw new UncheckedIOException(e); }
            return this;
        }
    }

    /** Pack: s32 total length, s32 count, count x s32 absolute offsets, then the chunks. */
    static void pack(String name, byte[][] chunks) throws IOException {
        // The first chunk starts right after the header of 8 bytes plus 4 per offset. For example,
        // chunks of 3 and 5 bytes give a header of 16, offsets 16 and 19, and a total of 24.
        int off = 8 + 4 * chunks.length, total = off;
        for (byte[] c : chunks) total += c.length;
        B b = new B().s32(total).s32(chunks.length);
        for (byte[] c : chunks) { b.s32(off); off += c.length; }
        for (byte[] c : chunks) b.add(c);
        write("unnamed/" + name, b.toByteArray());
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(OUT + path);
        // Creates any missing folders, such as unnamed/ and logo2/.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(data); }
    }

    // ---- sprites: frames of filled rectangles (op 2) plus marker boxes, non-compact, u16 durations ----
    static class F {
        /**
         * r holds filled rectangles as x, y, w, h, colour; b holds marker boxes as id, x, y, w, h,
         * which spr writes before the rectangles of each frame.
         */
        List<int[]> r = new ArrayList<>(), b = new ArrayList<>();
        F r(int x, int y, int w, int h, int c) { r.add(new int[]{x, y, w, h, c}); return this; }
        F b(int id, int x, int y, int w, int h) { b.add(new int[]{id, x, y, w, h}); return this; }
        /**
         * Four bars of thickness t, with the side bars fitted between the top and bottom ones so
         * corners are not drawn twice. o(0,0,10,10,2,c) gives 10x2 bars at y 0 and 8, and 2x6 bars
         * at x 0 and 8 from y 2.
         */
        F o(int x, int y, int w, int h, int t, int c) { // outline
            return r(x, y, w, t, c).r(x, y + h - t, w, t, c).r(x, y + t, t, h - 2 * t, c).r(x + w - t, y + t, t, h - 2 * t, c);
        }
        /**
         * A filled box that also gets markers 0 and 1 with the same bounds.
         */
        F box(int x, int y, int w, int h, int c) { return r(x, y, w, h, c).b(0, x, y, w, h).b(1, x, y, w, h); }
    }
    static F f() { return new F(); }

    /** n frames: the given ones carry data, the rest share frame 0; origin and cell are the rectangles' bounds. */
    static byte[] spr(int n, int dur, boolean cyclic, F... own) {
        // These defaults give a 1x1 cell at origin 0 when no frame has any rectangle, as with
        // marker-only sprites.
        int x0 = 0, y0 = 0, x1 = 1, y1 = 1;
        boolean any = false;
        for (F fr : own) for (int[] q : fr.r) {
            // The first rectangle seeds the bounds, so the 0..1 defaults do not stretch them.
            if (!any) { x0 = q[0]; y0 = q[1]; x1 = q[0] + q[2]; y1 = q[1] + q[3]; any = true; }
            x0 = Math.min(x0, q[0]); y0 = Math.min(y0, q[1]);
            x1 = Math.max(x1, q[0] + q[2]); y1 = Math.max(y1, q[1] + q[3]);
        }
        // The origin is written as the negated top-left, so the anchor lands at (0,0) inside a
        // cell the size of the bounds. One rectangle at (-8,-8) sized 16x16 gives origin (8,8) and
        // a 16x16 cell.
        B b = new B().u8(3).u8(n).u8(cyclic ? 1 : 0).u8(0).s16(-x0).s16(-y0).s16(x1 - x0).s16(y1 - y0).u8(0);
        // One byte per frame: 255 for each of the first own.length frames, whose data follows, and
        // 0 for the rest. spr(7, …, fr) thus writes one 255 and six zeros.
        for (int i = 0; i < n; i++) b.u8(i < own.length ? 255 : 0);
        // Every frame gets the same duration, as a u16.
        for (int i = 0; i < n; i++) b.s16(dur);
        b.u8(0); // no clip rect, no keyframe tracks
        for (F fr : own) {
            // Each data frame is a zero s32, then its markers, then its rectangles as op 2 with
            // the colour made opaque by setting the alpha byte.
            b.s32(0).u8(fr.b.size());
            for (int[] q : fr.b) b.u8(q[0]).s16(q[1]).s16(q[2]).s16(q[3]).s16(q[4]);
            b.s16(fr.r.size());
            for (int[] q : fr.r) b.u8(2).s32(0xFF000000 | q[4]).s16(q[0]).s16(q[1]).s16(q[2]).s16(q[3]);
        }
        return b.toByteArray();
    }
    static byte[] one(F fr) { return spr(1, 0, false, fr); }
    /**
     * Eight frames, each 100 long; only the first carries data.
     */
    static byte[] box(int x, int y, int w, int h, int c) { return spr(8, 100, false, f().box(x, y, w, h, c)); }

    /**
     * Maps a resource id to sprite bytes. The id is the pack number shifted left 16 bits, or'd
     * with the chunk index, as spritePack looks it up, and a later put for the same id replaces
     * the earlier one.
     */
    static Map<Integer, byte[]> S = new HashMap<>();
    static void put(int id, byte[] s) { S.put(id, s); }

    /** Sprite pack r<file> of n chunks (the code's highest id there + 1): overrides, else a default 16x16 box. */
    static void spritePack(int file, int n, int colour) throws IOException {
        // One default array per pack, shared by every chunk that S does not set.
        byte[] def = box(-8, -8, 16, 16, colour);
        byte[][] c = new byte[n][];
        // Chunk i of pack 5 has id 5<<16|i, so chunk 7 is 327687, the first menu arrow set in
        // sprites.
        for (int i = 0; i < n; i++) c[i] = S.getOrDefault(file << 16 | i, def);
        pack("r" + file, c);
    }

    // 9-slice frame pieces from id: top, TR, right, BR, bottom, BL, left, TL (edges sit outside the box), then a fill
    static void frame(int id, int t, int c, int fill) {
        // Each row is the x, y, w, h of one piece for thickness t. Edge pieces start at -t, so
        // they sit outside a box whose corner is at the origin: with t 6 the top piece is 16x6 at
        // y -6.
        int[][] p = {{0, -t, 16, t}, {0, -t, t, t}, {0, 0, t, 16}, {0, 0, t, t}, {0, 0, 16, t}, {-t, 0, t, t}, {-t, 0, t, 16}, {-t, -t, t, t}};
        for (int i = 0; i < 8; i++) put(id + i, box(p[i][0], p[i][1], p[i][2], p[i][3], c));
        // A negative fill skips the ninth piece; otherwise it is a 16x320 strip.
        if (fill >= 0) put(id + 8, box(0, 0, 16, 320, fill));
    }

    // seven-segment glyphs 10x13, anchored bottom-left: 0-9, x, +, s, p, -
    static F glyph(int mask) {
        // Seven segments as x, y, w, h in a 10x13 cell; bit i of mask turns on segment i, and each
        // y moves up by 13 so the glyph rests on its anchor. Mask 0x06 sets bits 1 and 2, the two
        // right-hand bars, which draw a 1.
        int[][] seg = {{1, 0, 7, 2}, {7, 1, 2, 6}, {7, 6, 2, 6}, {1, 11, 7, 2}, {0, 6, 2, 6}, {0, 1, 2, 6}, {1, 5, 7, 2}};
        // Marker 0 covers the whole 10x13 cell from the baseline upwards.
        F fr = f().b(0, 0, -13, 10, 13);
        for (int i = 0; i < 7; i++) if ((mask >> i & 1) != 0) fr.r(seg[i][0], seg[i][1] - 13, seg[i][2], seg[i][3], 0xFFF060);
        return fr;
    }

    static final int W = 240, H = 320;

    static void sprites() {
        // r5: menu scroll arrows, ids 7/8/9 up and 10/11/12 down = idle/scrolling/pressed (loaded as 7,9,8 and 10,12,11),
        // 13/14 left and 15/16 right = idle/pressed; the map reuses 7,9 and 10,12 as its up/down arrows
        int[] ac = {0xFFD040, 0xFF8000, 0xFFFFFF};
        // Up and down arrows use all three colours, for idle, scrolling and pressed; left and
        // right use only colours 0 and 2, through ac[i * 2].
        for (int i = 0; i < 3; i++) {
            put(327687 + i, spr(1, 150, false, f().box(-8, -5, 16, 10, ac[i])));
            put(327690 + i, spr(1, 150, false, f().box(-8, -5, 16, 10, ac[i])));
        }
        for (int i = 0; i < 2; i++) {
            put(327693 + i, spr(1, 150, false, f().box(-5, -8, 10, 16, ac[i * 2])));
            put(327695 + i, spr(1, 150, false, f().box(-5, -8, 10, 16, ac[i * 2])));
        }

        // tower models (Tower.modelIds): 52x52 floors anchored top-centre, 7 tilt frames; roofs sit in the cell's bottom
        int[] models = {393237, 393247, 393261, 393262, 393336, 393337, 393311, 393313, 393306, 393310, 393298, 393347,
            393303, 393309, 393300, 393302, 393299, 393338, 393301, 393312, 393308, 393305, 393304, 393339};
        int[] worldColour = {0xB5523B, 0x4F7FB0, 0xC9A24A, 0x7A8A99};
        String worlds = "0132"; // Tower.towerTypes[i][0] for i/6 = 0..3
        // i/6 picks the world digit from worlds, and so the colour; i%6 picks the kind named
        // beside k.
        for (int i = 0; i < 24; i++) {
            int w = worlds.charAt(i / 6) - '0', c = worldColour[w], k = i % 6; // k: normal, roof, gold roof, special, base, base
            F fr = f().b(0, -20, 0, 20, 0);
            // Adding 0x202020 lightens each channel; with the four world colours here, no channel
            // passes 0xFF.
            if (k == 0 || k == 3) fr.r(-26, 0, 52, 52, k == 0 ? c : c + 0x202020).r(-26, 48, 52, 4, 0x303030);
            else if (k >= 4) fr.r(-26, 0, 52, 52, 0x5A5A5A).r(-26, 44, 52, 8, 0x3A3A3A);
            else { int rc = k == 2 ? 0xFFD700 : 0x602020 + (c & 0x1F1F1F); fr.r(-26, 22, 52, 30, rc).r(-18, 12, 36, 10, rc); }
            put(models[i], spr(7, 100, false, fr));
        }
        int[] pu = {458783, 0x66CCFF, 458787, 0xFF6688, 458789, 0xFF9933, 458788, 0x66DD66}; // power-up kinds 24..27
        // A step of 2 walks the id and colour pairs; each power-up is a 24x24 square from y 14,
        // with marker 0 on it.
        for (int i = 0; i < 8; i += 2) put(pu[i], spr(7, 100, false, f().r(-12, 14, 24, 24, pu[i + 1]).b(0, -12, 14, 24, 24)));
        put(524288, spr(1, 7000, false, f().o(-28, -2, 56, 56, 3, 0xA0E0FF)));          // freeze overlay, 7 s
        // Two cyclic frames, the second empty, so the outline blinks every 150.
        put(393293, spr(2, 150, true, f().o(-26, 0, 52, 52, 3, 0xFFFFFF), f()));          // combo flash, blinking

        // rope: hook and alternative hook (5 sway frames), sling tip; marker 0 at the attach point (block top)
        put(393236, spr(5, 100, false, f().r(-5, -6, 10, 6, 0x404040).b(0, 0, 0, 0, 0)));
        put(458792, spr(5, 100, false, f().r(-5, -6, 10, 6, 0x806040).b(0, 0, 0, 0, 0)));
        put(458843, one(f().box(-3, -3, 6, 6, 0x303030)));

        // level backdrop: ground (marker 0 = ground top), distant skyline, sky band markers 0..4
        put(458844, one(f().r(-160, -60, 320, 12, 0x8A8A8A).r(-160, -48, 320, 200, 0x4A7A3A).b(0, -26, -60, 52, 0)));
        // Triples of x, width and height; each skyline building rises from y -60 by its height.
        int[] sky = {-120, 30, 80, -85, 25, 120, -55, 35, 60, -15, 28, 140, 18, 30, 90, 55, 22, 110, 82, 38, 70};
        F sl = f();
        for (int i = 0; i < sky.length; i += 3) sl.r(sky[i], -60 - sky[i + 2], sky[i + 1], sky[i + 2], 0x7088A8);
        put(393238, one(sl));
        // Markers only, at y 0, -300, -900, -1800 and -3000; with no rectangles, spr gives this
        // sprite a 1x1 cell.
        put(393333, one(f().b(0, 0, 0, 0, 0).b(1, 0, -300, 0, 0).b(2, 0, -900, 0, 0).b(3, 0, -1800, 0, 0).b(4, 0, -3000, 0, 0)));
        put(589890, spr(8, 100, false, f().box(-26, -3, 52, 3, 0x303030)));                // drop target on the ground

        // level bits: toons, toon entering, popup icons, glyphs, combo bar, checkpoint, ghost floor
        put(393246, spr(2, 200, true, f().box(-3, -12, 6, 12, 0xFFE0A0), f().box(-3, -13, 6, 12, 0xFFE0A0)));
        put(393340, spr(2, 200, true, f().box(-3, -12, 6, 12, 0xA0E0FF), f().box(-3, -13, 6, 12, 0xA0E0FF)));
        put(393359, spr(2, 150, false, f().box(-4, -8, 8, 8, 0xFFFFFF), f().box(-2, -6, 4, 4, 0xFFFFFF)));
        put(393296, spr(2, 300, false, f().box(-10, -30, 20, 20, 0xFFE040), f().box(-10, -36, 20, 20, 0xFFE040)));
        put(393290, spr(2, 300, false, f().box(-8, -28, 16, 16, 0x80FF80), f().box(-8, -34, 16, 16, 0x80FF80)));
        // Masks for 0 to 9, then two empty masks for x and +, which the dots and bars below draw,
        // then s, p and -.
        int[] g = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F, 0, 0, 0x6D, 0x73, 0x40};
        F[] gl = new F[g.length];
        for (int i = 0; i < g.length; i++) gl[i] = glyph(g[i]);
        // Five 2x2 dots, at the corners and the middle, form the x.
        for (int[] q : new int[][]{{1, 4}, {5, 4}, {3, 6}, {1, 8}, {5, 8}}) gl[10].r(q[0], q[1] - 13, 2, 2, 0xFFF060);
        gl[11].r(1, -8, 7, 2, 0xFFF060).r(4, -11, 2, 8, 0xFFF060);
        // All fifteen glyphs become frames of one sprite, so the frame index chooses the
        // character.
        put(458825, spr(gl.length, 100, false, gl));
        put(589828, spr(2, 100, false, f().box(-60, 20, 120, 8, 0x303030), f().box(-60, 20, 120, 8, 0xFFB000)));
        put(393264, one(f().r(-64, 18, 4, 12, 0xFFFF80).r(60, 18, 4, 12, 0xFFFF80)));
        put(458754, spr(8, 100, false, f().box(-120, -1, 240, 2, 0xFFFF80)));
        put(458758, spr(8, 100, false, f().box(80, -10, 36, 20, 0xFF8000)));
        put(393350, spr(8, 100, false, f().o(-26, 0, 52, 52, 2, 0x80C0FF).b(0, -26, 0, 52, 52)));
        // Labels 0 to 3 take the colours of pu pairs 2, 3, 0 and 1 in that order.
        for (int i = 0; i < 4; i++) // power-up labels: icon, marker 0 reaching below it for the caption
            put(524291 + i, spr(2, 450, false, f().r(-14, -14, 28, 28, pu[(new int[]{2, 3, 0, 1})[i] * 2 + 1]).b(0, -14, 14, 28, 24)));

        // map (GameScreen2): 240x1000, five districts stacked; markers 0..4 = district centres
        S.put(589891, pngBytes(48, 96, 0x506070));   // building-type pedestal (Assets.bars[5])
        int[] dc = {0x6D8F5B, 0x5B7F9F, 0x8F7B5B, 0x7FA35B, 0x8F5B8F};
        int[] hl = {393240, 393243, 393244, 393245, 393241}, built = {393320, 393321, 393319, 393322, 393323};
        F map = f();
        for (int i = 0; i < 5; i++) {
            // District i fills map rows i*200 to i*200+199, with an 8-high road across its lower
            // border; marker i sits at its centre, (120, i*200+100).
            map.r(0, i * 200, W, 200, dc[i]).r(0, i * 200 + 196, W, 8, 0x505050).b(i, 120, i * 200 + 100, 200, 160);
            // The highlight and built overlays use map coordinates, so they line up with district
            // i without any offset.
            put(hl[i], one(f().o(20, i * 200 + 20, 200, 160, 4, 0xFFE040)));
            put(built[i], one(f().r(84, i * 200 + 60, 24, 90, 0xE0D0B0).r(116, i * 200 + 90, 24, 60, 0xD0C0A0).r(148, i * 200 + 75, 20, 75, 0xC0B090)));
        }
        put(393242, one(map));
        put(393239, one(f().r(-8, -18, 16, 8, 0x909090).box(-12, -10, 24, 20, 0x303030)));  // padlock

        // ribbon (TitleBar, map title): left cap, tile (marker 0 at mid-height), right cap
        put(589849, one(f().box(-10, 0, 10, 24, 0xB08830)));
        put(589850, one(f().r(0, 0, 8, 24, 0xE8C060).b(0, 0, 12, 8, 0)));
        put(589851, one(f().box(0, 0, 10, 24, 0xB08830)));
        // caption panel pieces 589865..72 and medals 589873..75 (GameScreen2.panelSprites 2..12)
        int[][] cp = {{0, 0, 16, 4}, {-4, 0, 4, 4}, {0, 0, 4, 4}, {-4, 0, 4, 16}, {0, 0, 4, 16}, {0, -4, 16, 4}, {-4, -4, 4, 4}, {0, -4, 4, 4}};
        for (int i = 0; i < 8; i++) put(589865 + i, one(f().box(cp[i][0], cp[i][1], cp[i][2], cp[i][3], 0x3050A0)));
        int[] mc = {0xCD7F32, 0xC0C0C0, 0xFFD700};
        // Two frames: the medal grows from 16 to 18 pixels and back.
        for (int i = 0; i < 3; i++) put(589873 + i, spr(2, 300, false, f().box(-8, -8, 16, 16, mc[i]), f().box(-9, -9, 18, 18, mc[i])));

        // dialog / message box frames (dark blue), speech tails, portraits (speaker 0 left, 1 right)
        frame(589829, 6, 0x1E2E6E, -1);
        frame(589839, 6, 0x2B4F8F, -1);
        frame(589854, 6, 0x3A2B6E, 0xE8E0F8);
        put(589837, one(f().box(-8, 0, 16, 10, 0x1E2E6E)));
        put(589838, one(f().box(-8, 0, 16, 10, 0x1E2E6E)));
        put(589847, one(f().r(0, -100, 90, 100, 0x3A6EA5).box(25, -140, 40, 40, 0xE0B080)));
        put(589848, one(f().r(-90, -100, 90, 100, 0x8A4FA0).box(-65, -140, 40, 40, 0xE0B080)));
        put(589827, spr(8, 100, false, f().box(-50, -12, 100, 24, 0xFFD700)));   // achievements banner
        put(589826, spr(8, 100, false, f().box(-50, -12, 100, 24, 0xC0C0C0)));
        put(393315, spr(8, 100, false, f().box(-6, -6, 12, 12, 0xFFC000)));        // coin
        put(524334, spr(8, 100, false, f().box(-16, -16, 32, 32, 0xC03030)));     // district status: failed
        put(524335, spr(8, 100, false, f().box(-16, -16, 32, 32, 0x30A040)));     // passed

        // building-type screen: upgrade tick, unlock animations
        put(458819, spr(8, 100, false, f().box(0, 0, 12, 12, 0x40D040)));
        int[] rs = {524342, 0x4F7FB0, 524343, 0xC9A24A, 524339, 0x7A8A99};
        for (int i = 0; i < 6; i += 2) put(rs[i], spr(8, 100, false, f().box(-30, -30, 60, 60, rs[i + 1])));
        // building types (Assets.drawBuildingType): picture per type (frame 1 highlighted), padlock, upgrade star, stamp
        int[] types = {524306, 524307, 524308, 524312};
        for (int i = 0; i < 4; i++)
            put(types[i], spr(2, 100, false, f().box(-18, -80, 36, 80, worldColour[i]), f().o(-21, -83, 42, 86, 3, 0xFFE040).box(-18, -80, 36, 80, worldColour[i])));
        put(524302, one(f().r(-6, -14, 12, 6, 0x909090).box(-9, -8, 18, 14, 0x303030)));
        put(524303, one(f().box(-4, -4, 8, 8, 0xFFD700)));
        F[] stamp = new F[5];
        // Five outlines centred on x 0, each 12 wider than the last: 20 to 68.
        for (int i = 0; i < 5; i++) stamp[i] = f().o(-10 - 6 * i, -50 - 6 * i, 20 + 12 * i, 20 + 12 * i, 3, 0xFFE040);
        put(524304, spr(5, 200, false, stamp));

        // comics: full screen at the centre, marker 1 = caption box
        int[] cc = {524354, 0x2A3A5A, 524352, 0x5A3A2A};
        for (int i = 0; i < 4; i += 2) {
            int c = cc[i + 1];
            // Panels add to c per channel. Marker 0 covers the full screen and marker 1 the pale
            // 220x60 caption strip.
            put(cc[i], one(f().r(-120, -160, W, H, c).r(-110, -150, 105, 110, c + 0x303030).r(5, -150, 105, 110, c + 0x202020)
                .r(-110, -30, 220, 90, c + 0x282828).r(-110, 70, 220, 60, 0xF0F0E0).b(0, -120, -160, W, H).b(1, -110, 70, 220, 60)));
        }
    }

    // ---- script r1#0 (ScriptRunner.load) ----
    static final int NOPAIR = 255;
    /**
     * An empty image reference, -1 and then a zero byte; every image slot in items and menus uses
     * it.
     */
    static B img(B b) { return b.s32(-1).u8(0); }
    /**
     * Item kind 0: a text id, three empty images, then the action byte that indexes the script's
     * target table.
     */
    static byte[] item0(int text, int action) { B b = new B().u8(0).s32(text); for (int i = 0; i < 3; i++) img(b); return b.u8(action).toByteArray(); }
    static byte[] item4(int text) { return img(new B().u8(4).s32(text)).toByteArray(); }
    /**
     * Item kind 1: four images, then the choice count, each choice's text id, one image per
     * choice, and the action.
     */
    static byte[] choice(int text, int action, int... choices) {
        B b = new B().u8(1).s32(text);
        for (int i = 0; i < 4; i++) img(b);
        b.u8(choices.length);
        for (int c : choices) b.s32(c);
        for (int c : choices) img(b);
        return b.u8(action).toByteArray();
    }
    static byte[] menu(int layout, int align, int style, int title, int sk0, int sk1, byte[]... items) {
        B b = new B().u8(items.length).u8(layout).u8(align).u8(style).s32(title);
        // After the title comes one empty image, a 1, then the two soft keys, each followed by
        // NOPAIR.
        img(b).u8(1).u8(sk0).u8(NOPAIR).u8(sk1).u8(NOPAIR);
        for (byte[] i : items) b.add(i);
        return b.toByteArray();
    }

    static byte[] script() {
        // N entries in the action target table; the T states are the NF menu states plus D others.
        int N = 52, NF = 8, D = 27, T = NF + D;
        int[] target = new int[N];
        Arrays.fill(target, -1);
        // Pairs of action slot and target state; all other slots stay -1.
        int[] t = {0, 0, 1, 1, 2, 10, 3, 10, 5, 5, 6, 2, 7, 0, 8, 8, 9, 9, 16, 27, 10, 10, 11, 10, 12, 3, 13, 34, 14, 15, 15, 22, 44, 6, 49, 4, 51, 29};
        for (int i = 0; i < t.length; i += 2) target[t[i]] = t[i + 1];
        // Nine items, which MenuFlowTest counts. Item 7 runs action 1 and target[1] is 1, the
        // settings state that choose(7) expects; item 2 runs action 6, which leads to state 2,
        // help.
        byte[] main = menu(0, 3, 2, -1, 0, -1, item0(300, 10), item0(301, 11), item0(302, 6), item0(303, 12),
            item0(315, 14), item0(305, 49), item0(306, 44), item0(307, 1), item0(304, 5));
        byte[] settings = menu(0, 3, 2, 307, 0, 5, choice(308, 4, 309, 310));
        byte[] help = menu(1, 0, 3, 302, -1, 5, item4(311)), about = menu(1, 3, 3, 303, -1, 5, item4(312));
        byte[] ach = menu(1, 0, 3, 304, -1, 5, item4(313)), wait = menu(1, 3, 3, -1, -1, 5, item4(314));
        byte[] d3 = {1, 3}, d13 = {1, 13}, d0 = {1, 0};
        byte[][] blocks = {main, settings, help, about, wait, ach, d3, d13, d0};
        int[] blockOf = new int[T]; // state -> block index
        // States 0 to 7 use fixed blocks, with 4, 6 and 7 sharing the wait screen. Every other
        // state uses d0, except 8, 9, 15, 22 and 34, which use d3, and 10, which uses d13.
        int[] fixed = {0, 1, 2, 3, 4, 5, 4, 4};
        for (int s = 0; s < T; s++) blockOf[s] = s < NF ? fixed[s] : 8;
        for (int s : new int[]{8, 9, 15, 22, 34}) blockOf[s] = 6;
        blockOf[10] = 7;
        // The header holds two bytes, N s16 targets, four bytes, one kind byte per state, one s16
        // offset per state and a final byte: 2+104+4+35+70+1 = 216 with N 52 and T 35.
        int header = 2 + 2 * N + 4 + T + 2 * T + 1;
        int[] at = new int[blocks.length];
        // at[i] is block i's offset from the start of the script: main at 216, and each later
        // block right after the one before.
        for (int i = 0, o = header; i < blocks.length; o += blocks[i++].length) at[i] = o;
        B b = new B().u8(N).u8(0);
        for (int a : target) b.s16(a);
        b.u8(3).u8(NF).u8(D).u8(0);
        // One kind byte per state: 2 for state 34, 1 for states 8, 9, 10, 15 and 22, and 0 for the
        // rest.
        for (int s = 0; s < T; s++) b.u8(s == 34 ? 2 : s == 8 || s == 9 || s == 10 || s == 15 || s == 22 ? 1 : 0);
        for (int s = 0; s < T; s++) b.s16(at[blockOf[s]]);
        // This closing byte is the last one that header counts.
        b.u8(27);
        for (byte[] k : blocks) b.add(k);
        return b.toByteArray();
    }

    // soft keys r203#13: id, text id, rank (image none)
    static final int[] KEYS = {0, 320, 0, 1, 321, 0, 5, 322, 2, 6, 323, 3, 10, 324, 3, 13, 325, 3, 14, 326, 3, 15, 327, 0, 27, 328, 0, 40, 329, 1};

    // ---- strings: "id text" per line; \\n in a text is the two characters backslash, n (menu line break) ----
    static final String STRINGS = """
        1 城市塔楼
        49 试玩版
        50 选择"购买"即可下载完整版。
        56 试玩时间已到。
        57 购买完整版，继续建设你的城市！
        62 获得成就
        63 连击新手
        64 累计完成多次连击。
        65 连击高手
        66 连击大师
        67 第一次连击
        68 完成第一次连击。
        69 连击能手
        70 一次连击达到指定次数。
        71 连击狂人
        72 建筑工人
        73 累计建造楼层。
        74 建筑师
        75 建筑大师
        76 徒手建造
        77 不使用道具建造200层。
        78 小镇
        79 一座大楼的人口达到1500。
        80 一座大楼的人口达到3500。
        81 都市
        83 大都会
        84 总人口达到6000。
        85 道具新手
        86 道具达人
        87 累计使用道具。
        88 道具大师
        89 人口：%U
        92 市中心
        93 港湾区
        94 工业区
        95 公园区
        96 新城区
        97 成功
        98 失败
        99 新手任务
        100 熟练任务
        101 专家任务
        102 高手任务
        103 大师任务
        104 建造大楼
        105 完成一座大楼。
        106 人口目标
        107 让一座大楼住满居民。
        108 人口
        109 完美对齐
        110 连续完美对齐楼层。
        111 连击
        112 金色屋顶
        113 为大楼加上金色屋顶。
        114 金顶
        115 高楼
        116 盖出更高的大楼。
        117 层数
        118 无尽挑战
        119 无尽模式中人口达到%U。
        120 计时赛
        121 计时模式中刷新纪录。
        122 时间
        123 挑战关
        124 完成挑战：成功奖励%0U，失败扣除%1U。
        125 连击好手
        126 完成%U次连击。
        127 稳固基础
        128 连续%U层不失误。
        129 道具专家
        130 使用%U次道具。
        131 摩天楼群
        132 金顶收藏
        133 建造%U座高楼。
        134 获得%U个金色屋顶。
        135 连击之王
        136 一局中开始%U次连击。
        137 快速建造
        138 在最短时间内完成一座大楼。
        139 零失误
        140 不丢生命完成%U座大楼。
        141 检查点
        142 无尽模式中通过一个检查点。
        143 高空作业
        144 大楼高度达到%U层。
        146 全能建筑师
        147 完成本区所有建筑类型。
        148 城市之星 %U
        149 人口达到%0U，并完成%1U座大楼。
        150 总计
        158 限时建造
        159 高空竞速
        160 人口增长
        161 繁华都市
        162 人口爆炸
        163 续建工程
        164 高楼再起
        165 旧楼新生
        166 终极挑战
        167 极限高度
        175 大楼冻结！
        176 生命+1
        177 人口+%U
        178 连击开始！
        183 解锁建筑
        184 升级建筑
        185 选择建筑
        186 建筑成绩
        187 新建筑已解锁！
        188 每座大楼%U层
        189 屋顶人口更多
        190 升级：%0U/%1U
        191 可以解锁
        192 按确定键解锁这种建筑。
        193 尚未开放
        194 住宅楼
        195 写字楼
        196 摩天楼
        197 酒店
        198 稳固地基
        199 宽大楼层
        200 豪华屋顶
        201 快速连击
        202 长效连击
        203 连击加成
        204 楼层不易倒塌。
        205 楼层更容易对齐。
        206 屋顶带来更多居民。
        207 连击时间更长。
        208 连击开始得更快。
        214 在限定时间内盖到目标层数。
        215 在限定时间内达到目标人口。
        216 在已有楼层上继续加高。
        217 在已有楼层上吸引更多居民。
        219 无尽模式
        220 挑战模式
        221 计时模式
        222 建造模式
        223 欢迎来到塔城！我是市长，这座城市需要你来建造高楼。
        224 吊车会左右摆动，看准时机按确定键放下楼层。
        225 楼层叠得越整齐，大楼越稳，住进来的居民也越多！
        226 完美对齐会开始连击，连击期间获得的人口会翻倍。
        227 没对准的楼层会掉下去，每掉一层就失去一条生命。
        228 最后放下屋顶，大楼就完工了！
        229 每隔五层会出现特殊楼层，得分更高。
        230 道具块会不停变换种类，放下时生效。
        231 大楼越高，摇晃得越厉害，要小心！
        232 计时模式：在时间用完前尽量多盖楼层。
        233 无尽模式：每通过一个检查点都会保存进度。
        234 挑战模式：在限定时间内完成目标。
        235 用升级点数来改进你的建筑吧。
        236 上下键选择区域，确定键进入
        237 按确定键放下楼层
        238 完美对齐可开始连击
        239 注意剩余的生命
        240 放下屋顶完成大楼
        241 特殊楼层得分更高
        242 道具块会变换种类
        243 完美对齐可增加时间
        244 在限定时间内完成目标
        245 干得好！这个区域的任务全部完成了。
        246 所有区域都已开放，继续建设吧！
        252 区域状态
        253 任务%U！
        254 %U的建设受挫了。
        255 %U的建设更进一步！
        256 港湾区开放了！海边的土地正等着你。
        257 工业区开放了！这里需要结实的大楼。
        258 公园区开放了！在绿地旁建造漂亮的大楼吧。
        259 新城区开放了！这是塔城最后的建设区域。
        260 屋顶：放下它就能完成大楼。
        261 普通楼层：对准下方楼层放下。
        262 完美对齐：楼层正好叠在正中。
        263 连击：完美对齐后开始计时连击。
        264 生命：楼层掉落会失去一条生命。
        265 居民：楼层越稳，入住的居民越多。
        266 摇晃：大楼越高越容易摇晃。
        267 特殊楼层：每五层出现一次。
        268 道具：把楼层变成道具块。
        269 冻结：大楼暂时停止摇晃。
        270 加命：获得一条额外的生命。
        271 连击：立即开始一次连击。
        272 加分：额外获得50人口。
        273 金顶：人口足够时出现金色屋顶。
        274 很久以前，塔城还只是一片空地……
        275 市长决定请一位建筑高手来建设这座城市。
        276 就是你了！让我们一起把塔城建成最繁华的都市吧！
        277 五个区域都已建成，塔城成为了最繁华的都市！
        300 继续游戏
        301 新游戏
        302 帮助
        303 关于
        304 成就
        305 更多游戏
        306 退出
        307 游戏设置
        308 声音
        309 开
        310 关
        311 用吊车把楼层一层层叠起来，建造高楼。\\n看准时机按确定键（5键）放下楼层。\\n楼层对得越准，住进来的居民越多；完美对齐可以开始连击。\\n楼层掉落会失去一条生命，生命用完本关失败。\\n放下屋顶就完成了大楼。\\n在城市地图上用上下键选择区域，完成任务可开放新的区域。
        312 城市塔楼\\n版本 1.0\\n在五个区域建造高楼，让塔城繁华起来。\\n本版本的图形为占位素材。
        313 完成各种目标即可获得成就。
        314 请稍候……
        315 建筑类型
        320 确定
        321 继续
        322 返回
        323 退出
        324 完成
        325 菜单
        326 跳过
        327 下一步
        328 升级
        329 解锁
        65552 这是本游戏的试玩版。
        65553 剩余试玩次数：%U
        65554 试玩次数已用完。
        65555 购买
        65556 感谢试玩！
        65557 试玩版
        """;

    /**
     * Each line's id is split into a pack, the high 16 bits, and an index, the low 16; 65552 goes
     * to pack 1, index 16.
     */
    static void strings() throws IOException {
        List<Map<Integer, String>> l = List.of(new HashMap<>(), new HashMap<>());
        for (String line : STRINGS.split("\n")) {
            int sp = line.indexOf(' ');
            // Lines without a space are skipped.
            if (sp < 0) continue;
            int id = Integer.parseInt(line.substring(0, sp));
            // An id of 131072 or more has no list here, so List.get throws.
            l.get(id >>> 16).put(id & 0xFFFF, line.substring(sp + 1));
        }
        for (int p = 0; p < 2; p++) {
            // There are as many chunks as the highest index plus one; each missing index gets the
            // empty string, so every index stays aligned with its chunk.
            byte[][] c = new byte[Collections.max(l.get(p).keySet()) + 1][];
            for (int i = 0; i < c.length; i++) c[i] = new B().utf(l.get(p).getOrDefault(i, "")).toByteArray();
            pack("l0_" + p, c);
        }
    }

    // ---- actor list demo pack r10 (ActorList/ActionTable/TileGrid/TileMap/TileMap2/JumpData/ImageEntry) ----
    static void actorPack() throws IOException {
        // Chunks here name each other by full id, r plus the chunk index.
        int r = 10 << 16;
        byte[][] c = new byte[11][];
        c[0] = new B().u8(2).u8(2).u8(0).u8(0).s32(r + 6).s32(r + 7).u8(1).u8(0).u8(0).s32(r + 8).toByteArray();
        B list = new B().s32(0).s32(0).s32(0).u8(4);
        for (int k = 0; k < 4; k++) list.s32(r + 2 + k).u8(k);
        c[1] = list.toByteArray();
        for (int k = 2; k < 6; k++) c[k] = new B().s32(3).s32(2).u8(2).u8(0).u8(1).add(new byte[]{0, 1, 2, -1, 0, 1}).toByteArray();
        // Chunks 6 and 7 point at chunk 9; chunk 8 holds -1 in that place.
        for (int k = 6; k < 9; k++) c[k] = new B().s32(16).s32(16).s32(k == 8 ? -1 : r + 9).toByteArray();
        c[9] = new B().u8(0).s32(r + 10).u8(254).toByteArray();               // tile descriptor: RGB pixel data
        c[10] = new B().s16(2).add(new byte[]{(byte) 200, 60, 40, 40, 120, (byte) 200, 40, 120, (byte) 200, (byte) 200, 60, 40}).toByteArray();
        pack("r10", c);
    }

    // ---- splash PNGs and the jingle ----
    static void png(String name, int w, int h, int c, int... rects) throws IOException {
        write("logo2/" + name + ".png", pngBytes(w, h, c, rects));
    }

    static byte[] pngBytes(int w, int h, int c, int... rects) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Fills the background, then each group of five ints as x, y, w, h and colour; a rectangle
        // past the image edge makes setRGB throw.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, c);
        for (int i = 0; i < rects.length; i += 5)
            for (int y = rects[i + 1]; y < rects[i + 1] + rects[i + 3]; y++)
                for (int x = rects[i]; x < rects[i] + rects[i + 2]; x++) im.setRGB(x, y, rects[i + 4]);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try { ImageIO.write(im, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
        return o.toByteArray();
    }

    /** Format-0 MIDI, 120 bpm, 96 ticks a quarter: notes of the given length in ticks. */
    static byte[] midi(int len, int... notes) {
        // The tempo meta event sets 0x07A120 microseconds a quarter, which is 500000, or 120 bpm;
        // then comes a program change to 0.
        B t = new B().u8(0).u8(0xFF).u8(0x51).u8(3).u8(0x07).u8(0xA1).u8(0x20).u8(0).u8(0xC0).u8(0);
        // Each note is a note-on at velocity 100 with delta 0, then a note-off after len ticks.
        // len goes out as one byte, which is a valid delta only below 128; the calls here use 24
        // and 48.
        for (int n : notes) t.u8(0).u8(0x90).u8(n).u8(100).u8(len).u8(0x80).u8(n).u8(64);
        t.u8(0).u8(0xFF).u8(0x2F).u8(0);
        // Header: format 0, one track, 96 ticks a quarter, so 48 ticks are an eighth, 250 ms at
        // this tempo.
        return new B().add("MThd".getBytes()).s32(6).s16(0).s16(1).s16(96).add("MTrk".getBytes()).s32(t.size()).add(t.toByteArray()).toByteArray();
    }

    /** GameData.soundIds hold resource ids r183#8,12,16,20 and r184#2: short tunes there, other chunks empty. */
    static void music() throws IOException {
        // Sized to the highest chunk used plus one; Arrays.fill puts one shared empty array in
        // each slot, and only the tune slots are replaced.
        byte[][] r183 = new byte[21][], r184 = new byte[3][];
        Arrays.fill(r183, new byte[0]);
        Arrays.fill(r184, new byte[0]);
        // GameData.soundIds: the level's cues 0 power-up, 1 perfect drop, 2 checkpoint, 3 level start; 4 menu music
        r183[8] = midi(24, 60, 64, 67, 72);
        r183[12] = midi(24, 72, 79);
        r183[16] = midi(24, 72, 76, 79, 84);
        r183[20] = midi(48, 60, 64, 67, 72, 67, 72);
        r184[2] = midi(48, 57, 60, 64, 60, 62, 65, 69, 65, 64, 60, 57, 60);
        pack("r183", r183);
        pack("r184", r184);
    }

    public static void main(String[] a) throws IOException {
        pack("r1", new byte[][]{script()});
        byte[][] r201 = new byte[11][], r203 = new byte[14][];
        Arrays.fill(r201, new byte[0]);   // #10: empty palette index (no paletted tiles are used)
        Arrays.fill(r203, new byte[0]);
        B k = new B();
        // Each soft key is an id byte, a text id as s32, a 0 byte, an empty image -1, then a rank;
        // the 30 values give 10 keys.
        for (int i = 0; i < KEYS.length; i += 3) k.u8(KEYS[i]).s32(KEYS[i + 1]).u8(0).s32(-1).u8(KEYS[i + 2]);
        r203[13] = k.toByteArray();
        pack("r201", r201);
        pack("r203", r203);
        // Must run before spritePack, so that S already holds every override.
        sprites();
        // Packs 5 to 9 get 17, 144, 96, 67 and 68 chunks and their own default colour.
        int[] packColour = {0xC0C0C0, 0xA08060, 0x60A080, 0x8060A0, 0x6080C0}, chunks = {17, 144, 96, 67, 68};
        for (int p = 5; p <= 9; p++) spritePack(p, chunks[p - 5], packColour[p - 5]);
        actorPack();
        strings();
        png("gameLogo", 200, 80, 0xC04020, 10, 10, 180, 60, 0xE06030);
        png("soundAsk", 240, 59, 0x202020, 6, 35, 40, 18, 0x30A040, 194, 35, 40, 18, 0xC03030);
        png("bg", W, H, 0x102040);
        int[] lc = {0xE04040, 0x40C040, 0x4060E0, 0xE0C040, 0xC040C0, 0x40C0C0};
        for (int i = 0; i < 6; i++) png("logo" + i, 44, 44, lc[i]);
        png("logo51", 50, 50, 0xF08030);
        png("logo52", 50, 50, 0x30A0F0);
        png("last", W, H, 0x181818);
        png("levelstar", 16, 16, 0xFFD700);
        // A loose file with the same notes and length as the tune in r183 chunk 20.
        write("gj.mid", midi(48, 60, 64, 67, 72, 67, 72));
        music();
    }
}
