/*
 * Runs game startup as a fixed series of load steps, one per updateGame call, and draws a progress
 * bar while they run. When the steps finish, it hands control to a ScriptRunner screen. After
 * loading, updateGame swaps in nextScreen and ticks it. Meanwhile paintGame shows the screen's
 * reported progress on the second half of the bar until that value reads -1; after that it draws
 * the splash scene while SplashScreen.soundOn is set, and the screen's own frame otherwise. The
 * loading and loaded flags fix the order: one setup call, six step calls, then one finishing call.
 * Key input and suspend or resume changes reach the screen only after loading.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCGotham extends GameMidlet implements Listener {
   
   /**
    * Static, so it is shared across instances; it is created on the first loading call that finds
    * it null, and paintGame draws the splash scene from it.
    */
   public static SplashScreen splash;
   
   /**
    * Built in load step 3 and copied to nextScreen only by the finishing call after the last step.
    */
   private ScriptRunner pendingScreen;
   
   private ScriptRunner currentScreen;
   
   /**
    * Screen to switch to; updateGame copies it into currentScreen on the next post-load update.
    */
   private ScriptRunner nextScreen;
   
   private boolean loaded;
   
   private boolean loading;
   
   private int stepCount;
   
   private int step;
   
   /**
    * Progress polled from the current screen and mapped onto the upper half of the bar; -1 acts as
    * a latch, since once read it is never polled again and paintGame stops drawing the bar.
    */
   private int loadProgress;
   
   /**
    * Captured on the first update; drawProgressBar sizes and centres the bar with this value but
    * clears the screen using the live height.
    */
   private static int screenHeight;
   
   private OutlinedFont titleFont;
   
   private OutlinedFont bodyFont;
   
   private OutlinedFont buttonFont;
   
   private OutlinedFont hintFont;
   
   private OutlinedFont accentFont;
   
   private Assets assets;

   public final void updateGame(int delta) {
      if (!loaded) {
         // The first call only arms the loader and returns, so step 0 runs on the following call.
         if (!loading) {
            stepCount = 6;
            step = 0;
            loading = true;
            screenHeight = GameScreen.getScreenHeight();
            return;
         }
         // Exactly one step runs per call; step 3 builds Assets from the fonts made in step 1, so
         // the step order must be kept.
         if (step < stepCount) {
            switch (step) {
                case 0:
                   RenderMath.initTables();
                   ImageCache.loadPalettes();
                   break;
                case 1:
                   loadFonts();
                   break;
                case 2: {
                   // Up/down and then left/right scroll arrows for MenuList, each built from its
                   // own list of sprite ids.
                   SpriteSet[] upScrollSet = ImageCache.loadSprites(new int[]{327687, 327689, 327688});
                   SpriteSet[] downScrollSet = ImageCache.loadSprites(new int[]{327690, 327692, 327691});
                   MenuList.initUpDownArrows(new AnimationPlayer(upScrollSet, true), new AnimationPlayer(downScrollSet, true));
                   SpriteSet[] leftScrollSet = ImageCache.loadSprites(new int[]{327693, 327694});
                   SpriteSet[] rightScrollSet = ImageCache.loadSprites(new int[]{327695, 327696});
                   MenuList.initLeftRightArrows(new AnimationPlayer(leftScrollSet, true), new AnimationPlayer(rightScrollSet, true));
                   break;
                }
                case 3:
                   // If loadFonts hit an exception, the fonts passed here are still null.
                   assets = new Assets(this, bodyFont, titleFont, hintFont, buttonFont, hintFont, accentFont);
                   pendingScreen = new ScriptRunner(65536, assets);
                   break;
                case 4: {
                   // Soft-key table of fixed 11-byte records: key id byte, 4-byte text id, tile
                   // flag byte, 4-byte image id, rank byte. For example, a 22-byte table defines
                   // two keys; the loop assumes the table holds only whole records.
                   byte[] table = GameScreen.getResourceBytes(13303821);
                   int i = 0;
                   int length = table.length;
                   while (i < length) {
                      byte keyId = table[i++];
                      int textId = ScriptRunner.readInt(table, i);
                      i += 4;
                      boolean isTile = table[i++] == 1;
                      int imageId = ScriptRunner.readInt(table, i);
                      i += 4;
                      byte rank = table[i++];
                      Image img = null;
                      // Image id -1 registers the key with no image; otherwise a flag byte of 1
                      // takes the image from ImageCache and any other value loads a standalone
                      // image.
                      if (imageId != -1) {
                         if (isTile) {
                            img = ImageCache.getImage(imageId);
                         } else {
                            img = GameScreen.loadImage(imageId);
                         }
                      }
                      GameScreen.putSoftKey(keyId, textId, img, rank);
                   }
                   break;
                }
                case 5:
                {
                   int i = 0;
                   // getQueueCount is read again before every pass, so the number of loads depends
                   // on how loadNextQueued changes the count.
                   while (i < ImageCache.getQueueCount()) {
                      ImageCache.loadNextQueued();
                      ++i;
                   }
                   break;
                }
                default:
             }
            ++step;
         } else {
            // Finishing call, reached once step equals stepCount: clears loading so painting and
            // input leave the loading path, publishes the screen and calls resetTiming.
            loaded = true;
            loading = false;
            nextScreen = pendingScreen;
            resetTiming();
         }
         // Checked on every loading call, but the splash is built only once because the static
         // field is non-null from then on.
         if (splash == null) {
            splash = new SplashScreen();
            splash.loadImages();
            SplashScreen.loadRecords();
         }
      } else {
         // The switch happens here, on the first update after nextScreen changes, so painting
         // keeps the old screen until then.
         if (nextScreen != currentScreen) {
            currentScreen = nextScreen;
         }
         if (currentScreen != null) {
            currentScreen.update(delta);
            if (loadProgress != -1) {
               loadProgress = currentScreen.getProgress();
            }
         }
      }
   }

   private void loadFonts() {
      try {
         // MIDP Font constants: face 32 is monospace, style 0 is plain and 1 is bold, size 8 is
         // small.
         Font plain = Font.getFont(32, 0, 8);
         Font bold = Font.getFont(32, 1, 8);
         Font bodyBase = Font.getFont(32, 1, 8);
         Font buttonBase = Font.getFont(32, 1, 8);
         Font hintBase = Font.getFont(32, 1, 8);
         Font accentBase = Font.getFont(32, 1, 8);
         titleFont = new OutlinedFont(plain, 1138336, -1);
         new OutlinedFont(bold, 0xFFFFFF, -1);
         bodyFont = new OutlinedFont(bodyBase, 0xFFFFFF, 308228);
         buttonFont = new OutlinedFont(buttonBase, 0xFFFFFF, 308228);
         hintFont = new OutlinedFont(hintBase, 1138336, -1);
         accentFont = new OutlinedFont(accentBase, 1138336, -1);
         // Any exception is swallowed, leaving the fonts not yet assigned null, and loading
         // carries on with step 2.
         MenuList.setFonts(buttonFont, titleFont, hintFont);
      } catch (Exception e) {
      }
   }

   public final void paintOverlay(Graphics g) {
      if (currentScreen != null) {
         currentScreen.paintTransition(g);
      }
   }

   public final void paintGame(Graphics g) {
      int progress;
      if (loading) {
         // Loading fills the first half of the bar as step * 50 / 6; for example, step 3 gives 25.
         progress = step * 50 / stepCount;
         drawProgressBar(g, progress);
      } else if (currentScreen != null) {
         if (loadProgress != -1) {
            // The screen's progress fills the second half as 50 + p / 2; for example, p = 40 gives
            // 70.
            progress = 50 + (loadProgress >> 1);
            drawProgressBar(g, progress);
         } else {
            // While the sound flag is set, the splash scene replaces the screen frame and the
            // overlay is skipped; the flag is cleared once the splash reports done.
            if (SplashScreen.soundOn) {
               splash.drawScene(g);
               if (SplashScreen.splashDone) {
                  SplashScreen.soundOn = false;
               }
               return;
            }
            currentScreen.renderFrame(g);
         }
      }
      // Also runs after the bar, but paintOverlay draws nothing until currentScreen is set.
      paintOverlay(g);
   }

   public final void onInput(int keyCode, int type) {
      if (!loading) {
         if (currentScreen != null) {
            currentScreen.handleKey(keyCode, type);
         }
      }
   }

   public final void onStateChange(int newState) {
      if (!loading) {
         if (currentScreen != null) {
            // State 1 suspends and 5 resumes; any other value, and any change while loading, is
            // ignored.
            if (newState == 1) {
               currentScreen.suspend();
            } else if (newState == 5) {
               currentScreen.resume();
            }
         }
      }
   }

   private static void drawProgressBar(Graphics g, int progress) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      // 88/176 of the width, which is half: a 240 px screen gives a 120 px bar. The height is
      // screenHeight * 8 / 208 with a minimum of 5, so 320 px gives 12.
      int barWidth = GameScreen.getScreenWidth() * 88 / 176;
      int barHeight = (screenHeight << 3) / 208;
      if (barHeight < 5) {
         barHeight = 5;
      }
      int barX = (GameScreen.getScreenWidth() - barWidth) >> 1;
      int barY = (screenHeight - barHeight) >> 1;
      // The fill sits 2 px inside the outline, so it spans barWidth - 4 at 100; a 120 px bar at 50
      // gives 58.
      int fillWidth = (barWidth - 4) * progress / 100;
      g.setColor(0x000000);
      g.drawRect(barX, barY, barWidth - 1, barHeight - 1);
      g.fillRect(barX + 2, barY + 2, fillWidth, barHeight - 4);
   }
}
