import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;

import static org.junit.Assert.fail;

/**
 * Test helper: starts MyMIDlet in MicroEmulator headless, as the phone does, presses keys on the
 * game canvas and reads the game's fields. Each test class runs in its own JVM.
 */
final class Phone {
    /**
     * The soft keys are -6 and -7. The others are the keypad codes of '2', '8', '4', '6' and '5'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    static RaceCanvas canvas;

    static void start() throws Exception {
        // An in-memory record store means each JVM starts with no saved progress, which
        // ProgressTest relies on. The screen is 240 by 320.
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "MyMIDlet"});
        // The midlet sets gameCanvas on its own thread, so the test polls for it.
        until("canvas", () -> MyMIDlet.gameCanvas != null);
        canvas = MyMIDlet.gameCanvas;
    }

    /** Starts the game and answers the sound question with the given soft key, up to the title. */
    static void toTitle(int softKey) throws Exception {
        start();
        // This waits before answering so the soft key reaches the sound question.
        Thread.sleep(900);
        press(softKey);
        until("title", () -> state() == 2);
    }

    static void toMenu() throws Exception {
        toTitle(RIGHT_SOFT);
        press(FIRE);
        until("menu", () -> state() == 3 && subState() == 0);
    }

    /** From the menu: the first car, up to the scene chooser. */
    static void toSceneChooser() throws Exception {
        toMenu();
        press(FIRE);
        until("car chooser", () -> subState() == 11);
        press(FIRE);
        until("scene chooser", () -> subState() == 12);
    }

    /** The first scene, and the race once the countdown is over. */
    static void toRace() throws Exception {
        toSceneChooser();
        press(FIRE);
        until("race", () -> state() == 4 && canvas.car != null && canvas.car.state == 1);
    }

    static int state() throws Exception {
        return (Integer) get("gameState");
    }

    static int subState() throws Exception {
        return (Integer) get("subState");
    }

    /** Presses a key and lets it go once the game has read it. */
    static void press(int keyCode) throws Exception {
        // The key is released only once the game has cleared lastKey, or after 400 ms. A quicker
        // release could be missed. The 80 ms afterwards lets the loop act on it.
        canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 400;
        while ((Integer) get("lastKey") != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        canvas.keyReleased(keyCode);
        Thread.sleep(80);
    }

    static void until(String what, Callable<Boolean> condition) throws Exception {
        // The test fails after 20 seconds, naming what it was waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Fields are looked up by name at run time. Renaming one in RaceCanvas breaks tests when they
     * run, not when they compile.
     */
    static Object get(String name) throws Exception {
        return field(RaceCanvas.class, name).get(canvas);
    }

    static void set(String name, Object value) throws Exception {
        field(RaceCanvas.class, name).set(canvas, value);
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared in that very class, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static MusicPlayer music() throws Exception {
        return (MusicPlayer) get("music");
    }

    static boolean musicPlaying() throws Exception {
        Player[] players = (Player[]) field(MusicPlayer.class, "players").get(music());
        // Music counts as playing when the first player is STARTED.
        return players[0].getState() == Player.STARTED;
    }

    /** Runs one of the canvas's own private methods, as its loop does. */
    static Object call(String name, Object... args) throws Exception {
        // The first method with a matching name is taken; overloads are not told apart.
        for (Method m : RaceCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
