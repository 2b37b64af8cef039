/*
 * Runs a menu screen over a row of four building types. The player scrolls the row and picks a
 * type, then, depending on the mode given to enter, buys one of three upgrade bits, unlocks the
 * type, or plays a result sprite and drops the building back into the row. enter resets state and
 * builds the menus. onKey only records input, update consumes it once per frame and drives the
 * phases (0 row, 1 upgrade slots, 2 result, 3 finished), and paint draws the current phase or its
 * transition. Phase changes are deferred through nextPhase and a timeLeft countdown. update
 * returns -1 to stay, 2 when finished and 3 when backed out, and both 2 and 3 leave the menus null
 * until enter builds them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CraftScreen {

    /**
     * Shared game state and drawing helpers. Tutorials, hints, dialogue checks, overlay sprites
     * and cell sizes all come from here.
     */
    private Assets game;
    /**
     * Set by enter: 8 unlocks a locked type, 9 and 15 open the upgrade slots of an available type,
     * and 22 shows a result sprite for an unlocked type and then drops it back into the row. Any
     * other value gets title 0, and fire does nothing in the row.
     */
    private byte mode;
    /**
     * Current phase: 0 type row, 1 upgrade slots, 2 result sprite, 3 done. update returns 2 on the
     * first frame it sees phase 3.
     */
    private byte phase;
    /**
     * Phase to switch to once timeLeft has run out. While it differs from phase, paint picks a
     * transition animation from its value.
     */
    private byte nextPhase;
    /**
     * Length in ms of the current transition. Each branch that starts a timed slide or drop sets
     * it together with timeLeft, because paint divides by it to scale the offsets.
     */
    private int totalTime;
    /**
     * Remaining ms of the transition. It counts down only while a phase change is pending and no
     * dialogue or hint is open, and update reads no input while it is above zero.
     */
    private int timeLeft;
    /**
     * The three upgrade bits a type can own, in slot order. Slot i tests and sets bitMasks[i] in
     * Assets.upgradeFlags for the selected type.
     */
    private static final byte[] bitMasks = { 2, 4, 8 };
    /**
     * Block ids unlocked per purchase, three per type, read at bitCursor + selectedType * 3. For
     * example, type 1 with slot 2 reads index 5, giving 11.
     */
    private static final int[] upgradeBlocks = { 2, 3, 5, 8, 9, 11, 20, 21, 23, 14, 15, 17 };
    /**
     * String ids for GameScreen.getString: 0-3 titles per mode, 4 and 5 the floors and stars
     * formats, 6-8 lock messages, 9-12 type names, 13-18 slot buttons (16-18 for type 2), 19-24
     * slot menu texts (22-24 for type 2), and 25 the title after a mode 8 unlock.
     */
    private static final int[] labelIds = {
        183, 184, 185, 186, 188, 190, 191, 192, 193, 194, 195, 197, 196, 198,
        199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 189, 187
    };
    /**
     * Heading drawn by paint. It is chosen by mode in enter and replaced after a mode 8 unlock.
     */
    private String title;
    /**
     * Highlighted type, 0-3. Left and right wrap it around, but only in phase 0.
     */
    private int selectedType;
    /**
     * Slot 0-2 in the upgrade view. Up and down wrap it, but only in phase 1.
     */
    private int bitCursor;
    /**
     * Last cursor whose text was written into the menu. -1 forces a rewrite on the next update.
     */
    private int lastBitCursor;
    /**
     * Last type whose row texts were built. It is reset to -1 on enter and on each return to phase
     * 0, so the texts are rebuilt.
     */
    private int lastType;
    /**
     * Two-line panel holding the floors and stars lines or the lock messages. paint draws the
     * copies in titleText and detailText, not the panel itself.
     */
    private MenuList detailPanel;
    private String titleText;
    private String detailText;
    /**
     * One-item list showing the type name or a slot text. placeAt moves it at every phase switch,
     * and it is set to null whenever update returns 2 or 3.
     */
    private MenuList menu;
    /**
     * Bits from onKey: 1 left, 2 right, 4 up, 8 down, 16 fire. A release clears the held bit only.
     */
    private int heldKeys;
    /**
     * Stays set until clearInput, so a tap pressed and released between two updates is still acted
     * on.
     */
    private int pressedKeys;
    private int releasedKeys;
    /**
     * Bit n is set while raw key 48 + n is down. It is tracked from the unmapped key value.
     */
    private int digitMask;
    /**
     * Soft-key command delivered with type 3, or -1 when there is none. update handles it before
     * any direction bit.
     */
    private int pendingKey = -1;
    /**
     * Layout anchors are computed once, when the class initialises, as fractions of the screen.
     * For a 320-pixel-high screen, rowY is 112 and listBottomY 224.
     */
    private static final int titleY = GameScreen.getScreenHeight() >> 6;
    private static final int rowY = GameScreen.getScreenHeight() * 35 / 100;
    private static final int listX = GameScreen.getScreenWidth() >> 6;
    private static final int listBottomY = GameScreen.getScreenHeight() * 70 / 100;
    private static final int detailY = GameScreen.getScreenHeight() * 55 / 100;
    private static final int slotStartY = GameScreen.getScreenHeight() * 18 / 100;
    private static final int menuY = GameScreen.getScreenHeight() * 50 / 100;
    private static final int slotTextX = GameScreen.getScreenWidth() >> 1;
    /**
     * Centre x of the first of four cells in a centred row. It is set in enter.
     */
    private int originX;
    /**
     * Row scroll in 1/128 pixel units, never positive. paint adds scrollOffset >> 7 to every cell
     * x.
     */
    private int scrollOffset;
    /**
     * Marker drawn on slots whose bit is already owned.
     */
    private AnimationPlayer boughtSprite;
    /**
     * Chosen by type when a result phase is started. update advances it only in phase 2 and clears
     * it in phase 3.
     */
    private AnimationPlayer resultSprite;
    /**
     * Per-slot remaining ms of the purchase sparkle. paint seeks the overlay animation to this
     * value.
     */
    private short[] slotTimers;
    /**
     * Static, so every instance shares it. paint draws nothing while it is false.
     */
    private static boolean visible = true;
    /**
     * Set outside this class. While true, a back command closes the screen with 3 from any phase.
     */
    public static boolean confirming;

    public CraftScreen(Assets game) {
        this.game = game;
    }

    /**
     * Resets cursors, scroll and caches, picks the title and tutorial by mode, and builds both
     * menus. In mode 8 the cursor starts on the group returned by findNextLockedGroup. It must run
     * before update or paint, which use the menus, slotTimers and originX created here.
     */
    public final void enter(int newMode) {
        visible = true;
        mode = (byte) newMode;
        phase = 0;
        nextPhase = phase;
        bitCursor = 0;
        // -1 never equals a real index, so the first update fills in all the texts.
        lastType = -1;
        lastBitCursor = -1;
        scrollOffset = 0;
        int titleLabel = 0;
        selectedType = 0;
        if (mode == 9) {
            game.showTutorial(12);
            titleLabel = 1;
        } else if (mode == 8) {
            game.showTutorial(9);
            titleLabel = 0;
            selectedType = GameProgression.getInstance().findNextLockedGroup();
        } else if (mode == 15) {
            titleLabel = 2;
        } else if (mode == 22) {
            titleLabel = 3;
        }
        slotTimers = new short[3];
        title = GameScreen.getString(labelIds[titleLabel]);
        // (W - 4 * cellWidth) >> 1 is the left margin of a centred four-cell row, and half a cell
        // is added to reach its centre. With W 240 and cellWidth 50 this gives 20 + 25 = 45.
        originX = (GameScreen.getScreenWidth() - 4 * game.cellWidth >> 1) + (game.cellWidth >> 1);
        menu = new MenuList();
        menu.configure(1, 1, 1);
        menu.setLocalFonts(Assets.titleFont, Assets.smallFont, Assets.smallFont);
        menu.setItem(0, 1, GameScreen.getString(labelIds[9 + selectedType]), null, -1);
        menu.setStyle(2);
        // Phase 0 band: from listBottomY to the bottom of the screen, inset by listX on each side.
        // update moves the menu again at each phase switch.
        menu.placeAt(listX, listBottomY, GameScreen.getScreenWidth() - (listX << 1), GameScreen.getScreenHeight() - listBottomY);
        detailPanel = new MenuList();
        detailPanel.configure(1, 2, 1);
        detailPanel.setLocalFonts(Assets.bodyFont, Assets.bodyFont, Assets.bodyFont);
        // Both panel rows start empty and are filled by the first update in phase 0.
        detailPanel.setItem(0, 1, "", null, -1);
        detailPanel.setItem(1, 1, "", null, -1);
        detailPanel.setStyle(2);
        detailPanel.resize(GameScreen.getScreenWidth() - (listX << 1), 70);
        boughtSprite = TileTable.getTile(458819);
        // Soft keys depend on mode, phase, selectedType and owned bits, so they are set here and
        // again whenever one of those changes.
        updateSoftKeys();
    }

    /**
     * Records input for the next update: type 0 is a press, 1 a release and 3 a soft-key command.
     * Mapped codes 50, 52, 53, 54 and 56 become the up, left, fire, right and down bits, and any
     * other code leaves bit at 0.
     */
    public final void onKey(int key, int type) {
        if (type == 0 || type == 1) {
            int code = GameScreen.mapKeyCode(key);
            int bit = 0;
            switch (code) {
                case 50:
                    bit = 4;
                    break;
                case 52:
                    bit = 1;
                    break;
                case 53:
                    bit = 16;
                    break;
                case 54:
                    bit = 2;
                    break;
                case 56:
                    bit = 8;
                    break;
            }
            if (type == 0) {
                heldKeys |= bit;
                pressedKeys |= bit;
                // digitMask follows the raw key value, not the mapped code.
                if (key >= 48 && key <= 57) {
                    digitMask |= 1 << key - 48;
                    return;
                }
            } else {
                // Only the held bit is cleared here. The pressed bit stays until update consumes
                // it.
                heldKeys &= ~bit;
                releasedKeys |= bit;
                if (key >= 48 && key <= 57) {
                    digitMask &= ~(1 << key - 48);
                    return;
                }
            }
        }
        else if (type == 3) {
            pendingKey = key;
        }
    }

    /**
     * Advances one frame of delta ms and returns -1, 2 or 3. The steps run in this order: finish a
     * pending phase switch, read at most one input, apply its action for the current phase and
     * mode, run the per-phase work, then tick the menus, the sparkle timers and the row scroll.
     */
    public final int update(int delta) {
        // The countdown and the switch both pause while a dialogue or hint is open.
        if (nextPhase != phase && !game.isTalking() && !game.isHintShown()) {
            if (timeLeft > 0) {
                timeLeft -= delta;
                // The overlay animation is advanced only during transitions into the result or
                // finished phases.
                if (nextPhase == 2 || nextPhase == 3) {
                    game.overlaySprites[2].advance(delta);
                }
            }
            if (timeLeft <= 0) {
                // Flags a full redraw, since the layout changes with the phase.
                Assets.dirty = true;
                phase = nextPhase;
                // Each phase moves the menu to its own band: below the row at listBottomY, at half
                // height for the slots, and at detailY for the result. Phase 3 needs no menu,
                // because update returns before using it.
                if (phase == 0) {
                    menu.placeAt(listX, listBottomY, GameScreen.getScreenWidth() - (listX << 1), GameScreen.getScreenHeight() - listBottomY);
                    // Forces the row texts to be rebuilt when coming back from the slots.
                    lastType = -1;
                } else if (phase == 1) {
                    game.showTutorial(13);
                    menu.placeAt(listX, menuY, GameScreen.getScreenWidth() - (listX << 1), GameScreen.getScreenHeight() - menuY);
                    // Forces the slot text to be rewritten for the current cursor.
                    lastBitCursor = -1;
                } else if (phase == 2) {
                    menu.placeAt(listX, detailY, GameScreen.getScreenWidth() - (listX << 1), GameScreen.getScreenHeight() - detailY);
                    // The result phase shows the type name in the menu.
                    menu.setLabelAndReset(0, GameScreen.getString(labelIds[9 + selectedType]));
                }
                updateSoftKeys();
            }
        }
        int action = 0;
        // While a transition still has time left, input stays queued and is acted on once it ends.
        if (timeLeft <= 0) {
            if (pendingKey != -1) {
                // 5 is back. If confirming is set, it closes with 3. Otherwise it dismisses an
                // open hint, or hides the screen when none is shown, and then either slides back
                // to the row from the slots or closes from any other phase.
                if (pendingKey == 5) {
                    int resultAction = -1;
                    if (confirming) {
                        game.dismissHint();
                        confirming = false;
                        visible = false;
                        clearInput();
                        GameScreen.clearSoftKeys();
                        menu = null;
                        detailPanel = null;
                        resultAction = 3;
                    } else {
                        if (game.isHintShown()) {
                            game.dismissHint();
                        } else {
                            visible = false;
                        }
                        clearInput();
                        if (phase == 1) {
                            // Reuses the slide time from entering, so the return slide runs at the
                            // same speed. visible is restored because the branch above may have
                            // cleared it.
                            timeLeft = totalTime;
                            nextPhase = 0;
                            visible = true;
                        } else {
                            GameScreen.clearSoftKeys();
                            menu = null;
                            detailPanel = null;
                            resultAction = 3;
                        }
                    }
                    if (resultAction != -1) {
                        return resultAction;
                    }
                } else if (pendingKey == 10) {
                    clearInput();
                    if (mode == 15) {
                        Assets.upgradePicks[GameScreen2.selected << 1] = 0;
                        GameScreen.clearSoftKeys();
                        menu = null;
                        detailPanel = null;
                        return 2;
                    }
                } else if (pendingKey == 27) {
                    clearInput();
                    action = 1;
                } else if (pendingKey == 0 || pendingKey == 40 || pendingKey == 1) {
                    clearInput();
                    action = 1;
                }
            } else if ((heldKeys & 16) == 0 && (pressedKeys & 16) == 0) {
                if ((heldKeys & 4) == 0 && (pressedKeys & 4) == 0) {
                    if ((heldKeys & 8) == 0 && (pressedKeys & 8) == 0) {
                        if ((heldKeys & 2) == 0 && (pressedKeys & 2) == 0) {
                            if ((heldKeys & 1) != 0 || (pressedKeys & 1) != 0) {
                                if (phase == 0) {
                                    // Left wraps 0 to 3. Outside phase 0 it changes nothing but is
                                    // still consumed.
                                    selectedType = --selectedType < 0 ? 3 : selectedType;
                                    Assets.leftDelay = 300;
                                }
                                clearInput();
                            }
                        } else {
                            if (phase == 0) {
                                // Right wraps 3 to 0.
                                selectedType = ++selectedType >= 4 ? 0 : selectedType;
                                Assets.rightDelay = 300;
                            }
                            clearInput();
                        }
                    } else {
                        if (phase == 1) {
                            // Down wraps 2 to 0. The soft keys are refreshed because the buy key
                            // depends on whether the new slot is owned.
                            bitCursor = ++bitCursor >= 3 ? 0 : bitCursor;
                            updateSoftKeys();
                        }
                        clearInput();
                    }
                } else {
                    if (phase == 1) {
                        // Up wraps 0 to 2.
                        bitCursor = --bitCursor < 0 ? 2 : bitCursor;
                        updateSoftKeys();
                    }
                    clearInput();
                }
            } else {
                action = 1;
                clearInput();
                pressedKeys &= ~16;
            }
        }
        // Fire or a confirming command: the effect depends on phase and mode.
        if (action != 0) {
            game.repaint();
            if (phase == 0) {
                // Mode 22 acts only for an unlocked type other than 0, and uses a fixed 1000 ms
                // transition into the result.
                if (mode == 22) {
                    if (selectedType != 0 && GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, selectedType)) {
                        nextPhase = 2;
                        timeLeft = 1000;
                        // Types 1 and 2 have their own result sprites, and any other type uses the
                        // last one.
                        if (selectedType == 1) {
                            totalTime = timeLeft;
                            resultSprite = TileTable.getTile(524342);
                        } else if (selectedType == 2) {
                            totalTime = timeLeft;
                            resultSprite = TileTable.getTile(524343);
                        } else {
                            totalTime = timeLeft;
                            resultSprite = TileTable.getTile(524339);
                        }
                        game.overlaySprites[2].setFrame(0);
                    }
                } else if (mode != 9 && mode != 15) {
                    if (mode == 8) {
                        // Mode 8 unlocks the type only if it is still locked and playable. The
                        // transition lasts one full run of the overlay animation, and the sprite
                        // is chosen by type the same way as in mode 22.
                        if (!GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, selectedType)) {
                            if (GameProgression.canPlay(GameScreen2.selected, selectedType)) {
                                GameProgression.getInstance().unlockGroup(selectedType);
                                detailPanel = null;
                                timeLeft = game.overlaySprites[2].getSequenceLength();
                                game.overlaySprites[2].setFrame(0);
                                title = GameScreen.getString(labelIds[25]);
                                if (selectedType == 1) {
                                    totalTime = timeLeft;
                                    resultSprite = TileTable.getTile(524342);
                                    nextPhase = 2;
                                } else if (selectedType == 2) {
                                    totalTime = timeLeft;
                                    resultSprite = TileTable.getTile(524343);
                                    nextPhase = 2;
                                } else {
                                    totalTime = timeLeft;
                                    resultSprite = TileTable.getTile(524339);
                                    nextPhase = 2;
                                }
                            }
                        }
                        // If a dialogue is running, the result is skipped and the screen finishes.
                        // The switch to phase 3 waits until the dialogue ends.
                        if (game.isTalking()) {
                            menu = null;
                            nextPhase = 3;
                        }
                    }
                } else if (GameProgression.getInstance().isGroupAvailable(GameScreen2.selected, selectedType)) {
                    totalTime = 250 * (selectedType + 1);
                    timeLeft = totalTime;
                    nextPhase = 1;
                }
            } else if (phase == 1) {
                // A slot is bought only if its bit is not yet set. Buying sets the bit, unlocks
                // the matching block, spends one pick and starts that slot's sparkle.
                if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & bitMasks[bitCursor]) == 0) {
                    Assets.upgradeFlags[GameScreen2.selected][selectedType] |= bitMasks[bitCursor];
                    GameProgression.getInstance().unlockBlock(GameScreen2.selected, upgradeBlocks[bitCursor + selectedType * bitMasks.length]);
                    game.overlaySprites[2].setFrame(0);
                    Assets.upgradePicks[GameScreen2.selected << 1]--;
                    slotTimers[bitCursor] = (short) game.overlaySprites[2].getSequenceLength();
                    // The screen finishes after one overlay run when the picks reach zero or
                    // hasUpgradePicks(14) reports none left.
                    if (Assets.upgradePicks[GameScreen2.selected << 1] <= 0 || !Assets.hasUpgradePicks((byte) 14)) {
                        timeLeft = game.overlaySprites[2].getSequenceLength();
                        nextPhase = 3;
                    }
                    updateSoftKeys();
                }
            } else if (phase == 2) {
                // Mode 22 drops the building back into the row over 1000 ms. Other modes show
                // tutorial 10 and finish.
                if (mode == 22) {
                    game.overlaySprites[2].setFrame(0);
                    nextPhase = 0;
                    timeLeft = 1000;
                    totalTime = timeLeft;
                } else {
                    game.showTutorial(10);
                    nextPhase = 3;
                }
            }
        }
        switch (phase) {
            default:
                break;
            // Finished: releases the menus, clears any picks left in mode 15, and reports 2 to the
            // caller.
            case 3:
                menu = null;
                detailPanel = null;
                if (mode == 15) {
                    if (Assets.upgradePicks[GameScreen2.selected << 1] > 0) {
                        Assets.upgradePicks[GameScreen2.selected << 1] = 0;
                    }
                }
                resultSprite = null;
                return 2;
            case 0:
                // Row texts are rebuilt only when the type has changed. An unlocked type gets its
                // name, floors and stars, a locked but playable type gets two lock messages, and
                // any other type gets one message.
                if (lastType != selectedType) {
                    // The name stays empty unless the type is unlocked.
                    menu.setLabelAndReset(0, "");
                    if (GameProgression.canPlay(GameScreen2.selected, selectedType)) {
                        if (GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, selectedType)) {
                            menu.setLabelAndReset(0, GameScreen.getString(labelIds[9 + selectedType]));
                            String floorsText = GameScreen.formatString(GameScreen.getString(labelIds[4]),
                                    new String[]{"" + GameData.floorCounts[selectedType]});
                            detailPanel.setLabelAndReset(0, floorsText);
                            titleText = floorsText;
                            // Stars count the owned bits 8, 4 and 2 and are shown out of 3. Flags
                            // 0b1010 give 2.
                            int stars = 0;
                            if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & 8) != 0) {
                                stars++;
                            }
                            if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & 4) != 0) {
                                stars++;
                            }
                            if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & 2) != 0) {
                                stars++;
                            }
                            String starsText = GameScreen.formatString(GameScreen.getString(labelIds[5]),
                                    new String[]{"" + stars, "3"});
                            detailPanel.setLabelAndReset(1, starsText);
                            detailText = starsText;
                        } else {
                            detailPanel.setLabelAndReset(0, GameScreen.getString(labelIds[6]));
                            detailPanel.setLabelAndReset(1, GameScreen.getString(labelIds[7]));
                            titleText = GameScreen.getString(labelIds[6]);
                            detailText = GameScreen.getString(labelIds[7]);
                        }
                    } else {
                        detailPanel.setLabelAndReset(0, GameScreen.getString(labelIds[8]));
                        detailPanel.setLabelAndReset(1, "");
                        titleText = GameScreen.getString(labelIds[8]);
                        detailText = "";
                    }
                    lastType = selectedType;
                    updateSoftKeys();
                }
                if (detailPanel != null) {
                    detailPanel.update(delta);
                }
                break;
            case 1:
                // The slot text is rewritten only when the cursor moves. Type 2 uses its own three
                // texts.
                if (lastBitCursor != bitCursor) {
                    lastBitCursor = bitCursor;
                    if (selectedType == 2) {
                        menu.setLabelAndReset(0, GameScreen.getString(labelIds[22 + bitCursor]));
                        break;
                    }
                    menu.setLabelAndReset(0, GameScreen.getString(labelIds[19 + bitCursor]));
                }
                break;
            case 2:
                // Relies on resultSprite having been set by the branch that started phase 2.
                resultSprite.advance(delta);
                break;
        }
        if (menu != null) {
            menu.autoScroll = true;
            menu.update(delta);
        }
        // Sparkle timers count down by delta and are clamped at 0, since one large step can
        // overshoot.
        for (byte slot = 0; slot < slotTimers.length; slot++) {
            if (slotTimers[slot] > 0) {
                slotTimers[slot] -= delta;
                if (slotTimers[slot] < 0) {
                    slotTimers[slot] = 0;
                }
            }
        }
        // scroll the row so the selected type stays on screen; scrollOffset is fixed-point (<< 7)
        int pos;
        // pos is the screen x of the selected cell. Past the right margin, the row scrolls left at
        // 50/128 pixel per ms until pos equals W - originX. Left of originX, it scrolls back right
        // but never beyond 0.
        if ((pos = (scrollOffset >> 7) + originX + game.cellWidth * selectedType) > GameScreen.getScreenWidth() - originX) {
            scrollOffset -= delta * 50;
            int limit = GameScreen.getScreenWidth() - (originX << 1) - game.cellWidth * selectedType << 7;
            if (scrollOffset < limit) {
                scrollOffset = limit;
            }
        } else if (pos < originX) {
            scrollOffset += delta * 50;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        }
        return -1;
    }

    /**
     * Counts how many of the four types isGroupAvailable reports for GameScreen2.selected, giving
     * 0 to 4.
     */
    public static int countUnlocked() {
        byte count = 0;
        for (byte type = 0; type < 4; type++) {
            if (GameProgression.getInstance().isGroupAvailable(GameScreen2.selected, type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds the soft-key set and leaves it untouched while a dialogue runs. Mode 22 offers 5 in
     * the row, plus 27 for an available type other than 0, and offers 1 in the result.
     */
    private void updateSoftKeys() {
        if (game.isTalking()) {
            return;
        }
        GameScreen.clearSoftKeys();
        if (mode == 22) {
            if (phase == 2) {
                GameScreen.setSoftKey(1, 0);
                return;
            } else {
                if (selectedType > 0 && GameProgression.getInstance().isGroupAvailable(GameScreen2.selected, selectedType)) {
                    GameScreen.setSoftKey(27, 0);
                }
                GameScreen.setSoftKey(5, 0);
                return;
            }
        }
        // In the row, mode 15 always offers 10, plus 0 when picks remain for a playable unlocked
        // type. Otherwise an unplayable type gets 5, an unlocked type gets 5 (plus 0 in mode 9),
        // and a locked type gets 40 and 5 in mode 8 or just 5 in mode 9.
        if (phase == 0) {
            if (mode == 15) {
                if (Assets.hasUpgradePicks((byte) 14)) {
                    if (GameProgression.canPlay(GameScreen2.selected, selectedType)) {
                        if (GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, selectedType)) {
                            GameScreen.setSoftKey(0, 0);
                        }
                    }
                }
                GameScreen.setSoftKey(10, 0);
                return;
            }
            if (!GameProgression.canPlay(GameScreen2.selected, selectedType)) {
                GameScreen.setSoftKey(5, 0);
                return;
            }
            if (GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, selectedType)) {
                if (mode == 9) {
                    GameScreen.setSoftKey(0, 0);
                }
                GameScreen.setSoftKey(5, 0);
                return;
            }
            if (mode == 8) {
                GameScreen.setSoftKey(40, 0);
                GameScreen.setSoftKey(5, 0);
                return;
            }
            if (mode == 9 || mode == 15) {
                GameScreen.setSoftKey(5, 0);
                return;
            }
        } else {
            // In the slots, 0 shows while the cursor's slot is unbought, and 5 shows only when no
            // transition is running. Phase 3 gets no keys.
            if (phase == 1) {
                if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & bitMasks[bitCursor]) == 0) {
                    GameScreen.setSoftKey(0, 0);
                }
                if (timeLeft <= 0) {
                    GameScreen.setSoftKey(5, 0);
                    return;
                } else {
                    return;
                }
            } else {
                if (phase == 2) {
                    GameScreen.setSoftKey(1, 0);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Drops the pending command and all direction bits, so one input gives one action. digitMask
     * is left as it is.
     */
    private void clearInput() {
        pendingKey = -1;
        heldKeys = 0;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Draws nothing while hidden. Otherwise it draws the background and title, then the view for
     * the current phase, and while timeLeft runs the transition is chosen by nextPhase.
     */
    public final void paint(Graphics graphics) {
        if (!visible) {
            return;
        }
        game.drawBackground(graphics);
        game.drawTitle(graphics, titleY, title);
        if (phase == 0) {
            // Sliding into the slots: the offset shrinks from selectedType cells to 0 as timeLeft
            // falls. For type 2 with 375 of 750 ms left, the building sits one cell right of
            // originX.
            if (timeLeft > 0 && nextPhase == 1) {
                int offset = selectedType * game.cellWidth * timeLeft / totalTime;
                game.drawBuildingType(selectedType, Assets.upgradeFlags[GameScreen2.selected][selectedType], originX + offset, rowY, false, true, true);
                return;
            }
            // While a result is pending, the building stays in its row cell under the overlay
            // animation.
            if (timeLeft > 0 && nextPhase == 2) {
                int x = (scrollOffset >> 7) + originX + selectedType * game.cellWidth;
                game.drawBuildingType(selectedType, Assets.upgradeFlags[GameScreen2.selected][selectedType], x, rowY, false, true, true);
                game.overlaySprites[2].drawAt(x, rowY);
                return;
            }
            // gap is seven eighths of the bar height, 35 for a 40-pixel bar. It spaces the panel,
            // the text lines and the menu below the row.
            int gap = game.bars[5].getHeight() - (game.bars[5].getHeight() >> 3);
            int startX = (scrollOffset >> 7) + originX;
            for (int idx = 0; idx < 4; idx++) {
                game.drawBuildingType(idx, Assets.upgradeFlags[GameScreen2.selected][idx],
                        startX + idx * game.cellWidth, rowY, false, true, idx == selectedType);
            }
            // While the finish is pending, the overlay plays over the selected cell.
            if (nextPhase == 3) {
                game.overlaySprites[2].drawAt(startX + selectedType * game.cellWidth, rowY);
            }
            int titleLineY = rowY + gap;
            Assets.drawPanel(graphics, game.typeSprites[selectedType], GameScreen.getScreenWidth() >> 1,
                    titleLineY, 0, true, true, false);
            // Text starts three quarters of a gap below the panel line: 27 pixels for gap 35 (35 -
            // 8).
            int titleTextY = titleLineY + (gap - (gap >> 2));
            Assets.bodyFont.draw(graphics, titleText, GameScreen.getScreenWidth() >> 1,
                    titleTextY, 17);
            int detailTextY = titleTextY + Assets.bodyFont.lineHeight();
            // The detail line is clipped to the screen width less 10.
            Assets.bodyFont.drawClipped(graphics, detailText, GameScreen.getScreenWidth() >> 1,
                    detailTextY, 17, GameScreen.getScreenWidth() - 10);
            int menuTop = detailTextY + Assets.bodyFont.lineHeight();
            if (menu != null) {
                // The menu follows the text when the text ends above listBottomY. Otherwise it
                // stays in the band set by placeAt.
                if (menuTop < listBottomY) {
                    menu.paintAt(graphics, listX, menuTop);
                    return;
                }
                menu.paint(graphics);
            }
        } else {
            if (phase == 1) {
                int step = Assets.titleFont.lineHeight() + (Assets.titleFont.lineHeight() >> 1);
                // The slot view is drawn unless the building is sliding back to the row. flags has
                // the cursor's bit added, which previews the purchase.
                if (timeLeft <= 0 || nextPhase != 0) {
                    byte flags = Assets.upgradeFlags[GameScreen2.selected][selectedType];
                    if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & bitMasks[bitCursor]) == 0) {
                        flags |= bitMasks[bitCursor];
                    }
                    game.drawBuildingType(selectedType, flags, originX, rowY, false, true, true);
                    int startX = originX + game.bars[5].getWidth();
                    for (int idx = 0; idx < 3; idx++) {
                        int y = slotStartY + idx * step;
                        if (selectedType == 2) {
                            Assets.drawButton(graphics, GameScreen.getString(labelIds[idx + 16]),
                                    startX, y, slotTextX, false, false, idx == bitCursor);
                        } else {
                            Assets.drawButton(graphics, GameScreen.getString(labelIds[idx + 13]),
                                    startX, y, slotTextX, false, false, idx == bitCursor);
                        }
                        // Owned slots get the bought marker.
                        if ((Assets.upgradeFlags[GameScreen2.selected][selectedType] & bitMasks[idx]) != 0) {
                            boughtSprite.drawAt(startX, y);
                        }
                    }
                    if (menu != null) {
                        menu.paint(graphics);
                    }
                    // Each slot with sparkle time left draws the overlay seeked to that time, on
                    // the marker of its row.
                    for (byte slot = 0; slot < slotTimers.length; slot++) {
                        if (slotTimers[slot] > 0) {
                            game.overlaySprites[2].seekFrame(slotTimers[slot]);
                            game.overlaySprites[2].drawAt(originX + game.bars[5].getWidth() + (boughtSprite.getClipWidth() >> 1),
                                    slotStartY + slot * step + (Assets.titleFont.lineHeight() >> 1));
                        }
                    }
                    return;
                }
                // Sliding back is the mirror of the slide in: the offset grows from 0 to
                // selectedType cells as timeLeft falls.
                int offset = selectedType * game.cellWidth * (totalTime - timeLeft) / totalTime;
                game.drawBuildingType(selectedType, Assets.upgradeFlags[GameScreen2.selected][selectedType], originX + offset, rowY, false, true, true);
            } else {
                if (phase == 2) {
                    // Mode 22 return drop: rise falls from twice rowY to 0, so the building moves
                    // from rowY above the top edge down into its cell. Halfway through, y is rowY
                    // - rowY = 0.
                    if (timeLeft > 0 && totalTime > 0 && nextPhase == 0) {
                        int rise = (rowY << 1) * timeLeft / totalTime;
                        int pos = (scrollOffset >> 7) + originX + selectedType * game.cellWidth;
                        game.drawBuildingType(selectedType, Assets.upgradeFlags[GameScreen2.selected][selectedType], pos, rowY - rise, false, true, true);
                        return;
                    }
                    // Otherwise the result sprite is centred, with the menu below it.
                    resultSprite.drawAt(GameScreen.getScreenWidth() >> 1, rowY);
                    if (menu != null) {
                        menu.paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Lets other code request a phase. The switch happens on a later update, once timeLeft is not
     * above zero and no dialogue or hint is open.
     */
    public final void setNextPhase(byte newPhase) {
        nextPhase = newPhase;
    }

    
}
