package unnamed;

// A named box inside a sprite frame (marker, glyph cell, layout rectangle).
public final class Frame {
   private int id;
   private int x;
   private int y;
   private int w;
   private int h;

   /**
    * x and y arrive as shorts and are widened to int; width, height and id are stored exactly as
    * given.
    */
   public Frame(short x, short y, int w, int h, int id) {
      this.x = x;
      this.y = y;
      this.w = w;
      this.h = h;
      this.id = id;
   }

   public final int getId() {
      return this.id;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   public final int getWidth() {
      return this.w;
   }

   public final int getHeight() {
      return this.h;
   }
}
