/*
 * Drives one race from start to finish: countdown, acceleration, steering, braking, a bonus car,
 * wrecks caused by traffic and by the edge, and the finish. The finish unlocks the next scene
 * only.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class RaceTest {
    private static Enemy[] enemies() throws Exception {
        return (Enemy[]) Phone.get("enemies");
    }

    /**
     * Freeing every slot keeps spawned traffic from interfering with the steps that follow.
     */
    private static void clearTraffic() throws Exception {
        for (Enemy e : enemies()) {
            e.destroy();
        }
    }

    /** Puts one enemy of the given kind where the car is, as the spawner does. */
    private static Enemy place(int kind) throws Exception {
        clearTraffic();
        Enemy e = enemies()[0];
        Stage car = Phone.canvas.car;
        e.init(0, kind, car.x, car.y - 4, 0, 0);
        return e;
    }

    @Test
    public void raceFromCountdownToFinish() throws Exception {
        Phone.toSceneChooser();
        Phone.press(Phone.FIRE);
        Phone.until("race", () -> Phone.state() == 4 && Phone.canvas.car != null);
        Stage car = Phone.canvas.car;
        // the countdown holds the car and the clock
        assertEquals(0, car.speedY);
        assertEquals(100, Phone.get("timeRemaining"));
        Phone.until("start", () -> car.state == 1);
        // The speed is negative going up the screen; top speed is the car's maxForwardSpeed
        // upward.
        Phone.until("top speed", () -> car.speedY == -car.maxForwardSpeed);
        // The car has moved up from the start y of 40240.
        assertTrue(car.y < 40240);
        Phone.until("traffic", () -> {
            for (Enemy e : enemies()) {
                if (e.isAlive()) {
                    return true;
                }
            }
            return false;
        });

        clearTraffic();
        Phone.until("driving", () -> car.state == 1);
        int x = car.x;
        // Steering toward the road's middle (x 120) keeps the car away from an edge.
        int toCentre = x < 120 ? Phone.RIGHT : Phone.LEFT;
        Phone.canvas.keyPressed(toCentre);
        Phone.until("steer", () -> Math.abs(car.x - x) > 8);
        Phone.canvas.keyReleased(toCentre);
        assertEquals(toCentre == Phone.RIGHT, car.x > x);
        Phone.canvas.keyPressed(Phone.DOWN);
        Phone.until("brake", () -> car.speedY > -car.maxForwardSpeed / 2);
        Phone.canvas.keyReleased(Phone.DOWN);

        int time = (Integer) Phone.get("timeRemaining");
        // Kind 11 is the colour-changing car; catching it adds at least 9 to the clock.
        Enemy bonus = place(11);
        Phone.until("bonus car caught", () -> !bonus.isAlive());
        assertTrue((Integer) Phone.get("timeRemaining") >= time + 9);

        // Kind 12 wrecks the car. After the wreck, the car comes back at the same x and y.
        place(12);
        Phone.until("wreck", () -> !car.isAlive());
        int wreckX = car.x, wreckY = car.y;
        clearTraffic();
        Phone.until("back on the track", () -> car.isAlive());
        assertEquals(wreckX, car.x);
        assertEquals(wreckY, car.y);

        clearTraffic();
        Phone.until("driving", () -> car.state == 1);
        Phone.canvas.keyPressed(Phone.LEFT);
        Phone.until("edge wreck", () -> car.state == 4);
        Phone.canvas.keyReleased(Phone.LEFT);
        // The car comes back two of its widths to the right of where it hit the edge.
        int edge = car.collisionPos[0];
        Phone.until("back beside the edge", () -> car.isAlive() && car.state != 4);
        assertEquals(edge + 2 * car.width, car.x);

        // close to the line: the car drives through it
        clearTraffic();
        // The car and camera are moved close to the line at y 160. Crossing it returns to the
        // scene chooser with race 1 selected, scene 1 unlocked, and scene 2 still locked.
        car.y = 1200;
        RaceCanvas.screenY = 900;
        Phone.until("scene chooser", () -> Phone.state() == 3 && Phone.subState() == 12);
        assertEquals(1, RaceCanvas.raceIndex);
        assertEquals(1, RaceCanvas.sceneUnlocked[1]);
        assertEquals(0, RaceCanvas.sceneUnlocked[2]);
    }
}
