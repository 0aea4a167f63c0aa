/*
 * Help scrolls and is clamped at both ends; About fits on one page and does not scroll. Back from
 * either returns to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class HelpAboutTest {
    @Test
    public void textScrollsBetweenItsEndsAndBackReturns() throws Exception {
        Phone.toMenu();
        for (int k = 0; k < 3; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.until("help", () -> Phone.subState() == 4);
        // The largest scroll offset is the number of text lines minus the number of lines that fit
        // on screen.
        int last = ((String[]) Phone.get("introText")).length - (Integer) Phone.get("introLines");
        assertTrue(last > 0);
        // UP at the top leaves the offset at 0.
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get("introScroll"));
        // One press more than needed checks that DOWN stops at the last offset.
        for (int k = 0; k <= last; k++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(last, Phone.get("introScroll"));
        Phone.press(Phone.UP);
        assertEquals(last - 1, Phone.get("introScroll"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.subState() == 0);

        for (int k = 0; k < 4; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.until("about", () -> Phone.subState() == 5);
        // the short text fits: it does not scroll
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get("contactScroll"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.subState() == 0);
    }
}
