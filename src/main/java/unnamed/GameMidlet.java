package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
   private long lastFrameTime;
   private int frameIndex;
   private int[] frameTimes;
   private int elapsedTotal;
   private boolean started;
   private boolean initialized;
   protected volatile boolean finished;
   private volatile boolean destroyedFlag;
   private volatile boolean paused;
   private volatile boolean resumePending;
   private static GameMidlet instance;
   private static Thread gameThread;
   private static boolean suppressUpdate;
   private boolean dirty = false;

   protected GameMidlet() {
      instance = this;
      GameScreen.setMidlet(this);
   }

   public static GameMidlet getInstance() {
      return instance;
   }

   public void run() {
      do {
         try {
            if (!this.initialized) {
               this.frameTimes = new int[8];
               this.resetTiming();
               GameScreen.loadStrings();
               this.onStateChange(2);
               this.initialized = true;
            }

            if (this.resumePending) {
               this.onStateChange(1);
               GameScreen.flushQueue(1);
               this.paused = false;
               this.resumePending = false;
               GameScreen.repaintNow();
            }

            if (!this.paused && !this.finished) {
               GameMidlet var1 = this;
               long var2;
               int var4 = (int)((var2 = System.currentTimeMillis()) - var1.lastFrameTime);
               var1.lastFrameTime = var2;
               // running sum of the last 8 frame times, each capped at 500 ms
               var1.elapsedTotal -= Math.min(var1.frameTimes[var1.frameIndex], 500);
               var1.elapsedTotal += Math.min(var4, 500);
               var1.frameTimes[var1.frameIndex] = var4;
               var1.frameIndex = var1.frameIndex + 1 & 7;
               int var8 = var1.elapsedTotal >> 3;
               if (!suppressUpdate) {
                  Controller var9 = GameScreen.getStyle();
                  GameMidlet var7 = this;
                  int var5;
                  if ((var5 = var7.frameIndex - 1) < 0) {
                     var5 = 7;
                  }

                  var9.tick(var7.frameTimes[var5]);
               }

               suppressUpdate = false;
               GameScreen.dispatchKeys();
               this.updateGame(var8);
               GameScreen.flushQueue(2);
               GameScreen.repaintNow();
            }

            Thread.sleep(1L);
         } catch (Exception var6) {
         }
      } while(!this.finished);

      if (this.finished && !this.destroyedFlag) {
         GameScreen.releasePlayer();
         GameScreen.stopAndReset();
         this.onStateChange(3);
         this.notifyDestroyed();
      }

   }

   protected void destroyApp(boolean var1) {
      GameScreen.releasePlayer();
      GameScreen.stopAndReset();
      this.destroyedFlag = var1;
      this.finished = true;
      if (var1) {
         this.onStateChange(3);

         try {
            if (gameThread != null) {
               gameThread.join();
               gameThread = null;
            }

         } catch (Exception var2) {
         }
      }

   }

   protected void pauseApp() {
      if (ScriptRunner.currentId != 34) {
         SplashScreen.browsed = true;
      } else {
         if (!this.paused) {
            GameScreen.stopMusic();
            GameScreen.releasePlayer();
            this.onStateChange(0);
            GameScreen.flushQueue(0);
            this.paused = true;
         }

      }
   }

   protected void startApp() {
      if (this.started && this.paused) {
         this.lastFrameTime = System.currentTimeMillis();
         this.resumePending = true;
      } else {
         if (!this.started) {
            GameScreen.resume(true);
            if (gameThread == null) {
               (gameThread = new Thread(this)).start();
            }

            this.started = true;
         }

      }
   }

   public abstract void paintGame(Graphics var1);

   public abstract void updateGame(int var1);

   public abstract void onInput(int var1, int var2);

   public abstract void onStateChange(int var1);

   protected final void resetTiming() {
      this.lastFrameTime = System.currentTimeMillis();
      this.frameIndex = 0;

      for(int var1 = 0; var1 < 8; ++var1) {
         this.frameTimes[var1] = 40;
      }

      this.elapsedTotal = 320;
   }

   public void paintOverlay(Graphics var1) {
   }

   public static void setScreen(Displayable var0) {
      Display.getDisplay(instance).setCurrent(var0);
   }

   public static boolean openUrl(String var0) {
      boolean var1 = true;

      try {
         boolean var2;
         if (var2 = instance.platformRequest(var0)) {
            instance.destroyApp(false);
         }
      } catch (Exception var3) {
         var1 = false;
      }

      return var1;
   }

   public static void requestSkip() {
      suppressUpdate = true;
   }
}
