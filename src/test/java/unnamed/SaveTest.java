/*
 * Saves a full set of progress through the game's own save path and checks that it comes back once
 * memory is reset, and that missing or empty save data gives new-game values. Each test starts and
 * ends at the main menu with wipe, which resets Assets' static progress and clears the
 * GameProgression and ProgressData singletons by reflection, and deleteStores, which removes the
 * save and ghost records. The round trip sets static Assets arrays and singleton progress, and
 * requests a save that one game frame performs. It then wipes, calls Assets.load and reads every
 * value back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Progress kept: districts, building types, upgrades, achievements, the endless checkpoint and the ghost survive a restart. */
public class SaveTest {
    /**
     * Record the test reads, creates and deletes to stand for the game's save data.
     */
    private static final String SAVE = "Gotham_SAV";

    @Before
    public void newGame() throws Exception {
        Game.toMainMenu();
        wipe();
        deleteStores();
    }

    @After
    public void cleanUp() throws Exception {
        // The same reset runs after each test, so saved records and static progress do not carry
        // into later tests.
        newGame();
    }

    @Test
    public void progressIsSavedAndComesBack() throws Exception {
        GameProgression progress = GameProgression.getInstance();
        // district 1 opened and two of its missions won, one upgrade pick left
        Assets.districtStates[1] = 120;
        Assets.districtVisits[1] = 2;
        Assets.missionsDone[1] = 2;
        Assets.upgradePicks[2] = 1;
        // building type 1 unlocked and upgraded as CraftScreen does it, an achievement, the endless checkpoint
        progress.unlockGroup(1);
        Assets.upgradeFlags[1][1] |= 4;
        progress.unlockBlock(1, 8);
        ProgressData.getInstance().recordBest(3, 60);
        progress.storeCheckpoint(new int[] {3, 1, 4, 1, 5}, 9, 2, 6, 750);
        progress.setProgress(10, 2);
        // the time-attack ghost, stored by ScoreHistory itself
        ScoreHistory ghost = new ScoreHistory();
        ghost.restore();
        // Heights 300, 600 and 900 each add one entry through adjust, so the history restored
        // below counts 3.
        for (int height = 300; height <= 900; height += 300) {
            ghost.elapsed = height;
            ghost.adjust(1);
        }
        ghost.store();

        // Only the flag is set here; one frame must carry out the save and clear it, and the
        // record must exist afterwards.
        Assets.saveRequested = true;
        Game.frames(1);
        assertFalse(Assets.saveRequested);
        assertNotNull(GameScreen.readRecord(SAVE));

        // Memory is wiped but the record store is kept, as on a restart; the unlock check then
        // proves the wipe took effect.
        wipe();
        progress = GameProgression.getInstance();
        assertFalse(progress.isGroupUnlocked(1, 1));
        Assets.load();

        assertEquals(120, Assets.districtStates[1]);
        assertEquals(2, Assets.districtVisits[1]);
        assertEquals(2, Assets.missionsDone[1]);
        assertEquals(1, Assets.upgradePicks[2]);
        assertTrue(progress.isGroupUnlocked(1, 1));
        assertEquals(4, Assets.upgradeFlags[1][1]);
        assertTrue(progress.isBlockUnlocked(1, 8));
        assertTrue(ProgressData.getInstance().isAchieved(6));
        assertEquals(60, ProgressData.getInstance().getCounter(3));
        assertEquals(2, progress.getProgress(1));
        assertEquals(9, progress.getProgress(2));
        assertEquals(5, progress.getProgress(19));
        assertEquals(750, progress.getProgress(14));
        assertEquals(2, progress.getProgress(10));
        ScoreHistory next = new ScoreHistory();
        next.restore();
        assertEquals(3, ((Integer) Game.get(ScoreHistory.class, next, "historyCount")).intValue());
        // Clears the ghost history written above.
        next.clearStore();
    }

    @Test
    public void aMissingOrEmptyStoreStartsANewGame() throws Exception {
        // Three empty cases in turn, each of which must give new-game values: no record store, a
        // store with no record, and a zero-length record.
        Assets.load();
        assertNewGame();
        RecordStore.openRecordStore(SAVE, true).closeRecordStore();
        Assets.load();
        assertNewGame();
        GameScreen.saveRecord(SAVE, new byte[0]);
        Assets.load();
        assertNewGame();
        // Constructing Assets with only the empty record saved must also give new-game values,
        // overwriting the 7 set here.
        Assets.districtStates[1] = 7;
        new Assets(null, Assets.bodyFont, Assets.titleFont, Assets.smallFont, Assets.menuFont, Assets.numberFont, Assets.accentFont);
        assertNewGame();
    }

    private static void assertNewGame() {
        // District 0 starts at 0 and districts 1 to 4 at -1, and the five later slots at 0; visits
        // follow the same pattern for the five districts.
        assertArrayEquals(new int[] {0, -1, -1, -1, -1, 0, 0, 0, 0, 0}, Assets.districtStates);
        assertArrayEquals(new int[] {0, -1, -1, -1, -1}, Assets.districtVisits);
        assertArrayEquals(new int[10], Assets.upgradePicks);
        assertTrue(GameProgression.getInstance().isGroupUnlocked(0, 0));
        assertFalse(GameProgression.getInstance().isGroupUnlocked(1, 1));
        assertEquals(0, GameProgression.getInstance().getProgress(1));
        assertFalse(ProgressData.getInstance().isAchieved(6));
    }

    /** Memory as at a fresh start: Assets' new-game progress, new GameProgression and ProgressData. */
    private static void wipe() throws Exception {
        // resetProgress is private, so it is reached by reflection; invoking it with a null
        // receiver works because it is static.
        Method reset = Assets.class.getDeclaredMethod("resetProgress");
        reset.setAccessible(true);
        reset.invoke(null);
        // After each wipe the tests fetch getInstance again and expect new, empty objects, which
        // relies on these fields being nulled.
        Game.set(GameProgression.class, null, "instance", null);
        Game.set(ProgressData.class, null, "instance", null);
    }

    private static void deleteStores() {
        // saveRecord with null is used as a delete; aMissingOrEmptyStoreStartsANewGame relies on
        // it to begin with no store.
        GameScreen.saveRecord(SAVE, null);
        GameScreen.saveRecord("GHST", null);
    }
}
