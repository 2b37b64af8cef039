/*
 * Keeps the drawing state for a canvas-like interface over a MIDP Graphics target: a translation
 * added to every drawn coordinate, a colour modulation, a rotation, a fixed-point scale (1024 = 1)
 * and a flag word, with a 16-level save/restore stack. drawImage calls drawRegion directly when
 * modulation is neutral, rotation is zero, scale is 1024 and the image is immutable. Otherwise it
 * copies the pixels, modulates them, maps each target pixel back into the source and draws a new
 * RGB image. Clip and colour go straight to the current Graphics, so a target must be set before
 * any drawing call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The render state: target Graphics, translation, colour modulation, rotation, scale and a flag word.
// Clip and drawing colour live in the target Graphics; coordinates are absolute.
public final class DefaultSettings implements Widget {
   /**
    * Mid-grey with full alpha: modulate returns pixels unchanged for it, and 0x80 acts as a
    * multiplier of 1 because channels are multiplied and then shifted right by 7 (200 * 128 >> 7 =
    * 200).
    */
   static final int NEUTRAL = 0xFF808080;
   // mutable images hold no alpha: a cleared buffer is filled with this colour, drawn as transparent
   private static final int KEY = 0xFF00FF;
   private Graphics g;
   private int tx;
   private int ty;
   private int color = NEUTRAL;
   private int rotation;
   private int scaleX = 1024;
   private int scaleY = 1024;
   private int flags;
   /**
    * Stack of 16 levels: each save stores the Graphics here and seven ints in the order tx, ty,
    * color, rotation, scaleX, scaleY, flags, and a seventeenth nested save runs past the arrays.
    */
   private Graphics[] savedGraphics = new Graphics[16];
   private int[] saved = new int[16 * 7];
   private int depth;

   public final void setGraphics(Graphics g) {
      this.g = g;
   }

   public final void setTarget(Menu m) {
      this.g = m.getImage().getGraphics();
   }

   public final void clearBuffer(Menu m, int w, int h) {
      Graphics bg = m.getImage().getGraphics();
      bg.setColor(KEY);
      bg.fillRect(0, 0, w, h);
      // Marks the buffer as holding drawn content; hasCached reports it only while flag bit 3 is
      // also set.
      m.cached = true;
   }

   public final boolean hasCached(Menu m) {
      return (this.flags & 8) != 0 && m.cached;
   }

   public final void drawImage(Menu m, int x, int y, int transform, int anchor) {
      if (m == null) {
         return;
      }
      Image img = m.getImage();
      // regionW alone decides: with regionW 0, both dimensions come from the whole image, whatever
      // regionH holds.
      int w = m.regionW > 0 ? m.regionW : img.getWidth();
      int h = m.regionW > 0 ? m.regionH : img.getHeight();
      if (this.color == NEUTRAL && this.rotation == 0 && this.scaleX == 1024 && this.scaleY == 1024 && !img.isMutable()) {
         // bit 0 mirrors horizontally, bit 1 vertically (as in ImageCache); MIDP's TRANS_MIRROR is 2, TRANS_MIRROR_ROT180 is 1
         this.g.drawRegion(img, m.regionX, m.regionY, w, h, (transform & 1) << 1 | (transform & 2) >> 1, this.tx + x, this.ty + y, anchor);
         return;
      }
      // A zero scale would divide by zero when a sample is mapped back below, so nothing is drawn.
      if (this.scaleX == 0 || this.scaleY == 0) {
         return;
      }
      // the anchor places the unscaled image about (x, y), as drawRegion does above
      x -= (anchor & 1) != 0 ? w >> 1 : (anchor & 8) != 0 ? w : 0;
      y -= (anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0;
      int[] src = new int[w * h];
      img.getRGB(src, 0, w, m.regionX, m.regionY, w, h);
      for (int i = src.length; --i >= 0; ) {
         // In mutable buffers the key colour becomes 0, which is fully transparent, and skips
         // modulation; all other pixels are modulated.
         src[i] = img.isMutable() && (src[i] & 0xFFFFFF) == KEY ? 0 : modulate(src[i], this.color);
      }
      // scale and rotate about the translation point in fixed point (1024 = 1): map each target pixel back to the source;
      // the angle is rotation >> 8 on RenderMath's 256-step circle, whose cos(x) is sine(x - 64), so the cosine is sine(x + 64)
      int angle = this.rotation >> 8, cos = RenderMath.sine(angle + 64), sin = RenderMath.sine(angle);
      int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
      // Corner c takes bit 0 for the right edge and bit 1 for the bottom edge; each scaled corner
      // is rotated and the bounding box is kept in 1024ths of a pixel.
      for (int c = 0; c < 4; ++c) {
         int cx = (x + (c & 1) * w) * this.scaleX, cy = (y + (c >> 1) * h) * this.scaleY;
         int rx = cos * cx - sin * cy >> 10, ry = sin * cx + cos * cy >> 10;
         minX = Math.min(minX, rx);
         maxX = Math.max(maxX, rx);
         minY = Math.min(minY, ry);
         maxY = Math.max(maxY, ry);
      }
      // Floor of the minimum and ceiling of the maximum: minX 5120 gives left 5, and maxX 10300
      // gives (10300 + 1023) >> 10 = 11, so dw is 6.
      int left = minX >> 10, top = minY >> 10;
      int dw = (maxX + 1023 >> 10) - left, dh = (maxY + 1023 >> 10) - top;
      if (dw <= 0 || dh <= 0) {
         return;
      }
      int[] dst = new int[dw * dh];
      for (int j = 0; j < dh; ++j) {
         for (int i = 0; i < dw; ++i) {
            int px = (left + i << 10) + 512, py = (top + j << 10) + 512;
            // the pixel centre back in source pixels times the scale
            int u = (cos * px + sin * py >> 10) - x * this.scaleX;
            int v = (cos * py - sin * px >> 10) - y * this.scaleY;
            // The transposed rotation undoes the forward one; target pixels outside the scaled
            // source keep 0 and stay transparent.
            if (u >= 0 && u < w * this.scaleX && v >= 0 && v < h * this.scaleY) {
               u /= this.scaleX;
               v /= this.scaleY;
               // The mirror bits take the source pixel from the opposite edge, so the source is
               // mirrored before it is scaled and rotated.
               dst[j * dw + i] = src[((transform & 2) != 0 ? h - 1 - v : v) * w + ((transform & 1) != 0 ? w - 1 - u : u)];
            }
         }
      }
      this.g.drawImage(Image.createRGBImage(dst, dw, dh, true), this.tx + left, this.ty + top, 20);
   }

   // neutral 0x80 per colour channel, alpha scales the pixel's alpha
   private static int modulate(int p, int m) {
      if (m == NEUTRAL) {
         return p;
      }
      // Alpha is scaled by the modulation's alpha / 255; each colour channel is multiplied,
      // shifted by 7 and clamped, so a channel of 200 under 0xFF gives 398, kept at 255.
      int a = (p >>> 24) * (m >>> 24) / 255;
      int r = Math.min(255, (p >> 16 & 255) * (m >> 16 & 255) >> 7);
      int gr = Math.min(255, (p >> 8 & 255) * (m >> 8 & 255) >> 7);
      int b = Math.min(255, (p & 255) * (m & 255) >> 7);
      return a << 24 | r << 16 | gr << 8 | b;
   }

   public final void setTranslation(int x, int y) {
      this.tx = x;
      this.ty = y;
   }

   public final int getTranslateX() {
      return this.tx;
   }

   public final int getTranslateY() {
      return this.ty;
   }

   public final void setModulation(int color) {
      this.color = color;
   }

   public final void setRotation(int rotation) {
      this.rotation = rotation;
   }

   public final void setScale(int x, int y) {
      this.scaleX = x;
      this.scaleY = y;
   }

   public final void reset() {
      this.color = NEUTRAL;
      this.rotation = 0;
      this.scaleX = this.scaleY = 1024;
      this.flags = 0;
   }

   public final void setClip(int x, int y, int w, int h) {
      this.g.setClip(x, y, w, h);
   }

   public final void clipRect(int x, int y, int w, int h) {
      this.g.clipRect(x, y, w, h);
   }

   public final void setColor(int color) {
      this.g.setColor(color);
   }

   public final int getScaleX() {
      return this.scaleX;
   }

   public final int getRotation() {
      return this.rotation;
   }

   public final int getModulation() {
      return this.color;
   }

   public final int getScaleY() {
      return this.scaleY;
   }

   // the further effect parameters: nothing sets them, they stay neutral
   public final int getFocus() {
      return 0;
   }

   public final int getValue() {
      return 0;
   }

   public final int getMax() {
      return 0;
   }

   public final void setFlag(int bit, boolean on) {
      // Sets or clears one bit; setFlag(3, true) sets the value 8, the bit that hasCached reads.
      this.flags = on ? this.flags | 1 << bit : this.flags & ~(1 << bit);
   }

   public final int getFlags() {
      return this.flags;
   }

   public final void setFlags(int flags) {
      this.flags = flags;
   }

   public final void save() {
      int[] s = this.saved;
      int p = this.depth * 7;
      this.savedGraphics[this.depth++] = this.g;
      s[p] = this.tx;
      s[p + 1] = this.ty;
      s[p + 2] = this.color;
      s[p + 3] = this.rotation;
      s[p + 4] = this.scaleX;
      s[p + 5] = this.scaleY;
      s[p + 6] = this.flags;
   }

   public final void restore() {
      int[] s = this.saved;
      // Must pair with an earlier save; at depth 0 the index becomes negative.
      int p = --this.depth * 7;
      this.g = this.savedGraphics[this.depth];
      this.tx = s[p];
      this.ty = s[p + 1];
      this.color = s[p + 2];
      this.rotation = s[p + 3];
      this.scaleX = s[p + 4];
      this.scaleY = s[p + 5];
      this.flags = s[p + 6];
   }

   public final void drawLine(int x1, int y1, int x2, int y2) {
      this.g.drawLine(this.tx + x1, this.ty + y1, this.tx + x2, this.ty + y2);
   }

   public final void fillRect(int x, int y, int w, int h) {
      this.g.fillRect(this.tx + x, this.ty + y, w, h);
   }

   public final int getClipX() {
      return this.g.getClipX();
   }

   public final int getClipY() {
      return this.g.getClipY();
   }

   public final int getClipWidth() {
      return this.g.getClipWidth();
   }

   public final int getClipHeight() {
      return this.g.getClipHeight();
   }
}
