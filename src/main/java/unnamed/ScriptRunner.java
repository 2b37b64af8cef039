/*
 * Runs a menu-driven state machine described by a binary script resource. load splits the script
 * into three index ranges: fixed states that get built menus, dynamic states that hold action
 * lists, and branch states that hold two actions picked by host.evaluate. goTo turns an action
 * into selectedId. The next play-mode update then calls beginTransition, which counts the
 * pre-steps, post-steps and menu builds, and advance walks the modes LEAVE, LOAD, STEP, LOADED and
 * ENTER, skipping any that have nothing to do. In STEP mode, menus are parsed from the script a
 * few at a time within a 50 ms budget per update, sharing images through a static cache that is
 * dropped when loading ends.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScriptRunner {
    /**
     * Mode values are ordered on purpose: advance moves forward by incrementing the mode number,
     * and isBusyMode treats LOAD through LOADED (2 to 4) as the loading screen.
     */
    static final int MODE_PLAY = 0;
    static final int MODE_LEAVE = 1;
    static final int MODE_LOAD = 2;
    static final int MODE_STEP = 3;
    static final int MODE_LOADED = 4;
    static final int MODE_ENTER = 5;
    /**
     * Static so other code can read the active state; -1 means no state has been entered yet.
     */
    public static int currentId = -1;
    /**
     * Target state waiting for a transition, or -1 when none is pending; a play-mode update that
     * sees a value other than -1 starts the transition.
     */
    static int selectedId = -1;
    private MenuList menu;
    private int mode;
    /**
     * Bit flags passed to the host drawing calls: bit 0 is set for ENTER, and bit 1 is set when
     * there are steps to run, so LOAD uses 3 and LOADED uses 2.
     */
    private int transitionMode;
    /**
     * Milliseconds spent in the current timed mode; setMode resets it and update clamps it to
     * duration.
     */
    private int elapsed;
    private int duration;
    private int fromId;
    private int toId;
    /**
     * Action list of the current dynamic state; action -2 in goTo jumps to its first entry.
     */
    private short[] pendingActions;
    /**
     * Set by action 37, so the next leave disposes every fixed menu and beginTransition queues the
     * menus for rebuilding even if they already exist.
     */
    private boolean forced;
    /**
     * The two actions of the branch being resolved: index 0 is used when host.evaluate is true,
     * index 1 otherwise.
     */
    private short[] branchActions;
    private ScriptHost host;
    private byte[] data;
    /**
     * firstDynamic always equals fixedCount, so states [0, fixedCount) are fixed, the next
     * dynamicCount are dynamic, and branchCount branch states follow from firstBranch.
     */
    private int firstDynamic;
    private int fixedCount;
    private int dynamicCount;
    private int branchCount;
    private int firstBranch;
    /**
     * Built menu for each fixed state, or null until a STEP pass builds it or after releaseMenu
     * disposes it.
     */
    private MenuList[] menus;
    /**
     * Flat (softKey, action) pairs for each fixed state, taken from its two soft-key bindings;
     * null when neither key is bound.
     */
    private short[][] pairTable;
    private short[][] actionLists;
    private short[][] branchTable;
    /**
     * Group number for every state, or -1 for none; groups index visited and are what the host
     * loads and clears as a unit.
     */
    private byte[] stateGroups;
    /**
     * Maps an action index to its target state; an entry of 0xFFFF in the script reads back as -1,
     * meaning the action navigates nowhere.
     */
    private short[] actionTargets;
    /**
     * Last selected item per fixed state, stored as a byte and read back with & 0xFF, so values
     * from 0 to 255 survive.
     */
    private byte[] savedSelections;
    /**
     * Byte offset of each state's record in data, in fixed, dynamic, then branch order.
     */
    private short[] dataOffsets;
    /**
     * Stack of states to return to with action -3; historyDepth is the number of entries in use.
     */
    private short[] history;
    private int historyDepth;
    /**
     * Fixed states whose menus the current STEP pass must build, in ascending state order.
     */
    private short[] queue;
    /**
     * True after forward navigation, so the next menu opens at item 0; false after going back, so
     * the saved selection is restored.
     */
    private boolean forward;
    /**
     * Whether the current state pushes itself onto history when goTo leaves it; branch states
     * always clear it.
     */
    private boolean keepInHistory;
    private boolean[] visited;
    /**
     * progress runs from 0 to totalSteps through preSteps host steps, then postSteps host steps,
     * then one menu build per queue entry; the image phase later reuses progress and totalSteps.
     */
    private int preSteps;
    private int postSteps;
    private int totalSteps;
    private int progress;
    private boolean loadingImages;
    /**
     * Percentage of the loading bar given to the image phase; the remainder covers the script
     * steps.
     */
    private int imageShare;
    /**
     * Set while the 150 ms hold at the end of STEP runs; startTime marks when that hold began.
     */
    private boolean timing;
    private long startTime;
    /**
     * Shared cache of images and sprite sets keyed by Integer id; readImages expects it to exist,
     * so STEP creates it lazily.
     */
    private static Hashtable imageCache;
    
    public ScriptRunner(int resId, ScriptHost host) {
        this.load(resId, host);
    }
    
    /**
     * Each call runs one of three paths: in a busy mode it advances the loading work, in a timed
     * mode it adds deltaTime and advances when the duration is reached, and in play mode it either
     * starts a pending transition or ticks the host and the menu.
     */
    public final void update(int deltaTime) {
        if (this.mode != MODE_PLAY) {
            GameMidlet.requestSkip();
            if (this.mode == MODE_STEP) {
                // Steps remain, so perform as many as fit in the time budget and return without
                // touching the mode.
                if (this.progress < this.totalSteps) {
                    long stepStart = System.currentTimeMillis();
                    int spent;
                    // work through the queued steps for at most 50 ms per call
                    do {
                        if (this.loadingImages) {
                            ImageCache.loadNextQueued();
                        }
                        else {
                            int step;
                            // The step index selects the work. Example: with preSteps 2, postSteps
                            // 1 and a 3-entry queue, totalSteps is 6; progress 4 gives i = 2, then
                            // 2 - 1 = 1, so queue[1] is built.
                            if ((step = this.progress) < this.preSteps) {
                                this.host.runPreStep(this.stateGroups[selectedId], step);
                            }
                            else {
                                int i;
                                if ((i = step - this.preSteps) < this.postSteps) {
                                    this.host.runPostStep(selectedId, i);
                                }
                                else {
                                    i = i - this.postSteps;
                                    short state = this.queue[i];
                                    // Created here because advance drops the cache when a load
                                    // finishes or a forced leave runs.
                                    if (imageCache == null) {
                                        imageCache = new Hashtable();
                                    }
                                    byte[] script = this.data;
                                    // Record layout: item count, layout mode, align, flags, a
                                    // 4-byte title text index, one image slot, title align, two
                                    // soft-key/action byte pairs, then the items.
                                    int offset = this.dataOffsets[state];
                                    byte itemCount = script[offset++];
                                    Vector keyPairs = new Vector();
                                    Image[][] imagesOut = new Image[1][];
                                    AnimationPlayer[] spriteOut = new AnimationPlayer[1];
                                    byte layoutMode = script[offset++];
                                    byte align = script[offset++];
                                    MenuList newMenu = new MenuList();
                                    // attachMenu gets phase 0 before any item is added and phase 1
                                    // after the items; phases 2 and 3 follow when the menu is
                                    // activated in LOADED.
                                    this.host.attachMenu(state, newMenu, 0);
                                    this.host.setMenuLayout(newMenu, layoutMode, itemCount, align);
                                    byte flags = script[offset++];
                                    this.host.setMenuStyle(newMenu, flags);
                                    int titleIndex = readInt(script, offset);
                                    offset += 4;
                                    String menuTitle = this.host.getText(state, titleIndex, -1);
                                    offset = readImages(script, offset, 1, imagesOut, spriteOut);
                                    Image titleImage = imagesOut[0] == null ? null : imagesOut[0][0];
                                    AnimationPlayer titleSprite = spriteOut[0];
                                    byte titleAlign = script[offset++];
                                    // A title is set only when text, a sprite or an image exists;
                                    // a sprite takes precedence over the image.
                                    if (menuTitle != null || titleSprite != null || titleImage != null) {
                                        if (titleSprite != null) {
                                            this.host.setTitleSprite(newMenu, menuTitle, titleSprite, titleAlign);
                                        }
                                        else {
                                            this.host.setTitle(newMenu, menuTitle, titleImage, titleAlign);
                                        }
                                    }
                                    byte softKey0 = script[offset++];
                                    int keyAction0;
                                    // An action byte of 255 means the key has no binding, so the
                                    // pair is left out of pairTable; setSoftKey is still called
                                    // for both keys.
                                    if ((keyAction0 = script[offset++] & 0xFF) != 255) {
                                        keyPairs.addElement(new Integer(softKey0));
                                        keyPairs.addElement(new Integer(keyAction0));
                                    }
                                    this.host.setSoftKey(newMenu, softKey0, 0);
                                    byte softKey1 = script[offset++];
                                    int keyAction1;
                                    if ((keyAction1 = script[offset++] & 0xFF) != 255) {
                                        keyPairs.addElement(new Integer(softKey1));
                                        keyPairs.addElement(new Integer(keyAction1));
                                    }
                                    this.host.setSoftKey(newMenu, softKey1, 1);
                                    for (int item = 0; item < itemCount; item++) {
                                        byte type;
                                        // Type 0 is an item with three image slots, type 1 a
                                        // choice item with a label and choices, type 4 a label
                                        // added as type 1 with no action; types 2 and 3 add
                                        // nothing but still pass through readImages, so their
                                        // images enter the cache.
                                        switch (type = this.data[offset++]) {
                                            case 0: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String itemTitle;
                                                // State 18 swaps items 0 and 2 for both text lookup
                                                // and addItem: item 0 uses index 2, item 2 uses
                                                // index 0, and item 1 stays 1.
                                                if (state == 18) {
                                                    itemTitle = this.host.getText(state, textIndex, item == 0 ? 2 : (item == 2 ? 0 : item));
                                                }
                                                else {
                                                    itemTitle = this.host.getText(state, textIndex, item);
                                                    // In state 0, items 5 and 7 get fixed titles in
                                                    // place of the script text.
                                                    if (state == 0) {
                                                        if (item == 5) {
                                                            itemTitle = "\u66f4\u591a\u6e38\u620f";
                                                        }
                                                        if (item == 7) {
                                                            itemTitle = "\u6e38\u620f\u8bbe\u7f6e";
                                                        }
                                                    }
                                                }
                                                offset = readImages(this.data, offset, 3, imagesOut, spriteOut);
                                                Image[] itemImages = imagesOut[0];
                                                AnimationPlayer itemSprite = spriteOut[0];
                                                // byteToShort turns 255 into -1, which goTo ignores.
                                                short action = byteToShort(this.data[offset++]);
                                                if (state == 18) {
                                                    this.host.addItem(state, newMenu, item == 0 ? 2 : (item == 2 ? 0 : item), type, itemTitle, itemSprite, itemImages, action);
                                                    break;
                                                }
                                                this.host.addItem(state, newMenu, item, type, itemTitle, itemSprite, itemImages, action);
                                                break;
                                            }
                                            case 1: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String label = this.host.getText(state, textIndex, item);
                                                offset = readImages(this.data, offset, 4, imagesOut, spriteOut);
                                                Image[] labelImages = imagesOut[0];
                                                AnimationPlayer labelSprite = spriteOut[0];
                                                byte choiceCount = this.data[offset++];
                                                String[] choiceLabels = new String[choiceCount];
                                                int index = 0;
                                                while (index < choiceCount) {
                                                    int choiceIndex = readInt(this.data, offset);
                                                    offset += 4;
                                                    choiceLabels[index] = this.host.getText(state, choiceIndex, item);
                                                    index++;
                                                }
                                                // Each choice has its own image slot, so the choice
                                                // images line up with choiceLabels.
                                                offset = readImages(this.data, offset, choiceCount, imagesOut, spriteOut);
                                                Image[] choiceImages = imagesOut[0];
                                                AnimationPlayer choiceSprite = spriteOut[0];
                                                short action = byteToShort(this.data[offset++]);
                                                this.host.addChoiceItem(state, newMenu, item, label, labelSprite, labelImages, choiceLabels, choiceSprite, choiceImages, action);
                                                break;
                                            }
                                            case 2: {
                                                // Skips a 4-byte field before the four image slots
                                                // and 3 bytes after them, only to keep offset
                                                // aligned with the next item.
                                                offset += 4;
                                                offset = readImages(this.data, offset, 4, imagesOut, spriteOut);
                                                offset += 3;
                                                break;
                                            }
                                            case 3: {
                                                // Skips 9 bytes, three image slots and 2 bytes,
                                                // again only advancing offset.
                                                offset += 9;
                                                offset = readImages(this.data, offset, 3, imagesOut, spriteOut);
                                                offset += 2;
                                                break;
                                            }
                                            case 4: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String label = this.host.getText(state, textIndex, item);
                                                offset = readImages(this.data, offset, 1, imagesOut, spriteOut);
                                                Image[] textImages = imagesOut[0];
                                                AnimationPlayer textSprite = spriteOut[0];
                                                this.host.addItem(state, newMenu, item, 1, label, textSprite, textImages, -1);
                                                break;
                                            }
                                            default:
                                                break;
                                        }
                                    }
                                    this.host.attachMenu(state, newMenu, 1);
                                    this.host.layoutMenu(newMenu);
                                    newMenu.selectItem(0);
                                    this.menus[state] = newMenu;
                                    // The list holds key and action alternately, so copying it in
                                    // order gives the pair layout that update scans.
                                    if (keyPairs.size() > 0) {
                                        short[] pairs = new short[keyPairs.size()];
                                        int pairIndex = 0;
                                        while (pairIndex < keyPairs.size()) {
                                            pairs[pairIndex] = (short) ((Integer) keyPairs.elementAt(pairIndex)).intValue();
                                            pairIndex++;
                                        }
                                        this.pairTable[state] = pairs;
                                    }
                                }
                            }
                        }
                        // Counts every kind of step, including image loads, so getProgress and the
                        // loop bound share one counter.
                        this.progress++;
                        spent = (int) (System.currentTimeMillis() - stepStart);
                    } while (this.progress < this.totalSteps && spent < 50);
                    return;
                }
                int queued;
                // Once the script steps are done, any images queued in ImageCache become a second
                // phase that reuses progress and totalSteps; loadingImages stops this phase from
                // being started twice.
                if (!this.loadingImages && (queued = ImageCache.getQueueCount()) > 0) {
                    this.progress = 0;
                    this.totalSteps = queued;
                    this.loadingImages = true;
                    return;
                }
                // With all work done, the full bar is held for 150 ms before advance leaves STEP;
                // while timing is set, getProgress reports 100.
                long now = System.currentTimeMillis();
                if (!this.timing) {
                    this.timing = true;
                    this.startTime = now;
                }
                boolean timeUp;
                if ((int) (now - this.startTime) < 150) {
                    timeUp = false;
                }
                else {
                    this.timing = false;
                    timeUp = true;
                }
                if (timeUp) {
                    this.advance();
                }
                return;
            }
            else {
                this.elapsed += deltaTime;
                // LEAVE, LOAD and LOADED only wait; ENTER falls through so the new state is ticked
                // while its entry transition plays.
                if (this.elapsed < this.duration) {
                    if (this.mode != MODE_ENTER) {
                        return;
                    }
                }
                else if (this.elapsed >= this.duration) {
                    // Clamped so the final transition frame is drawn at exactly the duration.
                    this.elapsed = this.duration;
                    this.advance();
                    return;
                }
            }
        }
        else if (selectedId != -1) {
            GameMidlet.requestSkip();
            this.beginTransition();
            return;
        }
        // tick returns an action for the current state; -1 leaves everything as it is.
        this.goTo(this.host.tick(currentId, deltaTime));
        if (this.menu != null) {
            int[] result = this.menu.update(deltaTime);
            // The selection is saved on every frame so that going back can restore it.
            this.savedSelections[currentId] = (byte) this.menu.getSelectedItem();
            if (result != null) {
                // result[0] of 1 carries a menu item action in result[1]; 0 carries a soft key
                // code in result[1].
                if (result[0] == 1) {
                    this.goTo(result[1]);
                    return;
                }
                if (result[0] == 0) {
                    boolean matched = false;
                    short[] pairs;
                    if ((pairs = this.pairTable[currentId]) != null) {
                        int pairIndex = 0;
                        // All pairs are scanned, so a key bound twice fires goTo once for each
                        // match.
                        while (pairIndex < pairs.length) {
                            short softKey = pairs[pairIndex++];
                            short action = pairs[pairIndex++];
                            if (softKey == result[1]) {
                                this.goTo(action);
                                matched = true;
                            }
                        }
                    }
                    // A soft key with no binding whose rank is 2 pops history through goTo(-3).
                    if (!matched) {
                        int softKey = result[1];
                        if (softKey != -1 && GameScreen.getSoftKeyRank(softKey) == 2) {
                            this.goTo(-3);
                        }
                    }
                }
            }
        }
    }

    /**
     * ENTER and LEAVE draw the transition and the loading modes draw a fade; PLAY and STEP draw
     * nothing here.
     */
    public final void paintTransition(Graphics g) {
        if (this.mode != MODE_ENTER && this.mode != MODE_LEAVE) {
            if (this.mode == MODE_LOAD || this.mode == MODE_LOADED) {
                this.host.drawFade(this.transitionMode, this.fromId, this.toId, this.elapsed, g);
            }
            return;
        }
        this.host.drawTransition(this.transitionMode, this.fromId, this.toId, this.elapsed, g);
    }

    /**
     * During LOAD, STEP and LOADED, only the loading screen is drawn, showing getProgress for the
     * target state's group.
     */
    public final void renderFrame(Graphics g) {
        if (this.isBusyMode()) {
            this.host.drawLoading(g, this.getProgress(), this.stateGroups[selectedId], selectedId);
            return;
        }
        this.host.drawState(currentId, g);
        if (this.menu != null) {
            this.host.drawMenu(currentId, g, this.menu);
        }
    }

    public final void handleKey(int code, int eventType) {
        // Keys reach the menu and host only in PLAY and ENTER, so input is ignored during leave
        // and loading.
        if (!(this.mode == MODE_PLAY || this.mode == MODE_ENTER)) {
			return;
        }
        if (this.menu != null) {
            this.menu.handleKey(code, eventType);
        }
        if (this.host != null) {
            this.host.onKey(currentId, code, eventType);
        }
    }

    private boolean isBusyMode() {
        return this.mode >= MODE_LOAD && this.mode <= MODE_LOADED;
    }

    public final void suspend() {
        // Nothing is suspended while the loading work is in progress.
        if (!this.isBusyMode()) {
            if (this.menu != null) {
                this.menu.stopScroll();
            }
            this.host.suspend();
        }
    }

    public final void resume() {
        this.host.resume();
    }

    /**
     * Every mode change restarts the elapsed timer.
     */
    private void setMode(int newMode) {
        this.elapsed = 0;
        this.mode = newMode;
    }
    
    private boolean hasSteps() {
        return this.totalSteps > 0;
    }
    
    // finishes the current mode and moves on to the next one that has something to do
    private void advance() {
        // The loop first finishes nextMode, then tests the following mode and skips it when it has
        // no work. Example: with fromId equal to toId and no steps, one call runs LEAVE and LOADED
        // work and reaches ENTER, which returns to PLAY.
        int nextMode = this.mode;
        boolean canRun;
        do {
            switch (nextMode) {
                case MODE_LEAVE: {
                    if (currentId != -1) {
                        byte to;
                        // A forced leave disposes every fixed menu and drops the cache, so
                        // beginTransition's queue rebuilds them.
                        if (this.forced) {
                            this.forced = false;
                            for (int index = this.fixedCount; --index >= 0;) {
                                this.releaseMenu(index);
                            }
                            imageCache = null;
                            this.menu = null;
                        }
                        to = this.stateGroups[selectedId];
                        byte from = currentId != -1? this.stateGroups[currentId] : -1;
                        if (from != -1) {
                            // Moving to an unrelated group clears every other visited group
                            // through the host and releases its fixed menus; the target group
                            // keeps its resources.
                            if (from != to && !this.host.isSameGroup(from, to)) {
                                int group = this.visited.length;
                                while (--group >= 0) {
                                    if (this.visited[group] && group != to) {
                                        this.host.clearGroup(group);
                                        int state = this.stateGroups.length;
                                        while (--state >= 0) {
                                            if (this.stateGroups[state] == group && this.isFixedState(state)) {
                                                this.releaseMenu(state);
                                            }
                                        }
                                        this.visited[group] = false;
                                    }
                                }
                            }
                        }
                        else if (this.isFixedState(currentId)) {
                            this.releaseMenu(currentId);
                        }
                        this.menu = null;
                        this.pendingActions = null;
                        this.branchActions = null;
                        GameScreen.clearSoftKeys();
                        break;
                    }
                    break;
                }
                case MODE_LOADED: {
                    int to;
                    if ((to = this.stateGroups[selectedId]) != -1) {
                        this.visited[to] = true;
                    }
                    imageCache = null;
                    this.host.setPaused(false);
                    int from = currentId;
                    currentId = selectedId;
                    selectedId = -1;
                    // If the new state is already on the history stack, the stack is cut back to
                    // it, so returning to an earlier state drops the entries above it.
                    int hindex = this.historyDepth;
                    while (--hindex >= 0) {
                        if (this.history[hindex] == currentId) {
                            this.historyDepth = hindex;
                            break;
                        }
                    }
                    if (this.isFixedState(currentId)) {
                        this.menu = this.menus[currentId];
                        // A menu entered forward starts at item 0, and one reached by going back
                        // restores its saved item.
                        if (this.forward) {
                            this.menu.selectItem(0);
                        }
                        else {
                            this.menu.selectItem(this.savedSelections[currentId] & 0xFF);
                        }
                        this.host.attachMenu(currentId, this.menu, 2);
                        this.menu.reset();
                        this.host.attachMenu(currentId, this.menu, 3);
                        this.keepInHistory = this.host.keepsHistory(currentId);
                    }
                    else {
                        // Dynamic states load their action list if needed and expose it as
                        // pendingActions; any other state is a branch.
                        if (currentId >= this.firstDynamic && currentId < this.firstDynamic + this.dynamicCount) {
                            if (this.actionLists[currentId - this.firstDynamic] == null) {
                                this.loadActions(currentId);
                            }
                            this.pendingActions = this.actionLists[currentId - this.firstDynamic];
                            this.keepInHistory = this.host.keepsHistory(currentId);
                        }
                        else {
                            this.loadBranch(currentId);
                        }
                    }
                    this.host.notifyStateChange(from, currentId, this.menu);
                    break;
                }
                case MODE_ENTER: {
                    // ENTER is the last mode, so finishing it returns straight to play with fresh
                    // frame timing.
                    this.setMode(MODE_PLAY);
                    GameMidlet.getInstance().resetTiming();
                    return;
                }
                default:
                    break;
            }
            nextMode++;
            int from = this.fromId;
            int to = this.toId;
            canRun = false;
            // STEP runs whenever there are steps, even when the source and target states are the
            // same.
            if (nextMode == MODE_STEP) {
                canRun = this.hasSteps();
            }
            else if (from != to || this.hasSteps()) {
                switch (nextMode) {
                    case MODE_LEAVE: {
                        // LEAVE plays only when a state is being left.
                        if (from != -1) {
                            this.transitionMode = 0;
                            if (this.hasSteps()) {
                                this.transitionMode |= 2;
                            }
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_LOAD: {
                        // The LOAD fade runs only when a state is being left and loading work
                        // follows.
                        if (from != -1 && this.hasSteps()) {
                            this.transitionMode = 3;
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_LOADED: {
                        // The LOADED fade runs only when STEP actually ran, since this.mode is
                        // still STEP at that point.
                        if (this.mode == MODE_STEP) {
                            this.transitionMode = 2;
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_ENTER: {
                        this.transitionMode = 1;
                        if (this.hasSteps()) {
                            this.transitionMode |= 2;
                        }
                        this.duration = 400;
                        canRun = this.duration > 0;
                        break;
                    }
                    default:
                        break;
                }
            }
        } while (!canRun);
        switch (nextMode) {
            case MODE_STEP: {
                // Entering STEP pauses the host and clears the counters and soft keys before
                // update starts the steps.
                this.host.setPaused(true);
                this.progress = 0;
                this.loadingImages = false;
                GameScreen.clearSoftKeys();
                break;
            }
            default:
                break;
        }
        this.setMode(nextMode);
    }
    
    /**
     * Follows branch states until a non-branch target is selected, counts and queues the loading
     * work for it, then calls advance to start the mode sequence.
     */
    private void beginTransition() {
        this.fromId = currentId;
        // resolve branch states until a real target is selected
        while (selectedId >= this.firstDynamic + this.dynamicCount && selectedId < this.firstDynamic + this.dynamicCount + this.branchCount) {
            // currentId points at the branch while its action runs; loadBranch clears
            // keepInHistory, so no history entry is pushed for it.
            currentId = selectedId;
            this.loadBranch(selectedId);
            if (this.host.evaluate(selectedId)) {
                this.goTo(this.branchActions[0]);
                continue;
            }
            this.goTo(this.branchActions[1]);
        }
        // Restores the real current state, which was saved in fromId.
        currentId = this.fromId;
        this.toId = selectedId;
        this.preSteps = 0;
        byte to = this.stateGroups[selectedId];
        // A forced rebuild treats the current group as none, so the whole target group is queued
        // again.
        byte from = !this.forced && currentId != -1 ? this.stateGroups[currentId] : -1;
        if (to != -1 && to != from) {
            // Host pre-steps run only when the two groups are unrelated; the fixed menus of the
            // target group are queued either way, if missing or forced, and if the host allows
            // them to be prebuilt.
            if (!this.host.isSameGroup(to, from)) {
                this.preSteps = this.host.getPreCount(to);
            }
            Vector toBuild = new Vector();
            int index = 0;
            while (index < this.stateGroups.length) {
                if (this.stateGroups[index] == to && this.isFixedState(index) && (this.menus[index] == null || this.forced) && this.host.canPrebuild(index)) {
                    toBuild.addElement(new Short((short)index));
                }
                ++index;
            }
            int count = toBuild.size();
            this.queue = new short[count];
            index = 0;
            while (index < count) {
                this.queue[index] = (Short)toBuild.elementAt(index);
                ++index;
            }
        } else {
            // Within the same group, only the target's own menu is built, and only if it is
            // missing or a rebuild is forced.
            int index = selectedId;
            if (this.isFixedState(index) && (this.menus[index] == null || this.forced)) {
                this.queue = new short[]{(short) index};
            } else {
                this.queue = new short[0];
            }
        }
        this.postSteps = this.host.getPostCount(selectedId);
        this.totalSteps = this.preSteps + this.postSteps + this.queue.length;
        // The script steps fill the first 25 percent of the loading bar and the image phase fills
        // the other 75.
        this.imageShare = 75;
        this.advance();
    }
    
    private boolean isFixedState(int stateIndex) {
        return stateIndex < this.fixedCount;
    }
    
    private void loadBranch(int branchId) {
        // Branch ids are offset by firstBranch to index branchTable.
        this.branchActions = this.branchTable[branchId - this.firstBranch];
        this.keepInHistory = false;
    }
    
    // reads slotCount (id, type) entries; types 2 and 3 make a sprite set, others single images
    private static int readImages(byte[] dataBuffer, int startIndex, int slotCount, Image[][] outImages, AnimationPlayer[] outSprites) {
        outImages[0] = null;
        outSprites[0] = null;
        int[] imageIds = new int[slotCount];
        byte[] typeIds = new byte[slotCount];
        boolean hasValidImageIds = false;
        boolean hasAnimationIds = false;
        int slot = 0;
        while (slot < slotCount) {
            imageIds[slot] = readInt(dataBuffer, startIndex);
            startIndex += 4;
            hasValidImageIds = hasValidImageIds || imageIds[slot] != -1;
            typeIds[slot] = dataBuffer[startIndex++];
            hasAnimationIds = hasAnimationIds || (typeIds[slot] == 2 || typeIds[slot] == 3);
            ++slot;
        }
        if (hasValidImageIds) {
            if (hasAnimationIds) {
                SpriteSet[] sprites = new SpriteSet[slotCount];
                int spriteIndex = 0;
                while (spriteIndex < slotCount) {
                    int spriteId = imageIds[spriteIndex];
                    Integer spriteKey = new Integer(spriteId);
                    SpriteSet spriteSet;
                    if ((spriteSet = (SpriteSet)imageCache.get(spriteKey)) == null) {
                        spriteSet = ImageCache.loadSprite(spriteId);
                        imageCache.put(spriteKey, spriteSet);
                    }
                    sprites[spriteIndex] = spriteSet;
                    ++spriteIndex;
                }
                outSprites[0] = new AnimationPlayer(sprites, true);
            }
            else {
                outImages[0] = new Image[slotCount];
                int imageIndex = 0;
                while (imageIndex < slotCount) {
                    int imageId = imageIds[imageIndex];
                    Integer imageKey = new Integer(imageId);
                    Image image;
                    if ((image = (Image)imageCache.get(imageKey)) == null) {
                        if (typeIds[imageIndex] == 0) {
                            image = GameScreen.loadImage(imageId);
                        }
                        else if (typeIds[imageIndex] == 1) {
                            image = ImageCache.getImage(imageId);
                        }
                        // A null image is not cached, so the same id is tried again the next time
                        // it is read.
                        if (image != null) {
                            imageCache.put(imageKey, image);
                        }
                    }
                    outImages[0][imageIndex] = image;
                    ++imageIndex;
                }
            }
        }
        return startIndex;
    }
    
    /**
     * The record is a count byte followed by one action byte per entry, with 255 read as -1.
     * Because firstDynamic equals fixedCount, the offset index works out to the id itself.
     */
    private void loadActions(int id) {
        byte[] data = this.data;
        int offset = this.dataOffsets[this.fixedCount + (id - this.firstDynamic)];
        short[] actions = new short[data[offset++] & 0xFF];
        int index = 0;
        while (index < actions.length) {
            actions[index] = byteToShort(data[offset++]);
            ++index;
        }
        this.actionLists[id - this.firstDynamic] = actions;
    }
    
    /**
     * Header: byte 0 is the action count, followed by 2-byte big-endian targets, then the group
     * count, fixed count, dynamic count, branch count, one group byte per state, one 2-byte offset
     * per state, and the initial state.
     */
    private void load(int resId, ScriptHost host) {
        this.host = host;
        byte[] script = GameScreen.getResourceBytes(resId);
        this.data = script;
        // byte 0 holds the table size, byte 1 is not used
        int off = 2;
        short[] targets = new short[script[0] & 0xFF];
        int action = 0;
        while (action < targets.length) {
            targets[action] = (short)(((script[off++] & 0xFF) << 8) | (script[off++] & 0xFF));
            ++action;
        }
        this.actionTargets = targets;
        // One visited flag per group, so group bytes are expected to be below this count or -1.
        this.visited = new boolean[script[off++] & 0xFF];
        this.firstDynamic = (this.fixedCount = (script[off++] & 0xFF));
        this.dynamicCount = (script[off++] & 0xFF);
        this.firstBranch = this.firstDynamic + this.dynamicCount;
        int branchCount = script[off++] & 0xFF;
        int totalCount = this.fixedCount + this.dynamicCount + branchCount;
        int i = 0;
        this.stateGroups = new byte[totalCount];
        while (i < totalCount) {
            this.stateGroups[i] = script[off++];
            ++i;
        }
        int j = 0;
        this.dataOffsets = new short[totalCount];
        while (j < totalCount) {
            this.dataOffsets[j] = (short)(((script[off++] & 0xFF) << 8) | (script[off++] & 0xFF));
            ++j;
        }
        // The initial state becomes selectedId, so the first play-mode update transitions into it;
        // off is not advanced after this last read.
        selectedId = (script[off] & 0xFF);
        this.menus = new MenuList[this.fixedCount];
        this.pairTable = new short[this.fixedCount][];
        this.actionLists = new short[this.dynamicCount][];
        this.branchTable = new short[branchCount][];
        this.savedSelections = new byte[this.fixedCount];
        
        // Action lists for all dynamic states are read here, so the lazy load in LOADED only
        // matters if a list is null.
        int state = this.fixedCount;
        int dynamicIndex = 0;
        while (dynamicIndex < this.dynamicCount) {
            this.loadActions(state++);
            ++dynamicIndex;
        }
        int branchIndex = 0;
        while (branchIndex < branchCount) {
            int stateIndex = state;
            script = this.data;
            // A branch record is two action bytes: the action taken when evaluate is true, then
            // the one taken when it is false.
            int dataOffset = this.dataOffsets[this.fixedCount + this.dynamicCount + (stateIndex - this.firstBranch)];
            short[] branchPair = new short[2];
            branchPair[0] = byteToShort(script[dataOffset++]);
            branchPair[1] = byteToShort(script[dataOffset]);
            this.branchTable[stateIndex - this.firstBranch] = branchPair;
            ++branchIndex;
            ++state;
        }
        this.branchCount = branchCount;
        // One history slot per state.
        this.history = new short[this.fixedCount + branchCount + this.dynamicCount];
        this.historyDepth = 0;
        this.keepInHistory = false;
    }

    private static short byteToShort(byte b) {
        short value;
        // Values 0 to 254 pass through unchanged; 255 becomes -1, the script's "none" marker.
        if ((value = (short)(b & 255)) == 255) {
            value = -1;
        }
        return value;
    }

    public static int readInt(byte[] dataBytes, int startIndex) {
        // Big-endian 4-byte read; the first byte is not masked, so its sign carries, and bytes FF
        // FF FF FF give -1.
        return dataBytes[startIndex++] << 24 | (dataBytes[startIndex++] & 255) << 16 | (dataBytes[startIndex++] & 255) << 8 | dataBytes[startIndex] & 255;
    }

    private void goTo(int action) {
        // The top of the history stack is read before any change, for both the back action and
        // back detection.
        short previous = -1;
        if (this.historyDepth > 0) {
            previous = this.history[this.historyDepth - 1];
        }
        // -1 does nothing, -2 forwards to the first pending action, -3 goes back, and other
        // negative values are ignored.
        if (action == -1) {
            return;
        }
        if (action == -2) {
            if (this.pendingActions != null && this.pendingActions.length > 0) {
                this.goTo(this.pendingActions[0]);
            }
            return;
        }
        if (action == -3) {
            this.forward = false;
            // Going back selects the previous state and pops it, so the LOADED history cut finds
            // nothing extra to drop.
            selectedId = previous;
            --this.historyDepth;
            return;
        }
        if (action < 0) {
            return;
        }
        short target;
        // Three action and target pairs are special: one opens a browser page and cancels
        // navigation, one stops music and flags the splash screen to exit, and one is remapped to
        // target 4 and action 49 without opening the browser.
        if ((target = this.actionTargets[action]) == 4 && action == 49) {
            SplashScreen.openBrowser("wap.d.cnd");
            target = -1;
        }
        else if (target == 6 && action == 44) {
            GameScreen.stopMusic();
            SplashScreen.exiting = true;
            SplashScreen.resetKeys();
            target = -1;
        }
        else if (target == 29 && action == 51) {
            target = 4;
            action = 49;
        }
        if (target != -1) {
            this.forward = true;
            selectedId = target;
            if (this.isFixedState(currentId)) {
                this.savedSelections[currentId] = (byte)this.menu.getSelectedItem();
            }
            // Selecting the state at the top of the stack counts as going back, so it is popped
            // rather than pushed.
            if (previous == target) {
                this.forward = false;
                --this.historyDepth;
            }
            else if (this.keepInHistory) {
                this.history[this.historyDepth++] = (short)currentId;
            }
        }
        // The host sees every action that gets this far, including those with no target state.
        this.host.runAction(action);
        // Action 37 forces a rebuild, re-selects the current state if nothing is selected, and
        // restarts an active transition from LEAVE.
        if (action == 37) {
            this.forced = true;
            if (selectedId == -1) {
                selectedId = currentId;
            }
            if (this.mode != MODE_PLAY) {
                this.mode = MODE_LEAVE;
                this.beginTransition();
            }
        }
    }
    
    private void releaseMenu(int state) {
        // Disposes the menu and clears its slot, so the next STEP pass for that state builds it
        // again.
        if (this.menus[state] != null) {
            this.menus[state].dispose();
            this.menus[state] = null;
        }
    }
    
    public final int getProgress() {
        // Returns -1 outside the loading modes. Example with imageShare 75: during steps, progress
        // 3 of 6 gives 3 * 25 / 6 = 12; in the image phase, progress 2 of 4 gives 25 + 2 * 75 / 4
        // = 62.
        int percent = -1;
        if (this.mode == MODE_LOAD) {
            percent = 0;
        }
        else if (this.mode == MODE_LOADED) {
            return 100;
        }
        else if (this.mode == MODE_STEP) {
            if (this.timing) {
                percent = 100;
            }
            else {
                int stepShare = 100 - this.imageShare;
                if (this.loadingImages) {
                    percent = stepShare + this.progress * this.imageShare / this.totalSteps;
                }
                else {
                    percent = this.progress * stepShare / this.totalSteps;
                }
            }
        }
        return percent;
    }
}
