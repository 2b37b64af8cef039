package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {

   public abstract void paint(Graphics g);

   public abstract void setTarget(Menu m);

   public abstract void drawImage(Menu m, int x, int y, int transform, int anchor);

   public abstract void setOrigin(int x, int y);

   public abstract int getWidth();

   public abstract int getHeightValue();

   public abstract void setLeft(int color);

   public abstract void setTop(int rotation);

   public abstract void setScale(int x, int y);

   public abstract void reset();

   public abstract void setClip(int x, int y, int w, int h);

   public abstract void clipRect(int x, int y, int w, int h);

   public abstract void setMode(int color);

   public abstract int getBottom();

   public abstract int getTop();

   public abstract int getLeft();

   public abstract int getRight();

   public abstract boolean hasCached(Menu m);

   public abstract int getFocus();

   public abstract void setFlag(int bit, boolean on);

   public abstract int isEnabled();

   public abstract void setEnabled(int flags);

   public abstract void show();

   public abstract void hide();

   public abstract void setRegion(int x1, int y1, int x2, int y2);

   public abstract void fillRect(int x, int y, int w, int h);

   public abstract int getSelected();

   public abstract int getCount();

   public abstract int getY();

   public abstract int getX();

   public abstract int getValue();

   public abstract int getMax();

   public abstract void clearBuffer(Menu m, int w, int h);
}
