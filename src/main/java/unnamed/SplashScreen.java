/*
 * Runs the startup sequence and two overlay screens of the game. drawScene is called once per
 * frame and steps a state machine: first a black logo hold, then a sound prompt that waits for a
 * key and sets GameScreen's music and sound modes. After that comes a series of logo layouts drawn
 * over a background, and finally a step that releases the images and MIDI player and sets
 * splashDone. drawExitDialog and drawPauseScreen read the shared static currentKey on each call to
 * move through their own steps. loadRecords reads two stored boolean bytes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SplashScreen {

  public static Graphics screenGraphics;
  private static boolean introPlayed = false; // 介绍
  public static boolean pauseShown;
  public static boolean paused;
  public static int selected = -1;
  private static boolean hasBought = false; // 购买
  public static boolean soundOn = true; // 音乐
  public static boolean splashDone = false; // 开场结束，声音已停
  /**
   * The layout values below are derived once, at class load, from the screen size; a width of
   * exactly 128 selects the small set.
   */
  private static int screenWidth = GameScreen.getScreenWidth();
  private static int screenHeight = GameScreen.getScreenHeight();
  private static boolean smallScreen = screenWidth == 128;
  private static int topY = smallScreen ? 52 : 77;
  private static int bottomY = smallScreen ? 79 : 116;
  private static int midY = smallScreen ? 37 : 54;
  /**
   * Example: a small screen 160 pixels high gives (160 - 52 - 50) / 3 = 19, so playTop is 52 + 38
   * = 90.
   */
  private static int playAreaHeight = (screenHeight - topY - (smallScreen ? 50 : 64)) / 3;
  private static int playTop = topY + (playAreaHeight << 1);
  /**
   * System face, plain style, small size.
   */
  private static Font font = Font.getFont(0, 0, 8);
  public static int pressedKey;
  public static int slotB;
  public static int slotC;
  private static int buttonY;
  private Image bgImage = null;
  private Image[] logoImages;
  private Image gameLogo;
  private Image soundAskImage;
  private Image logo51Image = null;
  private Image logo52Image = null;
  private Image lastImage = null;
  private Player midiPlayer = null;
  private int frameCounter;
  private int state = -1;
  public static int currentKey;
  private int exitStep;
  /**
   * Text lines drawn in the second exit step, one every 24 pixels.
   */
  private String[] browseLabels = new String[] { "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", "\u5c3d\u5728\u6e38\u620f\u9891\u9053", "wap.portal.example" };
  public static boolean exiting;

  static {
    font.getHeight();
    // resetKeys restores these three fields to this same value.
    pressedKey = 268435455;
    slotB = 268435455;
    slotC = 268435455;
    // Soft-key labels are drawn 5 pixels above this value; on a 320-pixel-high screen buttonY is
    // 299, so the labels sit at 294.
    buttonY = screenHeight - 19 - 2;
    exiting = false;
  }

  public static void openBrowser(String url) {
    try {
      GameMidlet.getInstance().platformRequest(url);
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("doBrowse() error:").append(e.toString()).toString());
    }

    // finished is set even when platformRequest throws, because the catch only logs the error.
    GameMidlet.getInstance().finished = true;
  }

  public final void loadImages() {
    // All loads share one try, so a failure leaves that image and every field loaded after it,
    // including the MIDI player, null.
    try {
      this.gameLogo = Image.createImage("/logo2/gameLogo.png");
      this.soundAskImage = Image.createImage("/logo2/soundAsk.png");
      this.bgImage = Image.createImage("/logo2/bg.png");
      this.logoImages = new Image[6];

      for (int i = 0; i < 6; ++i) {
        this.logoImages[i] = Image.createImage(new StringBuffer().append("/logo2/logo").append(i).append(".png").toString());
      }

      this.logo51Image = Image.createImage("/logo2/logo51.png");
      this.logo52Image = Image.createImage("/logo2/logo52.png");
      this.lastImage = Image.createImage("/logo2/last.png");
      Image.createImage("/logo2/levelstar.png");
      // Going through the String class resolves the absolute path from the root of the
      // application's resources.
      this.midiPlayer = Manager.createPlayer("".getClass().getResourceAsStream("/gj.mid"), "audio/midi");
    } catch (Exception e) {
      System.out.println("there is a error when init");
      e.printStackTrace();
    }

  }

  /**
   * The four copies offset by one pixel in the outline colour form a border around the main text.
   * When both colours match, only the single draw runs, as in every call made in this class.
   */
  private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
    if (outlineColor != color) {
      g.setColor(outlineColor);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
    }

    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  public static void loadRecords() {
    try {
      byte[] data = new byte[2];
      RecordStore store;
      // The store is opened with create set to true, so a missing store is created empty and takes
      // the else branch.
      if ((store = RecordStore.openRecordStore("Gotham_TB", true)).getNumRecords() > 0) {
        data = store.getRecord(1);
        hasBought = data[0] != 0; // 购买
        introPlayed = data[1] != 0; // 介绍
      } else {
        // These writes touch only the local buffer, so hasBought and introPlayed keep their
        // earlier values when no record exists.
        data[0] = 0;
        data[1] = 0;
      }

      System.out.println(new StringBuffer().append("read : hasBuy ================== ").append(hasBought).toString());
      System.out.println(new StringBuffer().append("read :  isPlayedToSmsIntro =============== ").append(introPlayed).toString());
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }

  }

  public static void resetKeys() {
    pressedKey = 268435455;
    slotB = 268435455;
    slotC = 268435455;
  }

  //  logo 图片控制
  public final void drawScene(Graphics g) {
    // States 2 to 25 are paced by an 80 ms sleep on each call, which blocks the calling thread.
    if (this.state >= 2 && this.state <= 25) {
      try {
        Thread.sleep(80L);
      } catch (Exception e) {
      }
    }

    switch (this.state) {
      case -1: // 显示 20 帧后进入下一状态
        g.setColor(0);
        // Fills a fixed 240 by 320 area. The logo is anchored bottom-centre at y 147 and the image
        // below it top-centre at y 170.
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.gameLogo, 120, 147, 33);
        g.drawImage(this.logoImages[2], 120, 170, 17);
        this.frameCounter++;
        if (this.frameCounter < 20) {
          return;
        }
        
        // Resetting the counter lets state 1 time its own 10 frames; the break falls through to
        // the increment at the end, moving to state 0.
        this.frameCounter = 0;
        break;
      
      // 声音控制
      case 0:
        g.setColor(0); // 背景
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.gameLogo, 120, 147, 33);
        g.drawImage(this.soundAskImage, 0, 261, 20);
        g.drawImage(this.logoImages[2], 120, 170, 17);
        // Any other key returns without a state change, so the prompt stays up until one of the
        // listed keys arrives.
        switch (currentKey) { // 根据按键控制声音
          case -7: // soft right
            if (GameScreen.getMusicEnabled() != 0 || GameScreen.getSoundMode() != 0) {
              GameScreen.setMusicEnabled(0); // 声音控制 , 0 是关闭
              GameScreen.setSoundMode(0);
            }
            break;

          case -6:
          case -5:
          // 53 is the key code of the keypad 5.
          case 53:
            try {
              this.midiPlayer.start(); // 打开声音
            } catch (Exception e) {
              e.printStackTrace();
            }

            GameScreen.setMusicEnabled(3); // 开启声音 , 3 是开启
            GameScreen.setSoundMode(3);
            break;
          default:
            return;
        }

        // Setting state directly and returning skips the increment at the end of the method.
        this.state = 1; // 只有按下上述按键后才进入下一状态
        return;
      case 1:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[2], 46, 131, 20); // 配图 2
        g.drawImage(this.logoImages[0], 97, 139, 20); // 配图 0
        g.drawImage(this.logoImages[1], 149, 139, 20); // 配图 1
        this.frameCounter++;
        if (this.frameCounter < 10) { // 10 帧后进入下一状态
          return;
        }
        this.frameCounter = 0;
        break;
      
      // States 2 to 24 each draw one layout and advance on the next call, so each lasts one frame
      // plus the 80 ms sleep.
      case 2:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[2], 46, 134, 20);
        g.drawImage(this.logoImages[0], 97, 142, 20);
        g.drawImage(this.logoImages[1], 149, 142, 20);
        break;
      case 3:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[2], 46, 143, 20);
        g.drawImage(this.logoImages[0], 97, 151, 20);
        g.drawImage(this.logoImages[1], 149, 151, 20);
        break;
      
      case 4:
        g.drawImage(this.bgImage, 0, 0, 20);
        break;
        
      case 5:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo51Image, 95, 124, 20);
        break;
        
      case 6:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 95, 123, 20);
        break;
      case 7:
        g.drawImage(this.bgImage, 0, 0, 20);
        break;
        
      case 8:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo51Image, 95, 124, 20);
        break;
        
      case 9:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 95, 123, 20);
        g.drawImage(this.logoImages[5], 152, 118, 20);
        break;
        
      case 10:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo51Image, 43, 124, 20);
        g.drawImage(this.logo52Image, 147, 123, 20);
        break;
        
      case 11:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 43, 123, 20);
        g.drawImage(this.logoImages[5], 97, 118, 20);
        g.drawImage(this.logo51Image, 147, 124, 20);
        break;
        
      case 12:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 95, 123, 20);
        g.drawImage(this.logoImages[5], 152, 118, 20);
        break;
        
      case 13:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo51Image, 43, 124, 20);
        g.drawImage(this.logo52Image, 147, 123, 20);
        break;
        
      case 14:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 43, 123, 20);
        g.drawImage(this.logoImages[2], 97, 145, 20);
        g.drawImage(this.logo51Image, 147, 124, 20);
        break;
        
      case 15:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[2], 97, 143, 20);
        g.drawImage(this.logoImages[5], 152, 121, 20);
        break;
        
      case 16:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[5], 47, 121, 20);
        g.drawImage(this.logoImages[2], 97, 130, 20);
        break;
        
      case 17:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logo52Image, 43, 123, 20);
        g.drawImage(this.logoImages[2], 97, 126, 20);
        g.drawImage(this.logo51Image, 147, 124, 20);
        break;
        
      case 18:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[2], 97, 127, 20);
        g.drawImage(this.logoImages[5], 152, 122, 20);
        break;
        
      case 19:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 167, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        break;
        
      case 20:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 132, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        g.drawImage(this.logoImages[5], 152, 124, 20);
        break;
        
      case 21:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 127, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        g.drawImage(this.logo52Image, 147, 123, 20);
        break;
        
      case 22:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 124, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        break;
        
      case 23:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 127, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        g.drawImage(this.logoImages[4], 150, 150, 20);
        break;
        
      case 24:
        g.drawImage(this.bgImage, 0, 0, 20);
        g.drawImage(this.logoImages[3], 45, 127, 20);
        g.drawImage(this.logoImages[2], 97, 131, 20);
        g.drawImage(this.logoImages[4], 150, 128, 20);
        // Set when the sequence reaches its last layout.
        ScriptRunner.selectedId = 27;
        break;
        
      case 25:
        // frameCounter is zero on entry to this state, because state 1 reset it and states 2 to 24
        // leave it alone. Cleanup therefore runs on the tenth call here, the same call on which
        // the sequence advances.
        if (this.frameCounter == 9) {
          this.gameLogo = null;
          this.soundAskImage = null;
          this.bgImage = null;
          
          for (int i = 0; i < 6; ++i) {
            this.logoImages[i] = null;
          }

          this.logoImages = null;
          this.logo51Image = null;
          this.logo52Image = null;

          try {
            this.midiPlayer.stop();
            this.midiPlayer.close();
          } catch (Exception e) {
            e.printStackTrace();
          }

          this.midiPlayer = null;
          System.gc();
          splashDone = true; // 开场结束
        }

        ++this.frameCounter;
        if (this.frameCounter < 10) {
          return;
        }

        this.frameCounter = 0;
    
    }

    // Past state 25 no case matches, so later calls draw nothing and only keep incrementing state.
    ++this.state;
  }

  /**
   * exitStep 0 is the quit confirmation, 1 shows browseLabels over lastImage, and reaching 2 opens
   * a page. Soft right closes the dialog and restarts music at step 0, and ends the midlet at step
   * 1.
   */
  public final void drawExitDialog(Graphics g) { // 绘制退出对话窗体
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    switch (currentKey) { // 点击
      case -7: // soft right
        switch (this.exitStep) {
          case 0:
            exiting = false;
            GameScreen.restartMusic(); // 重起声音
            break;

          case 1:
            GameMidlet.getInstance().notifyDestroyed();
            break;
          default:
            break;
        }
        break;

      case -6: // soft left
        // Each soft-left press moves one step forward; the second press reaches 2 and calls
        // openBrowser.
        ++this.exitStep;
        switch (this.exitStep) {
          case 2:
            openBrowser("wap.portald.example"); // 打开游戏频道
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }

    switch (this.exitStep) {
      case 0:
        // Step 0 clears the separate screenGraphics and sets its font. screenGraphics must
        // therefore be non-null before this method runs, and it is also used for the soft-key
        // labels below.
        Graphics screen;
        (screen = screenGraphics).setColor(0);
        screen.fillRect(0, 0, screenWidth, screenHeight);
        screen.setFont(font);
        break;

      case 1:
        g.drawImage(this.lastImage, 0, 0, 20);
        break;
      default:
        break;
    }

    g.setColor(16777215);
    // Labels start at y 84 and step by 24, giving 84, 108 and 132 for the three labels.
    int y = 84;
    switch (this.exitStep) {
      case 0:
        g.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", 120, 160, 17); // 确认退出提示
        break;

      case 1:
        for (int i = 0; i < this.browseLabels.length; ++i) { // 绘制文本
          g.drawString(this.browseLabels[i], 120, y, 17);
          y += 24;
        }
        break;
      default:
        break;
    }

    // The left label is anchored top-left at x 6 and the right label top-right 6 pixels from the
    // right edge. The pair of texts switches once exitStep leaves 0.
    drawOutlinedText(screenGraphics, this.exitStep == 0 ? "\u662f" : "\u786e\u8ba4", 6, buttonY - 5, 20, 16777215, 16777215);
    int color = 16777215;
    screenGraphics.setColor(color);
    drawOutlinedText(screenGraphics, this.exitStep == 0 ? "\u5426" : "\u9000\u51fa", screenWidth - 6, buttonY - 5, 24, color, 16777215);
  }

  public static void drawPauseScreen(Graphics g) { // 绘制暂停屏幕
    // Music is stopped on every call while the pause screen is shown, not only the first time.
    GameScreen.stopMusic(); // 停止声音
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(16777215);
    g.drawString("\u6e38\u620f\u6682\u505c", 120, 160, 17);
    // The bottom-left anchor puts this hint in the lower-left corner of the 240 by 320 area.
    g.drawString("\u7ee7\u7eed\u6e38\u620f", 0, 320, 36);
    switch (currentKey) { // 点击左软键继续游戏
    
      // Only soft left resumes: both pause flags are cleared, GameScreen.instance is notified and
      // music restarts. Any other key leaves the pause screen up.
      case -6:
        System.out.println("tester==========");
        paused = false;
        pauseShown = false; // 继续开始
        GameScreen.instance.showNotify();
        GameScreen.restartMusic();
      default:
    }
  }
}
