package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Levels as the map starts them (Assets picks the type from the district's next mission), played with the fire and up keys. */
public class LevelTest {
    private static Graphics screen;
    /**
     * fallMs starts as a guess at the fall time and is replaced by each timed drop onto the top;
     * kind -1 accepts any power-up.
     */
    private static int fallMs = 500, kind = -1;
    private static String tally;
    private static String[][] rows;
    private static java.util.List<String> titles = new java.util.ArrayList<String>();

    /** A new game whose district d is open with the one mission {@code item}. */
    static void newGame(int item, int d) {
        toMainMenu();
        assets().runAction(11);
        Arrays.fill(Assets.districtVisits, 1); // the map's first-visit talk and the intro comic are not this test's subject
        Arrays.fill(Assets.scriptsShown, true);
        Assets.districtMissions[d] = new byte[] {(byte) item};
        Assets.districtStates[GameScreen2.selected = d] = 0;
    }

    /** From the main menu to the map, where fire enters the selected district's level (state 34). */
    static GameLevel enter() {
        toMainMenu();
        for (int i = 0; i < 40 && menu(0) == null; i++) frames(5);
        choose(0);
        for (int i = 0; i < 40 && ScriptRunner.currentId != 10; i++) frames(5);
        frames(10);
        key(-5);
        for (int i = 0; i < 40 && ScriptRunner.currentId != 34; i++) frames(5);
        assertEquals(34, ScriptRunner.currentId);
        for (int i = 0; i < 40 && dialog().getState() != 2; i++) frames(1); // the mission's briefing, closed with fire
        key(-5);
        for (int i = 0; i < 40 && dialog() != null; i++) frames(5);
        return level();
    }

    static GameLevel play(int item, int d) { newGame(item, d); return enter(); }
    static GameLevel level() { return (GameLevel) get(Assets.class, assets(), "level"); }
    static Dialog dialog() { return (Dialog) get(Assets.class, assets(), "dialog"); }
    static int number(Object o, String name) { return (Integer) get(o.getClass(), o, name); }
    static Tower block() { return ((Tower[]) get(GameLevel.class, level(), "actors"))[0]; }
    static boolean over() { return dialog() != null || ScriptRunner.currentId != 34; }

    /** Frames of 40 ms, each painted as the game paints them. */
    static void tick(int n) {
        // One offscreen 240x320 image is created once and reused, so paint code runs every frame
        // as on a phone.
        if (screen == null) screen = Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++, game.paintGame(screen)) game.updateGame(40);
    }

    static void press(int code) { game.onInput(code, 0); game.onInput(code, 1); tick(1); }

    /** Fires when the block, carried sideways as it falls, will land on the swaying top floor (the first: near x 0), or else
     *  far beside it; with {@code kind} set, only while it shows that power-up. Returns when the next one hangs or the level ended. */
    static void drop(boolean onTop) {
        GameLevel level = level();
        for (int i = 0, last = 0; i < 500 && !over(); i++) {
            Tower b = block();
            int steps = level.getStepCount(), range = number(level, "swayRange"), phase = number(level, "swayPhase");
            // No floors yet means the target is x 0; the index into floors never goes above 4.
            int topX = steps == 0 ? 0 : ((Tower[]) get(GameLevel.class, level, "floors"))[Math.min(4, steps - 1)].getX();
            // From five floors the tower sways: the sway at landing uses the phase fallMs ahead,
            // taken mod 2560 and divided by 10 into a cosine argument of 0 to 255, scaled by
            // range/100 and less the tilt.
            int sway = steps < 5 ? 0 : -RenderMath.cos((phase + fallMs) % 2560 / 10) * range / 100 - number(level, "tilt");
            // Predicted landing error: the block drifts velocityX/256 per ms, so velocity 512 over
            // 500 ms adds 1000.
            int err = b.getX() + b.getVelocityX() * fallMs / 256 - topX - sway;
            // On top, fire when err changes sign within 150, the block crossing the target; i > 1
            // makes last a real sample. Beside, fire when more than 470 off and no longer moving
            // away.
            boolean now = onTop ? i > 1 && (err ^ last) < 0 && Math.abs(err) < 150 : Math.abs(err) > 470 && Math.abs(err) <= Math.abs(last);
            last = err;
            if (b.getState() == 1 && now && (kind < 0 || b.getPowerUp() == kind)) {
                int t = 40;
                press(-5);
                // Counts the frames the block spends falling, state 2, at 40 ms each.
                for (; block().getState() == 2; t += 40) tick(1);
                // Only a drop onto an existing floor updates fallMs, since the first lands on the
                // ground.
                fallMs = onTop && steps > 0 ? t : fallMs;
                // Waits for the next block to hang, state 1, or the level to end.
                for (int k = 0; k < 400 && !over() && block().getState() != 1; k++) tick(1);
                return;
            }
            tick(1);
        }
        // 500 frames with no chance to drop must mean the level is over.
        assertTrue("no drop", over());
    }

    static void runOut() { for (int i = 0; i < 3000 && !over(); i++) tick(1); assertNotNull(dialog()); }

    /** Closes the results one by one, by turns with fire and a soft key (fire first ends the tally's count-up); returns the next state. */
    static int closeResults() {
        titles.clear();
        for (int i = 0, closed = 0; i < 2000 && ScriptRunner.currentId == 34; i++) {
            Dialog d = dialog();
            boolean timed = d != null && (Boolean) get(Dialog.class, d, "timed");
            // A timed dialog counts its tally up; fire first completes the count, which must keep
            // the same dialog open.
            if (timed && d.getState() == 2 && !d.isTallyDone()) {
                press(-5);
                assertTrue(d == dialog() && d.isTallyDone());
            }
            if (d != null && d.getState() == 2 && (!timed || d.isTallyDone())) {
                titles.add((String) get(TitleBar.class, get(Dialog.class, d, "titleBar"), "title"));
                String[][] wrapped = (String[][]) get(MenuList.class, get(Dialog.class, d, "menu"), "itemWrapped");
                if (closed == 0) rows = wrapped;
                if (timed) tally = wrapped[3][0];
                // Alternates fire with soft key 1 to close each dialog.
                if (closed++ % 2 == 0) press(-5); else game.onInput(1, 3);
            }
            tick(1);
        }
        frames(40);
        return ScriptRunner.currentId;
    }

    /** A level cannot be left but by its end: finish one a test left running. */
    @After
    public void finishLevel() {
        // Drops beside the tower until the lives run out, then closes the results so the next test
        // starts outside a level.
        for (int i = 0; i < 20 && ScriptRunner.currentId == 34 && !over(); i++) drop(false);
        if (ScriptRunner.currentId == 34) runOut();
        closeResults();
    }

    /** The second won mission of two: the district done, the power-ups left kept and three granted with the upgrade pick. */
    @Test
    public void buildIsWonByTheRoofAndPowerUpsFireOnlyOnAHangingFloorBlock() {
        newGame(0, 0);
        Assets.districtMissions[0] = new byte[] {0, 0};
        Assets.missionsDone[0] = 1;
        GameProgression.getInstance().setProgress(36, 2);
        GameLevel level = enter();
        assertEquals(0, level.getLevelType());
        // Key 50, '2', spends ammo only on a hanging floor block; here nothing changes.
        press(50); // '2' before the first floor: nothing
        assertEquals(2, level.getAmmo());
        drop(true);
        press(-1); // up: the hanging block becomes a power-up
        // Up turns the hanging block into power-up 24 and spends one ammo.
        assertEquals(24, block().getPowerUp());
        press(50); // not twice on one block
        assertEquals(1, level.getAmmo());
        kind = 25;
        drop(true);
        kind = -1;
        assertEquals(4, level.getLives());
        while (level.getStepCount() < GameData.floorCounts[0] - 1) drop(true);
        // Waits until the roof hangs before checking that it refuses a power-up.
        for (int i = 0; i < 200 && block().getState() != 1; i++) tick(1);
        press(50); // nor on the roof
        assertEquals(1, level.getAmmo());
        while (!over()) drop(true);
        assertEquals(GameData.floorCounts[0], level.getStepCount());
        assertEquals(1, GameProgression.getInstance().getProgress(9));
        assertEquals(8, closeResults());
        assertEquals(String.valueOf(level.getPopulation()), tally);
        // Rows come from the first dialog; the third and fourth are empty.
        assertEquals("[[" + Assets.levelLabel + " 2], [" + Assets.totalLabel + " " + level.getPopulation() + "], null, null]", Arrays.deepToString(rows)); // no best: only endless keeps one
        assertEquals(level.getPopulation(), Assets.districtStates[0]);
        assertEquals(GameScreen.getString(252), titles.get(3)); // the district's status after the success
        assertEquals("4 1 1", GameProgression.getInstance().getProgress(36) + " " + Assets.upgradePicks[0] + " " + ProgressData.getInstance().getCounter(2));
    }

    @Test
    public void buildIsLostWhenEachMissHasTakenALife() {
        GameLevel level = play(0, 0);
        drop(true);
        for (int lives = 3; lives > 0; lives--) {
            assertEquals(lives, level.getLives());
            drop(false);
        }
        runOut();
        assertEquals(1, level.getStepCount());
        assertEquals(0, GameProgression.getInstance().getProgress(9));
        assertEquals(10, closeResults());
    }

    @Test
    public void endlessEndsWhenTheLivesRunOutAndResumesFromItsCheckpoint() {
        GameLevel level = play(34, 0);
        assertEquals(1, level.getLevelType());
        for (int i = 0; i < 4; i++) drop(i == 0);
        runOut();
        assertEquals(0, level.getCheckpointIndex());
        assertEquals(10, closeResults());
        // Endless keeps a best, shown in its second row.
        assertEquals(Assets.bestLabel + " " + ProgressData.getInstance().getCounter(3), rows[1][0]);

        level = play(34, 0);
        while (level.getStepCount() < GameData.checkpointFloors[0][0]) drop(true);
        assertEquals(2, level.getAmmo());
        int lives = level.getLives();
        while (!over()) drop(false);
        assertEquals(8, closeResults());
        level = enter();
        // Reentering resumes at the first checkpoint floor with the lives and ammo it had there.
        assertEquals(GameData.checkpointFloors[0][0], level.getStepCount());
        assertEquals(lives, level.getLives());
        assertEquals(2, level.getAmmo());
    }

    @Test
    public void timeAttackKeepsTheBestRunAsItsGhost() {
        GameScreen.saveRecord("GHST", null);
        GameLevel level = play(39, 0);
        assertEquals(2, level.getLevelType());
        while (level.getStepCount() < 12) drop(true);
        runOut();
        int floors = level.getStepCount();
        // The ghost record holds two bytes for each floor.
        assertEquals(2 * floors, GameScreen.readRecord("GHST").length); // a time per floor
        assertEquals(8, closeResults());

        level = play(39, 0);
        assertEquals(floors, number(get(GameLevel.class, level, "ghost"), "historyCount"));
        drop(true);
        runOut();
        assertEquals(2 * floors, GameScreen.readRecord("GHST").length);
        assertEquals(10, closeResults());

        // 1000 bytes is 500 floors, so after 520 frames the ghost's index stops at 500.
        GameScreen.saveRecord("GHST", new byte[1000]); // a ghost of the most floors it keeps, all shown as the run goes on
        level = play(39, 0);
        drop(true);
        tick(520);
        assertEquals(500, number(get(GameLevel.class, level, "ghost"), "index"));
    }

    /** The row is one of the district's districtChallenges, kept from the briefing to the results; a loss costs its penalty. */
    @Test
    public void challengeIsWonByItsGoalWithItsRewardAndLostWhenTimeRunsOut() {
        GameLevel level = play(41, 1);
        int row = Assets.getChallenge(1);
        assertTrue(row == GameData.districtChallenges[1][0] || row == GameData.districtChallenges[1][1]);
        assertEquals(5, level.getLevelType());
        Assets.districtStates[1] = 150;
        drop(true);
        runOut();
        assertEquals(GameData.challenges[row][9], level.getPayout());
        assertEquals(10, closeResults());
        assertEquals(row, Assets.getChallenge(1));
        // The loss adds the row's penalty in column 9 to the district's population, never below 0.
        assertEquals(Math.max(0, 150 + GameData.challenges[row][9]), Assets.districtStates[1]);

        for (int i = row = 0; i < 20 && row != 4; i++) { // row 4 (population 100 in 30 s) is one this player can win
            level = play(41, 1);
            if ((row = Assets.getChallenge(1)) != 4) finishLevel();
        }
        Assets.districtStates[1] = 4400;
        while (!over()) drop(true);
        assertTrue(level.getTimeLeft() > 0);
        assertEquals(8, closeResults());
        // A win adds the row's reward, column 8, to the population shown in the tally.
        assertEquals(String.valueOf(level.getPopulation() + GameData.challenges[row][8]), tally);
        assertEquals(4400 + level.getPopulation() + GameData.challenges[row][8], Assets.districtStates[1]);
        assertEquals(2, Assets.districtStates[6]); // the district done: a medal for each medalThresholds[1] threshold reached
    }

    @Test
    public void aPerfectDropOpensTheComboWhichPaysItsPopulationTimesItsLength() {
        GameLevel level = play(0, 0);
        ComboCounter meter = (ComboCounter) get(GameLevel.class, level, "meter");
        for (int i = 0; i < 8 && number(level, "comboCount") == 0; i++) {
            assertFalse(number(meter, "timer") > 0);
            drop(true);
        }
        assertTrue(number(meter, "timer") > 0);
        drop(true);
        int combo = number(meter, "comboCount"), population = number(meter, "population"), coins = level.getPopulation();
        assertTrue(combo >= 2 && population > 0);
        tick(200);
        // After the meter runs out the level pays one per ten floors plus population times combo
        // length: population 30 with a combo of 3 adds 90.
        assertEquals(coins + level.getStepCount() / 10 + population * combo, level.getPopulation());
    }
}
