package unnamed;

import javax.microedition.lcdui.Image;

// An image: a decoded tile, a PNG resource, or a mutable off-screen buffer.
public final class Menu {
   private Image image;
   int regionX;
   int regionY;
   int regionW;
   int regionH;
   boolean cached;

   public Menu(int id) {
      this(GameScreen.loadImage(id));
   }

   public Menu(Image image) {
      this.image = image;
   }

   public Menu(int w, int h) {
      this(Image.createImage(w, h));
   }

   public final Image getImage() {
      return this.image;
   }

   public final int getWidth() {
      return this.image.getWidth();
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   // w == 0: the whole image
   public final void setRegion(int x, int y, int w, int h) {
      this.regionX = x;
      this.regionY = y;
      this.regionW = w;
      this.regionH = h;
   }
}
