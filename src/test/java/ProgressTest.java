/*
 * Checks that progress is kept across starts. On the first run there is no record store. Progress
 * changed during play is then read back into fresh arrays when the game is sent through state 1
 * again.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ProgressTest {
    @Test
    public void progressIsSavedAndReadBackAtTheNextStart() throws Exception {
        Phone.toSceneChooser();
        // first run: there is no record store, and nothing is changed
        assertFalse(SaveManager.loadAll());
        assertEquals(1, RaceCanvas.sceneUnlocked[0]);
        assertEquals(1, RaceCanvas.levelUnlocked[0]);
        RaceCanvas.sceneUnlocked[6] = 1;
        Phone.press(Phone.FIRE);
        Phone.until("race", () -> Phone.state() == 4);
        Phone.press(Phone.RIGHT_SOFT);

        // Empty arrays mean only the record store can bring the values back.
        RaceCanvas.levelUnlocked = new int[11];
        RaceCanvas.sceneUnlocked = new int[20];
        Phone.canvas.switchState(1);
        Phone.until("title", () -> Phone.state() == 2);
        assertEquals(1, RaceCanvas.sceneUnlocked[6]);
        assertEquals(0, RaceCanvas.sceneUnlocked[5]);
        // Cars 0 to 2 are tier 0 in specTable column 13 and car 3 is tier 1, so only the first
        // three come back unlocked.
        assertEquals(1, RaceCanvas.levelUnlocked[2]);
        assertEquals(0, RaceCanvas.levelUnlocked[3]);
    }
}
