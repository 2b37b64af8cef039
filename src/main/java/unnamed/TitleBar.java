/*
 * Draws a title plate made of a left cap tile, a fill tile repeated across the middle and a right
 * cap tile, with the title centred over it in Assets.bodyFont. The constructor fixes the middle
 * width and the top-left corner once, and drawBar only paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBar {
   
   private AnimationPlayer leftCap;

   private AnimationPlayer fillTile;
   
   private AnimationPlayer rightCap;
   
   private int x;
   
   private int y;

   private int barWidth;
   
   private int textY;
   
   private String title;
   
   private OutlinedFont titleFont;

   public TitleBar(String title, int x, int y, int align, int maxWidth) {
      leftCap = TileTable.getTile(589849);
      // Without the left cap tile the constructor returns here and leaves the remaining fields
      // unset.
      if (leftCap == null) {
         return;
      }
      fillTile = TileTable.getTile(589850);
      rightCap = TileTable.getTile(589851);
      this.x = x;
      this.y = y;
      this.title = title;
      this.titleFont = Assets.bodyFont;
      // The middle is 180% of the text width minus both caps, but at least half a fill tile: 100
      // px of text with 10 px caps gives 160.
      barWidth = Math.max(fillTile.getClipWidth() / 2, 180 * titleFont.textWidth(this.title) / 100 - leftCap.getClipWidth() - rightCap.getClipWidth());
      if (maxWidth > 0) {
         barWidth = Math.min(barWidth, maxWidth - leftCap.getClipWidth() - rightCap.getClipWidth());
      }
      // The align bits follow the Graphics anchors: 1 (HCENTER) or 8 (RIGHT) shift x by half or
      // all of the middle width, and 2 (VCENTER) or 32 (BOTTOM) shift y by half or all of the cap
      // height.
      if ((align & 1) != 0) {
         this.x -= barWidth / 2;
      } else if ((align & 8) != 0) {
         this.x -= barWidth;
      }
      if ((align & 2) != 0) {
         this.y -= leftCap.getClipHeight() / 2;
      } else if ((align & 32) != 0) {
         this.y -= (leftCap.getClipHeight());
      }
      textY = this.y + fillTile.getFrame(0).getY() - titleFont.lineHeight() / 2;
   }

   public final void drawBar(Graphics g) {
      int tileX = x;
      int screenHeight = GameScreen.getScreenHeight();
      leftCap.draw(g, tileX, y);
      int fillWidth = fillTile.getClipWidth();
      // Clipping to the middle keeps the last fill repeat from spilling under the right cap; the
      // full-screen clip is restored afterwards.
      g.setClip(tileX, 0, barWidth, screenHeight);
      for (; tileX < this.x + barWidth; tileX += fillWidth) {
        fillTile.draw(g, tileX, y);
      }
      g.setClip(0, 0, GameScreen.getScreenWidth(), screenHeight );
      rightCap.draw(g, this.x + barWidth, y);
      // 0x11 is HCENTER | TOP, and the text is clipped to the middle plus one cap width.
      titleFont.drawClipped(g, title, x + barWidth / 2, textY + 2, 0x11, barWidth + leftCap.getClipWidth());
   }

   public final int getHeight() {
      return fillTile.getClipHeight();
   }
}
