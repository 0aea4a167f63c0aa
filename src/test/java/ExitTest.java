/*
 * The exit prompt has two steps. Backing out of the first step returns to the menu and keeps the
 * MIDlet alive; FIRE opens a more-games page, where back quits.
 */
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest {
    /**
     * Reads the private destroyed flag on the MIDlet base class through reflection.
     */
    static boolean destroyed() throws Exception {
        return (Boolean) Phone.field(MIDlet.class, "destroyed").get(MyMIDlet.midlet);
    }

    @Test
    public void twoStepExitPrompt() throws Exception {
        Phone.toMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until("exit prompt", () -> Phone.subState() == 6);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.state() == 3 && Phone.subState() == 0);
        assertFalse(destroyed());

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until("exit prompt", () -> Phone.subState() == 6);
        // FIRE on the first page stays on subState 6 but sets exitPromptMore.
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("exitPromptMore"));
        assertEquals(6, Phone.subState());
        // back on the more-games page quits without opening the portal
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("quit", ExitTest::destroyed);
        assertFalse((Boolean) Phone.get("running"));
    }
}
