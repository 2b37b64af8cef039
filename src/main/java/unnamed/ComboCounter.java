/*
 * Keeps a hit chain alive within a countdown window and turns it into score. registerHit starts a
 * chain or, while one runs, refills the window to 6000 ms and counts the hit, and addPopulation
 * adds to the chain's population while it runs. update drains the timer, faster for longer chains,
 * and commits when it runs out. commit stores population times hit count as a pending score that
 * takePendingScore hands out once, and paint draws the shrinking time bar and a zooming
 * multiplier.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboCounter {
   private int comboCount;
   private int comboStage;
   /**
    * Remaining chain window in ms. It is positive while a chain runs and set to 6000 on each hit.
    * After a commit it sits at 0, and update then drains it down to about -2000, the value reset
    * also uses.
    */
   private int timer;
   /**
    * Milliseconds since the last hit; while it is above zero the multiplier is painted. Once the
    * chain ends it keeps counting until it passes 3000, then returns to 0.
    */
   private int idleTime;
   private int population;
   private int pendingScore;
   private int startFloor;
   private int maxCombo;
   private AnimationPlayer barSprite = TileTable.getTile(589828);
   private AnimationPlayer flashSprite = TileTable.getTile(393264);
   private AnimationPlayer glowSprite = TileTable.getTile(458825);

   public final void reset() {
      this.timer = -2000;
      this.idleTime = 0;
      this.comboCount = 0;
      this.comboStage = 0;
      this.population = 0;
      this.maxCombo = 0;
      this.pendingScore = 0;
   }

   /**
    * An existing pendingScore is not overwritten, so a score not yet taken survives a new commit;
    * e.g. population 40 and combo 5 give 200. Zeroing the timer marks the chain as over.
    */
   public final void commit() {
      if (this.pendingScore == 0) {
         this.pendingScore = this.population * this.comboCount;
      }

      ProgressData.getInstance().recordBest(0, this.comboCount);
      this.comboCount = 0;
      this.timer = 0;
   }

   public final int takePendingScore() {
      int score = this.pendingScore;
      this.pendingScore = 0;
      return score;
   }

   public final int getMaxCombo() {
      return this.maxCombo;
   }

   public final void update(int dt) {
      // Example for the drain below: with a 7-hit chain and dt 60, the timer loses 60 + 6*60/6 =
      // 120 ms per update, twice the real time.
      if (this.timer > 0) {
         // the timer runs down faster the longer the combo gets
         this.timer = this.timer - dt - (this.comboCount - 1) * dt / 6;
         this.idleTime += dt;
         this.flashSprite.advance(dt);
         if (this.timer <= 0) {
            this.commit();
            return;
         }
      } else {
         if (this.timer > -2000) {
            this.timer -= dt;
         }

         if (this.idleTime > 0) {
            this.idleTime += dt;
            if (this.idleTime > 3000) {
               this.idleTime = 0;
            }
         }
      }

   }

   /**
    * Returns true only when a new chain starts, and level type 2 is ignored. A hit during a
    * running chain refills the window and counts through addHit. With phase 1 a new chain is set
    * up but the timer is left as it is, so addHit and addPopulation ignore input until the timer
    * is set.
    */
   public final boolean registerHit(int levelType, int phase, int floor) {
      if (levelType == 2) {
         return false;
      } else if (this.timer > 0) {
         this.timer = 6000;
         this.addHit();
         return false;
      } else {
         this.idleTime = 0;
         this.startFloor = floor;
         this.population = 0;
         this.comboCount = 1;
         this.comboStage = 1;
         this.flashSprite.select(0, -1, true);
         if (phase != 1) {
            this.timer = 6000;
         }

         return true;
      }
   }

   public final int getStartFloor() {
      return this.startFloor;
   }

   /**
    * True while a chain runs, and also right after commit, when the timer is exactly 0.
    */
   public final boolean isActive() {
      if (this.timer >= 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Hits only count while the timer runs; maxCombo keeps the longest chain since the last reset.
    */
   public final void addHit() {
      if (this.timer > 0) {
         this.idleTime = 0;
         ++this.comboCount;
         ++this.comboStage;
         this.maxCombo = Math.max(this.maxCombo, this.comboCount);
      }

   }

   public final void addPopulation(int amount) {
      if (this.timer > 0) {
         this.population += amount;
      }

   }

   public final void paint(Graphics g) {
      int screenWidth;
      int centerX = (screenWidth = GameScreen.getScreenWidth()) >> 1;
      int screenHeight = GameScreen.getScreenHeight();
      if (this.timer > 0) {
         this.barSprite.setFrame(0);
         this.barSprite.draw(g, centerX, 0);
         this.barSprite.setFrame(1);
         // the filled part of the bar shrinks with the remaining time
         int fillWidth = this.timer * this.barSprite.getClipWidth() / 6000;
         // The clip starts at the bar's left edge, so only the left fillWidth pixels of the full
         // frame show; e.g. timer 3000 on a 100 px bar shows 50 px.
         g.setClip(centerX - this.barSprite.getClipWidth() / 2, 0, fillWidth, screenHeight);
         this.barSprite.draw(g, centerX, 0);
         // The full-screen clip is restored so later drawing is not cut by the bar clip.
         g.setClip(0, 0, screenWidth, screenHeight);
         this.flashSprite.draw(g, centerX, 0);
      }

      if (idleTime > 0) {
         int numberX = GameScreen.getScreenWidth() >> 1;
         // The multiplier grows from 0 to full size (1024) over its first 500 ms while its
         // rotation climbs from 0 to 256 << 8. At idleTime 250 the scale is 512 and the rotation
         // 128 << 8.
         int scale = Math.min(1024, idleTime * 1024 / 500);
         GameScreen.getRenderState().setScale(scale, scale);
         if (idleTime < 500) {
            GameScreen.getRenderState().setRotation(idleTime * 256 / 500 << 8);
         }

         int numberY = -this.barSprite.getClipY() + this.glowSprite.getClipHeight() / 2;
         RenderMath.drawNumber(g, this.glowSprite, this.comboStage, -1, 'x', false, numberX, numberY, 36);
         // Rotation and scale live in the shared render state, so both go back to neutral for
         // later drawing.
         GameScreen.getRenderState().setRotation(0);
         GameScreen.getRenderState().setScale(1024, 1024);
      }

   }
}
