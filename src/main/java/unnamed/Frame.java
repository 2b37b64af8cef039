package unnamed;

// A named box inside a sprite frame (marker, glyph cell, layout rectangle).
public final class Frame {
   private int id;
   private int x;
   private int y;
   private int w;
   private int h;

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

   public final int getOriginX() {
      return this.x;
   }

   public final int getOriginY() {
      return this.y;
   }

   // y under the names the marker readers use (TitleBar, LayeredBackground, the hook length in Tower and GameLevel)
   public final int getY() {
      return this.y;
   }

   public final int getHeight() {
      return this.y;
   }

   public final int getCellWidth() {
      return this.w;
   }

   public final int getHalfWidth() {
      return this.w;
   }

   public final int getCellHeight() {
      return this.h;
   }

   public final int getOffsetY() {
      return this.h;
   }

   public final int getExtent() {
      return this.h;
   }
}
