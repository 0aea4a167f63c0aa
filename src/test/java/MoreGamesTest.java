/*
 * Back from more games returns to the menu. Confirming asks the platform to open the portal and
 * quits the MIDlet.
 */
import org.junit.Test;
import org.microemu.app.ui.Message;

import static org.junit.Assert.*;

public class MoreGamesTest {
    @Test
    public void backReturnsConfirmOpensThePortalAndQuits() throws Exception {
        final StringBuffer requested = new StringBuffer();
        // Collects the text of every emulator message, which is where the platform request for the
        // portal shows up.
        Message.addListener((level, title, text, throwable) -> requested.append(text));
        Phone.toMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.until("more games", () -> Phone.subState() == 13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.subState() == 0);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.until("more games", () -> Phone.subState() == 13);
        // The test waits for both the quit and the request, since they may arrive in either order.
        Phone.press(Phone.FIRE);
        Phone.until("quit", ExitTest::destroyed);
        Phone.until("portal", () -> requested.indexOf("http://portal.example/gamecms/go/jpgd") >= 0);
    }
}
