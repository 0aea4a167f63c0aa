import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The game's rules, on a race of scene 0 held in the pause menu. */
public class RulesTest {
    /**
     * Runs once for the class, so every test shares this one race and car, and changes a test
     * makes to the car carry into later tests.
     */
    @BeforeClass
    public static void pausedRace() throws Exception {
        Phone.toRace();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.get("screenMode"));
    }

    private static void assertEdge(int x, int y, int edgeX, int side) {
        // A fresh probe per call, so hitSide can only come from this lookup.
        CarSpecTable probe = new CarSpecTable(Phone.canvas);
        int[] point = Phone.canvas.findTrackPoint(probe, x, y);
        // A negative side means the point is on the road: no edge point is returned and hitSide
        // stays -1.
        if (side < 0) {
            assertNull(point);
        } else {
            assertArrayEquals(new int[]{edgeX, y}, point);
        }
        assertEquals(side, probe.hitSide);
    }

    @Test
    public void trackEdges() {
        // segment 0, straight: the road runs from 60 to 180
        assertEdge(120, 39500, 0, -1);
        // One pixel left of the road is pulled back to the edge at 60, on side 0.
        assertEdge(59, 39500, 60, 0);
        assertEdge(181, 39500, 180, 1);
        // segment 5 slants: 10 steps of 24 down from its top the edges stand at 30 and 150
        assertEdge(29, 34560 + 245, 30, 0);
        assertEdge(151, 34560 + 245, 150, 1);
        // Just inside the left edge at 30, so this point counts as on the road.
        assertEdge(31, 34560 + 245, 0, -1);
        // segment 9 slants the other way: there the left edge is at 20 + 40 - 10
        assertEdge(49, 30720 + 245, 50, 0);
    }

    @Test
    public void trackDrawsBackgroundRoadAndCheckeredFinishLine() {
        Image screen = Image.createImage(240, 320);
        int screenY = RaceCanvas.screenY;
        // Draws from the top of the world. The old value is put back before any assertion, so a
        // failure cannot leave later tests with a moved view.
        RaceCanvas.screenY = 0;
        Phone.canvas.track.draw(screen.getGraphics());
        RaceCanvas.screenY = screenY;
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, 200, 240, 1);
        // The alpha byte is masked off. Column 30 shows the scene's background colour and column
        // 100 the road grey.
        assertEquals(ResourceLoader.tracks[0], row[30] & 0xffffff);
        assertEquals(0x6e6e6e, row[100] & 0xffffff);
        // Row 162 falls on the finish line at 160. With squares of 5, x 0 to 4 is white and x 5 to
        // 9 is black.
        screen.getRGB(row, 0, 240, 0, 162, 240, 1);
        // the finish line at finishY 160: white and black squares of 5
        assertEquals(0xffffff, row[2] & 0xffffff);
        assertEquals(0, row[7] & 0xffffff);
    }

    @Test
    public void textWraps() {
        // A separator breaks the line even when the text would fit.
        assertArrayEquals(new String[]{"ab", "cd"}, Util.wrapText("ab\ncd", RaceCanvas.textFont, 170, '\n'));
        // A leading separator gives an empty first line.
        assertArrayEquals(new String[]{"", "ab"}, Util.wrapText("\nab", RaceCanvas.textFont, 170, '\n'));
        StringBuffer text = new StringBuffer();
        // Builds text just over 400 pixels wide, which cannot fit in two lines of 170.
        while (RaceCanvas.textFont.stringWidth(text.toString()) <= 400) {
            text.append("wrap ");
        }
        String[] lines = Util.wrapText(text.toString(), RaceCanvas.textFont, 170, '\n');
        assertEquals(3, lines.length);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(RaceCanvas.textFont.stringWidth(lines[i]) <= 170);
            joined.append(lines[i]);
        }
        // Wrapping drops no characters, spaces included.
        assertEquals(text.toString(), joined.toString());
    }

    private static Enemy[] enemies(int... kindsAndX) throws Exception {
        // Frees every slot first, so only the listed enemies can collide.
        Enemy[] enemies = (Enemy[]) Phone.get("enemies");
        for (Enemy e : enemies) {
            e.destroy();
        }
        Stage car = Phone.canvas.car;
        for (int i = 0; i < kindsAndX.length / 2; i++) {
            // Each pair gives a kind and an x offset from the car, at the car's y, so every listed
            // enemy overlaps it.
            enemies[i].init(0, kindsAndX[i * 2], car.x + kindsAndX[i * 2 + 1], car.y, 0, 0);
        }
        return enemies;
    }

    @Test
    public void carCollisionsByKind() throws Exception {
        Stage car = Phone.canvas.car;
        car.setState(1);
        car.speedY = -12;
        int time = (Integer) Phone.get("timeRemaining");
        Enemy[] e = enemies(11, 0);
        Phone.call("checkCarCollisions");
        // Kind 11 adds 10 to the time, is removed, and leaves the car's state alone.
        assertEquals(time + 10, Phone.get("timeRemaining"));
        assertFalse(e[0].isAlive());
        assertEquals(1, car.state);

        // traffic on the right throws the car left, and the enemy right
        e = enemies(0, 6);
        Phone.call("checkCarCollisions");
        assertEquals(2, car.state);
        assertEquals(-car.maxSideSpeed * 5 / 6, car.speedX);
        // The vertical speed drops from -12 to -10.
        assertEquals(-10, car.speedY);
        assertEquals(0, car.facing);
        assertEquals(2, e[0].pushX);
        assertTrue(e[0].pushed);
        e = enemies(2, -6);
        Phone.call("checkCarCollisions");
        assertEquals(car.maxSideSpeed * 5 / 6, car.speedX);
        assertEquals(1, car.facing);
        assertEquals(-2, e[0].pushX);

        // Kind 13 puts the car in state 4 and records the hit position as the respawn point.
        e = enemies(13, 0);
        Phone.call("checkCarCollisions");
        assertEquals(4, car.state);
        assertArrayEquals(new int[]{car.x, car.y}, car.respawnPoint);
    }

    @Test
    public void enemyCollisions() throws Exception {
        // Two traffic cars 10 apart push each other 2 away, and neither changes state.
        Enemy[] e = enemies(0, 40, 1, 50);
        Phone.call("checkEnemyCollisions");
        assertEquals(-2, e[0].pushX);
        assertEquals(2, e[1].pushX);
        assertTrue(e[0].pushed && e[1].pushed);
        assertEquals(0, e[0].state);

        // Hitting kind 14 puts the other car in state 4, while kind 14 itself stays in state 0.
        e = enemies(0, 40, 14, 50);
        Phone.call("checkEnemyCollisions");
        assertEquals(4, e[0].state);
        assertEquals(0, e[1].state);
    }

    @Test
    public void trafficSteersStaysOnTheRoadAndScoresWhenLeftBehind() throws Exception {
        // kind 9 is a red car: it steers toward the player's car
        Enemy rammer = enemies(9, 30)[0];
        rammer.setVelocity(0, -8);
        int x = rammer.x, y = rammer.y;
        rammer.update();
        // The enemy starts 30 right of the car, so it steers 2 left per update.
        assertEquals(x - 2, rammer.x);
        assertEquals(y - 8, rammer.y);
        rammer.pushX = 5;
        rammer.pushed = true;
        rammer.update();
        // Two steering steps plus a push of 5, and the push is used only once.
        assertEquals(x - 4 + 5, rammer.x);
        assertFalse(rammer.pushed);
        // held by the left edge of the straight road
        rammer.x = 10;
        rammer.setVelocity(0, 0);
        rammer.update();
        assertEquals(60, rammer.x);
        // left behind below the view: freed, and its aiMode goes to the score
        int score = (Integer) Phone.get("scoreBonus");
        rammer.y = RaceCanvas.screenY + RaceCanvas.screenHeight + rammer.height + 1;
        rammer.update();
        assertFalse(rammer.isAlive());
        assertEquals(score + 2, Phone.get("scoreBonus"));
    }

    private static int drawsUntilIdle(Effect effect, int limit) {
        Graphics g = Image.createImage(240, 320).getGraphics();
        // The limit ends effects that never stop, so a result equal to the limit means the effect
        // is still active.
        int draws = 0;
        while (effect.isActive() && draws < limit) {
            effect.draw(g);
            draws++;
        }
        return draws;
    }

    @Test
    public void effectLifecycles() {
        Effect effect = new Effect();
        assertFalse(effect.isActive());
        // the explosion plays its nine frames once
        effect.startEffect(0, 100, RaceCanvas.screenY + 100);
        assertEquals(9, drawsUntilIdle(effect, 1000));
        // the countdown shows three frames of 32 draws
        effect.startEffect(1, 0, 0);
        // Three frames of 32 draws each is 96.
        assertEquals(96, drawsUntilIdle(effect, 1000));
        // the shadow stays until it is reused
        effect.startEffect(2, 100, RaceCanvas.screenY + 100);
        assertEquals(1000, drawsUntilIdle(effect, 1000));
        // the rising sprite loops its frames until it is above the view
        effect.startEffect(3, 100, RaceCanvas.screenY + 100);
        assertEquals(21, drawsUntilIdle(effect, 1000));
    }
}
