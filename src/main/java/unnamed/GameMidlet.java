/*
 * Runs the game on its own thread under the MIDlet lifecycle and hands each frame to subclass
 * hooks. startApp shows the screen and starts the thread on its first call, or flags a resume.
 * pauseApp and destroyApp stop sound and set volatile flags that the run loop reads. Each loop
 * pass does one-time setup, handles a pending resume, then measures the frame, ticks the
 * controller, dispatches keys, calls updateGame with an averaged delta and repaints. The loop ends
 * once finished is set, and subclasses receive lifecycle codes through onStateChange.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
   private long lastFrameTime;
   private int frameIndex;
   /**
    * Ring of the last 8 raw frame times; elapsedTotal holds the sum of these entries, each capped
    * at 500 ms.
    */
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
   /**
    * Set by requestSkip; the next frame skips the controller tick, then the flag clears itself.
    */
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
            // One-time setup on the game thread: seeds timing, loads strings, then reports state 2
            // before the first frame.
            if (!this.initialized) {
               this.frameTimes = new int[8];
               this.resetTiming();
               GameScreen.loadStrings();
               this.onStateChange(2);
               this.initialized = true;
            }

            // A resume flagged by startApp is carried out here, so onStateChange(1) runs on the
            // game thread; the screen is repainted at once.
            if (this.resumePending) {
               this.onStateChange(1);
               GameScreen.flushQueue(1);
               this.paused = false;
               this.resumePending = false;
               GameScreen.repaintNow();
            }

            if (!this.paused && !this.finished) {
               long now;
               int frameTime = (int)((now = System.currentTimeMillis()) - this.lastFrameTime);
               this.lastFrameTime = now;
               // running sum of the last 8 frame times, each capped at 500 ms
               this.elapsedTotal -= Math.min(this.frameTimes[this.frameIndex], 500);
               this.elapsedTotal += Math.min(frameTime, 500);
               this.frameTimes[this.frameIndex] = frameTime;
               this.frameIndex = this.frameIndex + 1 & 7;
               // Example: seeded with eight 40 ms frames (total 320), a 700 ms frame replaces a 40
               // and adds only 500, so the total becomes 780 and the averaged delta 97.
               int averageTime = this.elapsedTotal >> 3;
               if (!suppressUpdate) {
                  Controller var9 = GameScreen.getStyle();
                  GameMidlet var7 = this;
                  int var5;
                  // Index of the slot just written, wrapping from 0 to 7, so the controller gets
                  // the last raw frame time while updateGame gets the average.
                  if ((var5 = var7.frameIndex - 1) < 0) {
                     var5 = 7;
                  }

                  var9.tick(var7.frameTimes[var5]);
               }

               suppressUpdate = false;
               GameScreen.dispatchKeys();
               this.updateGame(averageTime);
               GameScreen.flushQueue(2);
               GameScreen.repaintNow();
            }

            // Exceptions from a frame are swallowed and the loop carries on; the 1 ms sleep yields
            // to other threads.
            Thread.sleep(1L);
         } catch (Exception e) {
         }
      } while(!this.finished);

      // This is an exit the game asked for itself (finished set without an unconditional destroy),
      // so it cleans up and tells the platform the MIDlet is done.
      if (this.finished && !this.destroyedFlag) {
         GameScreen.releasePlayer();
         GameScreen.stopAndReset();
         this.onStateChange(3);
         this.notifyDestroyed();
      }

   }

   /**
    * When unconditional, it waits for the game thread, whose loop ends because finished is now
    * set. A non-unconditional call leaves the final cleanup and notifyDestroyed to the run loop.
    */
   protected void destroyApp(boolean unconditional) {
      GameScreen.releasePlayer();
      GameScreen.stopAndReset();
      this.destroyedFlag = unconditional;
      this.finished = true;
      if (unconditional) {
         this.onStateChange(3);

         try {
            if (gameThread != null) {
               gameThread.join();
               gameThread = null;
            }

         } catch (Exception e) {
         }
      }

   }

   protected void pauseApp() {
      // A pause stops music, releases the player and reports state 0 only when
      // ScriptRunner.currentId is 34; otherwise it just sets SplashScreen.pauseShown.
      if (ScriptRunner.currentId != 34) {
         SplashScreen.pauseShown = true;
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
      // A later start while paused resets lastFrameTime so the pause length is not counted as a
      // frame, and leaves the actual resume to the run loop.
      if (this.started && this.paused) {
         this.lastFrameTime = System.currentTimeMillis();
         this.resumePending = true;
      } else {
         if (!this.started) {
            GameScreen.showScreen(true);
            if (gameThread == null) {
               (gameThread = new Thread(this)).start();
            }

            this.started = true;
         }

      }
   }

   public abstract void paintGame(Graphics g);

   public abstract void updateGame(int delta);

   public abstract void onInput(int keyCode, int type);

   public abstract void onStateChange(int state);

   protected final void resetTiming() {
      this.lastFrameTime = System.currentTimeMillis();
      this.frameIndex = 0;

      for(int i = 0; i < 8; ++i) {
         this.frameTimes[i] = 40;
      }

      // 320 is eight seeded frames of 40 ms, keeping elapsedTotal equal to the ring's sum.
      this.elapsedTotal = 320;
   }

   public void paintOverlay(Graphics g) {
   }

   public static void setScreen(Displayable screen) {
      Display.getDisplay(instance).setCurrent(screen);
   }

   public static boolean openUrl(String url) {
      boolean success = true;

      try {
         // In MIDP, platformRequest returning true means the MIDlet must exit before the request
         // is handled, hence the destroy; false is returned only when the call throws.
         if (instance.platformRequest(url)) {
            instance.destroyApp(false);
         }
      } catch (Exception e) {
         success = false;
      }

      return success;
   }

   public static void requestSkip() {
      suppressUpdate = true;
   }
}
