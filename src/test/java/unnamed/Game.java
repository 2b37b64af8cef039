package unnamed;

import java.lang.reflect.Field;

/** Test helper: one game started as GameMidlet.run starts it, driven frame by frame and key by key. */
final class Game {
    static DCGotham game;

    /** Starts the game (once), past the loading steps and the logo sequence. */
    static DCGotham start() {
        Midp.init();
        if (game == null) {
            game = new DCGotham();
            set(GameMidlet.class, game, "frameTimes", new int[8]);
            set(GameMidlet.class, game, "started", Boolean.TRUE);
            set(GameMidlet.class, game, "initialized", Boolean.TRUE);
            GameScreen.loadStrings();
            game.onStateChange(2);
            frames(20);
            // Set after the first loading frames, so later frames start with sound off and skip
            // the logo sequence.
            SplashScreen.soundOn = false;
            SplashScreen.splashDone = true;
        }
        return game;
    }

    /** Frames of 40 ms; the script's loading steps also wait on the clock, so each frame sleeps a little. */
    static void frames(int n) {
        for (int i = 0; i < n; ++i) {
            game.updateGame(40);
            try {
                // The sleep lets the wall-clock waits in the loading steps pass; an interrupt only
                // shortens one sleep.
                Thread.sleep(8);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Press and release of a key code (-1 up, -2 down, -3 left, -4 right, -5 fire, 48..57 digits). */
    static void key(int code) {
        game.onInput(code, 0);
        game.onInput(code, 1);
        frames(30);
    }

    static void softKey(int id) {
        game.onInput(id, 3);
        frames(30);
    }

    /** Goes back to the main menu with the back soft key, and through the map's menu key. */
    static void toMainMenu() {
        start();
        frames(30);
        for (int i = 0; i < 5 && ScriptRunner.currentId != 0; ++i) {
            // On the map, state 10, the menu soft key is 13; elsewhere 5 goes back. At most five
            // steps.
            softKey(ScriptRunner.currentId == 10 ? 13 : 5);
        }
        // The main menu's list can appear frames after state 0 is reached; waits up to 200 frames.
        for (int i = 0; i < 40 && menu(0) == null; i++) {
            frames(5);
        }
    }

    /** Chooses item i of the main menu. */
    static void choose(int item) {
        toMainMenu();
        menu(0).selectItem(item);
        key(-5);
    }

    static ScriptRunner runner() {
        return (ScriptRunner) get(DCGotham.class, game, "currentScreen");
    }

    static Assets assets() {
        return (Assets) get(DCGotham.class, game, "assets");
    }

    /** The script's menu for a state, as the ScriptRunner holds it. */
    static MenuList menu(int state) {
        return ((MenuList[]) get(ScriptRunner.class, runner(), "menus"))[state];
    }

    static Object get(Class type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            // Failures become unchecked so these helpers fit inside expressions.
            throw new IllegalStateException(e);
        }
    }

    static void set(Class type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
