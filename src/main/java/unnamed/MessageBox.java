/*
 * Shows queued dialogue lines one at a time in a framed box with a speaker portrait that slides in
 * and out. Slot 0 of the parallel texts, speakers and timers arrays is the current line and later
 * slots wait in order, packed from slot 0. update moves the slide through progress, from 300
 * hidden to 0 shown, advance starts the next line or a slide-out, and update returns 2 once the
 * last line has slid out. loadImages must run first, since it creates the arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox {
   private static int boxY = 20;
   /**
    * The width leaves a 28-pixel margin on each side, matching the box's x of 28 in paint; both
    * sizes are read once, when the class is initialized.
    */
   private static int boxWidth = GameScreen.getScreenWidth() - 56;
   private static int textOffset = GameScreen.getScreenHeight() / 18;
   private String[] texts;
   private AnimationPlayer[] portraits;
   private boolean slidingIn;
   private int[] timers;
   private int progress;
   private int portraitOffset;
   private int boxHeight;
   private AnimationPlayer[] frameImages;
   private MenuList layer;
   private int[] speakers;
   private int pos;
   private boolean rightSide;
   private boolean hasText;
   private boolean active;

   public final void loadImages() {
      this.portraits = new AnimationPlayer[GameData.portraitIds.length];

      for(int i = this.portraits.length - 1; i >= 0; --i) {
         this.portraits[i] = TileTable.getTile(GameData.portraitIds[i]);
      }

      this.frameImages = new AnimationPlayer[10];
      this.frameImages[0] = TileTable.getTile(589836);
      this.frameImages[1] = TileTable.getTile(589829);
      this.frameImages[2] = TileTable.getTile(589830);
      this.frameImages[3] = TileTable.getTile(589834);
      this.frameImages[4] = TileTable.getTile(589833);
      this.frameImages[5] = TileTable.getTile(589832);
      this.frameImages[6] = TileTable.getTile(589835);
      this.frameImages[7] = TileTable.getTile(589831);
      this.frameImages[8] = TileTable.getTile(589838);
      this.frameImages[9] = TileTable.getTile(589837);
      this.texts = new String[10];
      this.speakers = new int[10];
      this.timers = new int[10];

      for(byte slot = 0; slot < this.texts.length; ++slot) {
         this.texts[slot] = null;
         this.speakers[slot] = -1;
         this.timers[slot] = 0;
      }

   }

   public final boolean isEmpty() {
      return this.texts[0] == null;
   }

   public final boolean isShowing() {
      return this.active && this.layer != null;
   }

   public final boolean isIdle() {
      return !this.isShowing() && this.isEmpty();
   }

   /**
    * Fills the first free slot and drops the text when all ten are taken. A null text is stored as
    * "" with hasText false, and a line placed in slot 0 also picks the portrait side for its
    * speaker.
    */
   public final void addText(String text, int speaker) {
      for(byte slot = 0; slot < this.texts.length; ++slot) {
         if (this.texts[slot] == null) {
            if (text == null) {
               this.hasText = false;
               text = "";
            } else {
               this.hasText = true;
            }

            this.texts[slot] = text;
            this.speakers[slot] = speaker;
            this.timers[slot] = 0;
            if (slot == 0) {
               if (GameData.portraitSides[this.speakers[0]] == 1) {
                  this.rightSide = true;
               } else {
                  this.rightSide = false;
               }
            }

            return;
         }
      }

   }

   /**
    * Empties every slot and drops the layer, after which update does nothing until new text is
    * added.
    */
   public final void clear() {
      this.layer = null;

      for(byte slot = 0; slot < this.texts.length; ++slot) {
         this.texts[slot] = null;
         this.speakers[slot] = -1;
         this.timers[slot] = 0;
      }

   }

   public final void forwardKey(int key, int type) {
      if (this.isShowing()) {
         this.layer.handleKey(key, type);
      }

   }

   /**
    * Key 15 or a state with bit 16 set advances; key 14 drops the waiting lines first.
    */
   public final void onKeyEvent(int key, int state) {
      if (key != 15 && (state & 16) == 0) {
         if (key == 14) {
            this.skipRest();
         }
      } else {
         this.advance();
      }

   }

   /**
    * Key 14 is offered only while a second line waits, and key 15 only once the box is fully
    * shown, no timer runs and the text is not empty.
    */
   public final void updateSoftKeys() {
      GameScreen.clearSoftKeys();
      if (this.speakers[1] != -1) {
         GameScreen.setSoftKey(14, 3);
      }

      if (this.timers != null && this.texts != null) {
         if (this.progress <= 0 && this.timers[0] <= 0 && !this.texts[0].equals("")) {
            GameScreen.setSoftKey(15, 1);
         }

      }
   }

   /**
    * Keeps slot 0 and clears the rest, so when advance acts the next speaker differs and the box
    * slides out.
    */
   public final void skipRest() {
      for(byte slot = 1; slot < this.texts.length; ++slot) {
         this.texts[slot] = null;
         this.speakers[slot] = -1;
         this.timers[slot] = 0;
      }

      this.advance();
   }

   /**
    * Acts only when the box is fully shown and no timer runs; otherwise it just refreshes the soft
    * keys. A slide-out starts at progress 1 and update carries it upward.
    */
   private void advance() {
      if (this.timers[0] == 0 && this.progress == 0) {
         // the same speaker continues without the slide-out animation
         if (this.speakers[0] == this.speakers[1]) {
            for(byte slot = 1; slot < this.texts.length; ++slot) {
               this.moveText(slot, slot - 1);
            }

            this.start();
         } else {
            this.progress = 1;
            this.slidingIn = false;
         }

         Assets.needsRepaint = true;
      }

      this.updateSoftKeys();
   }

   private void moveText(int from, int to) {
      this.texts[to] = this.texts[from];
      this.speakers[to] = this.speakers[from];
      this.timers[to] = this.timers[from];
      this.texts[from] = null;
      this.speakers[from] = -1;
      this.timers[from] = 0;
   }

   /**
    * While showing, a positive timer counts down and advances the line at zero, and a nonzero
    * progress moves the slide. When not showing but text waits, the next line is set up and slides
    * in from 300.
    */
   public final int update(int elapsed) {
      if (this.isShowing()) {
         this.layer.update(elapsed);
         if (this.progress <= 0) {
            if (this.timers[0] > 0) {
               this.timers[0] -= elapsed;
               if (this.timers[0] <= 0) {
                  this.timers[0] = 0;
                  this.advance();
               }
            }
         } else {
            // Speed depends on progress: elapsed gains progress * 100 / 300 - 80 percent, so
            // progress 300 gives 1.2 times, 0 gives 0.2 times, and elapsed 50 at 150 becomes 50 -
            // 15 = 35, with at least 1 per call.
            elapsed += elapsed * (this.progress * 100 / 300 - 80) / 100;
            if (elapsed < 1) {
               elapsed = 1;
            }

            if (this.slidingIn) {
               this.progress -= elapsed;
               if (this.progress <= 0) {
                  this.updateSoftKeys();
                  this.progress = 0;
               }
            } else {
               this.progress += elapsed;
               if (this.progress > 300) {
                  // Fully hidden: slot 0 is dropped and waiting lines move up; active false makes
                  // the next update start the new line.
                  this.active = false;
                  this.progress = 300;
                  this.texts[0] = null;
                  this.speakers[0] = -1;

                  for(byte slot = 1; slot < this.texts.length && this.texts[slot] != null; ++slot) {
                     this.moveText(slot, slot - 1);
                  }

                  if (this.speakers[0] == -1) {
                     this.layer = null;
                     return 2;
                  }

                  if (GameData.portraitSides[this.speakers[0]] == 1) {
                     this.rightSide = true;
                  } else {
                     this.rightSide = false;
                  }
               }
            }
         }
      } else if (!this.isEmpty()) {
         this.progress = 300;
         this.slidingIn = true;
         this.start();
      }

      return -1;
   }

   private void start() {
      if (this.layer == null) {
         this.layer = new MenuList();
      }

      this.pos = 0;
      if (this.texts[0].equals("")) {
         this.hasText = false;
      } else {
         this.hasText = true;
      }

      this.layer.configure(1, 1, 1);
      this.layer.setLocalFonts(Assets.titleFont, Assets.smallFont, Assets.accentFont);
      this.layer.setStyle(2);
      this.layer.setItem(0, 1, this.texts[0], null, -1);
      this.portraitOffset = 0;
      // The box fills the height below the portrait's clip y but at least four title lines, and
      // any shortfall moves the portrait down by portraitOffset: line height 16 with 50 pixels
      // free gives a box of 64 and offset 14.
      this.boxHeight = GameScreen.getScreenHeight() - this.portraits[this.speakers[0]].getClipY();
      if (this.boxHeight < Assets.titleFont.lineHeight() << 2) {
         this.portraitOffset = (Assets.titleFont.lineHeight() << 2) - this.boxHeight;
         this.boxHeight = Assets.titleFont.lineHeight() << 2;
      }

      this.layer.resize(boxWidth, this.boxHeight);
      // The drawn box is shorter than the layer by textOffset at top and bottom, but never below
      // one line.
      this.boxHeight -= textOffset << 1;
      if (this.boxHeight < Assets.titleFont.lineHeight()) {
         this.boxHeight = Assets.titleFont.lineHeight();
      }

      this.layer.reset();
      GameScreen.clearSoftKeys();
      this.updateSoftKeys();
      this.active = true;
   }

   /**
    * Passes 300 - progress to drawFade, then only when fully shown with text draws a white box
    * framed by tiled edges, corner images and a side marker under its middle; the portrait is
    * drawn in every phase.
    */
   public final void paint(Graphics g) {
      if (this.layer != null && !this.isEmpty()) {
         int screenWidth = GameScreen.getScreenWidth();
         int screenHeight = GameScreen.getScreenHeight();
         Assets.drawFade(0, 300 - this.progress, 900, g);
         if (this.progress == 0 && this.hasText) {
            g.setColor(16777215);
            g.fillRect(28, boxY, boxWidth, this.boxHeight);
            g.setClip(0, 0, 28 + boxWidth, boxY + this.boxHeight + this.frameImages[4].getClipHeight());

            // Edges repeat along the full length, and the clip cuts the last tile off at the box's
            // far edge.
            for(int x = 28; x < 28 + boxWidth; x += this.frameImages[1].getClipWidth()) {
               this.frameImages[1].draw(g, x, boxY);
               this.frameImages[4].draw(g, x, boxY + this.boxHeight);
            }

            g.setClip(0, 0, 28 + boxWidth + this.frameImages[7].getClipWidth(), boxY + this.boxHeight);

            for(int y = boxY; y < boxY + this.boxHeight; y += this.frameImages[6].getClipHeight()) {
               this.frameImages[6].draw(g, 28, y);
               this.frameImages[7].draw(g, 28 + boxWidth, y);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            this.frameImages[0].draw(g, 28, boxY);
            this.frameImages[2].draw(g, 28 + boxWidth, boxY);
            this.frameImages[3].draw(g, 28, boxY + this.boxHeight);
            this.frameImages[5].draw(g, 28 + boxWidth, boxY + this.boxHeight);
            if (this.rightSide) {
               this.frameImages[8].draw(g, 28 + boxWidth / 2, boxY + this.boxHeight + this.frameImages[4].getClipHeight());
            } else {
               this.frameImages[9].draw(g, 28 + boxWidth / 2, boxY + this.boxHeight + this.frameImages[4].getClipHeight());
            }

            this.layer.paintAt(g, 28, boxY - textOffset);
         }

         int x;
         if (this.rightSide) {
            // Portrait x is linear in progress: on the right from screenWidth at 0 to screenWidth
            // plus its width at 300, on the left from minus its width at 300 to 0; width 90 at
            // progress 150 puts a left portrait at -45.
            x = screenWidth + this.progress * this.portraits[this.speakers[0]].getClipWidth() / 300;
         } else {
            x = -this.portraits[this.speakers[0]].getClipWidth() + (300 - this.progress) * this.portraits[this.speakers[0]].getClipWidth() / 300;
         }

         this.portraits[this.speakers[0]].draw(g, x, screenHeight + GameData.portraitYOffsets[this.speakers[0]] + this.portraitOffset);
      }
   }
}
