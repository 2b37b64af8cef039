/*
 * Draws a vertically scrolling backdrop: a sky of colour bands whose boundaries come from the
 * marker frames of one sprite, with sprite layers drawn over it in parallax. Vertical offsets
 * scale scroll values by 15/256, and each layer's share of the movement comes from its speed in
 * thousandths. The constructor loads the layers and band offsets, advance steps every layer's
 * animation, and release drops both, after which draw must not run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LayeredBackground
{
    private AnimationPlayer[] layers;
    
    /**
     * The constructor loads only the first two entries; layers left null are skipped by draw and
     * advance.
     */
    private static final int[] layerResourceIds = { 458844, 393238, -1, -1, -1, -1, -1 };
    /**
     * Parallax factor per layer in thousandths: 1000 moves with the sky, 500 moves half as far
     * relative to scroll.
     */
    public static final int[] layerSpeeds = { 1000, 500, 505, 515, 525, 530, 500 };
    
    private int scroll;
    private int bandCount;
    /**
     * Band boundary offsets, each the negated Y of marker frame j, or -1 where that marker is
     * missing.
     */
    private int[] bandOffsets;
    private int baseOffset;
    private int currentScrollSpeed;
    
    private static final int[] skyColors = { 12116991, 5620223, 4548312, 1712458, 1249337 };
    
    private Defaults[] effects;
    
    private int[] effectStates;
    
    LayeredBackground() {
        this.bandCount = 5;
        this.layers = new AnimationPlayer[LayeredBackground.layerResourceIds.length];
        for (int i = 0; i < LayeredBackground.layerResourceIds.length; ++i) {
            if (i == 0 || i == 1) {
                this.layers[i] = new AnimationPlayer(ImageCache.loadSprite(LayeredBackground.layerResourceIds[i]));
            }
        }
        // Layer 0's first sub-frame Y becomes the base offset, which the getters return negated.
        this.baseOffset = this.layers[0].getFrame(0).getY();
        this.bandOffsets = new int[this.bandCount];
        final AnimationPlayer markers = new AnimationPlayer(ImageCache.loadSprite(393333));
        for (int j = 0; j < this.bandCount; ++j) {
            final Frame marker;
            if ((marker = markers.getFrame(j)) == null) {
                this.bandOffsets[j] = -1;
            }
            else {
                this.bandOffsets[j] = -marker.getY();
            }
        }
        this.effects = new Defaults[5];
        for (int k = 4; k >= 0; --k) {
            this.effects[k] = new Defaults();
        }
        // One state for each group of three price table entries.
        this.effectStates = new int[GameData.priceTable.length / 3];
    }
    
    public final void release() {
        for (int i = 0; i < LayeredBackground.layerResourceIds.length; ++i) {
            if (this.layers[i] != null) {
                this.layers[i] = null;
            }
        }
        this.layers = null;
        this.bandOffsets = null;
    }
    
    public final void draw(final Graphics graphics, final int x, final int y, final int scrollY) {
        final int screenWidth = GameScreen.getScreenWidth();
        final int screenHeight = GameScreen.getScreenHeight();
        this.currentScrollSpeed = 0;
        // The sky moves by 15/256 of scrollY: scrollY 256 gives 15*(-256)>>8 = -15, so skyY is y +
        // 15.
        final int skyY = y - (15 * (0 - scrollY) >> 8);
        if (skyY + ((screenHeight >> 1) - this.bandOffsets[this.bandCount - 1]) >= 0) {
            graphics.setColor(LayeredBackground.skyColors[this.bandCount - 2]);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        for (int i = 0; i < this.bandCount - 1; ++i) {
            final int bandTop = skyY - this.bandOffsets[i + 1];
            final int bandBottom = skyY - this.bandOffsets[i];
            // Each gradient spans two consecutive boundaries between colours i+1 and i, and is
            // drawn only if it overlaps the screen.
            if (bandTop < screenHeight && bandBottom >= 0) {
                MenuList.fillGradient(graphics, 0, bandTop, screenWidth, bandBottom - bandTop, LayeredBackground.skyColors[i + 1], LayeredBackground.skyColors[i], 5);
            }
        }
        // Layers are drawn from the highest index down, so layer 0 ends up on top.
        for (int j = LayeredBackground.layerResourceIds.length - 1; j >= 0; --j) {
            if (this.layers[j] != null) {
                // With speed 500, scroll 0 and scrollY 256 the inner term is -128, and
                // 15*(-128)>>8 gives -8, so layerY is y + 8; at speed 1000 the scroll terms cancel
                // and the layer moves with the sky.
                final int layerY = y - (15 * (-this.scroll + (this.scroll - scrollY) * LayeredBackground.layerSpeeds[j] / 1000) >> 8);
                this.layers[j].draw(graphics, x, layerY);
            }
        }
    }
    
    public final int advance(final int time) {
        for (int i = LayeredBackground.layerResourceIds.length - 1; i >= 0; --i) {
            if (this.layers[i] != null) {
                this.layers[i].advance(time);
            }
        }
        // Always returns -1 after stepping each loaded layer.
        return -1;
    }
    
    public final int getBaseOffset() {
        return -this.baseOffset;
    }
    
    public final int getBaseOffsetUnits() {
        // Converts the pixel offset back to scroll units by inverting the 15/256 factor: a base
        // offset of -30 gives (30<<8)/15 = 512.
        return (-this.baseOffset << 8) / 15;
    }
    
    public final void setScroll(final int scroll) {
        this.scroll = scroll;
    }
    
    public final int getScroll() {
        return this.scroll;
    }
    
    public final void resetEffectStates() {
        for (int i = 0; i < GameData.priceTable.length / 3; ++i) {
            this.effectStates[i] = 0;
        }
    }
}
