import org.junit.Test;

import static org.junit.Assert.*;

public class FoldTest {
    @Test
    public void sceneIndexFoldsIntoTierAndRace() throws Exception {
        Phone.toSceneChooser();
        // Scene 7 is unlocked so the chooser lets it be picked.
        RaceCanvas.sceneUnlocked[7] = 1;
        // Seven DOWN presses from scene 0 reach scene 7.
        for (int k = 0; k < 7; k++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.until("race", () -> Phone.state() == 4 && Phone.canvas.track != null);
        // 7 = 1 * 5 + 2, so there are five races per tier.
        assertEquals(2, RaceCanvas.raceIndex);
        assertEquals(1, Phone.get("tier"));
        // a lower scene, as the chooser picks it, runs on the first tier again
        Phone.canvas.selectRace(3, 0);
        assertEquals(3, RaceCanvas.raceIndex);
        assertEquals(0, Phone.get("tier"));
        // tier 4 is past the last race: the closing screen, and back to the menu
        Phone.until("race", () -> Phone.state() == 4);
        // 20 = 4 * 5 + 0 gives tier 4, which has no races, so the closing screen (screenMode 3)
        // comes up.
        Phone.canvas.selectRace(20, 0);
        assertEquals(4, Phone.get("tier"));
        assertEquals(3, Phone.get("screenMode"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.state() == 3 && Phone.subState() == 0);
    }
}
