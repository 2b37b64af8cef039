package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Widget {

   public abstract void paint(Graphics g);

   public abstract void attach(Menu m);

   public abstract void layout(Menu m, int i, int j, int k, int l);

   public abstract void setPosition(int i, int j);

   public abstract int getWidth();

   public abstract int getHeightValue();

   public abstract void setValue(int i);

   public abstract void setSelected(int i);

   public abstract void setRange(int i, int j);

   public abstract void reset();

   public abstract void setRect(int i, int j, int k, int l);

   public abstract void setBounds(int i, int j, int k, int l);

   public abstract void setFocus(int i);

   public abstract int getBottom();

   public abstract int getTop();

   public abstract int getLeft();

   public abstract int getRight();

   public abstract boolean contains(Menu m);

   public abstract int getFocus();

   public abstract void setEnabled(int i, boolean flag);

   public abstract int isEnabled();

   public abstract void setOffset(int i);

   public abstract void show();

   public abstract void hide();

   public abstract void setMargins(int i, int j, int k, int l);

   public abstract void setPadding(int i, int j, int k, int l);

   public abstract int getSelected();

   public abstract int getCount();

   public abstract int getY();

   public abstract int getX();

   public abstract int getValue();

   public abstract int getMax();

   public abstract void attachAt(Menu m, int i, int j);
}
