/*
 * Handles one car on the track on top of CarSpecTable. Each draw renders the car, advances its
 * animation and asks the canvas for a track point at the car's next position. When a point is
 * found, x snaps to it, and sideways motion switches the car to state 4, which starts a type 0
 * Effect at the car. brake slows vertical speed step by step, and clampToTrack scrolls the shared
 * view after the car.
 */
import javax.microedition.lcdui.Graphics;

public final class Stage extends CarSpecTable {
    int frameCounter;
    int frameDelay;//延迟
    int pendingSteps;
    boolean braking;
    int[] respawnPoint;
    int[] collisionPos;

    public Stage(RaceCanvas canvas) {
        super(canvas);
        respawnPoint = new int[2];
    }

    //纵向速度逐步归零
    public final void brake() {
        // After every frameDelay+1 calls speedY moves one step toward 0 and never past it.
        if (frameCounter >= frameDelay) {
            // Starting from zero with frameDelay 2, the first step comes on the third call. After
            // a step the counter restarts at 1, so later steps come every second call.
            frameCounter = 0;
            if (speedY <= 0) {
                speedY++;
                if (speedY >= 0) {
                    speedY = 0;
                }
            } else {
                speedY--;
                if (speedY <= 0) {
                    speedY = 0;
                }
            }
        }
        frameCounter++;
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                setVelocity(0, 0);
                break;
            case 4:
            	int slot;
                if ((slot = RaceCanvas.findFreeSlot(canvas.effects)) >= 0) {
                    canvas.effects[slot].startEffect(0, x, y);
                }
                break;
        }
        // frame and frameCounter reset on every state change, which also restarts brake's timing.
        state = newState;
        frame = 0;
        frameCounter = 0;
    }

    //绘制
    public final void draw(Graphics g) {
        try {
            g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
            if (state == 1 || state == 0) {
                shadow.draw(g);
            }
            drawSprite(g);
            frame++;
            if (frame >= frameTable[kind][state].length) {
                frame = 0;
            }
            collisionPos = canvas.findTrackPoint(this, x + speedX, y + speedY);
            if (collisionPos != null) {
                x = collisionPos[0];
                if (speedX != 0) {
                    setState(4);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //屏幕滚动
    public final void clampToTrack() {
        int dstScreenX = speedX;
        int dstScreenY = speedY;
        // While the car is above four fifths of the screen height, for example row 256 on a
        // 320-high screen, the view scrolls vertically at twice speedY.
        if (y - RaceCanvas.screenY < (RaceCanvas.screenHeight / 5) << 2) {
            dstScreenY = speedY << 1;
        }
        RaceCanvas.screenY += dstScreenY;
        // Both axes are then clamped so that the view stays inside the track's width and height.
        if ((RaceCanvas.screenX += dstScreenX) < 0) {
            RaceCanvas.screenX = 0;
        } else if (RaceCanvas.screenX + RaceCanvas.screenWidth > canvas.track.width) {
            RaceCanvas.screenX = canvas.track.width - RaceCanvas.screenWidth;
        }
        if (RaceCanvas.screenY < 0) {
            RaceCanvas.screenY = 0;
        } else if (RaceCanvas.screenY + RaceCanvas.screenHeight > canvas.track.height) {
            RaceCanvas.screenY = canvas.track.height - RaceCanvas.screenHeight;
        }
    }
}
