package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets implements ScriptHost {

   public static OutlinedFont titleFont;
   public static OutlinedFont bodyFont;
   public static OutlinedFont accentFont;
   public static OutlinedFont smallFont;
   public static OutlinedFont menuFont;
   public static OutlinedFont numberFont;
   public static String levelLabel = "\u5173\u5361";
   public static String bestLabel = "\u6700\u4f73";
   public static String totalLabel = "\u603b\u8ba1";
   public static String pointsLabel = "\u5f97\u5206";
   public static String bonusLabel = "\u5956\u52b1";
   public static String successText = "\u6210\u529f\uff01";
   public static String failureText = "\u5931\u8d25\uff01";
   public static Image fallbackImage;
   public static boolean needsRepaint;
   public static boolean dirty;
   public static boolean dialogDismissed;
   public static boolean saveRequested;
   public static boolean cheatsEnabled;
   public static boolean levelStarted;
   public static boolean progressDirty;
   public static int[] districtStates = new int[10];
   public static int[] districtVisits = new int[5];
   public static boolean[] scriptsShown = new boolean[GameData.tutorialScripts.length];
   public static byte[][] districtMissions = new byte[5][];
   public static int[] missionsDone = new int[5];
   public static int[] upgradePicks = new int[10];
   public static byte[][] upgradeFlags = new byte[5][4];
   public static int[] districtMedals = new int[5];
   public static int leftDelay;
   public static int rightDelay;
   public static int levelTimer;

   public int cellWidth = GameScreen.getScreenWidth() / 5;
   public AnimationPlayer[] overlaySprites = new AnimationPlayer[3];
   public Image[] bars = new Image[6];
   public AnimationPlayer[] typeSprites = new AnimationPlayer[4];
   private MenuList settingsMenu;
   private GameScreen2 map;
   private CraftScreen craft;
   private GameLevel level;
   private Dialog dialog;
   private int dialogStep;
   private boolean won;
   private int missionNumber;
   private int checkpoint;
   private String missionTitle;
   private boolean levelPaused;
   private static int buildingType;
   private static int challenge;
   private int bonus;
   private int levelType;
   private MessageBox talk;
   private InfoPanel hints;
   private MenuScreen demo = (MenuScreen) GameScreen.getStyle();
   private boolean demoShown;
   private boolean demoExpired;
   private static final String SAVE_NAME = "Gotham_SAV";
   private static final int[] TIER_TYPES = {0, 1, 2, 5, 0};
   private static final int[] TYPE_SPRITES = {524306, 524307, 524308, 524312, 524302, 524303, 524304};
   private static final int[][] GROUP_STEPS = {{1}, {1, 2, 3}, {1, 4}};

   public Assets(Listener game, OutlinedFont body, OutlinedFont title, OutlinedFont hint, OutlinedFont button, OutlinedFont number, OutlinedFont accent) {
      bodyFont = body;
      titleFont = title;
      smallFont = hint;
      menuFont = button;
      numberFont = number;
      accentFont = accent;
      resetProgress();
      load();
   }

   // progress: GameProgression, ProgressData, then the districts, missions and building types
   static void save() {
      // Fields are written in exactly the order load reads them. A field added, removed or moved
      // here must change in load too, and older records then no longer read. An IOException skips
      // this save and leaves the previous record stored.
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         GameProgression.getInstance().save(out);
         ProgressData.getInstance().save(out);
         for (int i = 0; i < 10; ++i) {
            out.writeInt(districtStates[i]);
            out.writeInt(upgradePicks[i]);
         }
         for (int d = 0; d < 5; ++d) {
            out.writeInt(districtVisits[d]);
            out.writeInt(missionsDone[d]);
            out.writeInt(districtMedals[d]);
            out.write(upgradeFlags[d]);
            // The mission count is stored in one byte and read back unsigned, so a district holds
            // at most 255 missions.
            out.writeByte(districtMissions[d].length);
            out.write(districtMissions[d]);
         }
         // One flag per tutorial script, counted from GameData.tutorialScripts, so changing the
         // number of scripts makes older records misread.
         for (int i = 0; i < scriptsShown.length; ++i) {
            out.writeBoolean(scriptsShown[i]);
         }
         GameScreen.saveRecord(SAVE_NAME, bytes.toByteArray());
      } catch (IOException e) {
      }
   }

   static void load() {
      // Without a record, the new-game values set by resetProgress in the constructor stay.
      byte[] data = GameScreen.readRecord(SAVE_NAME);
      if (data == null) {
         return;
      }
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         GameProgression.getInstance().load(in);
         ProgressData.getInstance().load(in);
         for (int i = 0; i < 10; ++i) {
            districtStates[i] = in.readInt();
            upgradePicks[i] = in.readInt();
         }
         for (int d = 0; d < 5; ++d) {
            districtVisits[d] = in.readInt();
            missionsDone[d] = in.readInt();
            districtMedals[d] = in.readInt();
            in.readFully(upgradeFlags[d]);
            // The array is sized by the count byte just read, so a district comes back with the
            // saved mission list, not a fresh buildMissions one.
            in.readFully(districtMissions[d] = new byte[in.readUnsignedByte()]);
         }
         for (int i = 0; i < scriptsShown.length; ++i) {
            scriptsShown[i] = in.readBoolean();
         }
      } catch (IOException e) {
         // A short or damaged record ends in an IOException such as EOFException, and the district
         // fields go back to a new game.
         resetProgress();
      }
   }

   // a new game: the first district open, the others locked
   private static void resetProgress() {
      districtMedals = new int[5];
      for (int i = 0; i < 5; ++i) {
         // Entries 0 to 4 of districtStates hold each district's population total, -1 while
         // locked; entries 5 to 9 hold its medal count. districtVisits also uses -1 for locked.
         districtStates[i] = i == 0 ? 0 : -1;
         districtStates[i + 5] = 0;
         districtVisits[i] = i == 0 ? 0 : -1;
         missionsDone[i] = 0;
         districtMissions[i] = TextTable.buildMissions(i);
         upgradeFlags[i] = new byte[4];
      }
      // These arrays are replaced rather than cleared, so a reference kept to an old array no
      // longer follows the progress.
      scriptsShown = new boolean[GameData.tutorialScripts.length];
      upgradePicks = new int[10];
   }

   // the challenge's GameData.challenges row, picked from the district's districtChallenges when the mission is entered
   public static int getChallenge(int district) {
      return challenge;
   }

   // the level's sound cues, GameData.soundIds[n]: 0 power-up fired, 1 perfect drop, 2 checkpoint, 3 level start
   public static void playCue(int cue) {
      GameScreen.playMusic(GameData.soundIds[cue], 1);
   }

   public static int getBuildingType() {
      return buildingType;
   }

   public static boolean hasUpgradePicks(byte item) {
      // A district's pick count sits at index d << 1, so district 3 reads upgradePicks[6]; only
      // the selected district is checked.
      return upgradePicks[GameScreen2.selected << 1] > 0;
   }

   // dims the screen: one row in max / level rows drawn in colour
   public static void drawFade(int color, int level, int max, Graphics g) {
      // Nothing is drawn at level 0 or below, which also keeps max / level from dividing by zero.
      if (level <= 0) {
         return;
      }
      // Example: max 400 and level 100 draw every fourth row; a level at or above max draws every
      // row.
      int step = Math.max(1, max / level);
      g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      g.setColor(color);
      for (int y = 0; y < GameScreen.getScreenHeight(); y += step) {
         g.drawLine(0, y, GameScreen.getScreenWidth(), y);
      }
   }

   public static void drawPanel(Graphics g, AnimationPlayer sprite, int x, int y, int anchor, boolean framed, boolean filled, boolean selected) {
      sprite.setFrame(selected ? 1 : 0);
      sprite.draw(g, x, y);
   }

   public static void drawButton(Graphics g, String text, int x, int y, int anchor, boolean enabled, boolean framed, boolean selected) {
      // x is the button's centre and y its top. A disabled button's text uses titleFont.
      int w = bodyFont.textWidth(text) + 8;
      int h = bodyFont.lineHeight() + 4;
      g.setColor(selected ? 0xFFD070 : 0xE0E8F8);
      g.fillRect(x - (w >> 1), y, w, h);
      (enabled ? bodyFont : titleFont).draw(g, text, x, y + 2, 17);
   }

   // the building-type screen's tutorial GameData.tutorialScripts[id]: talk in the message box, hints in the panel
   public final void showTutorial(int id) {
      if (!scriptsShown[id]) {
         scriptsShown[id] = true;
         // A script is a list of pairs: a kind and a text id. Kind 2 puts the id in the hint
         // panel; any other kind goes to the message box with the string. Each script plays once,
         // and scriptsShown is saved, so it stays shown in later sessions.
         for (int step = 0; step < GameData.tutorialScripts[id].length; step += 2) {
            if (GameData.tutorialScripts[id][step] == 2) {
               hints.addEntry(GameData.tutorialScripts[id][step + 1], 0);
            } else {
               talk.addText(GameScreen.getString(GameData.tutorialScripts[id][step + 1]), GameData.tutorialScripts[id][step]);
            }
         }
      }
   }

   public final boolean isTalking() {
      return talk.isShowing();
   }

   public final boolean isHintShown() {
      return hints.getActiveTextId() >= 0;
   }

   public final void dismissHint() {
      hints.dismiss();
   }

   public final void repaint() {
      needsRepaint = true;
   }

   public final void drawBackground(Graphics g) {
      g.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
      MenuList.fillGradient(g, 0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight(), 0xE8F0FF, 0xA0C0E8, 8);
   }

   public final void drawTitle(Graphics g, int y, String text) {
      if (text != null) {
         titleFont.draw(g, text, GameScreen.getScreenWidth() >> 1, y, 17);
      }
   }

   // a building type at the bottom centre x, y: its picture, a padlock while locked, a star per upgrade bit
   public final void drawBuildingType(int type, byte flags, int x, int y, boolean mirrored, boolean framed, boolean highlighted) {
      typeSprites[type].setFrame(highlighted ? 1 : 0);
      typeSprites[type].drawAt(x, y);
      if (!GameProgression.getInstance().isGroupUnlocked(GameScreen2.selected, type)) {
         overlaySprites[0].drawAt(x, y - 40);
      }
      for (int bit = 0; bit < 3; ++bit) {
         // Stars come from flag bits 1 to 3 (masks 2, 4, 8), 12 pixels apart from x - 12; bit 0
         // draws no star.
         if ((flags & 2 << bit) != 0) {
            overlaySprites[1].drawAt(x - 12 + bit * 12, y + 8);
         }
      }
   }

   public final int getPreCount(int group) {
      int count = 0;
      // A group's load is the sum of the chunks of its TileTable groups; group 1, for instance,
      // counts the chunks of tile groups 1, 2 and 3.
      for (int i = 0; i < GROUP_STEPS[group].length; ++i) {
         count += TileTable.chunkCount(GROUP_STEPS[group][i]);
      }
      return count;
   }

   public final void runPreStep(int group, int step) {
      // step counts across the groups in order: if groups 1, 2 and 3 had 2, 3 and 1 chunks, step 4
      // loads chunk 2 of group 2. A step past the total loads nothing.
      for (int i = 0; i < GROUP_STEPS[group].length; ++i) {
         int gid = GROUP_STEPS[group][i];
         if (step < TileTable.chunkCount(gid)) {
            TileTable.loadGroup(gid, step, 0);
            return;
         }
         step -= TileTable.chunkCount(gid);
      }
   }

   public final int getPostCount(int state) {
      // The map (state 10) loads in four steps, the level (34) and the building-type screens in
      // one; other states need none.
      return state == 10 ? 4 : (state == 34 || isCraft(state) ? 1 : 0);
   }

   public final void runPostStep(int state, int step) {
      if (state == 10) {
         if (step == 0) {
            map = new GameScreen2();
         }
         map.loadStep(step);
         // Once the map is built, an open but unvisited district counts as visited when its script
         // was shown: index 25 for district 0, 19 + d for the others, so 20 to 23.
         if (step == 3) {
            for (int d = 0; d < 5; ++d) {
               if (districtVisits[d] == 0 && scriptsShown[d == 0 ? 25 : 19 + d]) {
                  districtVisits[d] = 1;
               }
            }
         }
      } else if (state == 34) {
         level = new GameLevel();
         // The checkpoint reached before this level is kept so finishLevel can tell whether a type
         // 1 level passed a new one.
         checkpoint = GameProgression.getInstance().getProgress(1);
         level.startLevel(levelType, buildingType, getChallenge(GameScreen2.selected));
         levelPaused = false;
         // the briefing: the mission's objectives, their names and descriptions
         byte[] objectives = GameData.missionObjectives[nextMission(GameScreen2.selected)];
         String text = "";
         for (int i = 0; i < objectives.length; ++i) {
            String name = TextTable.objectiveName(objectives[i]);
            if (name != null) {
               text += "\\n" + name + "\\n" + TextTable.objectiveDescription(objectives[i]);
            }
         }
         missionTitle = GameScreen.getString(TextTable.tierTitleIds[tierOfMission()]);
         // Each objective entry begins with the two-character separator, so the first two
         // characters are cut; an empty text stays empty through the min.
         dialog = new Dialog(GameScreen.getScreenWidth() * 80 / 100, -1, 1, -1, missionTitle, text.substring(Math.min(2, text.length())), -1, 0, -1);
         // -1 marks the briefing; the level itself runs only after the briefing dialog finishes.
         dialogStep = -1;
      } else {
         // TYPE_SPRITES holds the four building-type sprites first, then the three overlays;
         // overlay 0 is the padlock and overlay 1 the star in drawBuildingType.
         for (int i = 0; i < 4; ++i) {
            typeSprites[i] = TileTable.getTile(TYPE_SPRITES[i]);
            if (i < 3) {
               overlaySprites[i] = TileTable.getTile(TYPE_SPRITES[4 + i]);
            }
         }
         bars[5] = GameScreen.loadImage(589891);
         talk = new MessageBox();
         talk.loadImages();
         talk.clear();
         hints = new InfoPanel(GameScreen.getScreenHeight() * 80 / 100);
         craft = new CraftScreen(this);
         // from the main menu (state 15) the upgrades are offered only with a pick; without one the results are shown
         craft.enter(state == 15 && !hasUpgradePicks((byte) 14) ? 22 : state);
         craft.update(0);
      }
   }

   private static boolean isCraft(int state) {
      return state == 8 || state == 9 || state == 15 || state == 22;
   }

   public final boolean canPrebuild(int state) {
      return true;
   }

   public final boolean isSameGroup(int groupA, int groupB) {
      return groupA == groupB;
   }

   public final void clearGroup(int group) {
      // Only group 2 owns a GameLevel; leaving it frees the level and drops the reference.
      if (group == 2 && level != null) {
         level.release();
         level = null;
      }
   }

   public final void setPaused(boolean paused) {
   }

   public final void attachMenu(int state, MenuList menu, int phase) {
      if (state == 1 && phase == 2) {
         // Value index 0 is on and 1 is off, the same index runAction 4 reads back.
         menu.setValueIndex(0, GameScreen.getMusicEnabled() != 0 ? 0 : 1);
      }
      if (state == 1) {
         settingsMenu = menu;
      }
   }

   public final void setMenuLayout(MenuList menu, int layoutMode, int itemCount, int align) {
      menu.configure(layoutMode, itemCount, align);
   }

   public final void setMenuStyle(MenuList menu, int flags) {
      menu.setStyle(flags);
   }

   public final String getText(int state, int textId, int item) {
      // Text id -1 gives the demo title only for state 0's title (item -1), else no text; -2 gives
      // an empty string.
      if (textId == -1) {
         return state == 0 && item == -1 ? demo.getTitle() : null;
      }
      String text = textId == -2 ? "" : GameScreen.getString(textId);
      // On state 5, each item's text is followed by the names of all achievements earned so far.
      if (state == 5 && item != -1) {
         for (int i = 0; i < GameData.achievements.length; ++i) {
            if (ProgressData.getInstance().isAchieved(i)) {
               text += "\\n" + GameScreen.getString(GameData.achievements[i][2]);
            }
         }
      }
      return text;
   }

   public final void setTitle(MenuList menu, String title, Image image, int align) {
      menu.setTitle(title, image, align);
   }

   public final void setTitleSprite(MenuList menu, String title, AnimationPlayer sprite, int align) {
      menu.setTitleSprite(title, sprite, align);
   }

   public final void setSoftKey(MenuList menu, int softKeyId, int slot) {
      menu.setKeyBinding(softKeyId, slot);
   }

   public final void addItem(int state, MenuList menu, int index, int type, String label, AnimationPlayer sprite, Image[] images, int action) {
      if (sprite != null) {
         menu.setItemSprite(index, type, label, sprite, action);
      } else {
         menu.setItem(index, type, label, images, action);
      }
   }

   public final void addChoiceItem(int state, MenuList menu, int index, String label, AnimationPlayer labelSprite, Image[] labelImages, String[] choiceLabels, AnimationPlayer choiceSprite, Image[] choiceImages, int action) {
      if (labelSprite != null || choiceSprite != null) {
         menu.setValueSpriteItem(index, label, labelSprite, choiceLabels, choiceSprite, action);
      } else {
         menu.setValueItem(index, label, labelImages, choiceLabels, choiceImages, action);
      }
   }

   public final void layoutMenu(MenuList menu) {
      menu.placeAt(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
   }

   public final int tick(int state, int deltaMs) {
      // The three flags share one save and are cleared together before it.
      if (saveRequested || progressDirty || dirty) {
         saveRequested = progressDirty = dirty = false;
         save();
      }
      // resume sets this; the next tick, whatever the state, returns 16 once.
      if (demoExpired) {
         demoExpired = false;
         return 16;
      }
      if (state == 27) {
         if (SplashScreen.soundOn) {
            return -1;
         }
         // demo.handleKey(2) is repeated each tick until it returns true.
         if (!demoShown) {
            demoShown = demo.handleKey(2);
         }
         return demo.update(deltaMs) == 0 ? -1 : -2;
      }
      if (state == 10) {
         return map.update(deltaMs);
      }
      if (isCraft(state)) {
         talk.update(deltaMs);
         if (talk.isIdle()) {
            hints.update(deltaMs);
         }
         // opened from the main menu (state 15), the screen's done and back lead to the main menu (action 7), else to the map
         int next = craft.update(deltaMs);
         return state == 15 && next >= 0 ? 7 : next;
      }
      if (state == 34 && !levelPaused) {
         return tickLevel(deltaMs);
      }
      return -1;
   }

   // the mission's briefing, the level, then its results: the tally, success or failure, the achievements just earned
   private int tickLevel(int deltaMs) {
      // dialogStep -1 is the briefing. After it, dialogStep is 0 with no dialog while the level
      // plays. When the level's update returns 0, the results follow in steps 0 to 4.
      if (dialogStep < 0) {
         if (dialog.advance(deltaMs)) {
            dialog = null;
            dialogStep = 0;
         }
         return -1;
      }
      if (dialog == null) {
         if (level.update(deltaMs) != 0) {
            return -1;
         }
         finishLevel();
         dialogStep = 0;
      } else if (!dialog.advance(deltaMs)) {
         return -1;
      } else if (++dialogStep > 4 || dialogStep == 4 && !ProgressData.getInstance().hasPendingRewards()) {
         dialog = null;
         GameScreen.clearSoftKeys();
         return afterLevel();
      }
      int width = GameScreen.getScreenWidth() * 80 / 100;
      if (dialogStep == 0) {
         dialog = new Dialog(bodyFont, width, -1, 1, missionTitle, missionNumber, level.getLevelType() == 1 ? ProgressData.getInstance().getCounter(3) : -1, -1, bonus > 0 ? bonus : -1, level.getPopulation() + bonus, false);
      } else {
         dialog = new Dialog(width, -1, 1);
         if (dialogStep == 1) {
            dialog.showTally(bodyFont, missionTitle, missionNumber, -1, level.getPopulation(), bonus);
         } else if (dialogStep == 2) {
            dialog.showResult(bodyFont, missionTitle, won ? bonus : -1, bonus > 0);
         } else if (dialogStep == 3) {
            dialog.showStatus(GameScreen2.selected, won);
         } else {
            dialog.showRewards();
         }
      }
      return -1;
   }

   // a won level goes on to the building types: unlock one when the district is done, else spend or view
   private int afterLevel() {
      int d = GameScreen2.selected;
      if (!won) {
         return -2;
      }
      // With every mission done, the unlock screen (8) comes up only when the next locked group is
      // playable in this district and not yet unlocked there.
      if (missionsDone[d] >= districtMissions[d].length && GameProgression.canPlay(d, GameProgression.getInstance().findNextLockedGroup())
            && !GameProgression.getInstance().isGroupUnlocked(d, GameProgression.getInstance().findNextLockedGroup())) {
         return 8;
      }
      // Otherwise a pick left for the district leads to state 9, none to state 15.
      return upgradePicks[d << 1] > 0 ? 9 : 15;
   }

   private static int nextMission(int district) {
      byte[] missions = districtMissions[district];
      // missionsDone keeps growing with every win, so once the district is complete its last
      // mission is replayed. The list must not be empty: min with -1 would index -1.
      return missions[Math.min(missionsDone[district], missions.length - 1)];
   }

   private static int tierOfMission() {
      return TextTable.tierOf(nextMission(GameScreen2.selected));
   }

   // the result of the level that just ended: missions, districts, picks and the achievements' counters
   private void finishLevel() {
      int d = GameScreen2.selected;
      int type = level.getLevelType();
      GameProgression progress = GameProgression.getInstance();
      // Win rules by type: 0 when progress entry 9 is set; 1 when a checkpoint past the starting
      // one is reached or the index is -1; 2 when the step count reaches
      // GameData.checkpointFloors[1][0]; any other type when the payout is positive.
      if (type == 0) {
         won = progress.getProgress(9) != 0;
         level.endLevel(true);
         progress.setProgress(36 + d, GameLevel.lastAmmo);
      } else if (type == 1) {
         won = level.getCheckpointIndex() > checkpoint || level.getCheckpointIndex() == -1;
      } else if (type == 2) {
         won = level.getStepCount() >= GameData.checkpointFloors[1][0];
      } else {
         won = level.getPayout() > 0;
      }
      // Type 5 counts its payout as the bonus only when won; other types use the level's bonus.
      // Negative values become 0.
      bonus = Math.max(0, type == 5 ? (won ? level.getPayout() : 0) : level.getBonus());
      // The 1-based number of the mission just played, taken before missionsDone grows.
      missionNumber = missionsDone[d] + 1;
      if (won) {
         // Every second win gives the district a pick and adds 3 to progress entry 36 + d: wins 2,
         // 4 and 6 do, wins 1, 3 and 5 don't.
         if (++missionsDone[d] % 2 == 0) {
            ++upgradePicks[d << 1];
            progress.addProgress(36 + d, 3);
         }
         // A visit count of 0 or -1 becomes 1; higher counts go up by one.
         districtVisits[d] = Math.max(1, districtVisits[d] + 1);
         districtStates[d] += level.getPopulation() + bonus;
         if (missionsDone[d] >= districtMissions[d].length) {
            // a medal for each of the district's GameData.medalThresholds thresholds its population reaches
            districtStates[d + 5] = 0;
            for (int i = 0; i < 3; ++i) {
               if (districtStates[d] >= GameData.medalThresholds[d][i]) {
                  ++districtStates[d + 5];
               }
            }
            districtMedals[d] = districtStates[d + 5];
            // Completing district d opens d + 1 only while it is still locked, with a fresh
            // mission list; district 4 opens nothing.
            if (d < 4 && districtStates[d + 1] == -1) {
               districtMissions[d + 1] = TextTable.buildMissions(d + 1);
               districtStates[d + 1] = 0;
               districtVisits[d + 1] = 0;
            }
         }
      } else if (type == 5) {
         // A lost type 5 level still adds its payout, keeping the population at 0 or above.
         districtStates[d] = Math.max(0, districtStates[d] + level.getPayout());
      }
      saveRequested = true;
   }

   public final void runAction(int action) {
      if (action == 11) {
         resetProgress();
         GameProgression.getInstance().reset();
         ProgressData.getInstance().reset();
         saveRequested = true;
      } else if (action == 13) {
         int d = GameScreen2.selected;
         // The next mission's tier picks the level type: tiers 0 and 4 give type 0, tier 1 type 1,
         // tier 2 type 2, tier 3 type 5.
         levelType = TIER_TYPES[TextTable.tierOf(nextMission(d))];
         challenge = GameData.districtChallenges[d][RenderMath.nextRandom() % GameData.districtChallenges[d].length];
         buildingType = 0;
         // The highest of types 1 to 3 that is playable and unlocked in the district wins, or 0 if
         // none is.
         for (int t = 1; t < 4; ++t) {
            if (GameProgression.canPlay(d, t) && GameProgression.getInstance().isGroupUnlocked(d, t)) {
               buildingType = t;
            }
         }
      } else if (action == 4) {
         // Index 0 means sound on; 3 goes to both setters for on, 0 for off.
         int on = settingsMenu.getValueIndex(0) == 0 ? 3 : 0;
         GameScreen.setMusicEnabled(on);
         GameScreen.setSoundMode(on);
      }
   }

   public final boolean evaluate(int branchState) {
      return false;
   }

   public final boolean keepsHistory(int state) {
      return state < 8;
   }

   // the menus' music, GameData.soundIds[4], plays on while the menus are shown
   public final void notifyStateChange(int from, int to, MenuList menu) {
      // Entering state 0 from the start (-1) or from a state above 7 restarts the music; coming
      // back from states 1 to 7 leaves it playing.
      if (to == 0 && (from == -1 || from > 7)) {
         GameScreen.playMusic(GameData.soundIds[4], -1);
      }
   }

   public final void onKey(int state, int code, int eventType) {
      if (state == 27) {
         demo.pointer(code, eventType);
      } else if (state == 10) {
         map.onKey(code, eventType);
      } else if (isCraft(state)) {
         if (talk.isShowing()) {
            talk.forwardKey(code, eventType);
            // While the message box shows, it takes every key. A release (type 3) passes the code,
            // a '5' press passes 16, and nothing reaches the hints or the screen.
            talk.onKeyEvent(eventType == 3 ? code : -1, eventType == 0 && GameScreen.mapKeyCode(code) == '5' ? 16 : 0);
            return;
         }
         // A mode 1 hint is dismissed by '5', and the same key still goes on to the screen.
         if (hints.getMode() == 1 && eventType == 0 && GameScreen.mapKeyCode(code) == '5') {
            hints.dismiss();
         }
         craft.onKey(code, eventType);
      } else if (state == 34) {
         if (levelPaused) {
            // While paused, only the release of soft key 1, set in suspend, resumes play.
            if (eventType == 3 && code == 1) {
               levelPaused = false;
               GameScreen.clearSoftKeys();
            }
         } else if (dialog != null) {
            // During the tally, a '5' press first finishes the count; only then do keys reach the
            // dialog.
            if (dialogStep == 1 && !dialog.isTallyDone() && eventType == 0 && GameScreen.mapKeyCode(code) == '5') {
               dialog.skipTally();
            } else {
               dialog.handleKey(code, eventType);
            }
         } else if (eventType == 0) {
            int key = GameScreen.mapKeyCode(code);
            if (key == '5') {
               level.launch();
            } else if (key == '2' && level.canFire()) {
               level.fire();
            }
         }
      }
   }

   // the game comes back after pauseApp: a level stays paused until the continue soft key
   public final void suspend() {
      // Only live play pauses; a briefing or result dialog is left as it is.
      if (ScriptRunner.currentId == 34 && dialog == null) {
         levelPaused = true;
         GameScreen.clearSoftKeys();
         GameScreen.setSoftKey(1, 1);
      }
   }

   // the demo's play time is over
   public final void resume() {
      demoExpired = true;
   }

   public final void drawState(int state, Graphics g) {
      GameScreen.getRenderState().setGraphics(g);
      if (state == 10) {
         map.paint(g);
      } else if (isCraft(state)) {
         craft.paint(g);
         hints.paint(g);
         talk.paint(g);
      } else if (state == 34) {
         level.render(g);
         level.renderOverlay(g);
         drawHud(g);
         if (dialog != null) {
            dialog.paint(g);
         }
      } else {
         drawBackground(g);
         if (state == 27) {
            demo.paint(g);
         }
      }
   }

   private void drawHud(Graphics g) {
      int w = GameScreen.getScreenWidth();
      g.setClip(0, 0, w, GameScreen.getScreenHeight());
      // Anchors: 20 is TOP | LEFT, 24 TOP | RIGHT, 17 TOP | HCENTER.
      bodyFont.draw(g, String.valueOf(level.getPopulation()), 4, 4, 20);
      bodyFont.draw(g, "\u2665" + level.getLives(), w - 4, 4, 24);
      if (level.getTimeLeft() > 0) {
         // Milliseconds round up to seconds: 1 to 1000 ms show 1, 1001 shows 2.
         bodyFont.draw(g, String.valueOf((level.getTimeLeft() + 999) / 1000), w >> 1, 4, 17);
      }
      if (level.getAmmo() > 0) {
         bodyFont.draw(g, "\u2191" + level.getAmmo(), w - 4, 4 + bodyFont.lineHeight(), 24);
      }
      if (levelPaused) {
         titleFont.draw(g, "\u6e38\u620f\u6682\u505c", w >> 1, GameScreen.getScreenHeight() >> 1, 17);
      }
   }

   public final void drawMenu(int state, Graphics g, MenuList menu) {
      menu.paint(g);
   }

   public final void drawLoading(Graphics g, int progress, int group, int targetState) {
      drawBackground(g);
      int w = GameScreen.getScreenWidth() * 3 / 4;
      int x = (GameScreen.getScreenWidth() - w) >> 1;
      int y = GameScreen.getScreenHeight() >> 1;
      g.setColor(0x115EA0);
      g.drawRect(x, y, w, 6);
      // progress runs 0 to 100 inside the one-pixel frame; at 50 with w 180, the bar is 88 pixels.
      g.fillRect(x + 2, y + 2, (w - 3) * progress / 100, 3);
   }

   public final void drawTransition(int transitionMode, int from, int to, int elapsedMs, Graphics g) {
      // Bit 0 clear darkens over time, set clears over time. Level 100 of 400 draws every fourth
      // row.
      drawFade(0, (transitionMode & 1) == 0 ? elapsedMs : 400 - elapsedMs, 400, g);
   }

   public final void drawFade(int transitionMode, int from, int to, int elapsedMs, Graphics g) {
      // Mode 3 darkens as time runs; every other mode clears.
      drawFade(0, transitionMode == 3 ? elapsedMs : 400 - elapsedMs, 400, g);
   }
}
