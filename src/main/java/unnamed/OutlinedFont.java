/*
 * Draws text in one color, optionally ringed by a one-pixel outline in a second, and measures text
 * including the two pixels the outline adds. drawClipped scrolls text too wide for its box back
 * and forth on a shared clock that tick advances.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class OutlinedFont {
   private static int scrollTick;
   private Font font;
   private int color;
   private int outlineColor;
   private boolean outlined;

   public OutlinedFont(Font font, int color, int outlineColor) {
      this.font = font;
      this.color = color;
      this.outlineColor = outlineColor;
      this.outlined = outlineColor != -1;
   }

   public final int textWidth(String text) {
      return this.font.stringWidth(text) + (this.outlined ? 2 : 0);
   }

   public final int charWidth(char ch) {
      return this.font.charWidth(ch);
   }

   public final int outlineInset() {
      return this.outlined ? 2 : 0;
   }

   public final int lineHeight() {
      return this.font.getHeight() + (this.outlined ? 2 : 0);
   }

   /**
    * The outline is four copies offset one pixel up, left, right and down under the main text, and
    * the caller's color is restored after. Anchor bits 4, 8, 16 and 32 are the Graphics LEFT,
    * RIGHT, TOP and BOTTOM flags.
    */
   public final void draw(Graphics g, String text, int x, int y, int anchor) {
      g.setFont(this.font);
      int oldColor = g.getColor();
      int drawX = x;
      int drawY = y;
      if (this.outlined) {
         // shift the text so the outline stays inside the anchored box
         if ((anchor & 4) != 0) {
            drawX = x + 1;
         } else if ((anchor & 8) != 0) {
            drawX = x - 1;
         }

         if ((anchor & 16) != 0) {
            drawY = y + 1;
         } else if ((anchor & 32) != 0) {
            drawY = y - 1;
         }

         g.setColor(this.outlineColor);
         g.drawString(text, drawX, drawY - 1, anchor);
         g.drawString(text, drawX - 1, drawY, anchor);
         g.drawString(text, drawX + 1, drawY, anchor);
         g.drawString(text, drawX, drawY + 1, anchor);
      }

      // One exact string is painted in 0xFF0000 red instead of the font's color.
      if (text.equals("\u66f4\u591a\u6e38\u620f")) {
         g.setColor(16711680);
      } else {
         g.setColor(this.color);
      }

      g.drawString(text, drawX, drawY, anchor);
      g.setColor(oldColor);
   }

   public static void tick(int elapsed) {
      scrollTick += elapsed;
      // Wrapping at 2^30 - 1 keeps the counter from overflowing to a negative value.
      if (scrollTick > 1073741823) {
         scrollTick = 0;
      }

   }

   public static void resetScroll() {
      scrollTick = 0;
   }

   // text wider than maxWidth scrolls back and forth inside the clip
   public final void drawClipped(Graphics g, String text, int x, int y, int anchor, int maxWidth) {
      int left = x;
      int top = y;
      int width;
      if ((width = this.textWidth(text)) <= maxWidth) {
         this.draw(g, text, x, y, anchor);
      } else {
         // The box's left edge comes from the HCENTER or RIGHT anchor and BOTTOM lifts its top by
         // one line; the text is then drawn TOP|LEFT from there.
         if ((anchor & 1) != 0) {
            left = x - (maxWidth >> 1);
         } else if ((anchor & 8) != 0) {
            left = x - maxWidth;
         }

         if ((anchor & 32) != 0) {
            top = y - this.lineHeight();
         }

         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(left, clipY, maxWidth, clipHeight);
         int overflow = width - maxWidth;
         int period;
         // Small overflow ratios use 2000 and large ones at least 5000, capped at 12000; maxWidth
         // 100 and width 130 give overflow 30, a ratio value of 1500, and period 5000 * (25 + 30)
         // / 100 = 2750.
         if ((period = overflow * 5000 / maxWidth) < 600) {
            period = 2000;
         } else if (overflow << 1 < maxWidth) {
            period = 5000 * (maxWidth / 4 + overflow) / maxWidth;
         } else if (period < 5000) {
            period = 5000;
         }

         if (period > 12000) {
            period = 12000;
         }

         int phase = scrollTick % period;
         int shift = 0;
         // The cycle holds at the start for a quarter, scrolls to the end, holds, then scrolls
         // back; with period 2750, phase 1000 is past 687 in the second quarter, so shift is 30 *
         // 313 / 687 = 13.
         if (phase > period >> 2 && phase <= period >> 1) {
            shift = overflow * (phase - (period >> 2)) / (period >> 2);
         } else if (phase > period >> 1 && phase <= period * 3 / 4) {
            shift = overflow;
         } else if (phase > period * 3 / 4) {
            shift = overflow - overflow * (phase - period * 3 / 4) / (period >> 2);
         }

         this.draw(g, text, left - shift, top, 16 | 4);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }
}
