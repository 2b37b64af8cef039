/*
 * A centered popup box that animates open, shows a MenuList of text and icon rows under an
 * optional TitleBar, and animates closed. The state field drives the lifecycle: in state 1
 * progress grows toward 300, in state 2 the box takes keys and ticks, and in state 3 progress
 * shrinks to 0, after which the state becomes 0. The owner calls advance each frame and paint to
 * draw. The constructors and the show methods rebuild the rows and call layoutMenu, which sizes
 * the box to its content while height is -1. showTally also starts a timed count-up that advance
 * writes into the menu rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
    private int width;
    private int height;
    private int top;
    /**
     * Lifecycle state: 1 while opening, 2 while fully open, 3 while closing and 0 once closing
     * ends; after construction only advance, setState and close change it.
     */
    private int state;
    /**
     * Open amount from 0 to 300; paint scales the box by progress/300 and draws nothing below 75.
     */
    private int progress;
    private int elapsed;
    /**
     * Frame style that indexes FRAME_IDS: kinds 0, 1 and 2 draw a tiled border, while kind 3 draws
     * no frame and leaves frameTiles null.
     */
    private int kind;
    private MenuList menu;
    private static final int[] BAR_COLORS = {16777215, 16777215, 16777215, 16777215};
    private TitleBar titleBar;
    /**
     * Tile ids per kind in border order, going by how paint uses them: 0 top edge, 1 top-right, 2
     * right edge, 3 bottom-right, 4 bottom edge, 5 bottom-left, 6 left edge, 7 top-left; the ninth
     * entry, present for kinds 1 and 2, is the background tile that paint repeats across the box
     * or replaces with a gradient.
     */
    private static int[][] FRAME_IDS = {{589829, 589830, 589831, 589832, 589833, 589834, 589835, 589836},
            {589839, 589840, 589841, 589842, 589843, 589844, 589845, 589846, -1},
            {589854, 589855, 589856, 589857, 589858, 589859, 589860, 589861, 589862}};
    private AnimationPlayer[] frameTiles;
    /**
     * Set by showTally so that advance runs the count-up; close clears it.
     */
    private boolean timed = false;
    private int tallyTotal;
    private int tallyPoints;
    private int tallyBonus;
    /**
     * Time spent in the tally, in delta units; counting starts after 1000 and ends at 3000.
     */
    private int elapsedTicks;

    Dialog(int width, int height, int kind) {
        this.width = width;
        this.height = height;
        this.kind = kind;
        // Centers the box vertically; e.g. a 320-pixel screen and height 100 give top 160 - 50 =
        // 110.
        this.top = (GameScreen.getScreenHeight() >> 1) - (height >> 1);
        this.progress = 0;
        // Every dialog starts in the opening state from progress 0.
        this.state = 1;
        this.menu = null;
        if (this.kind != 3) {
            this.frameTiles = new AnimationPlayer[FRAME_IDS[kind].length];
            for (int i = 0; i < this.frameTiles.length; i++) {
                this.frameTiles[i] = TileTable.getTile(FRAME_IDS[kind][i]);
            }
        }
    }

    /**
     * Builds a frameless kind-3 dialog whose single row is the string for textId, passing width,
     * height and top through.
     */
    Dialog(int width, int height, int kind, int top, int textId, int iconId, int selectedKey) {
        this(width, height, 3, top, null, GameScreen.getString(textId), -1, 0, -1);
    }

    /**
     * Builds a kind-1 dialog with one text row; passing height and top as -1 makes it size to its
     * text and center vertically.
     */
    Dialog(int width, int height, int kind, int top, String text, int iconId) {
        this(width, -1, 1, -1, null, text, -1, 0, -1);
    }

    /**
     * Full constructor: top -1 keeps the centered top, height -1 sizes the box to its text, and a
     * non-null title adds a TitleBar.
     */
    Dialog(int width, int height, int kind, int top, String title, String text, int iconId, int selectedKey, int focusIndex) {
        this(width, height, kind);
        if (top != -1) {
            this.top = top;
        }
        this.menu = new MenuList();
        this.menu.configure(1, 4, 3);
        this.menu.setLocalFonts(Assets.titleFont, Assets.menuFont, Assets.accentFont);
        this.menu.setStyle(2);
        this.menu.setLocalFonts(Assets.bodyFont, Assets.accentFont, null);
        // With a title, the text becomes a plain row and the icon is not shown; without a title,
        // any iconId other than -1 puts a sprite from ImageCache beside the text.
        if (title != null) {
            if (text != null) {
                this.menu.setItem(0, 1, text, null, -1);
            }
        } else if (iconId == -1) {
            this.menu.setItem(0, 1, text, null, -1);
        } else {
            this.menu.setItemSprite(0, 1, text, new AnimationPlayer(ImageCache.loadSprite(iconId, true)), -1);
        }
        if (height == -1) {
            // Content height is capped at 75% of the screen, e.g. 240 on a 320-pixel screen, and
            // the box then recenters unless top was given.
            int menuHeight = this.menu.getPreferredHeight(width, (GameScreen.getScreenHeight() * 75) / 100);
            this.menu.resize(width, menuHeight);
            this.height = menuHeight;
            if (top == -1) {
                this.top = GameScreen.getScreenHeight() / 2 - menuHeight / 2;
            }
        } else {
            this.menu.resize(width, height);
        }
        this.menu.reset();
        if (title != null) {
            // Kind 2 lifts the title to 70% of the box top, e.g. top 100 puts the title at 70.
            int titleY = kind == 2 ? (this.top * 70) / 100 : this.top;
            this.titleBar = new TitleBar(title, GameScreen.getScreenWidth() >> 1, titleY, 3, width);
        }
    }

    /**
     * Score summary with auto height: a level row, then a best row, a blank spacer plus an icon
     * bonus row, and a total row, each omitted when its value is -1; idx tracks the next free row.
     */
    Dialog(OutlinedFont font, int width, int height, int kind, String title, int level, int best, int extra, int bonus, int total, boolean animated) {
        this(width, -1, 1);
        this.menu = new MenuList();
        this.menu.configure(1, 4, 3);
        // A given font styles every row; null falls back to the shared Assets fonts.
        if (font != null) {
            this.menu.setLocalFonts(font, font, font);
        } else {
            this.menu.setLocalFonts(Assets.titleFont, Assets.bodyFont, Assets.accentFont);
        }
        this.menu.setStyle(2);
        int idx = 0;
        this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.levelLabel).append(" ").append(level).toString(), null, -1);
        if (best != -1) {
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.bestLabel).append(" ").append(best).toString(), null, -1);
        }
        if (bonus != -1) {
            this.menu.setItem(idx++, 1, "", null, -1);
            this.menu.setItemSprite(idx++, 1, new StringBuffer().append("+ ").append(bonus).toString(), TileTable.getTile(393315), -1);
        }
        if (total != -1) {
            this.menu.setItem(idx, 1, new StringBuffer().append(Assets.totalLabel).append(" ").append(total).toString(), null, -1);
        }
        layoutMenu();
        this.titleBar = new TitleBar(title, GameScreen.getScreenWidth() >> 1, this.top, 3, width);

    }

    /**
     * When bonus is 0 or more, replaces the rows with a success line, plus a spacer and a bonus
     * row if showBonus is set; a negative bonus gives a failure line instead. text becomes the
     * title.
     */
    public final void showResult(OutlinedFont font, String text, int bonus, boolean showBonus) {
        this.menu = new MenuList();
        this.menu.configure(1, 3, 3);
        this.menu.setLocalFonts(font, font, font);
        this.menu.setStyle(2);
        if (bonus >= 0) {
            this.menu.setItem(0, 1, Assets.successText, null, -1);
            if (showBonus) {
                this.menu.setItem(1, 1, "", null, -1);
                this.menu.setItemSprite(2, 1, new StringBuffer().append("+ ").append(bonus).toString(), TileTable.getTile(393315), -1);
            }
        } else {
            this.menu.setItem(0, 1, Assets.failureText, null, -1);
        }
        layoutMenu();
        setTitle(text);
    }

    /**
     * Puts the reward sprite in row 0 and then one row per reward, polling ProgressData until
     * hasPendingRewards reports none.
     */
    public final void showRewards() {
        this.menu = new MenuList();
        this.menu.configure(1, GameData.achievements.length, 3);
        this.menu.setLocalFonts(Assets.menuFont, Assets.menuFont, Assets.menuFont);
        this.menu.setStyle(2);
        int idx = 0;
        ProgressData.getInstance();
        this.menu.setItemSprite(idx++, 1, null, ProgressData.createRewardSprite(), -1);
        while (ProgressData.getInstance().hasPendingRewards()) {
            int rewardIndex = ProgressData.getInstance().pollReward();
            // Column 2 of the achievement entry holds the string id for that reward's row.
            this.menu.setItem(idx++, 1, GameScreen.getString(GameData.achievements[rewardIndex][2]), null, -1);
        }
        layoutMenu();
        setTitle(GameScreen.getString(62));
    }

    private void setTitle(String text) {
        this.titleBar = new TitleBar(text, GameScreen.getScreenWidth() >> 1, this.top, 3, this.width);
    }

    /**
     * Sizes the box to its rows only while height is still -1; after the first auto-size the
     * height is kept, so later show calls reuse it.
     */
    private void layoutMenu() {
        if (this.height == -1) {
            int menuHeight = this.menu.getPreferredHeight(this.width, (GameScreen.getScreenHeight() * 75) / 100);
            this.menu.resize(this.width, menuHeight);
            this.height = menuHeight;
            // Subtraction binds before the shift: e.g. screen 320, line height 20 and menu 100
            // give ((320 - 10) >> 1) - 50 = 105, slightly above center.
            this.top = (GameScreen.getScreenHeight() - GameScreen.getLineHeight() / 2 >> 1) - (menuHeight >> 1);
        } else {
            this.menu.resize(this.width, this.height);
        }
        this.menu.reset();
    }

    /**
     * Builds three rows: a headline filled with string 97 or 98, an icon tile chosen by
     * isPositive, and a line naming the district at index through string 255 or 254.
     */
    public final void showStatus(int index, boolean isPositive) {
        this.menu = new MenuList();
        this.menu.configure(1, 5, 3);
        this.menu.setLocalFonts(Assets.menuFont, Assets.menuFont, Assets.menuFont);
        this.menu.setStyle(2);
        String word = isPositive ? GameScreen.getString(97) : GameScreen.getString(98);
        this.menu.setItemSprite(0, 1, GameScreen.formatString(GameScreen.getString(253), new String[] {word}), null, -1);
        if (isPositive) {
            this.menu.setItemSprite(1, 1, "", TileTable.getTile(524335), -1);
            this.menu.setItem(2, 1, GameScreen.formatString(GameScreen.getString(255), new String[] {GameScreen.getString(GameScreen2.districtNames[index])}), null, -1);
        } else {
            this.menu.setItemSprite(1, 1, "", TileTable.getTile(524334), -1);
            this.menu.setItem(2, 1, GameScreen.formatString(GameScreen.getString(254), new String[] {GameScreen.getString(GameScreen2.districtNames[index])}), null, -1);
        }
        layoutMenu();
        setTitle(GameScreen.getString(252));
    }

    /**
     * Rows must match advance: when total is negative, rows 1 and 2 hold points and bonus and row
     * 3 the counter, otherwise row 1 is the counter. advance picks the three-row countdown when
     * bonus is 0 or more, so callers pair a negative total with such a bonus.
     */
    public final void showTally(OutlinedFont font, String text, int level, int total, int points, int bonus) {
        this.menu = new MenuList();
        this.menu.configure(1, 5, 3);
        this.menu.setLocalFonts(font, font, font);
        this.menu.setStyle(2);
        int idx = 0;
        this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.levelLabel).append(" ").append(level).toString(), null, -1);
        if (total < 0) {
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.pointsLabel).append(" ").append(points).toString(), null, -1);
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.bonusLabel).append(" ").append(bonus).toString(), null, -1);
        }
        this.menu.setItemSprite(idx, 1, "0", TileTable.getTile(393315), -1);
        this.tallyTotal = total;
        this.tallyPoints = points;
        this.tallyBonus = bonus;
        this.timed = true;
        this.elapsedTicks = 0;
        layoutMenu();
        setTitle(text);
    }

    /**
     * True once the 1000 delay and the 2000 of counting have both elapsed.
     */
    public final boolean isTallyDone() {
        if (this.elapsedTicks >= 3000) {
            return true;
        }
        return false;
    }

    /**
     * Jumps past 3000, so the next advance clamps countTime to 2000 and writes the final figures.
     */
    public final void skipTally() {
        this.elapsedTicks = 5000;
    }

    public final int getProgress() {
        return this.progress;
    }

    /**
     * Does nothing when no menu exists.
     */
    private void setMenuLine(int index, String label) {
        if (this.menu != null) {
            this.menu.setLabel(index, label);
        }
    }

    /**
     * Sets every border tile to the same animation frame; needs frameTiles, so it works only for
     * kinds 0 to 2.
     */
    public final void setBorderFrame(int frame) {
        for (int i = 0; i < this.frameTiles.length; i++) {
            this.frameTiles[i].setFrame(frame);
        }
    }

    public final void paint(Graphics graphics) {
        int screenWidth = GameScreen.getScreenWidth();
        // Keeps the box blank during the first quarter of opening and the last quarter of closing.
        if (this.progress < 75) {
            return;
        }
        if (this.kind != 3) {
            int fullWidth = GameScreen.getScreenWidth();
            int fullHeight = GameScreen.getScreenHeight();
            // The box grows with progress; e.g. width 200 at progress 150 gives 200 * 150 / 300 =
            // 100, reaching full size at 300.
            int w = Math.min(this.width, (this.width * Math.abs(this.progress)) / 300);
            int h = Math.min(this.height, (this.height * Math.abs(this.progress)) / 300);
            int x = (fullWidth >> 1) - (w >> 1);
            int y = this.top;
            // Nine-tile kinds fill the box with the background tile, clipped to the box, or with a
            // gradient when that tile is null; kind 2 paints a solid colour underneath first.
            if (this.frameTiles.length > 8) {
                if (this.kind == 2) {
                    graphics.setColor(BAR_COLORS[this.kind]);
                    graphics.fillRect(x, y, w, h);
                }
                graphics.setClip(x, y, w, h);
                if (this.frameTiles[8] != null) {
                    for (int ix = x; ix < x + w; ix += this.frameTiles[8].getClipWidth()) {
                        this.frameTiles[8].draw(graphics, ix, y);
                    }
                } else {
                    MenuList.fillGradient(graphics, x, y, w, h, 5681663, 16775649, 3);
                }
            } else {
                // Eight-tile kind 0 uses a solid colour fill.
                graphics.setColor(BAR_COLORS[this.kind]);
                graphics.fillRect(x, y, w, h);
            }
            // Horizontal edges clip to the box width so partial tiles do not spill past the sides.
            graphics.setClip(x, 0, w, fullHeight);
            if (this.kind == 1 || this.kind == 2) {
                // For kinds 1 and 2 the top edge starts after the top-left corner's visible width
                // and stops the same distance before the right end.
                for (int ix = x + this.frameTiles[7].getClipWidth() - this.frameTiles[7].getClipX(); ix < x + w - this.frameTiles[7].getClipWidth() + this.frameTiles[7].getClipX(); ix += this.frameTiles[0].getClipWidth()) {
                    this.frameTiles[0].draw(graphics, ix, y);
                }
            } else {
                for (int ix = x; ix < x + w; ix += this.frameTiles[0].getClipWidth()) {
                    this.frameTiles[0].draw(graphics, ix, y);
                }
            }
            for (int ix = x; ix < x + w; ix += this.frameTiles[0].getClipWidth()) {
                this.frameTiles[4].draw(graphics, ix, y + h);
            }
            // Vertical edges clip to the box height; both sides step by the right edge tile's
            // height.
            graphics.setClip(0, y, fullWidth, h);
            for (int iy = y; iy < y + h; iy += this.frameTiles[2].getClipHeight()) {
                this.frameTiles[2].draw(graphics, x + w, iy);
                this.frameTiles[6].draw(graphics, x, iy);
            }
            // Corners are drawn last with the clip reset to the full screen, so they overlap the
            // edge ends; the reset also leaves a full clip for the menu.
            graphics.setClip(0, 0, fullWidth, fullHeight);
            this.frameTiles[1].draw(graphics, x + w, y);
            this.frameTiles[3].draw(graphics, x + w, y + h);
            this.frameTiles[5].draw(graphics, x, y + h);
            this.frameTiles[7].draw(graphics, x, y);
        }
        if (this.menu != null) {
            // Rows and title appear only once the box is fully open.
            if (this.state == 2) {
                int titleH;
                if (this.titleBar != null) {
                    // Content starts 27% of the title height below top, e.g. a 40-pixel title
                    // gives 10; without a title the offset is a quarter of a body line.
                    titleH = this.titleBar.getHeight() * 27 / 100;
                } else {
                    titleH = Assets.bodyFont.lineHeight() >> 2;
                }
                int contentY;
                // A kind-1 box with no title starts its content right at top.
                if (this.kind == 1 && this.titleBar == null) {
                    contentY = this.top;
                } else {
                    contentY = this.top + titleH;
                }
                this.menu.paintAt(graphics, screenWidth / 2 - this.width / 2, contentY);
                // The title is drawn after the rows so it sits on top of them.
                if (this.titleBar != null) {
                    this.titleBar.drawBar(graphics);
                }
            }
        }
    }

    /**
     * Moves the animation or tally on by delta, and returns true only on the call where closing
     * reaches progress 0.
     */
    public final boolean advance(int delta) {
        switch (this.state) {
            case 1:
                // Opening clamps at 300, so the switch to state 2 happens exactly once.
                this.progress = Math.min(this.progress + delta, 300);
                if (this.progress == 300) {
                    setState(2);
                }
                break;
            case 2:
                this.elapsed += delta;
                if (this.menu != null) {
                    this.menu.update(delta);
                }
                if (this.titleBar != null) {
                    // Font ticking runs only while a title exists.
                    OutlinedFont.tick(delta);
                }
                if (this.timed) {
                    this.elapsedTicks += delta;
                    if (this.elapsedTicks > 1000) {
                        // Count the points and bonus down into the total over two seconds
                        if (this.tallyBonus >= 0) {
                            // Points count during the first 1000 of countTime and bonus during the
                            // second; e.g. points 500, bonus 200 and elapsedTicks 2500 give
                            // countTime 1500, so 500 points and 100 bonus are counted and the
                            // counter reads 600.
                            int countTime = Math.min(2000, this.elapsedTicks - 1000);
                            int pointsCounted = countTime >= 1000 ? this.tallyPoints : (countTime * this.tallyPoints) / 1000;
                            int bonusCounted = countTime >= 1000 ? ((countTime - 1000) * this.tallyBonus) / 1000 : 0;
                            this.setMenuLine(1, new StringBuffer().append(Assets.pointsLabel).append(" ").append(this.tallyPoints - pointsCounted).toString());
                            this.setMenuLine(2, new StringBuffer().append(Assets.bonusLabel).append(" ").append(this.tallyBonus - bonusCounted).toString());
                            this.setMenuLine(3, new StringBuffer().append("").append(pointsCounted + bonusCounted).toString());
                            // Once everything is counted, and neither soft key 1 nor soft key 3 is
                            // set to 1, the soft keys are cleared and key 1 is set to 0.
                            if (pointsCounted + bonusCounted >= this.tallyPoints + this.tallyBonus && GameScreen.getSoftKey(1) != 1 && GameScreen.getSoftKey(3) != 1) {
                                GameScreen.clearSoftKeys();
                                GameScreen.setSoftKey(1, 0);
                            }
                            return false;
                        }
                        int countTime = Math.min(2000, this.elapsedTicks - 1000);
                        // Single-counter mode spreads the total over 2000; e.g. total 800 at
                        // countTime 500 shows 200.
                        int counted = (countTime * this.tallyTotal) / 2000;
                        this.setMenuLine(1, new StringBuffer().append("").append(counted).toString());
                        if (counted >= this.tallyTotal && GameScreen.getSoftKey(1) != 1 && GameScreen.getSoftKey(3) != 1) {
                            GameScreen.clearSoftKeys();
                            GameScreen.setSoftKey(1, 0);
                        }
                        return false;
                    }
                }
                break;
            case 3:
                // Closing shrinks from the current progress, so a close during opening starts from
                // wherever opening had reached.
                this.progress = Math.max(this.progress - delta, 0);
                if (this.progress == 0) {
                    setState(0);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Keys act only while fully open: mapped code 53 closes on action 0, other codes go to the
     * menu on actions 0 and 1, and action 3 closes on any key.
     */
    public final void handleKey(int keyCode, int action) {
        if (this.state == 2) {
            if (action == 0 || action == 1) {
                switch (GameScreen.mapKeyCode(keyCode)) {
                    case 53:
                        if (action == 0) {
                            this.close();
                            return;
                        }
                        break;
                    default:
                        if (this.menu == null) {
                            return;
                        }
                        this.menu.handleKey(keyCode, action);
                        return;
                }
                return;
            }
            if (action == 3) {
                this.close();
            }
            return;
        }
    }

    /**
     * Stops any tally, clears the soft keys and starts the closing animation; advance returns true
     * when it ends.
     */
    public final void close() {
        this.timed = false;
        GameScreen.clearSoftKeys();
        setState(3);
        Assets.needsRepaint = true;
    }

    /**
     * Entering state 2 directly forces full size, so paint shows the whole box at once.
     */
    public final void setState(int stateVal) {
        if (stateVal == 2) {
            this.progress = 300;
        }
        this.state = stateVal;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Needs a menu; the menu is reset after the value changes.
     */
    public final void setMenuValue(int index, int value) {
        this.menu.setValueIndex(index, value);
        this.menu.reset();
    }

    /**
     * paint then draws nothing until progress climbs back to 75.
     */
    public final void resetProgress() {
        this.progress = 0;
    }

    /**
     * Returns 0 when there is no title.
     */
    public final int getTitleHeight() {
        if (this.titleBar != null) {
            return this.titleBar.getHeight();
        }
        return 0;
    }
}
