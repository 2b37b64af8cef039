package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
    private int width;
    private int height;
    private int top;
    private int state;
    private int progress;
    private int elapsed;
    private int kind;
    private MenuList menu;
    private static final int[] BAR_COLORS = {16777215, 16777215, 16777215, 16777215};
    private TitleBar message;
    private static int[][] ICON_IDS = {{589829, 589830, 589831, 589832, 589833, 589834, 589835, 589836},
            {589839, 589840, 589841, 589842, 589843, 589844, 589845, 589846, -1},
            {589854, 589855, 589856, 589857, 589858, 589859, 589860, 589861, 589862}};
    private AnimationPlayer[] icons;
    private boolean timed = false;
    private int goalA;
    private int goalB;
    private int goalC;
    private int elapsedTicks;

    Dialog(int width, int height, int kind) {
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.top = (GameScreen.getScreenHeight() >> 1) - (height >> 1);
        this.progress = 0;
        this.state = 1;
        this.menu = null;
        if (this.kind != 3) {
            this.icons = new AnimationPlayer[ICON_IDS[kind].length];
            for (int i2 = 0; i2 < this.icons.length; i2++) {
                this.icons[i2] = TileTable.getTile(ICON_IDS[kind][i2]);
            }
        }
    }

    Dialog(int width, int height, int kind, int top, int textId, int iconId, int selectedKey) {
        this(width, height, 3, top, null, GameScreen.getString(textId), -1, 0, -1);
    }

    Dialog(int width, int height, int kind, int top, String text, int iconId) {
        this(width, -1, 1, -1, null, text, -1, 0, -1);
    }

    Dialog(int width, int height, int kind, int top, String title, String value, int iconId, int selectedKey, int focusIndex) {
        this(width, height, kind);
        if (top != -1) {
            this.top = top;
        }
        this.menu = new MenuList();
        this.menu.configure(1, 4, 3);
        this.menu.setLocalFonts(Assets.titleFont, Assets.menuFont, Assets.accentFont);
        this.menu.setStyle(2);
        this.menu.setLocalFonts(Assets.bodyFont, Assets.accentFont, null);
        if (title != null) {
            if (value != null) {
                this.menu.setItem(0, 1, value, (Image[]) null, -1);
            }
        } else if (iconId == -1) {
            this.menu.setItem(0, 1, value, (Image[]) null, -1);
        } else {
            this.menu.setItemSprite(0, 1, value, new AnimationPlayer(ImageCache.loadSprite(iconId, true)), -1);
        }
        if (height == -1) {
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
            int titleY = kind == 2 ? (this.top * 70) / 100 : this.top;
            this.message = new TitleBar(title, GameScreen.getScreenWidth() >> 1, titleY, 3, width);
        }
    }

    Dialog(OutlinedFont font, int width, int height, int kind, String title, int level, int best, int extra, int bonus, int total, boolean animated) {
        this(width, -1, 1);
        this.menu = new MenuList();
        this.menu.configure(1, 4, 3);
        if (font != null) {
            this.menu.setLocalFonts(font, font, font);
        } else {
            this.menu.setLocalFonts(Assets.titleFont, Assets.bodyFont, Assets.accentFont);
        }
        this.menu.setStyle(2);
        int idx = 0;
        this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.levelLabel).append(" ").append(level).toString(), (Image[]) null, -1);
        if (best != -1) {
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.bestLabel).append(" ").append(best).toString(), (Image[]) null, -1);
        }
        if (bonus != -1) {
            this.menu.setItem(idx++, 1, "", (Image[]) null, -1);
            this.menu.setItemSprite(idx++, 1, new StringBuffer().append("+ ").append(bonus).toString(), TileTable.getTile(393315), -1);
        }
        if (total != -1) {
            this.menu.setItem(idx, 1, new StringBuffer().append(Assets.totalLabel).append(" ").append(total).toString(), (Image[]) null, -1);
        }
        layoutMenu();
        this.message = new TitleBar(title, GameScreen.getScreenWidth() >> 1, this.top, 3, width);

    }

    public final void showOffer(OutlinedFont font, String text, int bonus, boolean showBonus) {
        this.menu = new MenuList();
        this.menu.configure(1, 3, 3);
        this.menu.setLocalFonts(font, font, font);
        this.menu.setStyle(2);
        if (bonus >= 0) {
            this.menu.setItem(0, 1, Assets.successText, (Image[]) null, -1);
            if (showBonus) {
                this.menu.setItem(1, 1, "", (Image[]) null, -1);
                this.menu.setItemSprite(2, 1, new StringBuffer().append("+ ").append(bonus).toString(), TileTable.getTile(393315), -1);
            }
        } else {
            this.menu.setItem(0, 1, Assets.failureText, (Image[]) null, -1);
        }
        layoutMenu();
        setMessage(text);
    }

    public final void showList() {
        this.menu = new MenuList();
        this.menu.configure(1, GameData.questRewards.length, 3);
        this.menu.setLocalFonts(Assets.menuFont, Assets.menuFont, Assets.menuFont);
        this.menu.setStyle(2);
        int idx = 0;
        ProgressData.getInstance();
        this.menu.setItemSprite(idx++, 1, null, ProgressData.createRewardMessage(), -1);
        while (ProgressData.getInstance().hasPendingRewards()) {
            int rewardIndex = ProgressData.getInstance().pollReward();
            this.menu.setItem(idx++, 1, GameScreen.getString(GameData.questRewards[rewardIndex][2]), (Image[]) null, -1);
        }
        layoutMenu();
        setMessage(GameScreen.getString(62));
    }

    private void setMessage(String text) {
        this.message = new TitleBar(text, GameScreen.getScreenWidth() >> 1, this.top, 3, this.width);
    }

    private void layoutMenu() {
        if (this.height == -1) {
            int menuHeight = this.menu.getPreferredHeight(this.width, (GameScreen.getScreenHeight() * 75) / 100);
            this.menu.resize(this.width, menuHeight);
            this.height = menuHeight;
            this.top = (GameScreen.getScreenHeight() - GameScreen.getLineHeight() / 2 >> 1) - (menuHeight >> 1);
        } else {
            this.menu.resize(this.width, this.height);
        }
        this.menu.reset();
    }

    public final void showStatus(int index, boolean isPositive) {
        this.menu = new MenuList();
        this.menu.configure(1, 5, 3);
        this.menu.setLocalFonts(Assets.menuFont, Assets.menuFont, Assets.menuFont);
        this.menu.setStyle(2);
        String word = isPositive ? GameScreen.getString(97) : GameScreen.getString(98);
        this.menu.setItemSprite(0, 1, GameScreen.formatString(GameScreen.getString(253), new String[] {word}), (AnimationPlayer)  null, -1);
        if (isPositive) {
            this.menu.setItemSprite(1, 1, "", TileTable.getTile(524335), -1);
            this.menu.setItem(2, 1, GameScreen.formatString(GameScreen.getString(255), new String[] {GameScreen.getString(GameScreen2.menuKeys[index])}), (Image[]) null, -1);
        } else {
            this.menu.setItemSprite(1, 1, "", TileTable.getTile(524334), -1);
            this.menu.setItem(2, 1, GameScreen.formatString(GameScreen.getString(254), new String[] {GameScreen.getString(GameScreen2.menuKeys[index])}), (Image[]) null, -1);
        }
        layoutMenu();
        setMessage(GameScreen.getString(252));
    }

    public final void showGoal(OutlinedFont font, String text, int level, int goalA, int goalB, int goalC) {
        this.menu = new MenuList();
        this.menu.configure(1, 5, 3);
        this.menu.setLocalFonts(font, font, font);
        this.menu.setStyle(2);
        int idx = 0;
        this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.levelLabel).append(" ").append(level).toString(), (Image[]) null, -1);
        if (goalA < 0) {
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.pointsLabel).append(" ").append(goalB).toString(), (Image[]) null, -1);
            this.menu.setItem(idx++, 1, new StringBuffer().append(Assets.bonusLabel).append(" ").append(goalC).toString(), (Image[]) null, -1);
        }
        this.menu.setItemSprite(idx, 1, "0", TileTable.getTile(393315), -1);
        this.goalA = goalA;
        this.goalB = goalB;
        this.goalC = goalC;
        this.timed = true;
        this.elapsedTicks = 0;
        layoutMenu();
        setMessage(text);
    }

    public final boolean isReady() {
        if (this.elapsedTicks >= 3000) {
            return true;
        }
        return false;
    }

    public final void expire() {
        this.elapsedTicks = 5000;
    }

    public final int getProgress() {
        return this.progress;
    }

    private void setMenuLine(int index, String label) {
        if (this.menu != null) {
            this.menu.setLabel(index, label);
        }
    }

    public final void animate(int frame) {
        for (int i2 = 0; i2 < this.icons.length; i2++) {
            this.icons[i2].setFrame(frame);
        }
    }

    public final void paint(Graphics g) {
        int screenWidth = GameScreen.getScreenWidth();
        GameScreen.getScreenHeight();
        if (this.progress < 75) {
            return;
        }
        Graphics graphics = g;
        Dialog dialog = this;
        if (dialog.kind != 3) {
            int fullWidth = GameScreen.getScreenWidth();
            int fullHeight = GameScreen.getScreenHeight();
            int w = Math.min(dialog.width, (dialog.width * Math.abs(dialog.progress)) / 300);
            int h = Math.min(dialog.height, (dialog.height * Math.abs(dialog.progress)) / 300);
            int x = (fullWidth >> 1) - (w >> 1);
            int y = dialog.top;
            int barH = h;
            if (dialog.icons.length > 8) {
                if (dialog.kind == 2) {
                    graphics.setColor(BAR_COLORS[dialog.kind]);
                    graphics.fillRect(x, y, w, barH);
                }
                graphics.setClip(x, y, w, barH);
                if (dialog.icons[8] != null) {
                    for (int ix = x; ix < x + w; ix += dialog.icons[8].getFrameDelay()) {
                        dialog.icons[8].draw(graphics, ix, y);
                    }
                } else {
                    MenuList.fillGradient(graphics, x, y, w, barH, 5681663, 16775649, 3);
                }
            } else {
                graphics.setColor(BAR_COLORS[dialog.kind]);
                graphics.fillRect(x, y, w, barH);
            }
            graphics.setClip(x, 0, w, fullHeight);
            if (dialog.kind == 1 || dialog.kind == 2) {
                for (int ix = x + dialog.icons[7].getFrameDelay() - dialog.icons[7].getFrameWidth(); ix < x + w - dialog.icons[7].getFrameDelay() + dialog.icons[7].getFrameWidth(); ix += dialog.icons[0].getFrameDelay()) {
                    dialog.icons[0].draw(graphics, ix, y);
                }
            } else {
                for (int ix = x; ix < x + w; ix += dialog.icons[0].getFrameDelay()) {
                    dialog.icons[0].draw(graphics, ix, y);
                }
            }
            for (int ix = x; ix < x + w; ix += dialog.icons[0].getFrameDelay()) {
                dialog.icons[4].draw(graphics, ix, y + barH);
            }
            graphics.setClip(0, y, fullWidth, barH);
            for (int iy = y; iy < y + barH; iy += dialog.icons[2].getFrameOffset()) {
                dialog.icons[2].draw(graphics, x + w, iy);
                dialog.icons[6].draw(graphics, x, iy);
            }
            graphics.setClip(0, 0, fullWidth, fullHeight);
            dialog.icons[1].draw(graphics, x + w, y);
            dialog.icons[3].draw(graphics, x + w, y + barH);
            dialog.icons[5].draw(graphics, x, y + barH);
            dialog.icons[7].draw(graphics, x, y);
        }
        if (dialog.menu != null) {
            Dialog dialog2 = this;
            if (dialog2.state == 2) {
                int titleH;
                if (dialog2.message != null) {
                    titleH = dialog2.message.getHeight() * 27 / 100;
                } else {
                    titleH = Assets.session.lineHeight() >> 2;
                }
                int contentY;
                if (dialog2.kind == 1 && dialog2.message == null) {
                    contentY = dialog2.top;
                } else {
                    contentY = dialog2.top + titleH;
                }
                dialog2.menu.paintAt(graphics, screenWidth / 2 - dialog2.width / 2, contentY);
                if (dialog2.message != null) {
                    dialog2.message.drawBar(graphics);
                }
            }
        }
    }

    public final boolean advance(int delta) {
        Dialog dialog = this;
        switch (dialog.state) {
            case 1:
                dialog.progress = Math.min(dialog.progress + delta, 300);
                if (dialog.progress == 300) {
                    setState(2);
                }
                break;
            case 2:
                dialog.elapsed += delta;
                if (dialog.menu != null) {
                    dialog.menu.update(delta);
                }
                if (dialog.message != null) {
                    OutlinedFont.tick(delta);
                }
                int i1 = delta;
                Dialog dialog2 = this;
                if (dialog2.timed) {
                    dialog2.elapsedTicks += i1;
                    if (dialog2.elapsedTicks > 1000) {
                        // Count the goals down into the total over two seconds
                        if (dialog2.goalC >= 0) {
                            int min = Math.min(2000, dialog2.elapsedTicks - 1000);
                            int i2 = min >= 1000 ? dialog2.goalB : (min * dialog2.goalB) / 1000;
                            int i3 = min >= 1000 ? ((min - 1000) * dialog2.goalC) / 1000 : 0;
                            dialog2.setMenuLine(1, new StringBuffer().append(Assets.pointsLabel).append(" ").append(dialog2.goalB - i2).toString());
                            dialog2.setMenuLine(2, new StringBuffer().append(Assets.bonusLabel).append(" ").append(dialog2.goalC - i3).toString());
                            dialog2.setMenuLine(3, new StringBuffer().append("").append(i2 + i3).toString());
                            if (i2 + i3 >= dialog2.goalB + dialog2.goalC && GameScreen.getPlayingId(1) != 1 && GameScreen.getPlayingId(3) != 1) {
                                GameScreen.clearPending();
                                GameScreen.setMusic(1, 0);
                            }
                            return false;
                        }
                        int min = Math.min(2000, dialog2.elapsedTicks - 1000);
                        int i2 = (min * dialog2.goalA) / 2000;
                        dialog2.setMenuLine(1, new StringBuffer().append("").append(i2).toString());
                        if (i2 >= dialog2.goalA && GameScreen.getPlayingId(1) != 1 && GameScreen.getPlayingId(3) != 1) {
                            GameScreen.clearPending();
                            GameScreen.setMusic(1, 0);
                        }
                        return false;
                    }
                }
                break;
            case 3:
                dialog.progress = Math.max(dialog.progress - delta, 0);
                if (dialog.progress == 0) {
                    setState(0);
                    return true;
                }
                break;
        }
        return false;
    }

    public final void handleKey(int keyCode, int action) {
        Dialog dialog = this;
        if (dialog.state == 2) {
            if (action == 0 || action == 1) {
                switch (GameScreen.mapKeyCode(keyCode)) {
                    case 53:
                        if (action == 0) {
                            dialog.close();
                            return;
                        }
                        break;
                    default:
                        if (dialog.menu == null) {
                            return;
                        }
                        dialog.menu.handleKey(keyCode, action);
                        return;
                }
                return;
            }
            if (action == 3) {
                dialog.close();
            }
            return;
        }
    }

    public final void close() {
        this.timed = false;
        GameScreen.clearPending();
        setState(3);
        Assets.needsRepaint = true;
    }

    public final void setState(int stateVal) {
        if (stateVal == 2) {
            this.progress = 300;
        }
        this.state = stateVal;
    }

    public final int getState() {
        return this.state;
    }

    public final void setMenuValue(int index, int value) {
        this.menu.setValueIndex(index, value);
        this.menu.reset();
    }

    public final void resetProgress() {
        this.progress = 0;
    }

    public final int getMessageHeight() {
        if (this.message != null) {
            return this.message.getHeight();
        }
        return 0;
    }
}
