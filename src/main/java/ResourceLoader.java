/*
 * Builds and draws one race's road. The constructor stacks that race's placementTable segments
 * upward from the bottom of the 40320-pixel track and stores each segment's top. draw fills the
 * race's roadside colour, draws only the segments that overlap the screen, mirroring where the
 * image index is negative, and then draws the finish line. load must have filled segmentImages,
 * and raceIndex must be set, before the constructor runs, because it reads both. lookup maps a
 * track y to its spawnTable row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*************************************************************
 ***                 ResourceLoader 赛道类
 *************************************************************/
public final class ResourceLoader {
    // 每条赛道一项: 路边底色 (雪山道, 高速公路, 沿海公路, 城市街道, 沙石越野)
    static final int[] tracks = {0xe8eef4, 0x3a7a30, 0x2a64b0, 0x585858, 0x9a7848};

    /**
     * Byte triples per segment, from the start upwards: segment image (negative: mirrored), x
     * offset, edge-point set of trackPoints (negative: slanted). Each image is 960 high, and 42 of
     * them make the 40320-pixel track.
     */
    static final byte[][] placementTable = {
            {0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 1, 20, -1, 0, 20, 0, 0, 20, 0, 0, 20, 0, -1, 20, -2,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, -1, 60, -2, 0, 100, 0, 0, 100, 0,
                    0, 100, 0, 1, 60, -1, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 1, 20, -1,
                    0, 20, 0, 0, 20, 0, -1, 20, -2, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0},
            {0, 60, 0, 0, 60, 0, 0, 60, 0, -1, 60, -2, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 1, 60, -1,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0},
            {0, 60, 0, 0, 60, 0, 1, 20, -1, 0, 20, 0, 0, 20, 0, 0, 20, 0, 0, 20, 0, -1, 20, -2, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, -1, 60, -2,
                    0, 100, 0, 0, 100, 0, 0, 100, 0, 1, 60, -1, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0},
            {0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, -1, 60, -2, 0, 100, 0,
                    1, 60, -1, 0, 60, 0, 1, 20, -1, 0, 20, 0, -1, 20, -2, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0},
            {0, 60, 0, 1, 20, -1, 0, 20, 0, -1, 20, -2, 0, 60, 0, -1, 60, -2, 0, 100, 0, 1, 60, -1, 0, 60, 0,
                    1, 20, -1, 0, 20, 0, -1, 20, -2, 0, 60, 0, -1, 60, -2, 0, 100, 0, 1, 60, -1, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0,
                    0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0, 0, 60, 0}};

    /**
     * Edge-point sets, as quads x, -, dx, dy from the segment image's left: quad 0 the left edge,
     * quad 1 the right. Set 0 is straight; 1 and 2 are slanted, moving the road 40 pixels left and
     * right over a segment.
     */
    private static final int[][] EDGES = {{0, 0, 0, 0, 120, 0, 0, 0}, {0, 0, -40, 960, 120, 0, -40, 960},
            {0, 0, 40, 960, 120, 0, 40, 960}};
    /**
     * Every race shares the same three edge-point sets.
     */
    static final int[][][] trackPoints = {EDGES, EDGES, EDGES, EDGES, EDGES};

    // 路段图片: 0 直道, 1 斜道
    static Image[] segmentImages;

    /**
     * segmentTop[i] is the track y of segment i's top edge; it has one entry per placement triple.
     */
    int[] segmentTop;
    int[] startPos;
    int finishY;
    int totalHeight;
    int rowHeight;
    int width;
    int height;

    /**
     * The height of 40320 is 42 segments of 960. A rowHeight of 1920 therefore gives 21 spawn
     * rows, matching the 21 rows per race in spawnTable.
     */
    public ResourceLoader(RaceCanvas canvas) {
        width = 240;
        height = 40320;
        rowHeight = 1920;
        finishY = 160;
        // The start is the road's middle (half of 240), 80 pixels above the track bottom, at y
        // 40240.
        startPos = new int[]{120, height - 80};
        byte[] placements = placementTable[RaceCanvas.raceIndex];
        // Three bytes per segment, so one top per triple.
        segmentTop = new int[placements.length / 3];
        // 路段自下而上堆叠
        int top = height;
        // Each segment sits directly on top of the one before. With 960-high images, segment 0's
        // top is 39360 and segment 1's is 38400. Math.abs is used because a negative index only
        // means mirrored.
        for (int i = 0; i < segmentTop.length; i++) {
            top -= segmentImages[Math.abs(placements[i * 3])].getHeight();
            segmentTop[i] = top;
        }
        // The stacked height, which stays separate from the fixed 40320 height.
        totalHeight = height - top;
    }

    /**
     * Loads the segment images that are not loaded yet; enterState(3) frees them.
     */
    public static void load() {
        // Fills only the slots that are empty, so calling it again after a partial free reloads
        // only what is missing.
        if (segmentImages == null) {
            segmentImages = new Image[2];
        }
        for (int i = 0; i < segmentImages.length; i++) {
            if (segmentImages[i] == null) {
                segmentImages[i] = Util.loadImage("/track/" + i + ".png");
            }
        }
    }

    // 刷怪表中覆盖 y 的行
    public final int lookup(int y) {
        // Integer division into 1920-pixel rows. For example, y 40000 gives row 20, the last row,
        // which covers the start.
        return y / rowHeight;
    }

    public final void draw(Graphics g) {
        // The full screen is filled with the race's colour first, so any area without road shows
        // that colour.
        g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        g.setColor(tracks[RaceCanvas.raceIndex]);
        g.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        byte[] placements = placementTable[RaceCanvas.raceIndex];
        for (int i = 0; i < segmentTop.length; i++) {
            Image image = segmentImages[Math.abs(placements[i * 3])];
            int y = segmentTop[i] - RaceCanvas.screenY;
            // The test is in screen coordinates: a segment is skipped when its top is below the
            // screen or its bottom is above it.
            if (y < RaceCanvas.screenHeight && y + image.getHeight() > 0) {
                // The placement's x offset is shifted by the camera, and transform 1 is passed for
                // negative image indices to mirror the segment.
                Util.drawRegionClip(g, 0, 0, image.getWidth(), image.getHeight(),
                        placements[i * 3 + 1] - RaceCanvas.screenX, y, placements[i * 3] < 0 ? 1 : 0, image);
            }
        }
        g.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
        // The finish line lies at track y 160, near the top, and spans the track's width.
        RaceCanvas.drawCheckerboard(g, -RaceCanvas.screenX, finishY - RaceCanvas.screenY, width);
    }
}
