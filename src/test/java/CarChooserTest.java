/*
 * Locked cars cannot be chosen. Car 3 needs tier 1, and with levelUnlocked[3] at 0, FIRE leaves
 * the chooser open. Car 2, from tier 0, moves on to the scene chooser.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class CarChooserTest {
    @Test
    public void lockedCarStaysUnlockedCarLeadsOn() throws Exception {
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.until("car chooser", () -> Phone.subState() == 11);
        // column 3 wraps round from column 0: car 3 comes from tier 1
        Phone.press(Phone.LEFT);
        assertEquals(3, Phone.get("chooseIndex"));
        assertEquals(0, RaceCanvas.levelUnlocked[3]);
        Phone.press(Phone.FIRE);
        // Gives the game loop time to act on the key before the test checks that the screen
        // stayed.
        Thread.sleep(150);
        assertEquals(11, Phone.subState());
        Phone.press(Phone.LEFT);
        assertEquals(2, Phone.get("chooseIndex"));
        Phone.press(Phone.FIRE);
        Phone.until("scene chooser", () -> Phone.subState() == 12);
    }
}
