/*
 * Runs the district selection map. loadStep must be called with 0, 1, 2 and 3 in order: step 2
 * reads the background from step 1, and step 3 uses the box and panel built in step 0. onKey turns
 * key events into bit sets and a soft-key id, and update consumes them to move the static selected
 * index among five cells, scroll to it and return 7, -2 or -1. While an intro or outro
 * DialogScreen is open, it receives all keys, updates and painting. The static fields are shared
 * by all instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen2 {
    public static int selected;
    /**
     * String ids of the five district names, indexed by selected.
     */
    public static final int[] districtNames = new int[]{92, 93, 94, 95, 96};
    private String caption;
    /**
     * Subtracted once from the shown value on the next caption refresh, then cleared; it is set
     * through setPendingDeduction.
     */
    private static int pendingDeduction;
    /**
     * Map scroll in fixed point with 7 fractional bits; paint draws the map at -(scroll >> 7).
     */
    private int scrollX;
    private int scrollY;
    /**
     * Five cells of four ints (x, y, width, height) copied from background frames 0 to 4; cell n
     * starts at index n*4.
     */
    private int[] cellBounds;
    /**
     * Cell the scroll last arrived at; -1 after loading makes the first update scroll to selected.
     */
    private int lastSelected;
    public static String title;
    /**
     * Held and newly pressed bits use the same mapping as DialogScreen: bit 4 is key '2', 1 is
     * '4', 16 is '5', 2 is '6' and 8 is '8'.
     */
    private int heldKeys;
    private int pressedKeys;
    private int releasedKeys;
    private int digitMask;
    private int pendingKey = -1;
    private AnimationPlayer background;
    private AnimationPlayer[] cellSprites;
    private AnimationPlayer[] ribbonSprites;
    public static AnimationPlayer[] panelSprites;
    private AnimationPlayer medalSprite;
    private AnimationPlayer[] arrowSprites;
    private MessageBox talk;
    private InfoPanel infoPanel;
    private DialogScreen subScreen;
    private boolean refreshPending;
    /**
     * Counter panel width is 60% of the screen width, e.g. 144 px on a 240 px screen.
     */
    private int panelWidth = GameScreen.getScreenWidth() * 60 / 100;
    /**
     * Time left for the lower or upper arrow to show its alternate sprite; a move sets it to 300,
     * and each update subtracts its delta.
     */
    private int downArrowTicks;
    private int upArrowTicks;

    public final void loadStep(int state) {
        switch (state) {
            // Step 0 resets per-screen state and builds the message box and info panel that the
            // tutorials and later steps write into.
            case 0:
                this.downArrowTicks = 0;
                this.upArrowTicks = 0;
                this.refreshPending = true;
                this.lastSelected = -1;
                title = GameScreen.getString(districtNames[selected]);
                this.talk = new MessageBox();
                this.talk.loadImages();
                this.talk.clear();
                this.infoPanel = new InfoPanel(GameScreen.getScreenHeight() * 80 / 100);
                return;
            case 1:
                this.background = TileTable.getTile(393242);
                // Slots 0–4 are drawn for the selected cell when it is unlocked, slots 5–9 for
                // every unlocked cell, and slot 10 marks a locked selected cell.
                this.cellSprites = new AnimationPlayer[11];
                this.cellSprites[0] = TileTable.getTile(393240);
                this.cellSprites[1] = TileTable.getTile(393243);
                this.cellSprites[2] = TileTable.getTile(393244);
                this.cellSprites[3] = TileTable.getTile(393245);
                this.cellSprites[4] = TileTable.getTile(393241);
                this.cellSprites[5] = TileTable.getTile(393320);
                this.cellSprites[6] = TileTable.getTile(393321);
                this.cellSprites[7] = TileTable.getTile(393319);
                this.cellSprites[8] = TileTable.getTile(393322);
                this.cellSprites[9] = TileTable.getTile(393323);
                this.cellSprites[10] = TileTable.getTile(393239);
                // Slots 0 and 1 are the upper arrow at rest and while upArrowTicks runs; slots 2
                // and 3 are the lower arrow in the same way.
                this.arrowSprites = new AnimationPlayer[4];
                this.arrowSprites[0] = TileTable.getTile(327687);
                this.arrowSprites[1] = TileTable.getTile(327689);
                this.arrowSprites[2] = TileTable.getTile(327690);
                this.arrowSprites[3] = TileTable.getTile(327692);
                // Slot 0 is tiled behind the title, and slots 1 and 2 are drawn at its left and
                // right ends.
                this.ribbonSprites = new AnimationPlayer[3];
                this.ribbonSprites[1] = TileTable.getTile(589849);
                this.ribbonSprites[0] = TileTable.getTile(589850);
                this.ribbonSprites[2] = TileTable.getTile(589851);
                // Slots 2 and 7 are tiled along the panel's bottom and top, and 5 and 6 down its
                // sides; 3, 4, 8 and 9 sit at the corners, and 10–12 are picked by the value in
                // districtStates[selected + 5].
                panelSprites = new AnimationPlayer[13];
                panelSprites[0] = TileTable.getTile(589863);
                panelSprites[1] = TileTable.getTile(589864);
                panelSprites[2] = TileTable.getTile(589865);
                panelSprites[3] = TileTable.getTile(589866);
                panelSprites[4] = TileTable.getTile(589867);
                panelSprites[5] = TileTable.getTile(589868);
                panelSprites[6] = TileTable.getTile(589869);
                panelSprites[7] = TileTable.getTile(589870);
                panelSprites[8] = TileTable.getTile(589871);
                panelSprites[9] = TileTable.getTile(589872);
                panelSprites[10] = TileTable.getTile(589873);
                panelSprites[11] = TileTable.getTile(589874);
                panelSprites[12] = TileTable.getTile(589875);
                return;
            case 2:
                // Copies the rectangles of background frames 0–4, so the background from step 1
                // must already exist.
                this.cellBounds = new int[20];
                int slot = 0;
                int frame = 0;

                while (slot < this.cellBounds.length) {
                    this.cellBounds[slot] = this.background.getFrame(frame).getX();
                    this.cellBounds[slot + 1] = this.background.getFrame(frame).getY();
                    this.cellBounds[slot + 2] = this.background.getFrame(frame).getWidth();
                    this.cellBounds[slot + 3] = this.background.getFrame(frame).getHeight();
                    slot += 4;
                    ++frame;
                }

                return;
            case 3:
                // Only the first matching case runs. If district 0 is unvisited, tutorial 25 opens
                // the intro. Otherwise the first unvisited district n (1–4) shows tutorial 19+n
                // and becomes selected. With all visited and district 4 selected, tutorial 26
                // opens the outro. Each of these acts only if its tutorial was not shown before.
                if (Assets.districtVisits[0] == 0) {
                    if (this.showTutorial(25)) this.openSubScreen(true);
                } else if (Assets.districtVisits[1] == 0) {
                    if (this.showTutorial(20)) selected = 1;
                } else if (Assets.districtVisits[2] == 0) {
                    if (this.showTutorial(21)) selected = 2;
                } else if (Assets.districtVisits[3] == 0) {
                    if (this.showTutorial(22)) selected = 3;
                } else if (Assets.districtVisits[4] == 0) {
                    if (this.showTutorial(23)) selected = 4;
                } else if (selected == 4 && Assets.districtVisits[4] >= 1 && this.showTutorial(26)) {
                    this.openSubScreen(false);
                }

                // Forces the counter text for the current selection and raises the save request
                // flag.
                this.refreshCaption(true);
                Assets.saveRequested = true;
                break;
        }
    }

    public final void onKey(final int key, final int type) {
        // An open sub screen takes every key event, and nothing below runs.
        if (this.subScreen != null) {
            this.subScreen.onKey(key, type);
        } else {
            // Key '5' dismisses an info panel that has active text in mode 1; the same event still
            // reaches the box and the bit sets.
            if (this.infoPanel.getActiveTextId() >= 0 && this.infoPanel.getMode() == 1 && GameScreen.mapKeyCode(key) == '5') {
                this.infoPanel.dismiss();
            }

            if (this.talk.isShowing()) this.talk.forwardKey(key, type);
            if (type == 0 || type == 1) {
                int code = GameScreen.mapKeyCode(key);
                int bit = 0;
                switch (code) {
                    case '2':
                        bit = 4;
                        break;
                    case '4':
                        bit = 1;
                        break;
                    case '5':
                        bit = 16;
                        break;
                    case '6':
                        bit = 2;
                        break;
                    case '8':
                        bit = 8;
                        break;
                }

                if (type == 0) {
                    this.heldKeys |= bit;
                    this.pressedKeys |= bit;
                    if (key >= 48 && key <= 57) this.digitMask |= 1 << key - 48;
                    // key '0' unlocks every locked district
                    if (Assets.cheatsEnabled && key == 48) {
                        for (byte idx = 0; idx < Assets.districtStates.length; ++idx) {
                            if (Assets.districtStates[idx] == -1) Assets.districtStates[idx] = 0;
                        }

                        return;
                    }
                } else {
                    this.heldKeys &= ~bit;
                    this.releasedKeys |= bit;
                    if (key >= 48 && key <= 57) this.digitMask &= ~(1 << key - 48);
                }
            } else if (type == 3) {
                // The soft-key id is kept for update to act on.
                this.pendingKey = key;
            }

        }
    }

    public final int update(int delta) {
        boolean fireHeld;
        if (this.refreshPending) {
            GameScreen.clearSoftKeys();
            // Soft key 0 is offered only for an unlocked district (state 0 or above); 13 is always
            // offered.
            if (Assets.districtStates[selected] >= 0) GameScreen.setSoftKey(0, 0);
            GameScreen.setSoftKey(13, 0);
            this.refreshPending = false;
        }

        // Arrow timers count down by the frame delta and stop at 0, e.g. 300 reaches 0 after eight
        // frames of delta 40.
        if (this.upArrowTicks > 0) this.upArrowTicks = Math.max(0, this.upArrowTicks - delta);
        if (this.downArrowTicks > 0) this.downArrowTicks = Math.max(0, this.downArrowTicks - delta);
        if (this.subScreen != null) {
            // When the sub screen closes, the map resumes; if district 0's state is exactly 0,
            // tutorial 0 runs once and selects that district.
            if (this.subScreen.update(delta) == -2) {
                this.subScreen = null;
                this.refreshPending = true;
                if (Assets.districtStates[0] == 0 && this.showTutorial(0)) selected = 0;
            }

            return -1;
        } else {
            // A visible message box consumes this frame's input.
            if (this.talk.isShowing()) {
                this.talk.onKeyEvent(this.pendingKey, this.heldKeys);
                this.resetKeys();
            }

            if (this.pendingKey != -1) {
                // Soft key 13 returns 7 to the caller.
                if (this.pendingKey == 13) {
                    this.resetKeys();
                    GameScreen.clearSoftKeys();
                    return 7;
                }

                // Soft key 0 on an unlocked district zeroes Assets.levelTimer, marks script 0
                // shown and returns -2; on a locked district it returns -1.
                if (this.pendingKey == 0) {
                    this.resetKeys();
                    if (Assets.districtStates[selected] >= 0) {
                        Assets.levelTimer = 0;
                        GameScreen.clearSoftKeys();
                        if (!Assets.scriptsShown[0]) Assets.scriptsShown[0] = true;
                        Assets.saveRequested = true;
                        return -2;
                    }

                    return -1;
                }
            } else {
                // Fire (bit 16) enters an unlocked district like soft key 0 but leaves levelTimer
                // untouched.
                fireHeld = (this.heldKeys & 16) != 0;
                if (fireHeld || (this.pressedKeys & 16) != 0) {
                    this.resetKeys();
                    if (Assets.districtStates[selected] >= 0) {
                        if (!Assets.scriptsShown[0]) Assets.scriptsShown[0] = true;
                        Assets.saveRequested = true;
                        return -2;
                    }

                    return -1;
                }

                // Bit 4 moves to the previous cell and bit 8 to the next, staying within 0–4. The
                // arrow timer starts even when the end has been reached. Bits 2 and 1 are only
                // discarded.
                if ((this.heldKeys & 4) != 0 || (this.pressedKeys & 4) != 0) {
                    if (selected > 0 && isCellValid(selected - 1)) --selected;
                    this.resetKeys();
                    this.refreshPending = true;
                    this.upArrowTicks = 300;
                } else if ((this.heldKeys & 8) != 0 || (this.pressedKeys & 8) != 0) {
                    if (selected < 4 && isCellValid(selected + 1)) ++selected;
                    this.resetKeys();
                    this.refreshPending = true;
                    this.downArrowTicks = 300;
                } else if ((this.heldKeys & 2) != 0 || (this.pressedKeys & 2) != 0) {
                    this.resetKeys();
                } else if ((this.heldKeys & 1) != 0 || (this.pressedKeys & 1) != 0) {
                    this.resetKeys();
                }
            }

            // scroll the map towards the selected cell (fixed point, 7 fractional bits)
            if (this.lastSelected != selected) {
                this.refreshCaption(true);
                int cur = selected;
                // The target x centres the cell on screen and is then clamped to the background's
                // clip bounds; e.g. on a 240 px screen a cell at x 50 gives 50 - 120 = -70, and
                // with clipX 0 the first test (70 > 0) clamps it to 0.
                int tx = this.cellBounds[cur << 2] - (GameScreen.getScreenWidth() >> 1);
                int negX;
                if ((negX = -tx) - this.background.getClipX() > 0) {
                    tx = -this.background.getClipX();
                } else if (negX + (this.background.getClipWidth() - this.background.getClipX()) < GameScreen.getScreenWidth()) {
                    tx = -(GameScreen.getScreenWidth() - (this.background.getClipWidth() - this.background.getClipX()));
                }

                int targetX;
                // Steps scrollX toward the target by delta*50 fixed-point units and snaps when it
                // would overshoot; delta 40 moves 2000 units, about 15.6 px.
                if ((targetX = tx << 7) >= this.scrollX) {
                    if (targetX > this.scrollX) {
                        this.scrollX += delta * 50;
                        if (targetX <= this.scrollX) this.scrollX = targetX;
                    }
                } else {
                    this.scrollX -= delta * 50;
                    if (targetX >= this.scrollX) this.scrollX = targetX;
                }

                // The vertical target uses the same centring, clamping and stepping, with the
                // cell's y.
                int ty = this.cellBounds[(cur << 2) + 1] - (GameScreen.getScreenHeight() >> 1);
                int negY;
                if ((negY = -ty) - this.background.getClipY() > 0) {
                    ty = -this.background.getClipY();
                } else if (negY + (this.background.getClipHeight() - this.background.getClipY()) < GameScreen.getScreenHeight()) {
                    ty = -(GameScreen.getScreenHeight() - (this.background.getClipHeight() - this.background.getClipY()));
                }

                int targetY;
                if ((targetY = ty << 7) >= this.scrollY) {
                    if (targetY > this.scrollY) {
                        this.scrollY += delta * 50;
                        if (targetY <= this.scrollY) this.scrollY = targetY;
                    }
                } else {
                    this.scrollY -= delta * 50;
                    if (targetY >= this.scrollY) this.scrollY = targetY;
                }

                // Only when both axes arrive do the title change and the arrows appear; until then
                // the caption is forced every frame.
                if (targetX == this.scrollX && targetY == this.scrollY) {
                    this.lastSelected = selected;
                    title = GameScreen.getString(districtNames[selected]);
                }
            }

            // Only the selected cell's sprite and the locked marker animate.
            if (selected >= 0 && selected < 5 && isCellValid(selected)) this.cellSprites[selected].advance(delta);
            this.cellSprites[10].advance(delta);
            this.refreshCaption(false);
            // A box result of 2 makes the soft keys register again; the info panel advances only
            // while the box is idle.
            if (this.talk != null && this.talk.update(delta) == 2) this.refreshPending = true;
            if (this.infoPanel != null && this.talk != null && this.talk.isIdle()) this.infoPanel.update(delta);
            return -1;
        }
    }

    /**
     * Accepts exactly the indices 0 to 4.
     */
    private static boolean isCellValid(int index) {
        switch (index) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * true opens the intro (mode 1) and false the outro (mode 2); a failed open leaves no sub
     * screen.
     */
    private void openSubScreen(boolean intro) {
        if (intro) {
            this.subScreen = new DialogScreen(this.talk);
            if (!this.subScreen.open((byte)1)) this.subScreen = null;
        } else if (intro == false) {
            this.subScreen = new DialogScreen(this.talk);
            if (!this.subScreen.open((byte)2)) this.subScreen = null;
        }

    }

    /**
     * Plays a tutorial script once. Pairs of type 2 become info panel entries, and other types
     * queue their string into the box with that type. It then sets the shown flag and returns
     * true, or returns false if the flag was already set.
     */
    private boolean showTutorial(int index) {
        if (!Assets.scriptsShown[index]) {
            for (int step = 0; step < GameData.tutorialScripts[index].length; step += 2) {
                if (GameData.tutorialScripts[index][step] == 2) {
                    this.infoPanel.addEntry(GameData.tutorialScripts[index][step + 1], 0);
                } else {
                    this.talk.addText(GameScreen.getString(GameData.tutorialScripts[index][step + 1]), GameData.tutorialScripts[index][step]);
                }
            }

            Assets.scriptsShown[index] = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The next refreshCaption on any instance picks this up, whether forced or not.
     */
    public static void setPendingDeduction(int amount) {
        pendingDeduction = amount;
    }

    /**
     * The first five districtStates entries hold each district's value, with -1 for locked. For an
     * unlocked district or a nonzero deduction, the text is rebuilt only when forced or when the
     * deduction is positive: value 7 with deduction 3 shows 4, and with deduction 9 shows 0. A
     * locked district with nothing pending clears both text and medal.
     */
    private void refreshCaption(boolean force) {
        if (Assets.districtStates[selected] >= 0 || pendingDeduction != 0) {
            if (pendingDeduction > 0 || force) {
                int remaining;
                if ((remaining = Assets.districtStates[selected] - pendingDeduction) < 0) remaining = 0;
                pendingDeduction = 0;
                this.caption = GameScreen.formatString(GameScreen.getString(89), new String[]{String.valueOf(remaining)});
                // The medal shows only when every mission of the district is done and entry
                // selected+5 is positive; value 1 picks panelSprites[10] and 3 picks [12].
                if (Assets.districtMissions[selected] != null && Assets.missionsDone[selected] >= Assets.districtMissions[selected].length &&
                        Assets.districtStates[selected + 5] > 0) {
                    this.medalSprite = panelSprites[10 + Assets.districtStates[selected + 5] - 1];
                    this.medalSprite.setFrame(1);
                    this.medalSprite.seekFrame(this.medalSprite.getSequenceLength());
                    return;
                }

                this.medalSprite = null;
            }

        } else {
            this.caption = null;
            this.medalSprite = null;
        }
    }

    /**
     * Clears all one-shot and held input, so each key acts once per press event.
     */
    private void resetKeys() {
        this.pendingKey = -1;
        this.heldKeys = 0;
        this.pressedKeys = 0;
        this.releasedKeys = 0;
    }

    public final void paint(Graphics graphics) {
        if (this.subScreen != null) {
            this.subScreen.paint(graphics);
        } else {
            // Scroll is stored at 128 times pixel precision; shifting right by 7 gives pixels.
            int offX = -(this.scrollX >> 7);
            int offY = -(this.scrollY >> 7);
            this.background.draw(graphics, offX, offY);

            byte idx;
            for (idx = 0; idx < 5; ++idx) {
                // Markers 5–9 go on every unlocked cell, then the selected cell's sprite is drawn
                // on top, or the locked marker at its frame position.
                if (Assets.districtStates[idx] >= 0 && isCellValid(idx)) this.cellSprites[idx + 5].draw(graphics, offX, offY);
            }

            if (Assets.districtStates[selected] >= 0 && isCellValid(selected)) this.cellSprites[selected].draw(graphics, offX, offY);
            if (Assets.districtStates[selected] == -1) {
                this.cellSprites[10].draw(graphics, offX + this.background.getFrame(selected).getX(),
                        offY + this.background.getFrame(selected)
                                .getY());
            }

            // The title ribbon sits near the top at screen height / 128, e.g. 2 px on a 320 px
            // screen.
            int baseY = GameScreen.getScreenHeight() >> 7;
            int textWidth = Assets.titleFont.textWidth(title);
            int textX = (GameScreen.getScreenWidth() >> 1) - (textWidth >> 1);
            // Clipping to the text width keeps the tiled middle piece within the text; the clip is
            // reset before the end pieces are drawn.
            graphics.setClip(textX, 0, textWidth, GameScreen.getScreenHeight() >> 2);

            int tx;
            for (tx = 0; tx < textWidth; tx += this.ribbonSprites[0].getClipWidth()) {
                this.ribbonSprites[0].drawAt(textX + tx, baseY);
            }

            graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
            this.ribbonSprites[1].drawAt(textX, baseY);
            this.ribbonSprites[2].drawAt(textX + textWidth, baseY);
            // Anchor 17 is Graphics.HCENTER | TOP, so the title is centred on the screen.
            Assets.titleFont.draw(graphics, title, GameScreen.getScreenWidth() >> 1, baseY + 8, 17);
            // The counter panel starts one and a quarter ribbon heights below the ribbon's top.
            int panelY = baseY + (this.ribbonSprites[0].getClipHeight() + (this.ribbonSprites[0].getClipHeight() >> 2));
            if (this.caption != null) {
                // The panel interior is half a small-font line tall. Under separate clips, its top
                // edge is tiled up to the width minus the right corner's clipX, the bottom edge
                // across the full width, and the sides down its height.
                int panelH = Assets.smallFont.lineHeight() >> 1;
                int panelW = this.panelWidth;
                int panelX = (GameScreen.getScreenWidth() >> 1) - (panelW >> 1);
                graphics.setClip(panelX, 0, panelW - panelSprites[9].getClipX(), GameScreen.getScreenHeight());

                int step;
                for (step = 0; step < panelW - panelSprites[9].getClipX(); step += panelSprites[7].getClipWidth()) {
                    panelSprites[7].drawAt(panelX + step, panelY);
                }

                graphics.setClip(panelX, 0, panelW, GameScreen.getScreenHeight());

                for (step = 0; step < panelW; step += panelSprites[2].getClipWidth()) {
                    panelSprites[2].drawAt(panelX + step, panelY + panelH);
                }

                graphics.setClip(0, panelY, GameScreen.getScreenWidth(), panelH);

                for (step = 0; step < panelH; step += panelSprites[5].getClipHeight()) {
                    panelSprites[5].drawAt(panelX, panelY + step);
                    panelSprites[6].drawAt(panelX + panelW, panelY + step);
                }

                graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                panelSprites[8].drawAt(panelX, panelY);
                panelSprites[9].drawAt(panelX + panelW, panelY);
                panelSprites[3].drawAt(panelX, panelY + panelH);
                panelSprites[4].drawAt(panelX + panelW, panelY + panelH);
                // A white fill covers the interior with a one-pixel margin. The text is drawn with
                // anchor 20 (LEFT | TOP), half a panel height above the fill, and the medal near
                // the right end.
                graphics.setColor(16777215);
                graphics.fillRect(panelX - 1, panelY - 1, panelW + 2, panelH + 2);
                Assets.smallFont.draw(graphics, this.caption, panelX, panelY - (panelH >> 1) - 1, 20);
                if (this.medalSprite != null) this.medalSprite.drawAt(panelX + panelW - panelH, panelY + (panelH >> 1));
            }

            int screenH = GameScreen.getScreenHeight();
            int screenW = GameScreen.getScreenWidth();
            int scrollOffY = -(this.scrollY >> 7);
            // Arrows appear only after the scroll has arrived, one fifth of the screen height
            // above and below the selected cell, and only toward a cell that exists.
            if (isCellValid(selected) && this.lastSelected == selected) {
                int arrowY;
                if (selected > 0 && isCellValid(selected - 1)) {
                    arrowY = scrollOffY + this.background.getFrame(selected).getY() - screenH / 5;
                    if (this.upArrowTicks == 0) {
                        this.arrowSprites[0].draw(graphics, screenW >> 1, arrowY);
                    } else {
                        this.arrowSprites[1].draw(graphics, screenW >> 1, arrowY);
                    }
                }

                if (selected < 4 && isCellValid(selected + 1)) {
                    arrowY = scrollOffY + this.background.getFrame(selected).getY() + screenH / 5;
                    if (this.downArrowTicks == 0) {
                        this.arrowSprites[2].draw(graphics, screenW >> 1, arrowY);
                    } else {
                        this.arrowSprites[3].draw(graphics, screenW >> 1, arrowY);
                    }
                }
            }

            // The info panel and message box are painted last, over the map.
            this.infoPanel.paint(graphics);
            this.talk.paint(graphics);
        }
    }
}
