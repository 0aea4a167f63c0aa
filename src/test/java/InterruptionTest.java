/*
 * Covers an interruption such as a call. Hiding the canvas pauses the game (state 5). Showing it
 * again keeps the car still until a key is pressed, and the race then resumes with the same car.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.*;

public class InterruptionTest {
    @Test
    public void hiddenCanvasWaitsForAKeyAndResumesTheRace() throws Exception {
        Phone.toRace();
        Stage car = Phone.canvas.car;
        Display display = Display.getDisplay(MyMIDlet.midlet);
        // an incoming call takes the screen
        display.setCurrent(new Form("call"));
        Phone.until("paused", () -> Phone.state() == 5);
        display.setCurrent(Phone.canvas);
        int y = car.y;
        Thread.sleep(200);
        // The car has not moved, even though the canvas is on screen again.
        assertEquals(y, car.y);
        Phone.press(Phone.FIRE);
        Phone.until("race again", () -> Phone.state() == 4);
        // The same object means the race was resumed, not restarted.
        assertSame(car, Phone.canvas.car);
        Phone.until("driving on", () -> car.y < y);
    }
}
