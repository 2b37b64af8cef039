/*
 * Provides fixed-point helpers and sprite number drawing on top of a shared random seed, a shared
 * sine table and a small string cache. initTables must run before sine, cos, nextRandom or
 * nextRandomBelow, since it seeds the generator and builds the 256-entry table that both angle
 * methods read. drawNumber keeps its own lazily created caches, measures the full string of glyph
 * frames first, shifts the start point by the anchor bits, and then draws the sign, the digits and
 * the suffix from left to right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RenderMath {

    private static long seed;
    /**
     * Built only once, on the first initTables call; a full turn is 256 entries.
     */
    private static short[] sineTable = null;

    /**
     * Ten most recently converted absolute values, paired index by index with cachedStrings; entry
     * 0 is the newest.
     */
    private static int[] cachedValues;
    private static String[] cachedStrings;
    private static String[] numberStrings; // {"0", "1", "2", ...}
    private static boolean cacheHit;
    private static int cacheSize = 10;
    /**
     * Frame indices in the glyph sprite: 0 to 9 are the digits, and these fields are the sign and
     * suffix frames.
     */
    private static int plusGlyph = 11;
    private static int minusGlyph = 14;
    private static int sGlyph = 12;
    private static int pGlyph = 13;
    private static int xGlyph = 10;

    public static void initTables() {

        // Seed the 48-bit linear congruential generator from the clock.
        seed = (System.currentTimeMillis() ^ 25214903917L) & 281474976710655L;

        if (sineTable == null) {
            sineTable = new short[256];

            // Steps a fixed-point oscillator with step 25/1024: vel starts at 0 and rises toward
            // about 1024, so the table holds one wave period at that scale.
            for (int i = 0, vel = 0, acc = 1024; i < 256; i++) {
                sineTable[i] = (short) vel;
                acc -= vel * 25 >> 10;
                vel += acc * 25 >> 10;
            }
        }
    }

    public static final int sine(int x) {
        return sineTable[x & 0xff];
    }

    public static final int cos(int x) {
        // Reads the table 64 entries earlier, which is a quarter of the 256-entry period.
        return sine(x - 64);
    }

    public static final int nextRandom() {
        // Advances the 48-bit seed and keeps bits 16 to 39, so the result lies in 0 to 16777215.
        return (int)((seed = (seed * 25214903917L + 11L) & 281474976710655L) >>> 16) & 0xffffff;
    }

    public static final int nextRandomBelow(int bound) {
        // The draw is never negative, so the result lies in 0 to bound-1 for a positive bound, and
        // a zero bound throws ArithmeticException.
        return ((int)((seed = (seed * 25214903917L + 11L) & 281474976710655L) >>> 16) & 0xffffff) % bound;
    }

    public static int interpolate(int a, int b, int c, int d, int x, int x2, int x3) {
        // Catmull-Rom curve between b and c, with the parameter scaled by 256. When x, x2 and x3
        // are all 0 it returns b. When all three are 256 the terms add up to 512c, and halving and
        // shifting give c.
        return ((b * 2 << 8) + (-a + c) * x + (a * 2 - b * 5 + c * 4 - d) * x2 + (-a + b * 3 - c * 3 + d) * x3) / 2 >> 8;
    }

    public static void drawTiled(Graphics g, AnimationPlayer player, int x, int y, int width) {

        int cellWidth = player.getClipWidth();
        int offset = 0;

        // Draws one cell past width: with width 100 and cells 40 wide, it draws at offsets 0, 40,
        // 80 and 120.
        while (offset < width + cellWidth) {
            player.draw(g, x + offset, y);
            offset += cellWidth;
        }
    }

    public static int toFixedRatio(int value) {
        // Scales by 256/15, so 15 gives 256 and 30 gives 512.
        return (value << 8) / 15;
    }

    // Draws the specified number (in glyph sprite) with a given suffix.
    public static int drawNumber(Graphics g, AnimationPlayer glyphs, int value, int sign, char suffix, boolean showSign, int destX, int destY, int anchor) {

        // Cache the strings for numbers so we don't have to convert the values to string by ourselves again and again every time a specific value needs to be printed on the screen.
        int totalWidth = 0;

        if (cachedStrings == null) {
            cachedStrings = new String[cacheSize];
        }

        if (RenderMath.cachedValues == null) {
            RenderMath.cachedValues = new int[cacheSize];
        }

        // Values 0 to 60 use these fixed strings and never touch the ten-entry cache.
        if (numberStrings == null) {
            numberStrings = new String[61];

            for (int i = 0; i < numberStrings.length; i++) {
                numberStrings[i] = Integer.toString(i);
            }
        }

        cacheHit = false;

        int unsignedVal = Math.abs(value);
        String str = cachedStrings[0]; // Start with the most recently cached string

        if (unsignedVal < numberStrings.length) {
            str = numberStrings[unsignedVal];
        } else {

            // Go and look at the cache where the numbers are stored. We don't want to convert the same value over and over again.
            for (int i = 0; i < cacheSize; i++) {
                if (!cacheHit) {
                    if (RenderMath.cachedValues[i] == unsignedVal) {
                        str = cachedStrings[i];
                        cacheHit = true;
                    }
                } else {
                    break;
                }
            }

            // No matching cache entry found. Shift the cache and store the new value at the front.
            if (!cacheHit) {

                // Converts the integer value into string
                str = Integer.toString(unsignedVal);

                // Drops the oldest entry at index 9 so the new value can take index 0.
                for (int i = cacheSize - 1; i > 0; --i) {
                    RenderMath.cachedValues[i] = RenderMath.cachedValues[i - 1];
                    cachedStrings[i] = cachedStrings[i - 1];
                }

                RenderMath.cachedValues[0] = unsignedVal;
                cachedStrings[0] = str;
            }
        }

        int len = str.length();

        // Calculate the width first
        for (int i = len; --i >= 0;) {
            // Subtracting 48 turns the characters '0' to '9' into frames 0 to 9.
            glyphs.setFrame(str.charAt(i) - 48);

            totalWidth += glyphs.getFrame(0).getWidth();
        }

        if (suffix == 'x') {
            glyphs.setFrame(xGlyph);

            totalWidth += glyphs.getFrame(0).getWidth();
        } else if (suffix == 's') {
            glyphs.setFrame(sGlyph);

            totalWidth += glyphs.getFrame(0).getWidth();
        } else if (suffix == 'p') {
            glyphs.setFrame(pGlyph);

            totalWidth += glyphs.getFrame(0).getWidth();
        }

        if (showSign) {
            if (value >= 0) {
                glyphs.setFrame(plusGlyph);
            } else {
                glyphs.setFrame(RenderMath.minusGlyph);
            }

            totalWidth += glyphs.getFrame(0).getWidth();
        }

        // Left edge to return instead of the end position when right-anchored
        int leftX = -1;

        // Bit 1 centers the text on destX, and bit 8 ends it at destX.
        if ((anchor & 1) != 0) {
            destX -= totalWidth >> 1;
        } else if ((anchor & 8) != 0) {
            leftX = destX -= totalWidth;
        }

        // Bit 16 moves the glyphs down by one full clip height, and bit 2 by half of one.
        if ((anchor & 16) != 0) {
            destY += glyphs.getClipHeight();
        } else {
            if ((anchor & 2) != 0) {
                destY += glyphs.getClipHeight() >> 1;
            }
        }

        // Draw the sign glyph if requested
        if (showSign) {
            if (value >= 0) {
                glyphs.setFrame(plusGlyph);
            } else {
                glyphs.setFrame(RenderMath.minusGlyph);
            }

            glyphs.draw(g, destX, destY);
            destX += glyphs.getFrame(0).getWidth();
        }

        int remaining = Math.abs(value);
        int place = 1;

        // Finds the highest power of ten not above the value: for 305, place becomes 100, so the
        // loop draws 3, 0 and 5 while place goes to 10, 1 and then 0. A value of 0 still draws a
        // single 0.
        while (place * 10 <= remaining) {
            place *= 10;
        }

        while (true) {
            if (place == 0) {
                if (suffix != ' ') {
                    if (suffix == 'x') {
                        glyphs.setFrame(xGlyph);
                    } else {
                        if (suffix == 's') {
                            glyphs.setFrame(sGlyph);
                        } else {
                            if (suffix == 'p') {
                                glyphs.setFrame(pGlyph);
                            }
                        }
                    }

                    // Any other suffix leaves the last digit frame, 9 or lower, selected, so
                    // nothing extra is drawn.
                    if (glyphs.getFrameIndex() > 9) {
                        glyphs.draw(g, destX, destY);
                        destX += glyphs.getFrame(0).getWidth();
                    }
                }
                // Right-anchored calls return the left edge; all other calls return the x just
                // past the last glyph.
                if (leftX != -1) {
                    return leftX;
                }

                return destX;
            }

            int digit = remaining / place;

            glyphs.setFrame(digit);

            int cellWidth = glyphs.getFrame(0).getWidth();

            // Draw a glyph
            glyphs.draw(g, destX, destY);
            destX += cellWidth;
            remaining -= digit * place;
            place /= 10;
        }
    }
}
