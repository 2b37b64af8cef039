/*
 * Plays a scripted comic sequence over a sprite. open picks the intro or outro script and sprite,
 * builds a one-item caption list over frame 1 of that sprite, and applies the first script step.
 * Each update feeds the MessageBox with queued lines or sets the caption label, and moves to the
 * next step when the box reports 2, when fire is held or when soft key 15 arrives. Soft key 14, or
 * running off the end of the script, calls close and makes update return -2. Input from onKey is
 * consumed and cleared once per update, and paint draws nothing after close.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen {
    /**
     * Only open reads this: 1 selects the intro sprite and script, and any other value selects the
     * outro.
     */
    private byte mode;
    /**
     * Direction and fire bits built in onKey from mapped keys; update reads only bit 16 (key '5'),
     * and resetKeys clears the set every frame, so a held key counts once.
     */
    private int heldKeys;
    private int heldDigits;
    /**
     * Soft-key id delivered with event type 3, or -1 when none is waiting; update compares it with
     * the ids registered through setSoftKey.
     */
    private int pendingKey = -1;
    /**
     * Flat list of (type, string id) pairs; scriptPos indexes the next pair and only ever grows by
     * even steps from 0.
     */
    private int[] script;
    private int scriptPos;
    private MessageBox messageBox;
    private MenuList caption;
    private AnimationPlayer sprite;
    /**
     * Set whenever the soft keys must be registered again on the next update.
     */
    private boolean dirty;

    public DialogScreen(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    public final boolean open(byte mode) {
        this.mode = mode;
        this.scriptPos = 0;
        if (this.mode == 1) {
            this.sprite = new AnimationPlayer(ImageCache.loadSprite(524354));
            this.script = GameData.introComic;
        } else {
            this.sprite = new AnimationPlayer(ImageCache.loadSprite(524352));
            this.script = GameData.outroComic;
        }

        if (this.sprite != null) {
            this.caption = new MenuList();
            this.caption.configure(1, 1, 1);
            this.caption.setLocalFonts(Assets.smallFont, Assets.smallFont, Assets.smallFont);
            this.caption.setItem(0, 1, "", null, -1);
            this.caption.setStyle(2);
            // The caption box covers frame 1's rectangle, offset from the screen centre where
            // paint anchors the sprite.
            int cx = (GameScreen.getScreenWidth() >> 1) + this.sprite.getFrame(1).getX();
            int cy = (GameScreen.getScreenHeight() >> 1) + this.sprite.getFrame(1).getY();
            this.caption.placeAt(cx, cy, this.sprite.getFrame(1).getWidth(), this.sprite.getFrame(1).getHeight());
            // The first step is applied now, so the first painted frame already shows a label or
            // queued text.
            this.runScript();
            this.dirty = true;
            return true;
        } else {
            return false;
        }
    }

    public final int update(int delta) {
        if (this.dirty) {
            GameScreen.clearSoftKeys();
            // 15 advances the script; 14 ends it at once and is not offered during the outro.
            GameScreen.setSoftKey(15, 0);
            if (this.script != GameData.outroComic) GameScreen.setSoftKey(14, 0);
            this.dirty = false;
        }

        // A visible box receives this frame's pending key and held bits, and the input is then
        // cleared, so the checks below see no key.
        if (this.messageBox.isShowing()) {
            this.messageBox.onKeyEvent(this.pendingKey, this.heldKeys);
            this.resetKeys();
        }

        // A result of 2 from the box moves to the next script step; stepping past the last pair
        // closes the screen.
        if (this.messageBox != null && this.messageBox.update(delta) == 2) {
            this.dirty = true;
            if (!this.runScript()) {
                this.close();
                return -2;
            }
        }

        // Fire held or soft key 15 advances one step, soft key 14 ends the sequence, and any other
        // pending key only marks the soft keys for refresh.
        int fireHeld = (this.heldKeys & 16) != 0 ? 1 : 0;
        if (this.pendingKey != -1 || fireHeld != 0) {
            if (this.pendingKey != 15 && fireHeld == 0) {
                if (this.pendingKey == 14) {
                    Assets.dialogDismissed = true;
                    this.close();
                    return -2;
                }
            } else {
                Assets.dialogDismissed = true;
                if (!this.runScript()) {
                    this.close();
                    return -2;
                }
            }

            this.dirty = true;
        }

        // Clearing every frame means a key still held is not seen again until a new press event.
        this.resetKeys();
        if (this.sprite != null) this.sprite.advance(delta);
        this.caption.update(delta);
        return -1;
    }

    // script entries are pairs: -1 sets the label text, any other value queues messages of that type
    private boolean runScript() {
        if (this.scriptPos >= this.script.length) {
            return false;
        } else {
            if (this.script[this.scriptPos] == -1) {
                this.caption.setLabelAndReset(0, GameScreen.getString(this.script[this.scriptPos + 1]));
                this.scriptPos += 2;
            } else if (this.messageBox != null) {
                int next;
                // Consecutive pairs of the same type are queued in one call: for {-1,10, 3,11,
                // 3,12, 4,13} the first call labels the caption with string 10, the second queues
                // 11 and 12 as type 3 and moves to index 6, the third queues 13, and the fourth
                // returns false.
                for (next = this.scriptPos; next < this.script.length && this.script[next] == this.script[this.scriptPos]; next += 2) {
                    this.messageBox.addText(GameScreen.getString(this.script[next + 1]), this.script[next]);
                }

                this.scriptPos = next;
            }

            return true;
        }
    }

    /**
     * Dropping the sprite stops all drawing, because paint checks it first.
     */
    private void close() {
        Assets.dialogDismissed = true;
        GameScreen.clearSoftKeys();
        this.sprite = null;
        this.caption.dispose();
        this.caption = null;
    }

    public final void onKey(int key, int type) {
        if (this.messageBox.isShowing()) this.messageBox.forwardKey(key, type);
        this.caption.handleKey(key, type);
        // Type 0 sets and type 1 clears the mapped bit; type 3 records a soft-key id; any other
        // type goes only to the box and caption above.
        if (type != 0 && type != 1) {
            if (type == 3) this.pendingKey = key;
        } else {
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
                // Raw codes 48–57 map to bits 0–9 of heldDigits, e.g. key 53 sets bit 5.
                if (key >= 48 && key <= 57) this.heldDigits |= 1 << key - 48;
            } else {
                this.heldKeys &= ~bit;
                if (key >= 48 && key <= 57) this.heldDigits &= ~(1 << key - 48);
            }

        }
    }

    private void resetKeys() {
        this.pendingKey = -1;
        this.heldKeys = 0;
    }

    public final void paint(Graphics graphics) {
        if (this.sprite != null) {
            this.sprite.drawAt(GameScreen.getScreenWidth() >> 1, GameScreen.getScreenHeight() >> 1);
            this.messageBox.paint(graphics);
            // The caption is drawn only while the box shows no text.
            if (!this.messageBox.isShowing()) this.caption.paint(graphics);
        }

    }
}
