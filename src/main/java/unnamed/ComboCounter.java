package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboCounter {
   private int comboCount;
   private int comboStage;
   private int timer;
   private int idleTime;
   private int population;
   private int pendingScore;
   private int hitType;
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

   public final void commit() {
      if (this.pendingScore == 0) {
         this.pendingScore = this.population * this.comboCount;
      }

      ProgressData.getInstance().recordValue(0, this.comboCount);
      this.comboCount = 0;
      this.timer = 0;
   }

   public final int takePendingScore() {
      int var1 = this.pendingScore;
      this.pendingScore = 0;
      return var1;
   }

   public final int getMaxCombo() {
      return this.maxCombo;
   }

   public final void update(int var1) {
      if (this.timer > 0) {
         // the timer runs down faster the longer the combo gets
         this.timer = this.timer - var1 - (this.comboCount - 1) * var1 / 6;
         this.idleTime += var1;
         this.flashSprite.advance(var1);
         if (this.timer <= 0) {
            this.commit();
            return;
         }
      } else {
         if (this.timer > -2000) {
            this.timer -= var1;
         }

         if (this.idleTime > 0) {
            this.idleTime += var1;
            if (this.idleTime > 3000) {
               this.idleTime = 0;
            }
         }
      }

   }

   public final boolean registerHit(int var1, int var2, int var3) {
      if (var1 == 2) {
         return false;
      } else if (this.timer > 0) {
         this.timer = 6000;
         this.addHit();
         return false;
      } else {
         this.idleTime = 0;
         this.hitType = var3;
         this.population = 0;
         this.comboCount = 1;
         this.comboStage = 1;
         this.flashSprite.select(0, -1, true);
         if (var2 != 1) {
            this.timer = 6000;
         }

         return true;
      }
   }

   public final int getHitType() {
      return this.hitType;
   }

   public final boolean isActive() {
      if (this.timer >= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final void addHit() {
      (new StringBuffer()).append("ADD HIT ").append(this.timer).append(" mCounter ").append(this.comboCount).toString();
      if (this.timer > 0) {
         this.idleTime = 0;
         ++this.comboCount;
         ++this.comboStage;
         this.maxCombo = Math.max(this.maxCombo, this.comboCount);
      }

   }

   public final void addPopulation(int var1) {
      (new StringBuffer()).append("add combo popultaion ").append(var1).toString();
      if (this.timer > 0) {
         this.population += var1;
      }

   }

   public final void paint(Graphics var1) {
      int var2;
      int var3 = (var2 = GameScreen.getScreenWidth()) >> 1;
      int var4 = GameScreen.getScreenHeight();
      if (this.timer > 0) {
         this.barSprite.setFrame(0);
         AnimationPlayer var5 = this.barSprite;
         GameScreen.getScreenHeight();
         var5.draw(var1, var3, 0 / 100);
         this.barSprite.setFrame(1);
         // the filled part of the bar shrinks with the remaining time
         int var6 = this.timer * this.barSprite.getFrameDelay() / 6000;
         var1.setClip(var3 - this.barSprite.getFrameDelay() / 2, 0, var6, var4);
         AnimationPlayer var7 = this.barSprite;
         GameScreen.getScreenHeight();
         var7.draw(var1, var3, 0 / 100);
         var1.setClip(0, 0, var2, var4);
         AnimationPlayer var8 = this.flashSprite;
         GameScreen.getScreenHeight();
         var8.draw(var1, var3, 0 / 100);
      }

      Graphics var10 = var1;
      ComboCounter var11 = this;
      if (idleTime > 0) {
         int var7 = GameScreen.getScreenWidth() >> 1;
         int var8 = Math.min(1024, idleTime * 1024 / 500);
         GameScreen.getSettings().setScale(var8, var8);
         if (idleTime < 500) {
            GameScreen.getSettings().setTop(idleTime * 256 / 500 << 8);
         }

         AnimationPlayer var9 = var11.glowSprite;
         int var12 = var11.comboStage;
         int var13 = -var11.barSprite.getFrameHeight() + var11.glowSprite.getFrameOffset() / 2;
         GameScreen.getScreenHeight();
         RenderMath.drawNumber(var10, var9, var12, -1, 'x', false, var7, var13, 36);
         GameScreen.getSettings().setTop(0);
         GameScreen.getSettings().setScale(1024, 1024);
      }

   }
}
