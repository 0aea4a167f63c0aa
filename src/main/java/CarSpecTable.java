import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*************************************************************
 ***                 CarSpecTable 车辆类
 *************************************************************/
public class CarSpecTable extends Metrics {
    /**
     * One row per kind: 0-10 the cars of the chooser, 11 the colour-changing car, 12-14 the kinds
     * that wreck a car. Columns: 1 top forward speed, 2 frames per speed step, 3 sideways speed,
     * 4 recover frames, 5 width, 6 height, 7 the traffic's aiMode (1 drives straight, 2 steers
     * into the player; also what overtaking it adds to the score), 9-12 the four bars of the car
     * chooser, 13 the tier from which the car can be chosen.
     */
    static final int[][] specTable = {
            {0, 18, 3, 4, 24, 20, 32, 1, 0, 60, 40, 40, 40, 0},
            {0, 18, 2, 4, 24, 20, 32, 1, 0, 60, 60, 40, 40, 0},
            {0, 19, 3, 3, 28, 20, 32, 2, 0, 64, 40, 30, 50, 0},
            {0, 20, 3, 4, 24, 20, 32, 1, 0, 68, 40, 40, 40, 1},
            {0, 20, 2, 5, 24, 20, 32, 1, 0, 68, 60, 50, 40, 1},
            {0, 21, 2, 4, 20, 20, 32, 1, 0, 72, 60, 40, 60, 1},
            {0, 22, 2, 5, 24, 20, 32, 2, 0, 76, 60, 50, 40, 2},
            {0, 22, 1, 5, 20, 20, 32, 1, 0, 76, 80, 50, 60, 2},
            {0, 23, 2, 6, 20, 20, 32, 1, 0, 80, 60, 60, 60, 2},
            {0, 24, 1, 6, 20, 20, 32, 2, 0, 84, 80, 60, 60, 3},
            {0, 26, 1, 6, 16, 20, 32, 1, 0, 92, 80, 60, 80, 3},
            {0, 8, 2, 2, 24, 20, 32, 1, 0, 0, 0, 0, 0, 4},
            {0, 8, 2, 2, 24, 24, 24, 1, 0, 0, 0, 0, 0, 4},
            {0, 8, 2, 2, 24, 24, 24, 1, 0, 0, 0, 0, 0, 4},
            {0, 8, 2, 2, 24, 28, 36, 1, 0, 0, 0, 0, 0, 4}};

    // 车辆图片, 每种一张: 各帧横向排列
    static Image[] carImages;

    // 各状态的帧: 0 停, 1 行驶, 2 被撞, 3 恢复, 4 爆炸
    private static final byte[][] FRAMES = {{0}, {0, 1}, {2}, {2}, {3}};
    /**
     * Every kind shares the same frame lists. The table is indexed [kind][state][frame], so it
     * needs one entry per specTable row, 15 in all.
     */
    static final byte[][][] frameTable = {FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES,
            FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES, FRAMES};

    RaceCanvas canvas;
    int state;
    int kind;
    // 横向速度
    int speedX;
    // 纵向速度, 负数向上
    int speedY;
    Effect shadow;
    int hitSide;
    int width;
    int height;
    int maxSideSpeed;
    int maxForwardSpeed;
    int accelDelay;
    int recoverTime;
    // 0 朝左, 1 朝右
    int facing;

    /**
     * A phase of -1 means not alive (see isAlive), so a new car stays off the track until
     * something sets phase.
     */
    public CarSpecTable(RaceCanvas canvas) {
        this.canvas = canvas;
        shadow = new Effect();
        phase = -1;
    }

    /**
     * Loads the sprite sheets that are not loaded yet; enterState(3) frees them all.
     */
    public static void init() {
        // The array is made once, one slot per specTable row. Only slots that are still null get
        // loaded, so calling init again after a partial free reloads just what is missing.
        if (carImages == null) {
            carImages = new Image[specTable.length];
        }
        for (int i = 0; i < carImages.length; i++) {
            if (carImages[i] == null) {
                carImages[i] = Util.loadImage("/car/" + i + ".png");
            }
        }
    }

    public final void setVelocity(int vx, int vy) {
        speedX = vx;
        speedY = vy;
    }

    public final void applyMovement() {
        x += speedX;
        y += speedY;
    }

    // (x, y) 是图块底边中点
    public final void drawSprite(Graphics g) {
        // Frames sit side by side in the sheet, so frame n starts at n * width. (x, y) is the
        // bottom middle, hence the minus width / 2 and minus height. Facing 0 draws the sheet
        // mirrored.
        Util.drawRegionClip(g, frameTable[kind][state][frame] * width, 0, width, height,
                x - width / 2 - RaceCanvas.screenX, y - height - RaceCanvas.screenY,
                facing == 0 ? 1 : 0, carImages[kind]);
    }

    public final int[] getBounds() {
        // Left, top, right, bottom. For example, x 120, y 500, width 20, height 32 gives {110,
        // 468, 130, 500}.
        return new int[]{x - width / 2, y - height, x + width / 2, y};
    }

    public static boolean intersects(int[] a, int[] b) {
        // The comparisons are strict, so boxes that only share an edge do not count as hitting.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public final boolean isAlive() {
        return phase != -1;
    }

    // The explosion Effect plays the wreck; the sprite leaves the track meanwhile.
    public final void updateWreck() {
        // The car only leaves the track here; the explosion Effect started by setState(4) plays on
        // by itself.
        phase = -1;
    }
}
