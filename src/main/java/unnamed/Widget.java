package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {

   public abstract void paint(Graphics g);

   public abstract void setTarget(Menu m);

   public abstract void drawImage(Menu m, int i, int j, int k, int l);

   public abstract void setOrigin(int i, int j);

   public abstract int getWidth();

   public abstract int getHeightValue();

   public abstract void setLeft(int i);

   public abstract void setTop(int i);

   public abstract void setScale(int i, int j);

   public abstract void reset();

   public abstract void setClip(int i, int j, int k, int l);

   public abstract void clipRect(int i, int j, int k, int l);

   public abstract void setMode(int i);

   public abstract int getBottom();

   public abstract int getTop();

   public abstract int getLeft();

   public abstract int getRight();

   public abstract boolean hasCached(Menu m);

   public abstract int getFocus();

   public abstract void setFlag(int i, boolean flag);

   public abstract int isEnabled();

   public abstract void setEnabled(int i);

   public abstract void show();

   public abstract void hide();

   public abstract void setRegion(int i, int j, int k, int l);

   public abstract void fillRect(int i, int j, int k, int l);

   public abstract int getSelected();

   public abstract int getCount();

   public abstract int getY();

   public abstract int getX();

   public abstract int getValue();

   public abstract int getMax();

   public abstract void clearBuffer(Menu m, int i, int j);
}
