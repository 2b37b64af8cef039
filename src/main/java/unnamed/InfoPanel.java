/*
 * Shows queued hint texts one at a time in a box that slides up from a fixed bottom edge. update
 * counts down the head entry's delay, then builds a one-item MenuList for its text and raises
 * progress to 300 over 300 ms of deltas. The box stays until dismiss, after which progress runs
 * back to 0 and the entry is dropped. paint places the box so that the visible part is
 * proportional to progress.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// tutorial hints: a queue of texts shown one at a time in a box that slides in, waits for fire and slides out
public final class InfoPanel {
   private final Vector entries = new Vector();
   private final int bottom;
   private MenuList text;
   private int activeTextId = -1;
   private int mode;
   private int progress;

   public InfoPanel(int bottom) {
      this.bottom = bottom;
   }

   public final void addEntry(int textId, int delay) {
      entries.addElement(new int[]{textId, delay});
   }

   public final int getActiveTextId() {
      return activeTextId;
   }

   // 0 sliding in, 1 shown, 2 sliding out
   public final int getMode() {
      return mode;
   }

   public final void dismiss() {
      mode = 2;
   }

   public final void update(int delta) {
      if (activeTextId < 0) {
         if (entries.isEmpty()) {
            return;
         }
         int[] entry = (int[]) entries.elementAt(0);
         // The delay is decremented inside the stored array, so it runs down across calls; later
         // entries wait untouched.
         if ((entry[1] -= delta) > 0) {
            return;
         }
         text = new MenuList();
         text.configure(1, 1, 1);
         text.setStyle(2);
         text.setItem(0, 1, GameScreen.getString(entry[0]), null, -1);
         text.resize(GameScreen.getScreenWidth() - 16, bottom >> 1);
         activeTextId = entry[0];
         mode = 0;
         progress = 0;
      } else if (mode == 0) {
         if ((progress += delta) >= 300) {
            progress = 300;
            mode = 1;
         }
      } else if (mode == 2 && (progress -= delta) <= 0) {
         entries.removeElementAt(0);
         activeTextId = -1;
         text = null;
         return;
      }
      text.update(delta);
   }

   public final void paint(Graphics g) {
      if (activeTextId < 0) {
         return;
      }
      int h = text.getPreferredHeight(GameScreen.getScreenWidth() - 16, bottom) + 8;
      // Progress 150 on a 40-high box gives y = bottom - 20, so half the box shows.
      int y = bottom - h * progress / 300;
      g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      g.setColor(0xF0F4FF);
      g.fillRect(4, y, GameScreen.getScreenWidth() - 8, h);
      g.setColor(0x115EA0);
      g.drawRect(4, y, GameScreen.getScreenWidth() - 9, h - 1);
      text.paintAt(g, 8, y + 4);
   }
}
