/*
 * Describes one sprite frame read from a stream: a list of id-tagged boxes and an ordered list of
 * drawing ops. load skips a header, builds Frame boxes, and encodes each op as an int array whose
 * first slot is its type, queueing image tiles and animations in ImageCache as it goes. draw
 * replays the ops against the shared render state at an offset, seeking embedded animations to the
 * given time, and then puts translation and clip back. The host SpriteSet only supplies the cell
 * size for the lazily made buffer.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteData {
   private Frame[] frames;
   private int[][] ops;
   /**
    * Image sized to the host's cell, created on first getBuffer and dropped by releaseBuffer.
    */
   private Menu buffer;
   private SpriteSet host;
   private static final Frame[] EMPTY_FRAMES = new Frame[0];
   private static final int[][] EMPTY_OPS = new int[0][];
   /**
    * Shared two-slot output for ImageCache.enqueueTile; load copies it out right after each call,
    * so it carries nothing between ops.
    */
   private static int[] scratch = new int[2];

   /**
    * With empty true the arrays start as shared empty ones, so draw and findFrame work before any
    * load; otherwise they stay null until load runs.
    */
   public SpriteData(boolean empty, SpriteSet host) {
      if (empty) {
         this.frames = EMPTY_FRAMES;
         this.ops = EMPTY_OPS;
      }

      this.host = host;
   }

   public final void load(DataInputStream in, boolean compact, boolean immediate) throws IOException {
      // Two header values are skipped, a byte or a short each depending on compact.
      if (compact) {
         in.read();
         in.read();
      } else {
         in.readShort();
         in.readShort();
      }

      int boxCount;
      if ((boxCount = in.read()) == 0) {
         this.frames = EMPTY_FRAMES;
      } else {
         this.frames = new Frame[boxCount];
      }

      // Each box is an id byte, then x and y as signed bytes and w and h as unsigned bytes when
      // compact, or all four as shorts.
      for(int i = 0; i < boxCount; ++i) {
         int id = in.read();
         short x;
         short y;
         int w;
         int h;
         if (compact) {
            x = in.readByte();
            y = in.readByte();
            w = in.read();
            h = in.read();
         } else {
            x = in.readShort();
            y = in.readShort();
            w = in.readShort();
            h = in.readShort();
         }

         this.frames[i] = new Frame(x, y, w, h, id);
      }

      short opCount;
      if ((opCount = in.readShort()) == 0) {
         this.ops = EMPTY_OPS;
      } else {
         this.ops = new int[opCount][];
      }

      // each op starts with its type: 1 image, 9 animation, 7 clip, others a colour and 2 fill or 4 line
      for(int i = 0; i < opCount; ++i) {
         int type;
         int[] op;
         // Image op: [1, dx, dy, tile, flip bits], with the last two taken from what enqueueTile
         // writes to scratch. The byte after the offsets packs the scale in its high nibble plus
         // one and a 4-bit value in its low nibble; e.g. 0x21 gives scale 3 and 1.
         if ((type = in.read()) == 1) {
            op = new int[5];
            if (compact) {
               op[1] = in.readByte();
               op[2] = in.readByte();
            } else {
               op[1] = in.readShort();
               op[2] = in.readShort();
            }

            int scaleFlip;
            int scale = ((scaleFlip = in.read()) >> 4) + 1;
            ImageCache.enqueueTile(in.readInt(), in.read(), scaleFlip & 15, scale, immediate, scratch);
            op[3] = scratch[0];
            op[4] = scratch[1];
         } else if (type == 9) {
            op = new int[5];
            if (compact) {
               op[1] = in.readByte();
               op[2] = in.readByte();
            } else {
               op[1] = in.readShort();
               op[2] = in.readShort();
            }

            in.read();
            op[4] = ImageCache.addAnimation(in.readInt(), immediate);
         } else if (type == 7) {
            op = new int[5];
            if (compact) {
               op[1] = in.readByte();
               op[2] = in.readByte();
               op[3] = in.read();
               op[4] = in.read();
            } else {
               op[1] = in.readShort();
               op[2] = in.readShort();
               op[3] = in.readShort();
               op[4] = in.readShort();
            }
         } else {
            // Colour op: [type, colour, four coordinates]. When compact, type 4 (line) reads
            // signed end points, while other types read the last two as unsigned sizes.
            int color = in.readInt();
            op = new int[6];
            if (compact) {
               op[2] = in.readByte();
               op[3] = in.readByte();
               if (type == 4) {
                  op[4] = in.readByte();
                  op[5] = in.readByte();
               } else {
                  op[4] = in.read();
                  op[5] = in.read();
               }
            } else {
               for(int j = 0; j < 4; ++j) {
                  op[j + 2] = in.readShort();
               }
            }

            op[1] = color;
         }

         op[0] = type;
         this.ops[i] = op;
      }

   }

   public final void draw(int x, int y, int time) {
      boolean clipSaved = false;
      int clipX = 0;
      int clipY = 0;
      int clipW = 0;
      int clipH = 0;
      Widget renderState;
      int savedX = (renderState = GameScreen.getRenderState()).getTranslateX();
      int savedY = renderState.getTranslateY();
      // Images, lines and fills are drawn through this translation, while clip and animation ops
      // add x and y themselves.
      renderState.setTranslation(x, y);
      int opCount = this.ops.length;

      for(int i = 0; i < opCount; ++i) {
         int[] op;
         int code;
         // Flip bit 0 becomes transform 1 and bit 1 adds 2; the tile is drawn with anchor value
         // 20.
         if ((code = (op = this.ops[i])[0]) == 1) {
            int dx = op[1];
            int dy = op[2];
            Menu tile = ImageCache.getTile(op[3]);
            int flip = op[4];
            code = 0;
            if ((flip & 1) != 0) {
               code = 1;
            }

            if ((flip & 2) != 0) {
               code |= 2;
            }

            renderState.drawImage(tile, dx, dy, code, 20);
         } else if (code == 7) {
            // remember the original clip once so it can be restored afterwards
            if (!clipSaved) {
               clipSaved = true;
               clipX = renderState.getClipX();
               clipY = renderState.getClipY();
               clipW = renderState.getClipWidth();
               clipH = renderState.getClipHeight();
            } else {
               // Later clip ops first go back to the saved clip, so each one starts from the
               // original region rather than from the previous op's.
               renderState.setClip(clipX, clipY, clipW, clipH);
            }

            renderState.clipRect(op[1] + x, op[2] + y, op[3], op[4]);
         } else if (code == 9) {
            int animX = op[1] + x;
            int animY = op[2] + y;
            AnimationPlayer anim;
            SpriteSet sequence = (anim = ImageCache.getAnim(op[4])).getSequence();
            // draw the animation only when it overlaps the current clip
            if (animX - sequence.getClipX() + sequence.getClipWidth() > renderState.getClipX() && animY - sequence.getClipY() + sequence.getClipHeight() > renderState.getClipY() && animX - sequence.getClipX() < renderState.getClipX() + renderState.getClipWidth() && animY - sequence.getClipY() < renderState.getClipY() + renderState.getClipHeight()) {
               // Only animations that overlap the clip are seeked to the caller's time and drawn.
               anim.seekFrame(time);
               anim.drawAt(animX, animY);
            }
         } else {
            renderState.setColor(op[1]);
            if (code == 4) {
               renderState.drawLine(op[2], op[3], op[4], op[5]);
            } else if (code == 2) {
               renderState.fillRect(op[2], op[3], op[4], op[5]);
            }
         }
      }

      // Clip and translation are restored so later drawing sees the render state as it was.
      if (clipSaved) {
         renderState.setClip(clipX, clipY, clipW, clipH);
      }

      renderState.setTranslation(savedX, savedY);
   }

   /**
    * Linear scan from the end: it returns null when no box has the id, and the box with the
    * highest index if ids repeat.
    */
   public final Frame findFrame(int id) {
      int i = this.frames.length;

      while(--i >= 0) {
         if (this.frames[i].getId() == id) {
            return this.frames[i];
         }
      }

      return null;
   }

   public final int[][] getOps() {
      return this.ops;
   }

   public final Menu getBuffer() {
      if (this.buffer == null) {
         this.buffer = new Menu(this.host.getCellWidth(), this.host.getCellHeight());
      }

      return this.buffer;
   }

   /**
    * True if any op is an animation (type 9).
    */
   public final boolean hasAnimationOp() {
      int i = this.ops.length;

      while(true) {
         int type;
         do {
            if (--i < 0) {
               return false;
            }

            type = this.ops[i][0];
         } while(type != 9);

         return true;
      }
   }

   public final void releaseBuffer() {
      if (this.buffer != null) {
         this.buffer = null;
      }

   }
}
