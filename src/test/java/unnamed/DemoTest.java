/*
 * Checks the demo limits of MenuScreen inside the started game. Setup keeps the shared appStrings
 * array, GameScreen's style and Assets' demo object, and clears the launch counter record "pc".
 * Each launch writes demo settings into appStrings 9 to 11, creates a MenuScreen that counts the
 * launch in that record, and installs it as style and demo. The tests then read Assets' texts and
 * tick results, the page MenuScreen heads with, and that page's soft-key bindings. restore nulls
 * the settings and puts every replaced field back, so later tests see the demo off.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The demo limits (DCHOC-10 link, 11 seconds, 12 launches) through the real MenuScreen, driven by Assets. */
public class DemoTest {
    private String[] settings;
    private Object style;
    private Object shared;
    private MenuScreen demo;

    @Before
    public void mainMenu() {
        toMainMenu();
        settings = (String[]) get(GameScreen.class, null, "appStrings");
        style = get(GameScreen.class, null, "style");
        shared = get(Assets.class, assets(), "demo");
        // Clearing the record is what lets the launches in each test count from 1, as launch
        // asserts.
        deleteCounter();
    }

    @After
    public void restore() {
        settings[9] = settings[10] = settings[11] = null;
        set(GameScreen.class, null, "style", style);
        set(Assets.class, assets(), "demo", shared);
        set(Assets.class, assets(), "demoShown", Boolean.FALSE);
        set(Assets.class, assets(), "demoExpired", Boolean.FALSE);
        set(GameScreen.class, null, "saveDisabled", Boolean.FALSE);
        game.finished = false;
        deleteCounter();
        toMainMenu();
    }

    @Test
    public void withoutTheSettingsTheDemoStaysOff() {
        MenuScreen off = new MenuScreen();
        // With settings 9 to 11 null, no key is handled, update returns 2, and no title, demo text
        // or counter record appears.
        assertFalse(off.handleKey(2));
        assertEquals(2, off.update(40));
        assertNull(off.getTitle());
        assertNull(assets().getText(0, -1, -1));
        assertNull(GameScreen.readRecord("pc"));
    }

    @Test
    public void playStopsWhenTheTimeIsUp() {
        launch("nolink", 1);
        assertEquals(GameScreen.getString(49), assets().getText(0, -1, -1));
        assertEquals(-1, assets().tick(27, 40));
        assertSame(page(0), get(MenuScreen.class, demo, "head"));
        // A soft-key event (type 3, as Game.softKey sends it) with id 1 turns the next tick's -1
        // into -2.
        assets().onKey(27, 1, 3);
        assertEquals(-2, assets().tick(27, 40));
        // Ticked on the MenuScreen directly: 749 ticks of 40 ms (29960 ms) leave the script at
        // state 0, and 80 ms more bring it to state 27 with page 1 heading.
        for (int t = 40; t < 30000; t += 40) {
            demo.tick(40);
        }
        frames(30);
        assertEquals(0, ScriptRunner.currentId);
        demo.tick(80);
        frames(30);
        assertEquals(27, ScriptRunner.currentId);
        assertSame(page(1), get(MenuScreen.class, demo, "head"));
        assertArrayEquals(new int[] {-1, 6}, (int[]) get(MenuList.class, page(1), "keyBindings"));
        // Code -6 leaves both the state and the game running, while -7 finishes the game.
        physicalKey(-6);
        assertEquals(27, ScriptRunner.currentId);
        assertFalse(game.finished);
        physicalKey(-7);
        assertTrue(game.finished);
    }

    @Test
    public void theThirdLaunchShowsTheEndedPage() {
        launch("http://buy.example/", 1);
        launch("http://buy.example/", 2);
        launch("http://buy.example/", 3);
        // After the third launch, page 1 heads from the start and every tick returns -1.
        for (int i = 0; i < 20; ++i) {
            assertEquals(-1, assets().tick(27, 40));
        }
        assertSame(page(1), get(MenuScreen.class, demo, "head"));
        assertArrayEquals(new int[] {24, 6}, (int[]) get(MenuList.class, page(1), "keyBindings"));
        assets().onKey(27, 24, 3);
        assets().tick(27, 40);
        assertTrue(game.finished);
    }

    /** A start of the game with the demo settings: a new MenuScreen counts the launch, Assets and the frame loop use it. */
    private void launch(String link, int count) {
        settings[9] = link;
        settings[10] = "30";
        settings[11] = "2";
        demo = new MenuScreen();
        // The first byte of record pc is the launch count.
        assertEquals(count, GameScreen.readRecord("pc")[0]);
        set(GameScreen.class, null, "style", demo);
        set(Assets.class, assets(), "demo", demo);
        set(Assets.class, assets(), "demoShown", Boolean.FALSE);
    }

    private Paintable page(int n) {
        return ((Paintable[]) get(MenuScreen.class, demo, "pages"))[n];
    }

    /** A soft key as the phone delivers it: GameScreen turns it into the label's id shown on that side. */
    private static void physicalKey(int code) {
        GameScreen screen = (GameScreen) get(GameScreen.class, null, "instance");
        screen.keyPressed(code);
        GameScreen.dispatchKeys();
        screen.keyReleased(code);
        frames(30);
    }

    private static void deleteCounter() {
        GameScreen.saveRecordMode("pc", null, 1);
    }
}
