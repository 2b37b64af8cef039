/*
 * Checks that AnimationPlayer draws a sprite at its anchor and applies the shared render state's
 * scale and rotation around that anchor. setUp starts the headless emulator and RenderMath's
 * tables, then puts the SPRITE bytes under ID straight into GameScreen's private resource cache by
 * reflection, so ImageCache.loadSprite finds them with no resource file. draw paints the sprite at
 * (10,10) on a new 40x40 image, and each test samples single pixels: red inside the box, the white
 * background outside.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class RenderTest {
   private static final int ID = 0x7F0001;
   private static final int RED = 0xFFFF0000;
   private static final int WHITE = 0xFFFFFFFF;

   // one compact sprite, origin (4,4) in an 8x8 cell, one frame that fills the 4x4 box right-below its anchor red
   private static final byte[] SPRITE = {
      0, 1, 0, 0, 4, 4, 8, 8, 0, 0, 0, 0,
      0, 0, 0, 0, 1, 2, (byte)0xFF, (byte)0xFF, 0, 0, 0, 0, 4, 4 };

   @BeforeClass
   public static void setUp() throws Exception {
      Midp.init();
      RenderMath.initTables();
      Hashtable resources = new Hashtable();
      resources.put(new Integer(ID), SPRITE);
      // The whole cache map is replaced, so for these tests it holds this one sprite only.
      Field cache = GameScreen.class.getDeclaredField("resourceCache");
      cache.setAccessible(true);
      cache.set(null, resources);
   }

   private static Image draw(int scale, int rotation) {
      Image image = Image.createImage(40, 40);
      Graphics g = image.getGraphics();
      AnimationPlayer player = new AnimationPlayer(ImageCache.loadSprite(ID));
      GameScreen.getRenderState().setScale(scale, scale);
      GameScreen.getRenderState().setRotation(rotation);
      try {
         player.draw(g, 10, 10);
      } finally {
         // Done in finally because the render state is shared: a failed draw must not leave later
         // tests scaled or turned. 1024 is the unit scale that drawsAtTheAnchor uses.
         GameScreen.getRenderState().setScale(1024, 1024);
         GameScreen.getRenderState().setRotation(0);
      }
      return image;
   }

   private static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0];
   }

   @Test
   public void drawsAtTheAnchor() {
      Image image = draw(1024, 0);
      assertEquals(RED, pixel(image, 10, 10));
      assertEquals(RED, pixel(image, 13, 13));
      assertEquals(WHITE, pixel(image, 14, 14));
      assertEquals(WHITE, pixel(image, 9, 9));
   }

   @Test
   public void scalesAboutTheAnchorWithTransparentBackground() {
      // 2048 is twice the 1024 unit, so the 4x4 box becomes 8x8 from the anchor: x 10 to 17 are
      // red and 18 is not.
      Image image = draw(2048, 0);
      assertEquals(RED, pixel(image, 10, 10));
      assertEquals(RED, pixel(image, 17, 17));
      assertEquals(WHITE, pixel(image, 18, 18));
      assertEquals(WHITE, pixel(image, 5, 5));
   }

   @Test
   public void turnsAboutTheAnchor() {
      Image image = draw(1024, 128 << 8); // half of RenderMath's 256-step circle: right-below turns to left-above
      assertEquals(RED, pixel(image, 6, 6));
      assertEquals(RED, pixel(image, 9, 9));
      assertEquals(WHITE, pixel(image, 10, 10));
      assertEquals(WHITE, pixel(image, 9, 10));
   }
}
