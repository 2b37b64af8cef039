package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The start, menus, sound, pause, exit and more games, through the real ScriptRunner and Assets on the real script. */
public class MenuFlowTest {
    static DCGotham game;

    /** Starts the game (once) as GameMidlet.run does, past the logo sequence to the main menu. */
    static DCGotham start() {
        Midp.init();
        if (game == null) {
            game = new DCGotham();
            try {
                java.lang.reflect.Field times = GameMidlet.class.getDeclaredField("frameTimes");
                times.setAccessible(true);
                times.set(game, new int[8]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            GameScreen.loadStrings();
            game.onStateChange(2);
            for (int i = 0; i < 20; ++i) {
                game.updateGame(40);
            }
            SplashScreen.soundOn = false;
            SplashScreen.musicStopped = true;
        }
        return game;
    }

    /** The script's menu for a state, as the ScriptRunner holds it. */
    static MenuList menu(int state) {
        try {
            java.lang.reflect.Field screen = DCGotham.class.getDeclaredField("currentScreen");
            screen.setAccessible(true);
            java.lang.reflect.Field menus = ScriptRunner.class.getDeclaredField("menus");
            menus.setAccessible(true);
            return ((MenuList[]) menus.get(screen.get(game)))[state];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; ++i) {
            game.updateGame(40);
            try {
                Thread.sleep(8);
            } catch (InterruptedException e) {
            }
        }
    }

    static void key(int code) {
        game.onInput(code, 0);
        game.onInput(code, 1);
        frames(30);
    }

    static void softKey(int id) {
        game.onInput(id, 3);
        frames(30);
    }

    @Before
    public void toMainMenu() {
        start();
        frames(30);
        for (int i = 0; i < 5 && ScriptRunner.currentId != 0; ++i) {
            softKey(5);
        }
        assertEquals(0, ScriptRunner.currentId);
    }

    @Test
    public void helpOpensAndBackReturnsWithTheChoiceKept() {
        MenuList main = menu(0);
        main.selectItem(2);
        key(-5);
        assertEquals(2, ScriptRunner.currentId);
        softKey(5);
        assertEquals(0, ScriptRunner.currentId);
        assertEquals(2, main.getSelectedItem());
    }

    @Test
    public void settingsChoiceSwitchesSoundAndShowsIt() {
        GameScreen.setMusicEnabled(3);
        menu(0).selectItem(7);
        key(-5);
        assertEquals(1, ScriptRunner.currentId);
        key(-4);
        assertEquals(0, GameScreen.getMusicEnabled());
        assertEquals(0, GameScreen.getSoundMode());
        softKey(5);
        menu(0).selectItem(7);
        key(-5);
        assertEquals(1, menu(1).getValueIndex(0));
    }

    @Test
    public void exitAsksToConfirmAndMoreGamesEndsTheGame() {
        menu(0).selectItem(6);
        key(-5);
        assertTrue(SplashScreen.exiting);
        SplashScreen.exiting = false;
        menu(0).selectItem(5);
        key(-5);
        assertTrue(game.finished);
        game.finished = false;
    }

    @Test
    public void leavingTheScreenPausesUntilTheLeftSoftKey() {
        game.pauseApp();
        assertTrue(SplashScreen.browsed);
        SplashScreen.exitAction = -6;
        SplashScreen.drawPauseScreen(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        assertFalse(SplashScreen.browsed);
    }
}
