package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.Before;
import org.junit.Test;

/** The start, menus, sound, pause, exit and more games, through the real ScriptRunner and Assets on the real script. */
public class MenuFlowTest {

    /**
     * Every test starts from the main menu, state 0 of the script MakeData writes; the check fails
     * early if that state was not reached.
     */
    @Before
    public void mainMenu() {
        toMainMenu();
        assertEquals(0, ScriptRunner.currentId);
    }

    @Test
    public void startLoadsTheScriptAndTheSoftKeys() {
        // These values come from MakeData's soft-key table and script: key 5 has rank 2, key 0 has
        // rank 0, and the main menu holds nine items.
        assertEquals(2, GameScreen.getSoftKeyRank(5));
        assertEquals(0, GameScreen.getSoftKeyRank(0));
        assertEquals(0, GameScreen.getSoftKey(1));
        assertEquals(9, menu(0).getItemCount());
    }

    @Test
    public void helpOpensAndBackReturnsWithTheChoiceKept() {
        // Item 2 is Help, whose action 6 the script maps to state 2; soft key 5 then leads back to
        // state 0.
        menu(0).selectItem(2);
        key(-5);
        assertEquals(2, ScriptRunner.currentId);
        softKey(5);
        assertEquals(0, ScriptRunner.currentId);
        assertEquals(2, menu(0).getSelectedItem());
        ProgressData.getInstance().recordBest(1, 1);
        java.util.Arrays.fill(Assets.scriptsShown, true);
        choose(0); // the menus, their texts made anew, come back from the map
        choose(8); // the achievements: those earned listed under the text, the title bar plain
        assertEquals(GameScreen.getString(304), get(TitleBar.class, get(MenuList.class, menu(5), "marquee"), "title"));
        assertTrue(java.util.Arrays.deepToString((Object[]) get(MenuList.class, menu(5), "itemWrapped")).contains(GameScreen.getString(67)));
        assets().runAction(11);
    }

    @Test
    public void settingsChoiceSwitchesSoundAndShowsIt() {
        GameScreen.setMusicEnabled(3);
        choose(7);
        assertEquals(1, ScriptRunner.currentId);
        key(-4);
        assertEquals(0, GameScreen.getMusicEnabled());
        assertEquals(0, GameScreen.getSoundMode());
        choose(7);
        assertEquals(1, menu(1).getValueIndex(0));
        java.util.Arrays.fill(Assets.scriptsShown, true);
        for (int on = 0; on < 2; ++on) { // the menus' music plays again when they are back, only with the sound on
            set(GameScreen.class, null, "playingResource", Integer.valueOf(-1));
            GameScreen.setMusicEnabled(on * 3);
            choose(0);
            toMainMenu();
            assertEquals(on == 0 ? -1 : GameData.soundIds[4], get(GameScreen.class, null, "playingResource"));
        }
    }

    @Test
    public void exitAsksToConfirmAndMoreGamesEndsTheGame() {
        choose(6);
        assertTrue(SplashScreen.exiting);
        // The flags are static, so they are cleared before the tests that follow.
        SplashScreen.exiting = false;
        choose(5);
        assertTrue(game.finished);
        game.finished = false;
    }

    @Test
    public void leavingTheScreenPausesUntilTheLeftSoftKey() {
        game.pauseApp();
        assertTrue(SplashScreen.pauseShown);
        SplashScreen.currentKey = -6;
        SplashScreen.drawPauseScreen(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertFalse(SplashScreen.pauseShown);
    }
}
