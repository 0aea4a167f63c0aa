/*
 * Traffic cars on the track, built on the car base class. spawnTable and spawnKinds choose which
 * kind appears where and on which tier. init re-arms a pooled slot, and update then moves it each
 * frame: it steers when aiMode is 2, applies velocity and any one-off push, and keeps x on the
 * road. When the car falls off the bottom of the screen, update awards a bonus and frees the slot.
 * setState(4) starts an explosion Effect; on the next update, updateWreck clears phase, so the
 * slot counts as free again.
 */
import javax.microedition.lcdui.Graphics;

/*************************************************************
 ***                 Enemy 赛道上的其他车辆
 *************************************************************/
public final class Enemy extends CarSpecTable {
    /**
     * spawnTable[race][row]: one row per ResourceLoader.lookup row, bottom row last. Each triple is
     * x, y up from the screen bottom, and an index into spawnKinds; a row's triples fire in
     * turn, so their y ascends.
     */
    static final int[][][] spawnTable = {
            {{120, 20, 0}, {80, 20, 3}, {}, {150, 40, 4, 90, 160, 0}, {100, 20, 2}, {140, 60, 1, 80, 200, 0},
                    {120, 20, 3, 150, 120, 4}, {90, 20, 0}, {130, 40, 2, 80, 180, 1}, {}, {110, 20, 4, 150, 140, 0},
                    {90, 40, 1, 140, 40, 5}, {120, 20, 2}, {80, 20, 0, 150, 180, 3}, {130, 60, 4},
                    {100, 20, 1, 150, 160, 2}, {}, {80, 40, 0, 140, 200, 4}, {120, 20, 3, 90, 140, 1},
                    {150, 20, 2, 100, 220, 0}, {90, 40, 3, 150, 120, 1, 120, 300, 0}},
            {{}, {100, 20, 1, 140, 180, 2}, {120, 40, 4}, {80, 20, 0, 150, 140, 3}, {130, 20, 2},
                    {100, 40, 5, 150, 200, 0}, {}, {90, 20, 4, 140, 160, 1}, {120, 40, 3}, {80, 20, 2, 150, 180, 0},
                    {110, 60, 1}, {140, 20, 4, 90, 200, 0}, {}, {120, 20, 2, 80, 140, 3}, {150, 40, 1},
                    {100, 20, 0, 140, 220, 4}, {120, 20, 2}, {90, 40, 3, 150, 160, 1}, {130, 20, 0},
                    {100, 20, 4, 150, 200, 2}, {100, 100, 0, 140, 280, 1}},
            {{120, 40, 2}, {}, {90, 20, 0, 150, 160, 4}, {130, 20, 3}, {100, 40, 1, 150, 200, 2}, {},
                    {140, 20, 4, 90, 140, 0}, {120, 20, 5}, {80, 60, 2, 140, 200, 1}, {110, 20, 3},
                    {150, 20, 0, 90, 180, 4}, {}, {120, 40, 1, 80, 140, 2}, {140, 20, 0}, {100, 20, 4, 150, 220, 3},
                    {120, 40, 2}, {90, 20, 1, 140, 160, 0}, {}, {130, 20, 3, 80, 200, 4}, {100, 40, 0},
                    {150, 140, 0, 90, 300, 2}},
            {{}, {120, 20, 0, 150, 200, 3}, {90, 40, 2}, {140, 20, 4, 100, 160, 1}, {}, {120, 20, 0},
                    {80, 40, 3, 150, 180, 2}, {130, 20, 5}, {100, 20, 4, 140, 220, 0}, {}, {120, 60, 1, 90, 140, 3},
                    {150, 20, 2}, {100, 20, 0, 140, 200, 4}, {}, {120, 40, 2, 80, 160, 1}, {140, 20, 3},
                    {90, 20, 4, 150, 180, 0}, {120, 40, 2}, {}, {100, 20, 1, 150, 200, 4},
                    {90, 160, 2, 120, 300, 0}},
            {{130, 20, 2}, {}, {100, 40, 4, 150, 200, 0}, {120, 20, 3}, {80, 20, 1, 140, 160, 2}, {},
                    {150, 40, 0, 100, 200, 4}, {120, 20, 5}, {90, 20, 2, 140, 180, 3}, {130, 40, 1}, {},
                    {100, 20, 4, 150, 140, 0}, {120, 20, 2, 80, 220, 3}, {140, 40, 1}, {},
                    {90, 20, 0, 140, 160, 4}, {120, 20, 2}, {150, 40, 3, 100, 200, 1}, {},
                    {120, 20, 4, 90, 160, 0}, {90, 120, 3, 150, 280, 1}}};

    /**
     * spawnKinds[index][tier]: the kind spawned on that tier, negative for none.
     */
    static final int[][] spawnKinds = {
            {0, 3, 5, 8},
            {1, 4, 7, 10},
            {2, 6, 6, 9},
            {11, 11, 11, 11},
            {12, 13, 14, 12},
            {-1, 13, 12, 14}};

    // 1 直行, 2 撞向玩家; 也是超过它时 addBonusByKind 加的分
    int aiMode;
    /**
     * Sideways shift that update adds to x only while pushed is set. update clears the flag
     * straight away, so each push moves the car once.
     */
    int pushX;
    boolean pushed;

    public Enemy(RaceCanvas canvas) {
        super(canvas);
    }

    /**
     * Width, height and aiMode come from columns 5, 6 and 7 of the kind's specTable row; for
     * example, kind 0 gets a 20 by 32 box and aiMode 1. Setting phase to 0 last is what makes
     * isAlive true, so the slot is only live once it is fully set up.
     */
    public final void init(int index, int kind, int x, int y, int vx, int vy) {
        this.kind = kind;
        this.x = x;
        this.y = y;
        setVelocity(vx, vy);
        width = specTable[kind][5];
        height = specTable[kind][6];
        aiMode = specTable[kind][7];
        // facing 1 makes drawSprite pass flip 0, so traffic is drawn unmirrored.
        facing = 1;
        pushed = false;
        setState(0);
        phase = 0;
    }

    public final void update() {
        // A wrecked car just drops out: updateWreck sets phase to -1, and the Effect started by
        // setState(4) shows the explosion.
        if (state == 4) {
            updateWreck();
            return;
        }
        // Moves 2 pixels a frame toward the player's x, and 0 when level, so it does not jitter.
        // With the player at 100 and this car at 130, speedX becomes -2.
        if (aiMode == 2) {
            // 红车撞向玩家
            speedX = canvas.car.x < x ? -2 : canvas.car.x > x ? 2 : 0;
        }
        applyMovement();
        if (pushed) {
            x += pushX;
            pushed = false;
        }
        // When the canvas returns a point for this position, x snaps to its first entry, which
        // holds the car inside the road.
        int[] edge = canvas.findTrackPoint(this, x, y);
        if (edge != null) {
            x = edge[0];
        }
        // 被玩家甩到屏幕下方后释放
        if (y - height > RaceCanvas.screenY + RaceCanvas.screenHeight) {
            // y is the bottom edge, so y - height is the top, and the whole sprite is below the
            // screen. With screenY 900, screenHeight 320 and height 32, this happens once y passes
            // 1252. The bonus is added before the slot is freed.
            canvas.addBonusByKind(kind);
            destroy();
        }
    }

    /**
     * Draws the current frame first, then advances it. State 1 has two frames, so the sprite
     * alternates between 0 and 1; one-frame states stay on 0.
     */
    public final void draw(Graphics g) {
        drawSprite(g);
        frame++;
        if (frame >= frameTable[kind][state].length) {
            frame = 0;
        }
    }

    /**
     * The explosion only starts if canvas.effects has a free slot (index >= 0); the state changes
     * either way. frame is reset so it stays inside the new state's shorter frame list, for
     * example when going from state 1 frame 1 to state 2.
     */
    public final void setState(int newState) {
        if (newState == 4) {
            int slot;
            if ((slot = RaceCanvas.findFreeSlot(canvas.effects)) >= 0) {
                canvas.effects[slot].startEffect(0, x, y);
            }
        }
        state = newState;
        frame = 0;
    }

    public final void destroy() {
        phase = -1;
    }
}
