/*
 * The main menu has six entries and the cursor wraps. Each entry opens its own subState, and the
 * right soft key returns to the menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class MainMenuTest {
    @Test
    public void cursorWrapsAndEachEntryOpensItsScreen() throws Exception {
        Phone.toMenu();
        // UP from entry 0 wraps to the last of the six entries.
        Phone.press(Phone.UP);
        assertEquals(5, Phone.get("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get("menuCursor"));
        // car chooser, more games, settings, help, about, exit
        int[] screens = {11, 13, 3, 4, 5, 6};
        for (int i = 0; i < screens.length; i++) {
            // Pressing DOWN i times lands on entry i only if the cursor is back on 0 each time the
            // menu is shown again.
            for (int k = 0; k < i; k++) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
            final int screen = screens[i];
            Phone.until("screen " + screen, () -> Phone.subState() == screen);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.until("back to the menu", () -> Phone.state() == 3 && Phone.subState() == 0);
        }
    }
}
