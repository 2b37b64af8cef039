/*
 * Declares the operations of a drawing context: setting the Graphics target, translation,
 * rotation, scale and colour modulation with matching getters, clipping and clip bounds, a drawing
 * colour, bit flags, saving and restoring state, and line and rectangle primitives. Several
 * methods take a Menu, for drawing an image, checking a cache, or clearing a buffer of a given
 * size. getFocus, getValue and getMax return plain ints to the caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {

   public abstract void setGraphics(Graphics g);

   public abstract void setTarget(Menu m);

   public abstract void drawImage(Menu m, int x, int y, int transform, int anchor);

   public abstract void setTranslation(int x, int y);

   public abstract int getTranslateX();

   public abstract int getTranslateY();

   public abstract void setModulation(int color);

   public abstract void setRotation(int rotation);

   public abstract void setScale(int x, int y);

   public abstract void reset();

   public abstract void setClip(int x, int y, int w, int h);

   public abstract void clipRect(int x, int y, int w, int h);

   public abstract void setColor(int color);

   public abstract int getScaleX();

   public abstract int getRotation();

   public abstract int getModulation();

   public abstract int getScaleY();

   public abstract boolean hasCached(Menu m);

   public abstract int getFocus();

   public abstract void setFlag(int bit, boolean on);

   public abstract int getFlags();

   public abstract void setFlags(int flags);

   public abstract void save();

   public abstract void restore();

   public abstract void drawLine(int x1, int y1, int x2, int y2);

   public abstract void fillRect(int x, int y, int w, int h);

   public abstract int getClipX();

   public abstract int getClipY();

   public abstract int getClipWidth();

   public abstract int getClipHeight();

   public abstract int getValue();

   public abstract int getMax();

   public abstract void clearBuffer(Menu m, int w, int h);
}
