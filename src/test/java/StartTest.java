/*
 * Starts the game from scratch: once the splash logo's first stage ends, the left soft key answers
 * the sound question with music on at volume 30, then down leaves the title for the menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
    @Test
    public void splashSoundQuestionTitleMenu() throws Exception {
        Phone.start();
        assertEquals(0, Phone.state());
        Phone.until("sound question", () -> !(Boolean) Phone.field(SplashScreen.class, "logoStageOne").get(null));
        Phone.press(Phone.LEFT_SOFT);
        Phone.until("title", () -> Phone.state() == 2);
        assertTrue(SplashScreen.musicOn);
        assertEquals(30, Phone.music().getVolume());
        assertTrue(Phone.musicPlaying());
        Phone.press(Phone.DOWN);
        Phone.until("menu", () -> Phone.state() == 3 && Phone.subState() == 0);
    }
}
