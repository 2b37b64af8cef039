/*
 * Declares a painted component that is configured with a layout, key bindings, a title and indexed
 * items, then sized to maximum bounds, advanced by timed updates that return an int array, painted
 * at an offset, and fed key input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Paintable {

   public abstract void configure(int layoutMode, int itemCount, int alignFlags);

   public abstract void setKeyBinding(int key, int index);

   public abstract void setTitle(String title, Image icon, int align);

   public abstract void setItem(int index, int type, String label, Image[] images, int value);

   public abstract void resize(int maxWidth, int maxHeight);

   public abstract void reset();

   public abstract int[] update(int timeDelta);

   public abstract void paintAt(Graphics g, int ox, int oy);

   public abstract void handleKey(int keyCode, int action);
}
