/*
 * Letting the clock run out ends the race as lost: the car is stopped and screenMode 4 is shown.
 * The left soft key starts the race again with a full clock, and the right soft key returns to the
 * menu.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class RaceLostTest {
    private static void runOutOfTime() throws Exception {
        Phone.until("race", () -> Phone.state() == 4 && Phone.canvas.car != null && Phone.canvas.car.state == 1);
        // The test waits for real speed first, so that the speedY of 0 checked below shows the car
        // was stopped.
        Phone.until("speed", () -> Phone.canvas.car.speedY < -4);
        Phone.set("timeRemaining", 0);
        Phone.until("lost screen", () -> (Integer) Phone.get("screenMode") == 4);
        assertTrue(RaceCanvas.raceFailed);
        assertEquals(0, Phone.canvas.car.speedY);
    }

    @Test
    public void clockRunsOutThenRaceAgainOrMenu() throws Exception {
        Phone.toRace();
        runOutOfTime();
        // A new race restores the 100-unit clock and clears raceFailed.
        Phone.press(Phone.LEFT_SOFT);
        Phone.until("new race", () -> Phone.state() == 4 && (Integer) Phone.get("screenMode") == 0
                && !RaceCanvas.raceFailed);
        assertEquals(100, Phone.get("timeRemaining"));
        runOutOfTime();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.state() == 3 && Phone.subState() == 0);
    }
}
