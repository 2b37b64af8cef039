/*
 * Wraps an array of image entries, giving its length and indexed access to them.
 */
package unnamed;

public final class ActionFrame {
   private final ImageEntry[] frames;

   public ActionFrame(ImageEntry[] frames, int delay, int mode) {
      this.frames = frames;
   }

   public final int getSize() {
      return this.frames.length;
   }

   public final ImageEntry getEntry(int index) {
      // An index outside the array throws ArrayIndexOutOfBoundsException.
      return this.frames[index];
   }
}
