/*
 * Walks the scene chooser from the menu: firing on the second, locked scene leaves state 3, while
 * the first scene loads, saves and starts race 0.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class SceneChooserTest {
    @Test
    public void lockedSceneStaysUnlockedSceneSavesAndRaces() throws Exception {
        Phone.toSceneChooser();
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("sceneIndex"));
        Phone.press(Phone.FIRE);
        // The pause gives any state change from the fire press time to happen before the check
        // that state is still 3.
        Thread.sleep(150);
        assertEquals(3, Phone.state());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until("loading", () -> Phone.state() == 6);
        assertTrue(SaveManager.loadAll());
        Phone.until("race", () -> Phone.state() == 4);
        assertEquals(0, RaceCanvas.raceIndex);
    }
}
