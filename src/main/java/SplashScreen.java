/*
 * Runs the startup screens as a state machine that update, onKey and paint drive through shared
 * static flags. First the game logo shows for 20 updates, then the logo with a sound question
 * until a key answers it, then a scripted logo animation from animationFrames, then a black
 * screen. Answering the question starts the animation and, if music was chosen, the intro tune the
 * constructor loaded. When the animation table runs out, update switches the game canvas to state
 * 1 and releases every image and the player. The constructor must run before paint, since it is
 * the only code that loads the images.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SplashScreen {
    // Logo
    private static boolean logoStageOne = true;
    private static boolean logoStageTwo = true;
    // 声音选择
    public static boolean musicOn = false;

    private static boolean animating = false;
    private static boolean animationEnded;

    private static Image logoImage;
    private static Image soundAskImage;
    private static Image logo51Image;
    private static Image logo52Image;
    private static Image bgImage;
    private static Image[] logoImages = new Image[6];
    private static int frameIndex = 0;

    private static int[] logoX = new int[]{67, 120, 172};
    /**
     * For image indices other than 5, shifts are y offsets from the baseline of 156, so shifts[6]
     * = 2 draws at y 158.
     */
    private static int[] shifts = new int[]{16, 14, 5, 1, -3, -2, 2};

    /**
     * For image index 5 these values pick an image in paint instead of giving an offset: 18 draws
     * logo51, 15 draws logoImages[5], -2 draws logo52, and 0 draws nothing.
     */
    private static int[] stepValues = new int[]{18, 15, -2, 0};
    private static long lastFrameTime = 0L;
    /**
     * The minimum gap in milliseconds between two animation steps, and also the delay most rows
     * use.
     */
    private static int frameDelay = 40;

    /**
     * Each row is one frame made of three pairs, image index and value, for the slots at logoX 67,
     * 120 and 172, followed by a delay in ms at index 6. Index -1 hides a slot, 3 and 4 draw at
     * the left and right slot positions, and 5 picks a special image from the value. For any other
     * index the value is a y offset from 156, so row {2, 2, 0, 2, 1, 2, 40} draws logo2, logo0 and
     * logo1 at y 158 and then waits 40 ms.
     */
    private static int[][] animationFrames = new int[][]{new int[]{2, shifts[6], 0, shifts[6], 1, shifts[6], frameDelay}, new int[]{2, shifts[2], 0, shifts[2], 1, shifts[2], 800}, new int[]{2, shifts[1], 0, shifts[1], 1, shifts[1], frameDelay}, new int[]{2, shifts[0], 0, shifts[0], 1, shifts[0], frameDelay, 2},

        new int[]{-1, stepValues[0], -1, stepValues[0], -1, stepValues[0], frameDelay}, new int[]{-1, stepValues[0], 5, stepValues[0], -1, stepValues[0], frameDelay}, new int[]{-1, stepValues[0], 5, stepValues[1], -1, stepValues[0], frameDelay}, new int[]{-1, stepValues[0], 5, stepValues[2], -1, stepValues[0],
                                                                                                                                                                                                                                                                    frameDelay
        }, new int[]{-1, stepValues[0], 5, stepValues[3], -1, stepValues[0], frameDelay}, new int[]{-1, stepValues[0], 5, stepValues[0], -1, stepValues[0], frameDelay}, new int[]{-1, stepValues[0], 5, stepValues[1], 5, stepValues[0], frameDelay, 1}, new int[]{-1, stepValues[0], 5, stepValues[2],
            5,
            stepValues[1],
            frameDelay},
        new int[]{5, stepValues[0], 5, stepValues[3], 5, stepValues[2], frameDelay}, new int[]{5, stepValues[1], 5, stepValues[0], 5, stepValues[3], frameDelay}, new int[]{5, stepValues[2], 5, stepValues[1], 5, stepValues[0], frameDelay}, new int[]{5, stepValues[3], 5, stepValues[2], 5, stepValues[1], frameDelay}, new int[]{5, stepValues[0], 5, stepValues[3], 5, stepValues[2], frameDelay}, new int[]{5, stepValues[1], 5, stepValues[0], 5, stepValues[3], frameDelay}, new int[]{5, stepValues[2], 2, shifts[0], 5, stepValues[0],
            frameDelay}, new int[]{5, stepValues[3], 2, shifts[1], 5, stepValues[1], frameDelay}, new int[]{5, stepValues[0], 2, shifts[2], 5, stepValues[2], frameDelay}, new int[]{5, stepValues[1], 2, shifts[3], 5, stepValues[3], frameDelay}, new int[]{5, stepValues[2], 2, shifts[4], 5, stepValues[0], frameDelay}, new int[]{5, stepValues[3], 2, shifts[5], 5, stepValues[1], frameDelay}, new int[]{3, shifts[0],
            2,
            shifts[6],
            5,
            stepValues[2], frameDelay}, new int[]{3, shifts[1], 2, shifts[6], 5, stepValues[3], frameDelay}, new int[]{3, shifts[2], 2, shifts[6], 5, stepValues[0], frameDelay}, new int[]{3, shifts[3], 2, shifts[6], 5, stepValues[1], frameDelay}, new int[]{3, shifts[4], 2, shifts[6], 5, stepValues[2], frameDelay}, new int[]{3, shifts[5], 2, shifts[6], 5, stepValues[3], frameDelay}, new int[]{4, shifts[0], 2, shifts[6],
            3, shifts[6], frameDelay}, new int[]{4, shifts[1], 2, shifts[6], 3, shifts[6], frameDelay}, new int[]{4, shifts[2], 2, shifts[6], 3, shifts[6], frameDelay}, new int[]{4, shifts[6], 2, shifts[6], 3, shifts[6], 1000}};
    private static Player introMusic;
    /**
     * Counts updates during the first logo stage.
     */
    private static int logoTicks = 0;

    public SplashScreen() {
        loadImages();

        try {

            // A failed load leaves introMusic null, and onKey checks for that before starting the
            // tune.
            DataInputStream raFileIS = new DataInputStream("".getClass().getResourceAsStream("/logo/sound1.mid"));
            introMusic = Manager.createPlayer(raFileIS, "audio/midi");
            introMusic.realize();
            introMusic.prefetch();
            raFileIS.close();
            System.gc();

        } catch (Exception e) {
            System.out.println("load G+ music ex = " + e);
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        if (logoStageOne) {
            g.setColor(0);
            g.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
            // The game logo is centred horizontally at y 25, with logo2 centred below it at y 125.
            g.drawImage(logoImage, (RaceCanvas.screenWidth - logoImage.getWidth()) / 2, 25, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logoImages[2], (RaceCanvas.screenWidth - logoImages[2].getWidth()) / 2, 125, Graphics.TOP | Graphics.LEFT);
        } else if (logoStageTwo) {
            g.setColor(0);
            g.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
            g.drawImage(logoImage, (RaceCanvas.screenWidth - logoImage.getWidth()) / 2, 25, Graphics.TOP | Graphics.LEFT);
            g.drawImage(logoImages[2], (RaceCanvas.screenWidth - logoImages[2].getWidth()) / 2, 125, Graphics.TOP | Graphics.LEFT);
            // The image is anchored by its bottom-left corner on the bottom edge, so the sound
            // question runs along the foot of the screen.
            g.drawImage(soundAskImage, 0, RaceCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else if (animating) {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            g.drawImage(bgImage, 0, 0, 0);
            for (int i = 0; i < 3; i++) {
                // i << 1 is the slot's image column (0, 2 or 4), and the column after it holds
                // that slot's value.
                if (animationFrames[frameIndex][i << 1] != -1) {
                    int xPos = logoX[i];
                    if (animationFrames[frameIndex][i << 1] == 3) {
                        xPos = logoX[0];
                    } else if (animationFrames[frameIndex][i << 1] == 4) {
                        xPos = logoX[2];
                    }
                    if (animationFrames[frameIndex][i << 1] == 5) {
                        // In slots 1 and 2 the two special images are drawn one pixel further
                        // left.
                        int[] xAdjust = new int[]{0, -1, -1};
                        // Only the values 18, 15 and -2 choose an image, so a value of 0 leaves
                        // the slot empty for that frame.
                        if (animationFrames[frameIndex][(i << 1) + 1] == stepValues[0]) {
                            g.drawImage(logo51Image, xPos + xAdjust[i], 129, Graphics.TOP | Graphics.HCENTER);
                        } else if (animationFrames[frameIndex][(i << 1) + 1] == stepValues[1]) {
                            // Value 15 draws logo5 centred at y 156, in the same place as a plain
                            // image with offset 0.
                            g.drawImage(logoImages[animationFrames[frameIndex][i << 1]], xPos, 156, Graphics.HCENTER | Graphics.VCENTER);
                        } else if (animationFrames[frameIndex][(i << 1) + 1] == stepValues[2]) {
                            g.drawImage(logo52Image, xPos + xAdjust[i], 128, Graphics.TOP | Graphics.HCENTER);
                        }
                    } else {
                        g.drawImage(logoImages[animationFrames[frameIndex][i << 1]], xPos, animationFrames[frameIndex][(i << 1) + 1] + 156, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        } else {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    private static void loadImages() {
        logoImage = Util.loadImage("/logo/gameLogo.png");
        soundAskImage = Util.loadImage("/logo/soundAsk.png");
        bgImage = Util.loadImage("/logo/bg.png");

        for (int i = 0; i < 6; i++) {
            // Fills logoImages with logo0.png to logo5.png, in the order of the index numbers that
            // animationFrames uses.
            logoImages[i] = Util.loadImage("/logo/logo" + i + ".png");
            logo51Image = Util.loadImage("/logo/logo51.png");
            logo52Image = Util.loadImage("/logo/logo52.png");
        }
    }

    public static void update() {
        try {
            if (logoStageOne) {
                logoTicks++;
                // After 20 updates the sound question appears, and keys are ignored until then.
                if (logoTicks >= 20) {
                    logoStageOne = false;
                }
            } else if (animating) {
                // The thread sleeps for the current row's own delay before stepping on, so a row
                // with 800 holds its frame on screen for about 800 ms.
                Thread.sleep(animationFrames[frameIndex][6]);
                frameIndex++;
                long elapsed;
                // lastFrameTime is 0 only before the first step, so that step skips the padding,
                // and each later step waits until at least frameDelay ms have passed since the one
                // before.
                if (lastFrameTime != 0L) {
                    elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                }
                lastFrameTime = System.currentTimeMillis();
                // The index passes the table length here, so the frame must never be painted after
                // this step before animating turns false.
                if (frameIndex >= animationFrames.length && animationEnded) {
                    // animating turns false before the images are dropped, so paint falls through
                    // to the black branch, which draws no image.
                    animating = false;
                    MyMIDlet.gameCanvas.switchState(1);
                    releaseImages();
                }
            }


        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void onKey(int key) {
        if (logoStageOne) {
            return;
        }
        if (logoStageTwo) {
            // Both keys start the animation from row 0. Key 0x1000 also turns music on and starts
            // the intro tune, while 0x2000 turns music off and leaves the tune unplayed.
            if (key == 0x1000) {
                // animationEnded is set together with animating, so the animation ends as soon as
                // frameIndex reaches the table length.
                animationEnded = true;
                musicOn = true;
                animating = true;
                logoStageTwo = false;
                frameIndex = 0;
                try {
                    if (musicOn == false) {
                        introMusic.close();
                        introMusic = null;
                    } else if (introMusic != null) {
                        introMusic.start();
                    }
                } catch (Exception e) {
                    System.out.println("play G+ music ex = " + e);
                }
            } else if (key == 0x2000) {
                animationEnded = true;
                musicOn = false;
                animating = true;
                logoStageTwo = false;
                frameIndex = 0;
            }
        }
    }

    /**
     * Drops every image reference and closes the player so the garbage collector can reclaim them,
     * and after this paint must not reach a branch that draws images.
     */
    private static void releaseImages() {
        logoImage = null;
        soundAskImage = null;
        bgImage = null;
        logoImages = null;
        logo51Image = null;
        logo52Image = null;
        if (introMusic != null) {
            introMusic.close();
        }
        introMusic = null;
        System.gc();
    }
}
