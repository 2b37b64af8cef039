/*
 * Manages up to five short-lived popups, such as icons, labels and scaled number pops, kept in
 * parallel per-slot arrays where kind -1 marks a free slot. spawn fills the first free slot,
 * update ages each slot and frees it when its lifetime or icon animation ends, and draw and
 * drawLabels render the slots relative to a reference point. Icon players are shared per kind, not
 * per slot, so all slots of one kind show the same animation frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupManager {
    private static final int NUM_SLOTS = 5;
    private int[] xPositions;
    private int[] yPositions;
    /**
     * Per-slot kind, used as an index into iconIds and lifetimes, so valid kinds are 0 to 6; the
     * arrays start zero-filled, so slots read as kind 0 until clear marks them -1.
     */
    private int[] kinds;
    private int[] ages;
    private int[] amounts;
    /**
     * A negative filter shows the slot on every floor; any other value shows it only when draw's
     * floorSlot matches.
     */
    private int[] filters;
    private AnimationPlayer[] icons;
    private int[] iconIds = {393296, 393290, 458825, 524293, 524294, 524291, 524292};
    /**
     * Lifetime per kind in delta units; -1 means the slot lasts until its icon animation finishes.
     */
    private int[] lifetimes = {-1, -1, 3000, 900, 900, 900, 900};
    /**
     * One label shared by all label popups, overwritten by the latest spawn of kinds 3 to 6.
     */
    private String label;
    /**
     * Caches the last amount so the number text is rebuilt only when the amount changes.
     */
    private int lastAmount = -1;
    private String text;

    public PopupManager() {
        this.xPositions = new int[NUM_SLOTS];
        this.yPositions = new int[NUM_SLOTS];
        this.kinds = new int[NUM_SLOTS];
        this.filters = new int[NUM_SLOTS];
        this.amounts = new int[NUM_SLOTS];
        this.ages = new int[NUM_SLOTS];
        this.icons = new AnimationPlayer[this.iconIds.length];
        for (int i = this.iconIds.length - 1; i >= 0; i--) {
            if (this.iconIds[i] != -1) {
                this.icons[i] = TileTable.getTile(this.iconIds[i]);
            }
        }
    }

    public final void draw(Graphics g, int shiftX, int shiftY, int refX, int refY, int floorSlot) {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            int kind;
            if ((kind = this.kinds[slot]) != -1 && (this.filters[slot] < 0 || floorSlot == this.filters[slot])) {
                // World offsets scale by 15/256, e.g. 512 units right of refX lands 30 pixels
                // right of shiftX; y is subtracted, so a larger y draws higher on screen.
                int drawX = shiftX + ((this.xPositions[slot] - refX) * 15 >> 8);
                int drawY = shiftY - ((this.yPositions[slot] - refY) * 15 >> 8);
                switch(kind) {
                    case 2:
                        // Amounts above 10000 / 20000 carry a suffix character
                        int value = this.amounts[slot];
                        int suffix = 32;
                        if (value >= 20000) {
                            value -= 20000;
                            suffix = 112;
                        } else if (value >= 10000) {
                            value -= 10000;
                            suffix = 115;
                        }
                        // Scale 1024 is full size; it grows over the first 500 and shrinks over
                        // the last 500 of the 3000 lifetime, so age 250 and age 2750 both give
                        // 512.
                        int scale = Math.min(1024, (this.ages[slot] << 10) / 500);
                        if (this.ages[slot] > this.lifetimes[kind] - 500) {
                            scale = Math.min(1024, ((this.lifetimes[kind] - this.ages[slot]) << 10) / 500);
                        }
                        GameScreen.getRenderState().setScale(scale, scale);
                        if (this.icons[kind] != null) {
                            RenderMath.drawNumber(g, this.icons[kind], value, -1, (char) suffix, true, drawX, drawY, 3);
                        } else {
                            if (lastAmount != this.amounts[slot]) {
                                lastAmount = this.amounts[slot]; this.text = null;
                                this.text = new StringBuffer().append("+").append(value).append((char) suffix).toString();
                            }
                            Assets.numberFont.draw(g, this.text, drawX, drawY, 17);
                        }
                        // Rotation and scale are reset so that later drawing is unaffected.
                        GameScreen.getRenderState().setRotation(0);
                        GameScreen.getRenderState().setScale(1024, 1024);
                        break;
                    default:
                        // Kinds 3 to 6 are left to drawLabels.
                        if ((kind < 3 || kind > 6) && this.icons[kind] != null) {
                            this.icons[kind].draw(g, drawX, drawY);
                            break;
                        }
                        break;
                }
            }
        }
    }

    public final void drawLabels(Graphics offscreen, int shiftX, int refX) {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            int kind;
            // Label kinds draw at a fixed 60% of screen height, with the label just below the
            // bottom of icon frame 0.
            if ((kind = this.kinds[slot]) != -1 && kind >= 3 && kind <= 6) {
                int drawX = shiftX + ((this.xPositions[slot] - refX) * 15 >> 8);
                int drawY = GameScreen.getScreenHeight() * 6 / 10;
                if (this.icons[kind] != null) {
                    this.icons[kind].draw(offscreen, drawX, drawY);
                }
                if (this.label != null && this.icons[kind] != null) {
                    Assets.bodyFont.draw(offscreen, this.label, drawX, drawY + (this.icons[kind].getFrame(0).getY() + this.icons[kind].getFrame(0).getHeight()), 33);
                }
            }
        }
    }

    public final void update(int delta) {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            if (this.kinds[slot] != -1) {
                int kind = this.kinds[slot];
                if (this.icons[kind] != null) {
                    this.icons[kind].advance(delta);
                }
                // With no icon, a -1 lifetime is passed on the first update because any age is at
                // least -1, so the slot frees at once.
                if (this.lifetimes[kind] == -1 && this.icons[kind] != null) {
                    if (this.icons[kind].isFinished()) {
                        this.kinds[slot] = -1;
                    }
                } else {
                    this.ages[slot] += delta;
                    if (this.ages[slot] >= this.lifetimes[kind]) {
                        this.kinds[slot] = -1;
                    }
                }
            }
        }
    }

    public final void clear() {
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            this.kinds[slot] = -1;
        }
    }

    public final void spawn(int x, int y, int kind, int filter, int amount) {
        // Takes the first free slot; when all five are busy the popup is dropped.
        for (int slot = 0; slot < NUM_SLOTS; slot++) {
            if (this.kinds[slot] == -1) {
                // Filters of 4 or more collapse to 3.
                if (filter >= 4) {
                    filter = 3;
                }
                this.kinds[slot] = kind;
                this.xPositions[slot] = x;
                this.yPositions[slot] = y;
                this.amounts[slot] = amount;
                this.ages[slot] = 0;
                this.filters[slot] = filter;
                if (this.icons[kind] != null) {
                    // Restarting the shared icon also restarts it for other live slots of the same
                    // kind.
                    this.icons[kind].select(0, 1, true);
                }
                switch(kind) {
                    case 3:
                        this.label = GameScreen.getString(175);
                        return;
                    case 4:
                        this.label = GameScreen.getString(176);
                        return;
                    case 5:
                        this.label = GameScreen.getString(178);
                        return;
                    case 6:
                        // Kind 6 fills its message with the fixed value 50.
                        this.label = GameScreen.formatString(GameScreen.getString(177), new String[] {"50"});
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
