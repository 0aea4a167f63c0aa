/*
 * Plays short visual effects: startEffect sets a type, a world position and phase 0, each draw
 * call renders one step and moves the effect on, and isActive reports whether phase still differs
 * from -1. Types 0 and 3 are built part by part from the static frame tables through drawFrame.
 * Type 1 steps through three cells of one image, and types 2 and 4 draw one whole image. World
 * positions become screen positions by subtracting RaceCanvas.screenX and screenY. loadImages must
 * fill effectImages before draw runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*************************************************************
 ***                 Effect 特效类
 *************************************************************/

public final class Effect extends Metrics {
    /**
     * Source rectangles per type, each {x, y, width, height} inside an effect image. drawFrame
     * reaches them through a 1-based rect reference that may be negative, so 6 or -6 selects entry
     * 5. Only types 0 and 3 have entries, because only they use drawFrame.
     */
    private static short frameRects[][][] = {
            {{0, 0, 26, 38}, {26, 0, 32, 36}, {26, 36, 29, 34}, {0, 38, 26, 32}, {0, 70, 25, 30}, {25, 70, 26, 30},
                    {0, 100, 21, 24}, {21, 100, 17, 13}, {38, 100, 11, 7}},
            new short[0][], new short[0][],
            {{0, 0, 15, 30}, {15, 0, 64, 25}, {79, 0, 16, 25}, {95, 0, 12, 24}, {30, 25, 48, 8}, {78, 25, 24, 8},
                    {0, 30, 30, 16}, {30, 33, 38, 8}, {68, 33, 19, 8}, {87, 33, 10, 12}},
            new short[0][]
    };
    /**
     * Per type and frame id, a flat list of parts in groups of four: image reference, rect
     * reference, x offset, y offset. Both references are 1-based, and their signs pick the flip
     * mode. Type 0's first frame {1, 6, -13, -30} draws the region {25, 70, 26, 30} of
     * effectImages[0] at (x-13, y-30). Each type 3 frame holds eleven parts.
     */
    private static short frameOffsets[][][] = {
            {{1, 6, -13, -30}, {1, 4, -12, -30}, {1, 1, -12, -36}, {1, 2, -18, -37}, {1, 3, -18, -35}, {1, 5, -15, -33},
                    {1, 7, -14, -29}, {1, 8, -11, -26}, {1, 9, -5, -16}},
            new short[0][], new short[0][],
            {{4, 2, -64, -90, 4, -2, 0, -90, 4, 1, -15, -120, 4, -1, 0, -120, 4, 3, -8, -65, 4, 4, -6, -40, 4, 10,
                    -18, -64, 4, -10, 8, -64, 4, 7, -30, -16, 4, -7, 0, -16, 4, 9, -6, -128},
                    {4, 2, -64, -90, 4, -2, 0, -90, 4, 1, -15, -120, 4, -1, 0, -120, 4, 3, -8, -65, 4, 4, -6, -40, 4,
                            10, -18, -64, 4, -10, 8, -64, 4, 7, -30, -16, 4, -7, 0, -16, 4, 6, -13, -128},
                    {4, 2, -64, -90, 4, -2, 0, -90, 4, 1, -15, -120, 4, -1, 0, -120, 4, 3, -8, -65, 4, 4, -6, -40, 4,
                            10, -18, -64, 4, -10, 8, -64, 4, 7, -30, -16, 4, -7, 0, -16, 4, 5, -24, -128},
                    {4, 2, -64, -90, 4, -2, 0, -90, 4, 1, -15, -120, 4, -1, 0, -120, 4, 3, -8, -65, 4, 4, -6, -40, 4,
                            10, -18, -64, 4, -10, 8, -64, 4, 7, -30, -16, 4, -7, 0, -16, 4, 8, -16, -128}},
            new short[0][]
    };
    /**
     * Row 0 is the order of frame ids that draw plays: nine for type 0 and four for type 3.
     */
    private static short frameIndexes[][][] = {
            {{0, 1, 2, 3, 4, 5, 6, 7, 8}},
            new short[0][], new short[0][],
            {{0, 1, 2, 3}},
            new short[0][]
    };

    //----- 特效Image数组 -----
    private static Image effectImages[] = new Image[6];

    private int frameTick;

    public Effect() {
        phase = -1;//效果未开始
    }

    //起始位置
    public final void startEffect(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
        // Resetting frame and frameTick lets a reused Effect restart from its first frame.
        frame = 0;
        frameTick = 0;
        phase = 0;
    }

    //开始绘制
    public final void draw(Graphics g) {
        switch (type) {
            case 0:
                drawFrame(g);

                // Type 0 plays its frames once; on wrap it resets frame and goes idle, while every
                // other frame breaks out early.
                frame++;
                if (frame >= frameIndexes[type][0].length) {
                    frame = 0;
                } else {
                    break;
                }
                phase = -1;//停止效果
                break;
            case 1:
                Image image = effectImages[1];
                int width = image.getWidth();
                int height = image.getHeight();
                // The image holds three equal cells side by side, and the cell at index frame is
                // centred on screen, ignoring x and y. With a 90-pixel-wide image, frame 2 reads
                // source x 60 and width 30.
                Util.drawRegionClip(g, frame * width / 3, 0, width / 3, height,
                        (RaceCanvas.screenWidth - width / 3) / 2,
                        (RaceCanvas.screenHeight - height) / 2,
                        0, image);
                // The post-increment test fires only once frameTick is already 31. So each cell
                // stays for 32 draw calls, and the effect ends after 96.
                if (frameTick++ > 30) {
                    frameTick = 0;
                    frame++;//改变帧编号
                }
                if (frame >= 3) {//绘制完毕
                    frame = 0;
                } else {
                    break;
                }
                phase = -1;//停止效果
                break;
            case 2:
                // drawRegionClip leaves the clip narrowed, so the full screen is restored first.
                // Type 2 is anchored by its bottom centre at (x, y) and never clears phase by
                // itself.
                g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
                g.drawImage(effectImages[2], x - effectImages[2].getWidth() / 2 - RaceCanvas.screenX, y - effectImages[2].getHeight() - RaceCanvas.screenY, Graphics.TOP | Graphics.LEFT);
                break;
            case 3:
                // Rises 5 pixels per draw while looping its four frames, and stops once y is above
                // the top of the view.
                y -= 5;
                drawFrame(g);
                frame++;
                if (frame >= frameIndexes[type][0].length) {
                    frame = 0;
                }
                if (y >= RaceCanvas.screenY) {
                    break;
                }
                phase = -1;
                break;
            case 4:
                // Drifts 2 pixels right and 2 up per draw. It stops when the image bottom is above
                // the view or x exceeds the screen width plus half the image width.
                x += 2;
                y -= 2;
                g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
                g.drawImage(effectImages[4], x - effectImages[4].getWidth() / 2 - RaceCanvas.screenX, y - effectImages[4].getHeight() - RaceCanvas.screenY, Graphics.TOP | Graphics.LEFT);
                if (y + effectImages[4].getHeight() < RaceCanvas.screenY || x > RaceCanvas.screenWidth + effectImages[4].getWidth() / 2) {
                    phase = -1;
                }
                break;
        }
    }

    //特效是否开始
    public final boolean isActive() {
        if (phase != -1) {
            return true;
        }
        return false;
    }

    //拆分帧绘制
    private void drawFrame(Graphics g) {
        int frameId = frameIndexes[type][0][frame];
        short parts[] = frameOffsets[type][frameId];
        // Each part takes four shorts, so parts.length >> 2 is the part count and j << 2 is where
        // part j starts.
        for (int j = 0; j < parts.length >> 2; j++) {
            int rectIndex = Math.abs(parts[(j << 2) + 1]) - 1;
            short rect[] = frameRects[type][rectIndex];
            int imageRef = parts[j << 2];
            int rectRef = parts[(j << 2) + 1];
            // 负号表示翻转方式
            int mode;
            // Util maps these modes to Sprite transforms: 1 is a horizontal mirror, 2 is a
            // vertical flip and 3 is a half turn.
            if (imageRef < 0 && rectRef < 0) {
                mode = 3;
            } else if (imageRef < 0 && rectRef > 0) {
                mode = 2;
            } else if (imageRef > 0 && rectRef < 0) {
                mode = 1;
            } else {
                mode = 0;
            }
            Image image;
            // A missing image skips only this part, and the other parts of the frame still draw.
            if ((image = effectImages[Math.abs(parts[j << 2]) - 1]) == null) {
                System.out.println("ERROR:Not found image :" + (parts[j << 2] - 1));
                continue;
            }
            // With count 0 the x offset is mirrored: dx is subtracted and the rect width taken off
            // so the part ends at x-dx. With count 1 dx is added as stored. Any other count
            // draws nothing.
            switch (count) {
                case 0:
                    Util.drawPartFlipped(g, rect, (x - RaceCanvas.screenX - parts[(j << 2) + 2]) - rect[2], y - RaceCanvas.screenY + parts[(j << 2) + 3], mode, image);
                    break;
                case 1:
                    Util.drawPart(g, rect, (x - RaceCanvas.screenX) + parts[(j << 2) + 2], y - RaceCanvas.screenY + parts[(j << 2) + 3], mode, image);
                    break;
            }
        }

    }

    /**
     * Only empty slots are filled, from /effects/0.png to /effects/5.png, so repeat calls keep
     * loaded images. A failed load stays null and is tried again on the next call.
     */
    public static void loadImages() {
        for (int i = 0; i < effectImages.length; i++) {
            if (effectImages[i] == null) {
                effectImages[i] = Util.loadImage("/effects/" + i + ".png");
            }
        }
    }
}
