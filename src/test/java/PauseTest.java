/*
 * Goes through the in-race pause menu. Pausing freezes the car, and continue resumes it. Volume
 * and help are sub-pages that back returns from. Quit asks for confirmation: no keeps the pause
 * menu open, and yes saves and goes to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PauseTest {
    /**
     * The page of the pause menu that is showing; 0 is its list.
     */
    private static int menuScreen() throws Exception {
        return (Integer) Phone.get("menuScreen");
    }

    @Test
    public void continueVolumeHelpAndQuit() throws Exception {
        Phone.toRace();
        Stage car = Phone.canvas.car;
        // screenMode 2 is the pause menu. The car's y stays the same while it is open.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.get("screenMode"));
        int y = car.y;
        Thread.sleep(200);
        assertEquals(y, car.y);
        // continue
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.get("screenMode"));
        Phone.until("driving on", () -> car.y < y);

        // Opens the second entry, the volume page (menuScreen 3).
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, menuScreen());
        // A single RIGHT press leaves the music volume at 30.
        Phone.press(Phone.RIGHT);
        assertEquals(30, Phone.music().getVolume());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuScreen());

        // The third entry is help (menuScreen 4), where DOWN scrolls the text by one line.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, menuScreen());
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("introScroll"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuScreen());

        // help put the cursor back on top; quit: no stays in the pause menu, yes saves and returns
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // The quit confirmation is a SaveManager whose dialog state the test reads.
        SaveManager dialog = (SaveManager) Phone.get("quitDialog");
        assertTrue(dialog.isDialogOpen());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(dialog.isDialogOpen());
        assertEquals(4, Phone.state());
        assertEquals(2, Phone.get("screenMode"));
        Phone.press(Phone.FIRE);
        assertTrue(dialog.isDialogOpen());
        Phone.press(Phone.LEFT_SOFT);
        Phone.until("menu", () -> Phone.state() == 3 && Phone.subState() == 0);
        assertFalse(dialog.isDialogOpen());
        // loadAll returning true shows that yes wrote a record.
        assertTrue(SaveManager.loadAll());
    }
}
