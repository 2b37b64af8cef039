package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The city: map, tutorials and comics, building types and missions, through ScriptRunner and Assets on the real script. */
public class CityTest {

    @Before
    public void mainMenu() throws Exception {
        // Every test starts at the main menu with no tutorials, progression reset, no upgrades
        // bought and district 0 selected.
        backToMainMenu();
        GameProgression.getInstance().reset();
        Assets.upgradeFlags[0] = new byte[4];
        GameScreen2.selected = 0;
    }

    @After
    public void newGame() throws Exception {
        backToMainMenu();
        assets().runAction(11); // a new game's progress, as the game starts with
    }

    @Test
    public void mapMovesEntersOpenDistrictsAndTheCheatUnlocks() {
        // A district state of -1 is treated as locked below.
        Assets.districtStates = new int[] {0, -1, -1, -1, -1, 0, 0, 0, 0, 0};
        open(0, 10);
        keys(-2, -5); // down to district 1, locked: fire stays on the map
        assertEquals("1 10", GameScreen2.selected + " " + ScriptRunner.currentId);
        key(48); // the developer switch is off
        assertEquals(-1, Assets.districtStates[1]);
        Assets.cheatsEnabled = true;
        key(48);
        Assets.cheatsEnabled = false;
        // The cheat key opens only while cheats are enabled, and sets districts 0 to 4 to 0.
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(Arrays.copyOf(Assets.districtStates, 5)));
        keys(-2, -1);
        assertEquals(1, GameScreen2.selected);
        key(-5);
        // Fire on an open district leaves the map for the level, state 34.
        waitFor(34);
    }

    @Test
    public void comicsStepAndSkipThenTheTalkAndTheHint() {
        open(1, 10);
        // Soft key 1 shows id 15 (next) and soft key 3 shows id 14 (skip).
        assertEquals("15 14", GameScreen.getSoftKey(1) + " " + GameScreen.getSoftKey(3));
        softKeys(15, 15);
        assertNotNull(comic());
        softKey(15);
        assertNull(comic());
        assertTrue(talk().isShowing());
        softKey(15);
        assertTrue(talk().isIdle());
        assertEquals(236, hints().getActiveTextId());
        keys(-2, -5); // fire dismisses the hint; on a locked district it stays on the map
        assertEquals(10, ScriptRunner.currentId);
        assertEquals(-1, hints().getActiveTextId());
        open(1, 10); // the skip key ends the intro at once
        softKey(14);
        assertNull(comic());
        assertTrue(talk().isShowing());
        softKey(15);
        // Marking everything shown keeps the intro from starting again when the map reopens.
        noTutorials(); // the outro, with the last district chosen: next only
        Assets.scriptsShown[26] = false;
        GameScreen2.selected = 4;
        open(0, 10);
        assertNotNull(comic());
        assertEquals(-1, GameScreen.getSoftKey(3));
        softKey(15);
        assertNull(comic());
    }

    @Test
    public void buildingTypesMoveSpendPicksAndUnlock() throws Exception {
        Assets.upgradePicks[0] = 0;
        open(4, 15);
        // The same resource has already been loaded as an image and must still be readable as raw
        // bytes.
        assertNotNull(GameScreen.getResourceBytes(589891)); // the pedestal, just loaded as an image, read as bytes again
        key(-5); // no pick: the types' results, type 0's upgrades shut
        // field returns boxed values, so the two are joined as text to compare in one assert.
        assertEquals("22 0", field(craft(), "mode") + " " + field(craft(), "phase"));
        softKey(5); // back to the main menu it was opened from
        waitFor(0);
        Assets.upgradePicks[0] = 1;
        open(4, 15);
        key(-4);
        assertEquals(1, field(craft(), "selectedType"));
        key(-5); // type 1 is still locked
        assertEquals((byte) 0, field(craft(), "phase"));
        keys(-3, -3);
        assertEquals(3, field(craft(), "selectedType"));
        keys(-4, -5, -5); // type 0, unlocked: its upgrades; the first bought with the only pick, back to the main menu
        assertEquals("2 0 true", Assets.upgradeFlags[0][0] + " " + Assets.upgradePicks[0] + " " + GameProgression.getInstance().isBlockUnlocked(0, 2));
        waitFor(0);
        go(8); // after a level, a district finished: unlock its next type
        waitFor(8);
        assertFalse(GameProgression.getInstance().isGroupUnlocked(0, 1));
        key(-5);
        assertTrue(GameProgression.getInstance().isGroupUnlocked(0, 1));
        key(-5); // past the unlock, back to the map
        waitFor(10);
    }

    @Test
    public void missionsFollowTheTablesAndDecideTheLevel() {
        for (int x : new int[] {0, 2, 3}) { // each kind for the districts before; the last one's is 0 while it is unfinished
            Assets.districtMedals = new int[] {x, x, x, x, 0};
            for (int d = 0; d < 5; ++d) assertMissions(d, TextTable.buildMissions(d));
        }
        Assets.districtMissions[0] = new byte[] {0, 34, 39, 41, 45}; // one mission of each tier
        for (int i = 0; i < 5; ++i) {
            Assets.missionsDone[0] = i;
            assets().runAction(13); // the map's enter action
            // With missionsDone i the level type follows the i-th mission: 0 gives 0, 34 gives 1,
            // 39 gives 2, 41 gives 5, 45 gives 0.
            assertEquals(new int[] {0, 1, 2, 5, 0}[i], field(assets(), "levelType"));
        }
        assertEquals(0, Assets.getBuildingType());
        GameProgression.getInstance().unlockGroup(1);
        assets().runAction(13);
        // Unlocking group 1 moves the building type from 0 to 1.
        assertEquals(1, Assets.getBuildingType());
    }

    // the district's script, each group (>= missionObjectives.length) a shuffle of its missionGroups row, with the fixed
    // missions (position, mission) of bonusMissions[d - 1] inserted
    static void assertMissions(int d, byte[] got) {
        byte[] script = new byte[][] {GameData.missionPlan0, GameData.missionPlan1, GameData.missionPlan2, GameData.missionPlan3, GameData.missionPlan4}[d];
        Map<Integer, Integer> fixed = new HashMap<Integer, Integer>();
        // The previous district's medal kind sets how many fixed missions it gets: 2 gives one, 3
        // gives three, anything else none; district 0 never has any.
        for (int k = 0, kind = d > 0 ? Assets.districtMedals[d - 1] : 0; k < (kind == 2 ? 1 : kind == 3 ? 3 : 0); ++k)
            fixed.put((int) GameData.bonusMissions[d - 1][2 * k], (int) GameData.bonusMissions[d - 1][2 * k + 1]);
        byte[] rest = new byte[got.length];
        int n = 0, r = 0;
        // Fixed positions must hold exactly their mission; every other position goes, in order,
        // into rest.
        for (int p = 0; p < got.length; ++p) {
            if (fixed.containsKey(p)) assertEquals("district " + d + " kinds " + Arrays.toString(Assets.districtMedals) + " at " + p, (int) fixed.get(p), got[p]);
            else rest[n++] = got[p];
        }
        for (byte s : script) {
            // A script byte below missionObjectives.length is a single mission; a larger one names
            // a missionGroups row, compared after sorting because the order is shuffled.
            byte[] want = s < GameData.missionObjectives.length ? new byte[] {s} : GameData.missionGroups[s - GameData.missionObjectives.length].clone();
            byte[] part = Arrays.copyOfRange(rest, r, r += want.length);
            Arrays.sort(want);
            Arrays.sort(part);
            assertArrayEquals(want, part);
        }
        // Every collected mission must be covered by the script, so none is extra.
        assertEquals(n, r);
    }

    static void waitFor(int state) {
        // Waits up to 20 rounds of 10 frames for the state, then 10 more so it settles before the
        // check.
        for (int i = 0; i < 20 && ScriptRunner.currentId != state; ++i) frames(10);
        frames(10);
        assertEquals(state, ScriptRunner.currentId);
    }

    /** Goes on as the script does for an action id that Assets.tick returns. */
    static void go(int action) throws Exception {
        // goTo is private, so reflection calls it as the script would.
        Method goTo = ScriptRunner.class.getDeclaredMethod("goTo", int.class);
        goTo.setAccessible(true);
        goTo.invoke(runner(), action);
        frames(10);
    }

    static void backToMainMenu() throws Exception {
        start();
        if (ScriptRunner.currentId == 34) go(3); // out of a level the way a lost one leaves: back to the map
        noTutorials();
        toMainMenu();
    }

    /**
     * Marks every district visited and every script shown, so no talk or comic interrupts a test.
     */
    static void noTutorials() { Arrays.fill(Assets.districtVisits, 1); Arrays.fill(Assets.scriptsShown, true); }
    static void open(int mainMenuItem, int state) { choose(mainMenuItem); waitFor(state); }


    static void keys(int... codes) { for (int c : codes) key(c); }
    static void softKeys(int... ids) { for (int id : ids) softKey(id); }
    static Object field(Object o, String name) { return get(o.getClass(), o, name); }
    /**
     * These read private fields by name; a renamed field surfaces as an IllegalStateException from
     * get.
     */
    static GameScreen2 map() { return (GameScreen2) field(assets(), "map"); }
    static DialogScreen comic() { return (DialogScreen) field(map(), "subScreen"); }
    static MessageBox talk() { return (MessageBox) field(map(), "talk"); }
    static InfoPanel hints() { return (InfoPanel) field(map(), "infoPanel"); }
    static CraftScreen craft() { return (CraftScreen) field(assets(), "craft"); }
}
