package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScriptRunner {
    static final int MODE_PLAY = 0;
    static final int MODE_MENU = 1;
    static final int MODE_LOAD = 2;
    static final int MODE_STEP = 3;
    static final int MODE_STAY = 4;
    static final int MODE_SWITCH = 5;
    public static int currentId = -1;
    static int selectedId = -1;
    private MenuList menu;
    private int mode;
    private int keyMode;
    private int elapsed;
    private int duration;
    private int fromId;
    private int toId;
    private short[] pendingTargets;
    private boolean forced;
    private short[] branchTargets;
    private ScriptHost host;
    private byte[] data;
    private int baseIndex;
    private int fixedCount;
    private int dynamicCount;
    private int branchCount;
    private int endIndex;
    private MenuList[] menus;
    private short[][] pairTable;
    private short[][] itemLists;
    private short[][] branchTable;
    private byte[] stateIds;
    private short[] spriteTypes;
    private byte[] savedStates;
    private short[] dataOffsets;
    private short[] history;
    private int historyDepth;
    private short[] queue;
    private boolean inTransition;
    private boolean pendingFlag;
    private boolean[] visited;
    private int preSteps;
    private int postSteps;
    private int totalSteps;
    private int progress;
    private boolean stepPhase;
    private int waitDuration;
    private boolean timing;
    private long startTime;
    private static Hashtable imageCache;
    
    public ScriptRunner(int resId, ScriptHost host2) {
        this.load(resId, host2);
    }
    
    public final void update(int deltaTime) {
        if (this.mode != MODE_PLAY) {
            GameMidlet.requestSkip();
            if (this.mode == MODE_STEP) {
                if (this.progress < this.totalSteps) {
                    long stepStart = System.currentTimeMillis();
                    int elapsed0;
                    // work through the queued steps for at most 50 ms per call
                    do {
                        if (this.stepPhase) {
                            ImageCache.loadNextQueued();
                        }
                        else {
                            int progress0;
                            if ((progress0 = this.progress) < this.preSteps) {
                                this.host.runPreStep(this.stateIds[selectedId], progress0);
                            }
                            else {
                                int i;
                                if ((i = progress0 - this.preSteps) < this.postSteps) {
                                    this.host.runPostStep(selectedId, i);
                                }
                                else {
                                    i = i - this.postSteps;
                                    short state = this.queue[i];
                                    if (imageCache == null) {
                                        imageCache = new Hashtable();
                                    }
                                    byte[] data2 = this.data;
                                    int offset = this.dataOffsets[state];
                                    byte itemCount = data2[offset++];
                                    Vector intValues = new Vector();
                                    Image[][] groupImages = new Image[1][];
                                    AnimationPlayer[] animGroups = new AnimationPlayer[1];
                                    byte layoutFirst = data2[offset++];
                                    byte layoutSecond = data2[offset++];
                                    MenuList newMenu = new MenuList();
                                    this.host.attachMenu(state, newMenu, 0);
                                    this.host.setMenuLayout(newMenu, layoutFirst, itemCount, layoutSecond);
                                    byte flags = data2[offset++];
                                    this.host.setMenuFlags(newMenu, flags);
                                    int titleIndex = readInt(data2, offset);
                                    offset += 4;
                                    String menuTitle = this.host.getText(state, titleIndex, -1);
                                    offset = readImages(data2, offset, 1, groupImages, animGroups);
                                    Image titleImage = groupImages[0] == null ? null : groupImages[0][0];
                                    AnimationPlayer titleSprite = animGroups[0];
                                    byte titleStyle = data2[offset++];
                                    if (menuTitle != null || titleSprite != null || titleImage != null) {
                                        if (titleSprite != null) {
                                            this.host.setTitleSprite(newMenu, menuTitle, titleSprite, titleStyle);
                                        }
                                        else {
                                            this.host.setTitle(newMenu, menuTitle, titleImage, titleStyle);
                                        }
                                    }
                                    byte col1 = data2[offset++];
                                    int row1;
                                    if ((row1 = data2[offset++] & 0xFF) != 255) {
                                        intValues.addElement(new Integer(col1));
                                        intValues.addElement(new Integer(row1));
                                    }
                                    this.host.setSelection(newMenu, col1, 0);
                                    byte col2 = data2[offset++];
                                    int row2;
                                    if ((row2 = data2[offset++] & 0xFF) != 255) {
                                        intValues.addElement(new Integer(col2));
                                        intValues.addElement(new Integer(row2));
                                    }
                                    this.host.setSelection(newMenu, col2, 1);
                                    for (int item = 0; item < itemCount; item++) {
                                        byte type;
                                        switch (type = this.data[offset++]) {
                                            case 0: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String itemTitle;
                                                if (state == 18) {
                                                    itemTitle = this.host.getText(state, textIndex, item == 0 ? 2 : (item == 2 ? 0 : item));
                                                }
                                                else {
                                                    itemTitle = this.host.getText(state, textIndex, item);
                                                    if (state == 0) {
                                                        if (item == 5) {
                                                            itemTitle = "\u66f4\u591a\u6e38\u620f";
                                                        }
                                                        if (item == 7) {
                                                            itemTitle = "\u6e38\u620f\u8bbe\u7f6e";
                                                        }
                                                    }
                                                }
                                                offset = readImages(this.data, offset, 3, groupImages, animGroups);
                                                Image[] itemImages = groupImages[0];
                                                AnimationPlayer itemSprite = animGroups[0];
                                                short dataId = byteToShort(this.data[offset++]);
                                                if (state == 18) {
                                                    this.host.addItem(state, newMenu, item == 0 ? 2 : (item == 2 ? 0 : item), type, itemTitle, itemSprite, itemImages, dataId);
                                                    break;
                                                }
                                                this.host.addItem(state, newMenu, item, type, itemTitle, itemSprite, itemImages, dataId);
                                                break;
                                            }
                                            case 1: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String title2 = this.host.getText(state, textIndex, item);
                                                offset = readImages(this.data, offset, 4, groupImages, animGroups);
                                                Image[] choiceImages0 = groupImages[0];
                                                AnimationPlayer choiceSprite0 = animGroups[0];
                                                byte choiceCount = this.data[offset++];
                                                String[] choiceLabels0 = new String[choiceCount];
                                                int index = 0;
                                                while (index < choiceCount) {
                                                    int choiceIndex = readInt(this.data, offset);
                                                    offset += 4;
                                                    choiceLabels0[index] = this.host.getText(state, choiceIndex, item);
                                                    index++;
                                                }
                                                offset = readImages(this.data, offset, choiceCount, groupImages, animGroups);
                                                Image[] choiceImages1 = groupImages[0];
                                                AnimationPlayer choiceSprite1 = animGroups[0];
                                                short dataId2 = byteToShort(this.data[offset++]);
                                                this.host.addChoiceItem(state, newMenu, item, title2, choiceSprite0, choiceImages0, choiceLabels0, choiceSprite1, choiceImages1, dataId2);
                                                break;
                                            }
                                            case 2: {
                                                offset += 4;
                                                offset = readImages(this.data, offset, 4, groupImages, animGroups);
                                                offset += 3;
                                                break;
                                            }
                                            case 3: {
                                                offset += 9;
                                                offset = readImages(this.data, offset, 3, groupImages, animGroups);
                                                offset += 2;
                                                break;
                                            }
                                            case 4: {
                                                int textIndex = readInt(this.data, offset);
                                                offset += 4;
                                                String title2 = this.host.getText(state, textIndex, item);
                                                offset = readImages(this.data, offset, 1, groupImages, animGroups);
                                                Image[] textImages = groupImages[0];
                                                AnimationPlayer textSprite = animGroups[0];
                                                this.host.addItem(state, newMenu, item, (byte) 1, title2, textSprite, textImages, (short) -1);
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
                                    if (intValues.size() > 0) {
                                        short[] pairList = new short[intValues.size()];
                                        int index2 = 0;
                                        while (index2 < intValues.size()) {
                                            pairList[index2] = (short) ((Integer) intValues.elementAt(index2)).intValue();
                                            index2++;
                                        }
                                        this.pairTable[state] = pairList;
                                    }
                                }
                            }
                        }
                        this.progress++;
                        elapsed0 = (int) (System.currentTimeMillis() - stepStart);
                    } while (this.progress < this.totalSteps && elapsed0 < 50);
                    return;
                }
                int queued;
                if (!this.stepPhase && (queued = ImageCache.getQueueCount()) > 0) {
                    this.progress = 0;
                    this.totalSteps = queued;
                    this.stepPhase = true;
                    return;
                }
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
                if (this.elapsed < this.duration) {
                    if (this.mode != MODE_SWITCH) {
                        return;
                    }
                }
                else if (this.elapsed >= this.duration) {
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
        this.goTo(this.host.tick(currentId, deltaTime));
        if (this.menu != null) {
            int[] result = this.menu.update(deltaTime);
            this.savedStates[currentId] = (byte) this.menu.getSelectedItem();
            if (result != null) {
                if (result[0] == 1) {
                    this.goTo(result[1]);
                    return;
                }
                if (result[0] == 0) {
                    boolean matched = false;
                    short[] pairList2;
                    if ((pairList2 = this.pairTable[currentId]) != null) {
                        int index3 = 0;
                        while (index3 < pairList2.length) {
                            short key = pairList2[index3++];
                            short value2 = pairList2[index3++];
                            if (key == result[1]) {
                                this.goTo(value2);
                                matched = true;
                            }
                        }
                    }
                    if (!matched) {
                        int target = result[1];
                        if (target != -1 && GameScreen.getResourceTag(target) == 2) {
                            this.goTo(-3);
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        if (this.mode != MODE_SWITCH && this.mode != MODE_MENU) {
            if (this.mode == MODE_LOAD || this.mode == MODE_STAY) {
                this.host.drawFade(this.keyMode, this.fromId, this.toId, this.elapsed, g);
            }
            return;
        }
        this.host.drawTransition(this.keyMode, this.fromId, this.toId, this.elapsed, g);
    }

    public final void renderFrame(Graphics g) {
        if (this.isBusyMode()) {
            this.host.drawStep(g, this.getProgress(), this.stateIds[selectedId], selectedId);
            return;
        }
        this.host.drawState(currentId, g);
        if (this.menu != null) {
            this.host.drawStateWithMenu(currentId, g, this.menu);
        }
    }

    public final void handlePointer(int event, int peer) {
        if (!(this.mode == MODE_PLAY || this.mode == MODE_SWITCH)) {
			return;
        }
        if (this.menu != null) {
            this.menu.handleKey(event, peer);
        }
        if (this.host != null) {
            this.host.onPointer(currentId, event, peer);
        }
    }

    private boolean isBusyMode() {
        return this.mode >= MODE_LOAD && this.mode <= MODE_STAY;
    }

    public final void suspend() {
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

    private void setMode(int newMode) {
        this.elapsed = 0;
        this.mode = newMode;
    }
    
    private boolean hasSteps() {
        return this.totalSteps > 0;
    }
    
    // finishes the current mode and moves on to the next one that has something to do
    private void advance() {
        int step = this.mode;
        boolean canRun;
        do {
            switch (step) {
                case MODE_MENU: {
                    if (currentId != -1) {
                        byte to;
                        if (this.forced) {
                            this.forced = false;
                            for (int index = this.fixedCount; --index >= 0;) {
                                this.releaseMenu(index);
                            }
                            imageCache = null;
                            this.menu = null;
                        }
                        to = this.stateIds[selectedId];
                        byte from = currentId != -1? this.stateIds[currentId] : -1;
                        if (from != -1) {
                            if (from != to && !this.host.isSameGroup(from, to)) {
                                int index2 = this.visited.length;
                                while (--index2 >= 0) {
                                    if (this.visited[index2] && index2 != to) {
                                        this.host.clearGroup(index2);
                                        int index3 = this.stateIds.length;
                                        while (--index3 >= 0) {
                                            if (this.stateIds[index3] == index2 && this.isFixedState(index3)) {
                                                this.releaseMenu(index3);
                                            }
                                        }
                                        this.visited[index2] = false;
                                    }
                                }
                            }
                        }
                        else if (this.isFixedState(currentId)) {
                            this.releaseMenu(currentId);
                        }
                        this.menu = null;
                        this.pendingTargets = null;
                        this.branchTargets = null;
                        GameScreen.clearPending();
                        break;
                    }
                    break;
                }
                case MODE_STAY: {
                    int to;
                    if ((to = this.stateIds[selectedId]) != -1) {
                        this.visited[to] = true;
                    }
                    imageCache = null;
                    this.host.setPaused(false);
                    int from = currentId;
                    currentId = selectedId;
                    selectedId = -1;
                    int hindex = this.historyDepth;
                    while (--hindex >= 0) {
                        if (this.history[hindex] == currentId) {
                            this.historyDepth = hindex;
                            break;
                        }
                    }
                    if (this.isFixedState(currentId)) {
                        this.menu = this.menus[currentId];
                        if (this.inTransition) {
                            this.menu.selectItem(0);
                        }
                        else {
                            this.menu.selectItem(this.savedStates[currentId] & 0xFF);
                        }
                        this.host.attachMenu(currentId, this.menu, 2);
                        this.menu.reset();
                        this.host.attachMenu(currentId, this.menu, 3);
                        this.pendingFlag = this.host.hasEffect(currentId);
                    }
                    else {
                        if (currentId >= this.baseIndex && currentId < this.baseIndex + this.dynamicCount) {
                            if (this.itemLists[currentId - this.baseIndex] == null) {
                                this.loadItems(currentId);
                            }
                            this.pendingTargets = this.itemLists[currentId - this.baseIndex];
                            this.pendingFlag = this.host.hasEffect(currentId);
                        }
                        else {
                            this.loadBranch(currentId);
                        }
                    }
                    this.host.notifyStateChange(from, currentId, this.menu);
                    break;
                }
                case MODE_SWITCH: {
                    this.setMode(MODE_PLAY);
                    GameMidlet.getInstance().resetTiming();
                    return;
                }
                default:
                    break;
            }
            step++;
            int from = this.fromId;
            int to = this.toId;
            canRun = false;
            if (step == MODE_STEP) {
                canRun = this.hasSteps();
            }
            else if (from != to || this.hasSteps()) {
                switch (step) {
                    case MODE_MENU: {
                        if (from != -1) {
                            this.keyMode = 0;
                            if (this.hasSteps()) {
                                this.keyMode |= 2;
                            }
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_LOAD: {
                        if (from != -1 && this.hasSteps()) {
                            this.keyMode = 3;
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_STAY: {
                        if (this.mode == MODE_STEP) {
                            this.keyMode = 2;
                            this.duration = 400;
                            canRun = this.duration > 0;
                        }
                        break;
                    }
                    case MODE_SWITCH: {
                        this.keyMode = 1;
                        if (this.hasSteps()) {
                            this.keyMode |= 2;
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
        switch (step) {
            case MODE_STEP: {
                this.host.setPaused(true);
                this.progress = 0;
                this.stepPhase = false;
                GameScreen.clearPending();
                break;
            }
            default:
                break;
        }
        this.setMode(step);
    }
    
    private void beginTransition() {
        this.fromId = currentId;
        // resolve branch states until a real target is selected
        while (selectedId >= this.baseIndex + this.dynamicCount && selectedId < this.baseIndex + this.dynamicCount + this.branchCount) {
            currentId = selectedId;
            this.loadBranch(selectedId);
            if (this.host.evaluate(selectedId)) {
                this.goTo(this.branchTargets[0]);
                continue;
            }
            this.goTo(this.branchTargets[1]);
        }
        currentId = this.fromId;
        this.toId = selectedId;
        this.preSteps = 0;
        byte to = this.stateIds[selectedId];
        byte from = !this.forced && currentId != -1 ? this.stateIds[currentId] : -1;
        if (to != -1 && to != from) {
            if (!this.host.isSameGroup(to, from)) {
                this.preSteps = this.host.getPreCount(to);
            }
            Vector items = new Vector();
            int index = 0;
            while (index < this.stateIds.length) {
                if (this.stateIds[index] == to && this.isFixedState(index) && (this.menus[index] == null || this.forced) && this.host.canSelect(index)) {
                    items.addElement(new Short((short)index));
                }
                ++index;
            }
            int count = items.size();
            this.queue = new short[count];
            index = 0;
            while (index < count) {
                this.queue[index] = (Short)items.elementAt(index);
                ++index;
            }
        } else {
            int index = selectedId;
            if (this.isFixedState(index) && (this.menus[index] == null || this.forced)) {
                this.queue = new short[]{(short) index};
            } else {
                this.queue = new short[0];
            }
        }
        this.postSteps = this.host.getPostCount(selectedId);
        this.totalSteps = this.preSteps + this.postSteps + this.queue.length;
        this.waitDuration = 75;
        this.advance();
    }
    
    private boolean isFixedState(int stateIndex) {
        return stateIndex < this.fixedCount;
    }
    
    private void loadBranch(int branchId) {
        this.branchTargets = this.branchTable[branchId - this.endIndex];
        this.pendingFlag = false;
    }
    
    // reads slotCount (id, type) entries; types 2 and 3 make a sprite set, others single images
    private static int readImages(byte[] dataBuffer, int startIndex, int slotCount, Image[][] outImages, AnimationPlayer[] outSprites) {
        outImages[0] = null;
        outSprites[0] = null;
        int[] imageIds = new int[slotCount];
        byte[] typeIds = new byte[slotCount];
        boolean hasValidImageIds = false;
        boolean hasAnimationIds = false;
        int slotIndex0 = 0;
        while (slotIndex0 < slotCount) {
            imageIds[slotIndex0] = readInt(dataBuffer, startIndex);
            startIndex += 4;
            hasValidImageIds = hasValidImageIds || imageIds[slotIndex0] != -1;
            byte[] source = dataBuffer;
            int typePos = startIndex++;
            typeIds[slotIndex0] = source[typePos];
            hasAnimationIds = hasAnimationIds || (typeIds[slotIndex0] == 2 || typeIds[slotIndex0] == 3);
            ++slotIndex0;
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
                int index5 = 0;
                while (index5 < slotCount) {
                    int imageId = imageIds[index5];
                    Integer imageKey = new Integer(imageId);
                    Image image;
                    if ((image = (Image)imageCache.get(imageKey)) == null) {
                        if (typeIds[index5] == 0) {
                            image = GameScreen.loadImage(imageId);
                        }
                        else if (typeIds[index5] == 1) {
                            image = ImageCache.getImage(imageId);
                        }
                        if (image != null) {
                            imageCache.put(imageKey, image);
                        }
                    }
                    outImages[0][index5] = image;
                    ++index5;
                }
            }
        }
        return startIndex;
    }
    
    private void loadItems(int id) {
        byte[] data = this.data;
        int offset = this.dataOffsets[this.fixedCount + (id - this.baseIndex)];
        short[] itemIds = new short[data[offset++] & 0xFF];
        int index = 0;
        while (index < itemIds.length) {
            itemIds[index] = byteToShort(data[offset++]);
            ++index;
        }
        this.itemLists[id - this.baseIndex] = itemIds;
    }
    
    private void load(int resId, ScriptHost host2) {
        this.host = host2;
        byte[] data2 = GameScreen.getResourceBytes(resId);
        this.data = data2;
        // byte 0 holds the table size, byte 1 is not used
        int off = 2;
        short[] groupTable = new short[data2[0] & 0xFF];
        int count = 0;
        while (count < groupTable.length) {
            groupTable[count] = (short)(((data2[off++] & 0xFF) << 8) | (data2[off++] & 0xFF));
            ++count;
        }
        this.spriteTypes = groupTable;
        this.visited = new boolean[data2[off++] & 0xFF];
        this.baseIndex = (this.fixedCount = (data2[off++] & 0xFF));
        this.dynamicCount = (data2[off++] & 0xFF);
        this.endIndex = this.baseIndex + this.dynamicCount;
        int branchCount = data2[off++] & 0xFF;
        int totalCount = this.fixedCount + this.dynamicCount + branchCount;
        int i = 0;
        this.stateIds = new byte[totalCount];
        while (i < totalCount) {
            this.stateIds[i] = data2[off++];
            ++i;
        }
        int j = 0;
        this.dataOffsets = new short[totalCount];
        while (j < totalCount) {
            this.dataOffsets[j] = (short)(((data2[off++] & 0xFF) << 8) | (data2[off++] & 0xFF));
            ++j;
        }
        selectedId = (data2[off] & 0xFF);
        this.menus = new MenuList[this.fixedCount];
        this.pairTable = new short[this.fixedCount][];
        this.itemLists = new short[this.dynamicCount][];
        this.branchTable = new short[branchCount][];
        this.savedStates = new byte[this.fixedCount];
        
        int index = this.fixedCount;
        int dynamicIndex = 0;
        while (dynamicIndex < this.dynamicCount) {
            this.loadItems(index++);
            ++dynamicIndex;
        }
        int branchIndex = 0;
        while (branchIndex < branchCount) {
            int stateIndex = index;
            data2 = this.data;
            int dataOffset = this.dataOffsets[this.fixedCount + this.dynamicCount + (stateIndex - this.endIndex)];
            short[] branchPair = new short[2];
            branchPair[0] = byteToShort(data2[dataOffset++]);
            branchPair[1] = byteToShort(data2[dataOffset]);
            this.branchTable[stateIndex - this.endIndex] = branchPair;
            ++branchIndex;
            ++index;
        }
        this.branchCount = branchCount;
        this.history = new short[this.fixedCount + branchCount + this.dynamicCount];
        this.historyDepth = 0;
        this.pendingFlag = false;
    }

    private static short byteToShort(byte b) {
        short value;
        if ((value = (short)(b & 255)) == (short)255) {
            value = (short)(-1);
        }
        return value;
    }

    public static int readInt(byte[] dataBytes, int startIndex) {
        return dataBytes[startIndex++] << 24 | (dataBytes[startIndex++] & 255) << 16 | (dataBytes[startIndex++] & 255) << 8 | dataBytes[startIndex] & 255;
    }

    private void goTo(int stateType) {
        short currentState = -1;
        if (this.historyDepth > 0) {
            currentState = this.history[this.historyDepth - 1];
        }
        if (stateType == -1) {
            return;
        }
        if (stateType == -2) {
            if (this.pendingTargets != null && this.pendingTargets.length > 0) {
                this.goTo(this.pendingTargets[0]);
            }
            return;
        }
        if (stateType == -3) {
            this.inTransition = false;
            selectedId = currentState;
            --this.historyDepth;
            return;
        }
        if (stateType < 0) {
            return;
        }
        short button;
        if ((button = this.spriteTypes[stateType]) == 4 && stateType == 49) {
            SplashScreen.openBrowser("wap.d.cnd");
            button = -1;
        }
        else if (button == 6 && stateType == 44) {
            GameScreen.stopMusic();
            SplashScreen.exiting = true;
            SplashScreen.resetSlots();
            button = -1;
        }
        else if (button == 29 && stateType == 51) {
            button = 4;
            stateType = 49;
        }
        if (button != -1) {
            this.inTransition = true;
            selectedId = button;
            if (this.isFixedState(currentId)) {
                this.savedStates[currentId] = (byte)this.menu.getSelectedItem();
            }
            if (currentState == button) {
                this.inTransition = false;
                --this.historyDepth;
            }
            else if (this.pendingFlag) {
                this.history[this.historyDepth++] = (short)currentId;
            }
        }
        this.host.enterState(stateType);
        if (stateType == 37) {
            this.forced = true;
            if (selectedId == -1) {
                selectedId = currentId;
            }
            if (this.mode != MODE_PLAY) {
                this.mode = MODE_MENU;
                this.beginTransition();
            }
        }
    }
    
    private void releaseMenu(int slot) {
        if (this.menus[slot] != null) {
            this.menus[slot].dispose();
            this.menus[slot] = null;
        }
    }
    
    public final int getProgress() {
        int a = -1;
        if (this.mode == MODE_LOAD) {
            a = 0;
        }
        else if (this.mode == MODE_STAY) {
            return 100;
        }
        else if (this.mode == MODE_STEP) {
            if (this.timing) {
                a = 100;
            }
            else {
                int base = 100 - this.waitDuration;
                if (this.stepPhase) {
                    a = base + this.progress * this.waitDuration / this.totalSteps;
                }
                else {
                    a = this.progress * base / this.totalSteps;
                }
            }
        }
        return a;
    }
}
