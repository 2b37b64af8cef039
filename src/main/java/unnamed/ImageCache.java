/*
 * Loads game images and caches them, decoding paletted, RGB or ARGB pixel data into MIDP images
 * with optional scaling and mirroring. Callers get tiles either from loadTile's string-keyed table
 * or from numbered slots that enqueueTile fills at once or leaves queued for later loadNextQueued
 * calls. Sprite sets and animation players have their own id-keyed caches. All state is static,
 * and loadPalettes must run before a paletted tile is decoded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   private static Hashtable imageMap;
   private static Hashtable spriteMap;
   /**
    * Slot tables: slots holds each decoded tile, and slotIds, slotTypes, slotSizes and slotFlags
    * describe the same index, so the four arrays are doubled together.
    */
   private static Vector slots = new Vector(577, 577);
   private static short[] slotFlags = new short[577];
   private static int[] slotIds = new int[577];
   private static byte[] slotTypes = new byte[577];
   private static short[] slotSizes = new short[577];
   private static int[][] palettes;
   /**
    * Pending decodes, five ints per record: queueCount records are stored and queuePos is the next
    * one to load.
    */
   private static int[] loadQueue;
   private static int queuePos;
   private static int queueCount;
   private static Vector animSlots;
   private static short[] animFlags;
   private static int[] animIds;
   private static Object reserved;

   /**
    * The index resource lists 4-byte resource ids, so length >> 2 is the palette count. Each
    * palette resource is RGB triples packed with full alpha, so bytes 10, 20, 30 become
    * 0xFF0A141E. A palette whose reading throws IOException stays null.
    */
   public static void loadPalettes() {
      byte[] index = GameScreen.getResourceBytes(13172746);
      int count = index.length >> 2;
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(index));
      palettes = new int[count][];

      for(int palette = 0; palette < count; ++palette) {
         try {
            byte[] data = GameScreen.getResourceBytes(stream.readInt());
            int colors = data.length / 3;
            palettes[palette] = new int[colors];
            ByteArrayInputStream colorStream = new ByteArrayInputStream(data);

            for(int color = 0; color < colors; ++color) {
               int red = colorStream.read();
               int green = colorStream.read();
               int blue = colorStream.read();
               palettes[palette][color] = red << 16 | green << 8 | blue | -16777216;
            }

            // entry 0 is the transparent color
            palettes[palette][0] = 0;
         } catch (IOException e) {
         }
      }

   }

   public static void resetQueuePos() {
      queuePos = 0;
   }

   /**
    * Returns the set cached for id, or builds and caches a new one so later calls share it. A
    * non-immediate call also rewinds the load queue to its first record.
    */
   public static SpriteSet loadSprite(int id, boolean immediate) {
      if (!immediate) {
         queuePos = 0;
      }

      if (spriteMap == null) {
         spriteMap = new Hashtable();
      } else {
         SpriteSet cached;
         if ((cached = (SpriteSet)spriteMap.get(new Integer(id))) != null) {
            return cached;
         }
      }

      SpriteSet sprite = null;

      try {
         sprite = new SpriteSet(id, immediate);
      } catch (IOException e) {
      }

      spriteMap.put(new Integer(id), sprite);
      return sprite;
   }

   public static SpriteSet loadSprite(int id) {
      return loadSprite(id, false);
   }

   public static SpriteSet[] loadSprites(int[] ids, boolean immediate) {
      SpriteSet[] sprites = new SpriteSet[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         sprites[i] = loadSprite(ids[i], immediate);
      }

      return sprites;
   }

   public static SpriteSet[] loadSprites(int[] ids) {
      return loadSprites(ids, false);
   }

   public static Image getImage(int id) {
      return loadTile(id, 0, 1024).getImage();
   }

   public static Image getImage(int id, int flip, int scale) {
      return loadTile(id, flip, scale).getImage();
   }

   /**
    * Returns the tile cached under flip, scale and id, or decodes and caches it; id -1 yields null
    * and skips the cache. Scale is fixed point with 1024 meaning 1.0.
    */
   private static Menu loadTile(int id, int flip, int scale) {
      Menu tile = null;
      if (id != -1) {
         if (imageMap == null) {
            tile = null;
         } else {
            String key = "" + flip + "." + scale + "." + scale + "." + id;
            tile = (Menu)imageMap.get(key);
         }

         if (tile != null) {
            return tile;
         }

         DataInputStream stream = GameScreen.openResourceStream(id);

         try {
            // The high nibble of the first header byte plus one multiplies the scale: byte 0x10 at
            // scale 1024 decodes at 2048, doubling both sides, while the cache key keeps 1024.
            int tileScale = (stream.read() >> 4) + 1;
            int dataId = stream.readInt();
            int type = stream.read();
            stream.close();
            tile = decodeTile(dataId, type, flip, scale * tileScale);
         } catch (IOException e) {
         }

         if (imageMap == null) {
            imageMap = new Hashtable();
         }

         imageMap.put("" + flip + "." + scale + "." + scale + "." + id, tile);
      }

      return tile;
   }

   /**
    * Puts the slot index in result[0] and flip in result[1], so result needs two entries. Scale
    * here is a whole multiplier, turned into scale << 10 for decoding, and slots hold unmirrored
    * tiles, leaving flip to the caller. A slot matches on id, type and size key, except that id -1
    * matches any slot with id -1.
    */
   public static void enqueueTile(int id, int type, int flip, int scale, boolean immediate, int[] result) {
      result[1] = 0;
      // The size key is (scale - 1) << 8, so scale 1 stores 0 and scale 3 stores 512.
      int sizeKey = scale - 1 << 8;
      int slot = slots.size();

      int found;
      while(true) {
         if (--slot < 0) {
            found = -1;
            break;
         }

         if (slotIds[slot] == id && (id == -1 || type == (slotTypes[slot] & 255) && sizeKey == slotSizes[slot])) {
            found = slot;
            break;
         }
      }

      if (found == -1) {
         int index;
         if ((index = slots.size()) == slotIds.length) {
            int[] ids = new int[index << 1];
            byte[] types = new byte[index << 1];
            short[] flags = new short[index << 1];
            short[] sizes = new short[index << 1];
            System.arraycopy(slotIds, 0, ids, 0, index);
            System.arraycopy(slotTypes, 0, types, 0, index);
            System.arraycopy(slotFlags, 0, flags, 0, index);
            System.arraycopy(slotSizes, 0, sizes, 0, index);
            slotIds = ids;
            slotTypes = types;
            slotFlags = flags;
            slotSizes = sizes;
         }

         slotFlags[index] = 0;
         slotIds[index] = id;
         slotTypes[index] = (byte)type;
         slotSizes[index] = (short)sizeKey;
         if (index == slots.size()) {
            slots.addElement(null);
         }

         // An immediate tile is stored now; otherwise the slot holds null until its queue record
         // is loaded.
         if (immediate) {
            Menu tile = decodeTile(id, type, 0, scale << 10);
            slots.setElementAt(tile, index);
         } else {
            if (loadQueue == null) {
               loadQueue = new int[2885];
            }

            // each queue entry takes 5 ints: slot, id, type, flip, scale
            int pos;
            if ((pos = queueCount * 5) == loadQueue.length) {
               int[] grown = new int[loadQueue.length << 1];
               System.arraycopy(loadQueue, 0, grown, 0, pos);
               loadQueue = grown;
            }

            loadQueue[pos] = index;
            loadQueue[pos + 1] = id;
            loadQueue[pos + 2] = type;
            loadQueue[pos + 3] = 0;
            loadQueue[pos + 4] = scale;
            ++queueCount;

            // keep the queue sorted by resource id
            for(; pos > 0 && loadQueue[pos + 1] < loadQueue[pos + 1 - 5]; pos -= 5) {
               int upper = pos;
               int lower = pos - 5;
               int remaining = 5;

               while(--remaining >= 0) {
                  int swap = loadQueue[upper];
                  loadQueue[upper] = loadQueue[lower];
                  loadQueue[lower] = swap;
                  ++upper;
                  ++lower;
               }
            }
         }

         result[0] = index;
         result[1] = flip;
      } else {
         result[0] = found;
         result[1] = flip;
      }

   }

   public static int getQueueCount() {
      return queueCount;
   }

   /**
    * Decodes the record at queuePos unless its slot is already filled, and needs a live queue with
    * queuePos below queueCount. After the last record the queue is dropped and both counters
    * reset, so the next enqueueTile starts a new queue.
    */
   public static void loadNextQueued() {
      int pos = queuePos * 5;
      int slot;
      if (getTile(slot = loadQueue[pos++]) == null) {
         Menu tile = decodeTile(loadQueue[pos++], loadQueue[pos++], loadQueue[pos++], loadQueue[pos] << 10);
         slots.setElementAt(tile, slot);
      }

      if (++queuePos == queueCount) {
         loadQueue = null;
         queuePos = queueCount = 0;
      }

   }

   /**
    * Type 253 wraps the id without reading pixels. Other resources start with a big-endian 2-byte
    * width; types 254 and 255 then hold 3-byte RGB or 4-byte ARGB pixels from offset 2, and other
    * types hold one-byte indexes into palettes[type] from offset 10.
    */
   private static Menu decodeTile(int id, int type, int flip, int scale) {
      if (type == 253) {
         return new Menu(id);
      } else {
         byte[] data = GameScreen.getResourceBytes(id);
         int width = data[0] << 8 | data[1] & 255;
         int[] palette = null;
         int format;
         int offset;
         int height;
         if (type != 254 && type != 255) {
            offset = 10;
            height = (data.length - 10) / width;
            palette = palettes[type];
            format = -1;
         } else {
            format = type;
            offset = 2;
            // For a 4-pixel-wide RGB tile of length 38, (38 - 2) / 4 = 9 bytes per column, giving
            // 9 / 3 = 3 rows.
            int columnBytes = (data.length - 2) / width;
            if (type == 254) {
               height = columnBytes / 3;
            } else {
               height = columnBytes >> 2;
            }
         }

         // bytes per source pixel: 1 for paletted, 3 for RGB, 4 for ARGB
         int bytesPerPixel = 4;
         if (format == -1) {
            bytesPerPixel = 1;
         } else if (format == 254) {
            bytesPerPixel = 3;
         }

         // Each output pixel samples source index (i << 10) / scale, so at scale 2048 output row 5
         // reads source row 2.
         int outWidth = scaleDim(width, scale);
         int outHeight = scaleDim(height, scale);
         int[] rgb = new int[outWidth * outHeight];
         int out = 0;

         for(int row = 0; row < outHeight; ++row) {
            int srcRow = row;
            if (scale != 1024) {
               srcRow = (srcRow << 10) / scale;
            }

            int rowStart = srcRow * (width * bytesPerPixel) + offset;
            if (format == -1 && scale == 1024) {
               int src = rowStart;
               int remaining = outWidth;

               while(--remaining >= 0) {
                  rgb[out++] = palette[data[src++] & 255];
               }
            } else {
               for(int col = 0; col < outWidth; ++col) {
                  int srcCol = col;
                  if (scale != 1024) {
                     srcCol = (srcCol << 10) / scale;
                  }

                  int src = rowStart + srcCol * bytesPerPixel;
                  if (format == -1) {
                     rgb[out++] = palette[data[src] & 255];
                  } else {
                     int red = (data[src] & 255) << 16;
                     ++src;
                     int green = (data[src] & 255) << 8;
                     ++src;
                     int blue = data[src] & 255;
                     if (format == 255) {
                        ++src;
                        int alpha = (data[src] & 255) << 24;
                        rgb[out++] = alpha | red | green | blue;
                     } else {
                        rgb[out++] = -16777216 | red | green | blue;
                     }
                  }
               }
            }
         }

         // Bit 0 alone mirrors horizontally, bits 0 and 1 together mirror both ways, and any other
         // nonzero value mirrors vertically.
         if (flip != 0) {
            if ((flip & 3) == 3) {
               // both flips: reverse the whole pixel array
               int low = 0;
               int total = outWidth * outHeight;
               int half = total >> 1;

               for(int high = total - 1; high >= half; --high) {
                  int swap = rgb[high];
                  rgb[high] = rgb[low];
                  rgb[low++] = swap;
               }
            } else if ((flip & 1) != 0) {
               // horizontal mirror
               int half = outWidth >> 1;
               int pos = 0;
               int rows = outHeight;

               while(--rows >= 0) {
                  int right = pos + outWidth - 1;
                  int end = pos + half;

                  while(pos < end) {
                     int swap = rgb[pos];
                     rgb[pos++] = rgb[right];
                     rgb[right--] = swap;
                  }

                  // After half a row pos sits at the middle, so adding width - half reaches the
                  // next row: width 5 swaps columns 0 with 4 and 1 with 3, then pos goes from 2 to
                  // 5.
                  pos += outWidth - half;
               }
            } else {
               // vertical mirror
               int lastRow = (outHeight - 1) * outWidth;
               int halfRows = (outHeight >> 1) * outWidth;
               int col = outWidth;

               while(--col >= 0) {
                  int top = col;
                  int bottom = lastRow + col;

                  for(int end = top + halfRows; top < end; bottom -= outWidth) {
                     int swap = rgb[top];
                     rgb[top] = rgb[bottom];
                     rgb[bottom] = swap;
                     top += outWidth;
                  }
               }
            }
         }

         // Only RGB tiles skip alpha processing, so palette entry 0 stays transparent and ARGB
         // alpha is kept.
         return new Menu(Image.createRGBImage(rgb, scaleDim(width, scale), scaleDim(height, scale), format != 254));
      }
   }

   /**
    * Scale is 1024-based: size 30 at 512 gives 15, and a result of 0, as for size 1 at 512, is
    * raised to 1.
    */
   private static int scaleDim(int size, int scale) {
      int scaled;
      return (scaled = size * scale >> 10) > 0 ? scaled : 1;
   }

   /**
    * Reuses the slot already holding id, else takes the first null slot or appends one; animIds
    * and animFlags double when that slot reaches their length. The new player wraps the sprite
    * from loadSprite.
    */
   public static int addAnimation(int id, boolean immediate) {
      if (animIds == null) {
         animIds = new int[577];
         animFlags = new short[577];
         animSlots = new Vector(577);
      }

      int size = animSlots.size();

      for(int i = 0; i < size; ++i) {
         if (id == animIds[i] && animSlots.elementAt(i) != null) {
            return i;
         }
      }

      int slot;
      for(slot = 0; slot < size && animSlots.elementAt(slot) != null; ++slot) {
      }

      if (slot >= animIds.length) {
         int length = animIds.length;
         short[] flags = new short[length << 1];
         int[] ids = new int[length << 1];
         System.arraycopy(animFlags, 0, flags, 0, length);
         System.arraycopy(animIds, 0, ids, 0, length);
         animFlags = flags;
         animIds = ids;
      }

      if (slot == size) {
         animSlots.addElement(null);
      }

      if (reserved == null) {
         reserved = new Object();
      }

      // reserve the slot while the sprite is loading
      animSlots.setElementAt(reserved, slot);
      animIds[slot] = id;
      SpriteSet sprite = loadSprite(id, immediate);
      AnimationPlayer player = new AnimationPlayer(sprite);
      player.select(0, -2, false);
      animSlots.setElementAt(player, slot);
      return slot;
   }

   /**
    * Slot indexes come from enqueueTile; a queued slot is null until loadNextQueued fills it.
    */
   public static Menu getTile(int slot) {
      return (Menu)slots.elementAt(slot);
   }

   public static AnimationPlayer getAnim(int slot) {
      return (AnimationPlayer)animSlots.elementAt(slot);
   }

   /**
    * Each channel goes through lerp; alpha uses >>> 24 to stay unsigned, and green is blended in
    * place and re-masked to drop bits the division leaves. From 0xFF000000 to 0xFF0000FF at step 1
    * of 2, blue is 255 * 1 / 2 = 127.
    */
   public static int blendArgb(int from, int to, int step, int steps) {
      return lerp(from >>> 24, to >>> 24, step, steps) << 24 | lerp(from >> 16 & 255, to >> 16 & 255, step, steps) << 16 | lerp(from & 0xFF00, to & 0xFF00, step, steps) & 0xFF00 | lerp(from & 255, to & 255, step, steps);
   }

   /**
    * Step 0 gives from and step equal to steps gives to; division truncates toward zero and steps
    * must be nonzero.
    */
   public static int lerp(int from, int to, int step, int steps) {
      return from + (to - from) * step / steps;
   }
}
