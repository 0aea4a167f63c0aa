/*
 * Runs the whole game on one Canvas: the constructor starts a thread on run(), which each frame
 * reads input for the current gameState, calls updateLoading to advance the simulation, then
 * repaints and sleeps so a frame takes at least 30 ms. Most state is static. gameState selects the
 * top-level screen, subState the front-end menu page, screenMode the in-race view and menuScreen
 * the pause-menu page. switchState sends state 4 through a LoadTask worker and the loading bar
 * (gameState 6) before enterState builds the race; other states go straight to enterState.
 * keyPressed and keyReleased feed lastKey, a one-shot press consumed by wasKeyPressed, and
 * heldKeys, a bit mask that lasts until release. Images go into numbered menuImages slots when a
 * screen is entered, and some slots are cleared again when it is left.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that the constructor can start the game loop thread on this same object.
 * Input, update and painting are all driven from that one loop.
 */
public final class RaceCanvas extends Canvas implements Runnable {
	/**
	 * Top-level screen. Values handled here: 0 splash, 1 music setup, 2 title animation, 3
	 * front-end menus, 4 race, 5 paused after hideNotify, 6 loading bar, 7 a text-only screen that
	 * returns to 2 on the right soft key.
	 */
	private static int gameState;
	/**
	 * Front-end page while gameState is 3. Values: 0 main menu, 3 volume, 4 intro text, 5 contact
	 * text, 6 exit prompt, 11 car grid, 12 scene choice, 13 confirm-exit page.
	 */
	private static int subState;
	/**
	 * In-race view while gameState is 4. Value 0 is live racing, 2 is the pause menu, 3 and 4 show
	 * backgroundImage full screen. Only mode 0 advances the race in updateLoading.
	 */
	private static int screenMode;
	/**
	 * Page of the pause menu shown while screenMode is 2. 0 is the item list, 3 is volume and 4 is
	 * the intro text.
	 */
	private static int menuScreen;
	/**
	 * Holds the bit of the most recent press, or 0. wasKeyPressed consumes it, so one press
	 * triggers at most one check per frame.
	 */
	private static int lastKey;
	/**
	 * OR of the bits of every mapped key currently down. keyPressed sets bits and keyReleased
	 * clears them.
	 */
	private static int heldKeys;
	private static int pressedMask;
	/**
	 * Shared by the front-end menu, the pause menu and the race setup, so each screen resets it
	 * when it is entered.
	 */
	private static int menuCursor;
	/**
	 * Camera origin in track coordinates. enterState places it at the bottom of the track for a
	 * new race.
	 */
	public static int screenX;
	public static int screenY;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Keeps the loop in run() going. Setting it to false ends the loop, which then quits the
	 * MIDlet.
	 */
	private static boolean running;
	public static Font textFont;
	/**
	 * Title animation clock. It counts 0 to 29 and the title shows one of three frames for each
	 * block of 10 ticks.
	 */
	private static int animTick;
	/**
	 * Loading bar fill, from 0 to 200. progressStep is how much it gains per frame.
	 */
	private static int loadProgress;
	private static int progressStep;
	private static Image[] racewayImages;
	private static Image[] menuImages;
	private static String[] introText;
	private static String[] contactText;
	/**
	 * Line drawn under the heading on the loading screen. It is set outside this class.
	 */
	static String hintText;
	/**
	 * Index of the first wrapped intro line on screen. stepIndex keeps it in
	 * 0..introText.length-introLines.
	 */
	private int introScroll;
	private int contactScroll;
	/**
	 * Number of wrapped lines shown at once, capped at 8 and at the text length.
	 */
	private int contactLines;
	private int introLines;
	/**
	 * Cursor in the car grid, which has 3 rows and 4 columns. chooseIndex = row*4 + col, so row 2,
	 * col 1 gives index 9.
	 */
	private int chooseRow;
	private int chooseCol;
	private int chooseIndex;
	/**
	 * These four counters are reused. On the car grid they are growing stat-bar widths. On the
	 * scene page progressB is the list offset and progressD the marquee scroll.
	 */
	private int progressA;
	private int progressB;
	private int progressC;
	private int progressD;
	/**
	 * Selected scene, 0 to 19. It indexes sceneUnlocked and Util.stageTexts.
	 */
	private int sceneIndex;
	/**
	 * Per-car unlock flags, where a value above 0 means selectable. setSubState(11) sets them from
	 * spec column 13 and the current tier, and never clears them.
	 */
	static int[] levelUnlocked;
	/**
	 * Per-scene unlock flags for the 20 scenes. Entry 0 is set in the constructor.
	 */
	static int[] sceneUnlocked;
	private static String sceneName;
	private static String sceneDescription;
	private static int scoreBonus;
	/**
	 * Lap of the track list, computed as raceIndex / ResourceLoader.tracks.length. It picks enemy
	 * kinds from Enemy.spawnKinds and gates which cars unlock.
	 */
	private static int tier;
	/**
	 * Index of the current track within ResourceLoader.tracks once selectRace has wrapped it. It
	 * also indexes the spawn, placement and track-point tables.
	 */
	public static int raceIndex;
	private boolean musicEnabled;
	private MusicPlayer music;
	private SaveManager quitDialog;
	public ResourceLoader track;
	public Stage car;
	private Enemy[] enemies;
	public Effect[] effects;
	/**
	 * Countdown effect shown at the start of a race. updateRace does nothing past spawning while
	 * it is active.
	 */
	private Effect startCountdown;
	/**
	 * Shared frame counter. It times the 20-frame wreck respawn in a race and the cursor blink on
	 * the car grid, and enterState clears it.
	 */
	private int frameCounter;
	private int scrollX;
	/**
	 * Frames since the race clock last dropped. Every 36 frames timeRemaining loses one unit.
	 */
	private int secondTicks;
	/**
	 * Race clock in whole units. It starts at 100 and a kind-11 pickup adds 10.
	 */
	private int timeRemaining;
	/**
	 * Fractional part of the clock display only. It is not used to decide time-outs.
	 */
	private int timerFraction;
	/**
	 * Frames during which the car state machine is skipped. It is 20 at the start of each race.
	 */
	static int startDelay;
	/**
	 * Frames of freeze after a wreck respawn, before the car state machine runs again.
	 */
	static int cooldown;
	/**
	 * Frames left before moving on after the finish. The value -1 means the finish has not been
	 * reached yet.
	 */
	static int finishCountdown;
	static boolean raceFinished;
	static boolean raceFailed;
	private static Image[] hudImages;
	private static Image titleImage;
	private static Image backgroundImage;
	private SplashScreen splash;
	/**
	 * Selects the second page of the exit prompt. Confirming on the first page sets it.
	 */
	private static boolean exitPromptMore;
	private int progressBarOffset;
	/**
	 * Per track row, how many leading spawn entries have been handled. It is sized per race in
	 * enterState(4).
	 */
	private static int[] enemySpawned;
	/**
	 * gameState to resume after a hide. hideNotify never stores 5 here, so a repeated hide keeps
	 * the original state.
	 */
	private int savedState;

	public RaceCanvas() {
		this.introScroll = 0;
		this.contactScroll = 0;
		this.chooseRow = 0;
		this.chooseCol = 0;
		this.chooseIndex = 0;
		this.progressA = 0;
		this.progressB = 0;
		this.progressC = 0;
		this.progressD = 0;
		this.sceneIndex = 0;
		this.quitDialog = new SaveManager();
		this.enemies = new Enemy[10];
		this.effects = new Effect[10];
		this.frameCounter = 0;
		// Takes whatever screenWidth holds at this point. The static is only updated from getWidth
		// further down.
		this.scrollX = RaceCanvas.screenWidth;
		this.timeRemaining = 100;
		this.splash = new SplashScreen();
		this.progressBarOffset = 0;
		this.savedState = 0;
		// Full-screen mode is set before getWidth is read, so screenWidth is the full-screen
		// width. Height is fixed at 320 rather than read.
		this.setFullScreenMode(true);
		this.switchState(0);
		System.out.println("<start thread>");
		RaceCanvas.running = true;
		// The loop starts before the width, height and music player are assigned. Splash state 0
		// is already set by the switchState call above.
		new Thread(this).start();
		RaceCanvas.screenWidth = this.getWidth();
		RaceCanvas.screenHeight = 320;
		this.music = new MusicPlayer();
		// The first scene is always selectable, even with no saved progress.
		RaceCanvas.sceneUnlocked[0] = 1;
	}

	/**
	 * Only state 4 gets special handling here. It queues a background load and shows the loading
	 * screen. Every other state is entered at once. Exceptions are logged and do not leave this
	 * method.
	 */
	public final void switchState(final int state) {
		try {
			System.out.println("<change state:" + state + ">");
			switch (state) {
			case 4: {
				// While a load is already running a second request is ignored, and gameState stays
				// as it is.
				if (!LoadTask.busy) {
					// resources are loaded on a worker thread while the loading screen is shown
					final LoadTask task = new LoadTask(this);
					// Stores the target state. When the worker finishes, updateLoading calls
					// enterState with this value.
					LoadTask.taskState = state;
					LoadTask.busy = true;
					new Thread(task).start();
					RaceCanvas.gameState = 6;
					break;
				}
				break;
			}
			default: {
				this.enterState(state);
				break;
			}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets gameState and then does the setup for that state. Called directly, without switchState,
	 * it skips the loading screen. updateLoading uses it that way after a load so that it does not
	 * start another LoadTask.
	 */
	private void enterState(final int gameState) {
		this.frameCounter = 0;
		RaceCanvas.gameState = gameState;
		// Title frames 0 to 3 stay loaded only while on the title screen. Clearing them in every
		// other state lets them be reclaimed.
		if (RaceCanvas.gameState != 2) {
			RaceCanvas.menuImages[0] = null;
			RaceCanvas.menuImages[1] = null;
			RaceCanvas.menuImages[2] = null;
			RaceCanvas.menuImages[3] = null;
		}
		switch (RaceCanvas.gameState) {
		case 0: {
			break;
		}
		case 1: {
			// The music choice made on the splash screen picks volume 30 with looping play, or
			// volume 0. Both branches go on to the title.
			if (SplashScreen.musicOn) {
				this.musicEnabled = true;
				this.music.setVolume(30);
				if (this.musicEnabled) {
					this.music.play(0, -1);
				}
				this.switchState(2);
			} else {
				this.musicEnabled = false;
				this.music.setVolume(0);
				this.switchState(2);
			}
			// Runs after switchState(2) has already loaded the title images.
			SaveManager.loadAll();
			break;
		}
		case 2: {
			RaceCanvas.menuImages[0] = Util.loadImage("/menu/0.png");
			RaceCanvas.menuImages[1] = Util.loadImage("/menu/1.png");
			RaceCanvas.menuImages[2] = Util.loadImage("/menu/2.png");
			RaceCanvas.menuImages[3] = Util.loadImage("/menu/3.png");
			RaceCanvas.menuImages[36] = Util.loadImage("/menu/36.png");
			break;
		}
		case 3: {
			// Drops race-time images (track segments, car sprites, title and background) before
			// loading the front-end frames.
			ResourceLoader.segmentImages = null;
			CarSpecTable.carImages = null;
			RaceCanvas.titleImage = null;
			RaceCanvas.backgroundImage = null;
			RaceCanvas.menuImages[4] = Util.loadImage("/menu/4.png");
			RaceCanvas.menuImages[5] = Util.loadImage("/menu/5.png");
			RaceCanvas.menuImages[7] = Util.loadImage("/menu/7.png");
			RaceCanvas.menuImages[6] = Util.loadImage("/menu/6.png");
			RaceCanvas.menuImages[7] = Util.loadImage("/menu/7.png");
			RaceCanvas.menuImages[8] = Util.loadImage("/menu/8.png");
			RaceCanvas.menuImages[28] = Util.loadImage("/menu/28.png");
		}
		case 6: {
			this.menuCursor = 0;
			break;
		}
		case 4: {
			// Starts the race: clears the finish and fail flags, sets the 20-frame start delay,
			// resets the clock to 100 and builds a fresh track and car.
			RaceCanvas.startDelay = 0;
			RaceCanvas.finishCountdown = -1;
			RaceCanvas.cooldown = 0;
			RaceCanvas.raceFinished = false;
			RaceCanvas.raceFailed = false;
			RaceCanvas.startDelay = 20;
			this.frameCounter = 0;
			this.timeRemaining = 100;
			this.track = new ResourceLoader(this);
			RaceCanvas.screenX = 0;
			// Racing moves upward, with y getting smaller, so the camera starts at the bottom of a
			// track 40320 units tall.
			RaceCanvas.screenY = 40320 - RaceCanvas.screenHeight;
			this.car = new Stage(this);
			System.out.println("screenX=" + RaceCanvas.screenX + ",screenY=" + RaceCanvas.screenY);
			// chooseIndex is the car picked on the grid. It is both the car kind and the row of
			// Stage.specTable used for its stats.
			this.car.kind = this.chooseIndex;
			this.car.x = this.track.startPos[0];
			this.car.y = this.track.startPos[1];
			this.car.facing = 1;
			this.car.speedX = 0;
			this.car.speedY = 0;
			this.car.braking = false;
			// specTable columns used here: 1 is max forward speed, 2 is accel delay, 3 is max
			// sideways speed, 4 is recover time, and 5 and 6 are width and height.
			this.car.maxSideSpeed = Stage.specTable[this.chooseIndex][3];
			this.car.maxForwardSpeed = Stage.specTable[this.chooseIndex][1];
			this.car.accelDelay = Stage.specTable[this.chooseIndex][2];
			this.car.recoverTime = Stage.specTable[this.chooseIndex][4];
			this.car.width = Stage.specTable[this.chooseIndex][5];
			this.car.height = Stage.specTable[this.chooseIndex][6];
			this.car.phase = 0;
			// The shadow starts at offset (+1, +3) from the car. updateRace keeps that same offset
			// every frame.
			this.car.shadow.startEffect(2, this.track.startPos[0] + 1, this.track.startPos[1] + 3);
			// The enemy and effect pools are recreated for every race, so nothing from the last
			// race carries over.
			for (int i = 0; i < this.enemies.length; ++i) {
				this.enemies[i] = new Enemy(this);
			}
			for (int j = 0; j < this.effects.length; ++j) {
				this.effects[j] = new Effect();
			}
			this.startCountdown = new Effect();
			// One counter per track row of spawn entries for this race, all zero at the start.
			RaceCanvas.enemySpawned = new int[Enemy.spawnTable[RaceCanvas.raceIndex].length];
			this.startCountdown.startEffect(1, 0, 0);
			// One of two effects is placed near the start at random.
			switch (Util.randomInt(2)) {
			case 0: {
				// If every effect slot is busy, findFreeSlot returns -1 and the decoration is
				// skipped.
				final int freeSlot = findFreeSlot(this.effects);
				if (freeSlot >= 0) {
					// The position is relative to the camera. For example, with screenX 0 and
					// screenY S it sits at (80, S+screenHeight+50), just below the visible area.
					this.effects[freeSlot].startEffect(3, RaceCanvas.screenX + 80,
							RaceCanvas.screenY + RaceCanvas.screenHeight + 50);
				}
				break;
			}
			case 1: {
				final int freeSlot = findFreeSlot(this.effects);
				if (freeSlot >= 0) {
					this.effects[freeSlot].startEffect(4, RaceCanvas.screenX - 40,
							RaceCanvas.screenY + RaceCanvas.screenHeight + 90);
				}
				break;
			}
			}
			this.menuCursor = 0;
			break;
		}
		case 7: {
			break;
		}
		}
	}

	/**
	 * Loads the images and resets the counters for a front-end page. subState is set only at the
	 * end, so a paint sees the new page only once its images are loaded.
	 */
	private void setSubState(final int subState) {
		switch (subState) {
		case 3: {
			RaceCanvas.menuImages[9] = Util.loadImage("/menu/9.png");
			RaceCanvas.menuImages[10] = Util.loadImage("/menu/10.png");
			RaceCanvas.menuImages[11] = Util.loadImage("/menu/11.png");
			RaceCanvas.menuImages[12] = Util.loadImage("/menu/12.png");
			this.menuCursor = 0;
			break;
		}
		case 0: {
			this.scrollX = RaceCanvas.screenWidth;
			this.menuCursor = 0;
			break;
		}
		// Scene choice page. It resets the list scroll and marquee, unlocks scenes up to current
		// progress, loads the raceway thumbnails and reads the texts for scene 0.
		case 12: {
			RaceCanvas.menuImages[19] = Util.loadImage("/menu/19.png");
			RaceCanvas.menuImages[20] = Util.loadImage("/menu/20.png");
			RaceCanvas.menuImages[23] = Util.loadImage("/menu/23.png");
			RaceCanvas.menuImages[24] = Util.loadImage("/menu/24.png");
			RaceCanvas.menuImages[25] = Util.loadImage("/menu/25.png");
			RaceCanvas.menuImages[21] = Util.loadImage("/menu/21.png");
			RaceCanvas.menuImages[26] = Util.loadImage("/menu/26.png");
			RaceCanvas.menuImages[27] = Util.loadImage("/menu/27.png");
			RaceCanvas.menuImages[35] = Util.loadImage("/menu/35.png");
			this.sceneIndex = 0;
			this.progressA = 0;
			this.progressB = 0;
			this.progressC = 0;
			this.progressD = 0;
			this.menuCursor = 0;
			for (int i = 0; i < RaceCanvas.sceneUnlocked.length; ++i) {
				// Unlocks every scene up to raceIndex + tier*tracks.length. For example, with 5
				// tracks, tier 1 and raceIndex 3, scenes 0 to 8 are unlocked. Flags are only ever
				// set, never cleared.
				if (i <= RaceCanvas.raceIndex + RaceCanvas.tier * ResourceLoader.tracks.length) {
					RaceCanvas.sceneUnlocked[i] = 1;
				}
			}
			for (int j = 0; j < RaceCanvas.racewayImages.length; ++j) {
				// Thumbnails are loaded once and kept across visits.
				if (RaceCanvas.racewayImages[j] == null) {
					RaceCanvas.racewayImages[j] = Util.loadImage("/raceway/" + j + ".png");
				}
			}
			loadSceneInfo(0);
			break;
		}
		// Car grid page. It puts the cursor at the top-left cell (index 0) and resets the stat
		// bars so they grow again.
		case 11: {
			RaceCanvas.menuImages[17] = Util.loadImage("/menu/17.png");
			RaceCanvas.menuImages[18] = Util.loadImage("/menu/18.png");
			RaceCanvas.menuImages[29] = Util.loadImage("/menu/29.png");
			RaceCanvas.menuImages[30] = Util.loadImage("/menu/30.png");
			RaceCanvas.menuImages[31] = Util.loadImage("/menu/31.png");
			RaceCanvas.menuImages[33] = Util.loadImage("/menu/33.png");
			RaceCanvas.menuImages[34] = Util.loadImage("/menu/34.png");
			this.chooseIndex = 0;
			this.progressA = 0;
			this.progressB = 0;
			this.progressC = 0;
			this.progressD = 0;
			this.menuCursor = 0;
			this.chooseCol = 0;
			this.chooseRow = 0;
			for (int i = 0; i < RaceCanvas.levelUnlocked.length; ++i) {
				// Spec column 13 is the tier a car needs. A car with value 0 is open from the
				// start, and higher values open as tier rises.
				if (CarSpecTable.specTable[i][13] <= RaceCanvas.tier) {
					RaceCanvas.levelUnlocked[i] = 1;
				}
			}
			break;
		}
		case 4: {
			this.introScroll = 0;
			// The text is wrapped to 170-pixel lines in textFont, and '\n' forces a break.
			introText = Util.wrapText(
					"\u672c\u4f5c\u54c1\u662f\u4e00\u6b3e\u4f53\u80b2\u7c7b\u7684\u8d5b\u8f66\u6e38\u620f\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u4e0d\u65ad\u7684\u6bd4\u8d5b\u83b7\u5f97\u540d\u6b21\u5e76\u5f00\u542f\u6240\u6709\u8d5b\u9053\uff0c\u540c\u65f6\u8fd8\u4f1a\u83b7\u5f97\u5404\u79cd\u8dd1\u8f66\uff0c\u6bcf\u79cd\u8d5b\u8f66\u90fd\u6709\u4e0d\u540c\u7684\u6027\u80fd\u6bd4\u8d5b\u5c06\u57285\u5ea7\u7e41\u534e\u7684\u90fd\u5e02\u548c\u8d5b\u9053\u4e2d\u5faa\u73af\u8fdb\u884c\u3002\u6e38\u620f\u5185\u5bb9\u7d27\u5f20\u523a\u6fc0\uff0c\u64cd\u4f5c\u65b9\u5f0f\u7b80\u5355\u4e0a\u624b\uff0c\u97f3\u4e50\u8282\u594f\u52b2\u7206\u5341\u8db3\u3002\u4f53\u9a8c\u901f\u5ea6\u4e0e\u6fc0\u60c5\u7684\u78b0\u649e\uff0c\u662f\u5e74\u8f7b\u670b\u53cb\u4eec\u7684\u6700\u7231\u3002\u64cd\u4f5c\u8bf4\u660e\uff1a\u786e\u5b9a\uff1a\u6570\u5b575\u6216\u786e\u8ba4\u952e\u3002\u65b9\u5411\uff1a2\u30014\u30016\u30018\u3001\u6216\u65b9\u5411\u952e\u9009\u62e9\u6e38\u620f\u83dc\u5355\u4e2d\u9009\u9879\u3002\u6e38\u620f\u8fc7\u7a0b\u4e2d\u8d5b\u8f66\u81ea\u52a8\u52a0\u901f\uff0c\u6309\u6570\u5b57\u952e4\u30016\u6216\u65b9\u5411\u952e\u5de6\u3001\u53f3\u63a7\u5236\u8f66\u7684\u65b9\u5411\uff0c\u6570\u5b57\u952e8\u6216\u786e\u8ba4\u952e\u51cf\u901f\u3002\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355/\u8fd4\u56de\uff0c\u5de6\u8f6f\u952e\u786e\u5b9a\u3002",
					RaceCanvas.textFont, 170, '\n');
			// At most 8 lines show at once. For shorter text the window shrinks, so the scroll
			// range never goes negative.
			this.introLines = 8;
			if (this.introLines > introText.length) {
				this.introLines = introText.length;
			}
			this.menuCursor = 0;
			break;
		}
		case 5: {
			contactText = Util.wrapText(
					"示例游戏有限公司\n网址：portal.example\n客服电话：000-00000000\n客服邮箱：service@portal.example",
					RaceCanvas.textFont, 170, '\n');
			this.contactLines = 8;
			if (this.contactLines > contactText.length) {
				this.contactLines = contactText.length;
			}
			this.menuCursor = 0;
			break;
		}
		case 6: {
			RaceCanvas.menuImages[37] = Util.loadImage("/menu/37.png");
			break;
		}
		}
		RaceCanvas.subState = subState;
	}

	/**
	 * Switches the in-race view and loads what it needs. Mode 2 loads the pause-menu frames, and
	 * modes 3 and 4 load the two full-screen backgrounds.
	 */
	private void setScreenMode(final int screenMode) {
		switch (screenMode) {
		case 2: {
			RaceCanvas.menuImages[6] = Util.loadImage("/menu/6.png");
			RaceCanvas.menuImages[7] = Util.loadImage("/menu/7.png");
			RaceCanvas.menuImages[13] = Util.loadImage("/menu/13.png");
			RaceCanvas.menuImages[14] = Util.loadImage("/menu/14.png");
			RaceCanvas.menuImages[15] = Util.loadImage("/menu/15.png");
			RaceCanvas.menuImages[16] = Util.loadImage("/menu/16.png");
			break;
		}
		case 4: {
			RaceCanvas.backgroundImage = Util.loadImage("/others/1.png");
			break;
		}
		case 3: {
			RaceCanvas.backgroundImage = Util.loadImage("/others/0.png");
			break;
		}
		}
		RaceCanvas.screenMode = screenMode;
	}

	/**
	 * Switches the pause-menu page. The intro page rewraps its text and resets scrolling, and the
	 * volume page loads its bar images.
	 */
	private void setMenuScreen(final int screen) {
		switch (screen) {
		case 4: {
			this.introScroll = 0;
			introText = Util.wrapText(
					"\u672c\u4f5c\u54c1\u662f\u4e00\u6b3e\u4f53\u80b2\u7c7b\u7684\u8d5b\u8f66\u6e38\u620f\u3002\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u73a9\u5bb6\u53ef\u4ee5\u901a\u8fc7\u4e0d\u65ad\u7684\u6bd4\u8d5b\u83b7\u5f97\u540d\u6b21\u5e76\u5f00\u542f\u6240\u6709\u8d5b\u9053\uff0c\u540c\u65f6\u8fd8\u4f1a\u83b7\u5f97\u5404\u79cd\u8dd1\u8f66\uff0c\u6bcf\u79cd\u8d5b\u8f66\u90fd\u6709\u4e0d\u540c\u7684\u6027\u80fd\u6bd4\u8d5b\u5c06\u57285\u5ea7\u7e41\u534e\u7684\u90fd\u5e02\u548c\u8d5b\u9053\u4e2d\u5faa\u73af\u8fdb\u884c\u3002\u6e38\u620f\u5185\u5bb9\u7d27\u5f20\u523a\u6fc0\uff0c\u64cd\u4f5c\u65b9\u5f0f\u7b80\u5355\u4e0a\u624b\uff0c\u97f3\u4e50\u8282\u594f\u52b2\u7206\u5341\u8db3\u3002\u4f53\u9a8c\u901f\u5ea6\u4e0e\u6fc0\u60c5\u7684\u78b0\u649e\uff0c\u662f\u5e74\u8f7b\u670b\u53cb\u4eec\u7684\u6700\u7231\u3002\u64cd\u4f5c\u8bf4\u660e\uff1a\u786e\u5b9a\uff1a\u6570\u5b575\u6216\u786e\u8ba4\u952e\u3002\u65b9\u5411\uff1a2\u30014\u30016\u30018\u3001\u6216\u65b9\u5411\u952e\u9009\u62e9\u6e38\u620f\u83dc\u5355\u4e2d\u9009\u9879\u3002\u6e38\u620f\u8fc7\u7a0b\u4e2d\u8d5b\u8f66\u81ea\u52a8\u52a0\u901f\uff0c\u6309\u6570\u5b57\u952e4\u30016\u6216\u65b9\u5411\u952e\u5de6\u3001\u53f3\u63a7\u5236\u8f66\u7684\u65b9\u5411\uff0c\u6570\u5b57\u952e8\u6216\u786e\u8ba4\u952e\u51cf\u901f\u3002\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355/\u8fd4\u56de\uff0c\u5de6\u8f6f\u952e\u786e\u5b9a\u3002",
					RaceCanvas.textFont, 170, '\n');
			this.introLines = 8;
			if (this.introLines > introText.length) {
				this.introLines = introText.length;
			}
			this.menuCursor = 0;
			break;
		}
		case 3: {
			RaceCanvas.menuImages[9] = Util.loadImage("/menu/9.png");
			RaceCanvas.menuImages[10] = Util.loadImage("/menu/10.png");
			RaceCanvas.menuImages[11] = Util.loadImage("/menu/11.png");
			RaceCanvas.menuImages[12] = Util.loadImage("/menu/12.png");
			break;
		}
		}
		RaceCanvas.menuScreen = screen;
	}

	/**
	 * Drops all pending and held input. It is called when the canvas is hidden and when leaving
	 * the title, so an old press does not act in the next state.
	 */
	private static void clearKeys() {
		RaceCanvas.lastKey = 0;
		RaceCanvas.heldKeys = 0;
		RaceCanvas.pressedMask = 0;
	}

	/**
	 * Tests the one pending press for equality with key and consumes it when it matches. Only one
	 * call per frame can return true for a single press, so the order of calls decides which
	 * handler gets it.
	 */
	public static boolean wasKeyPressed(final int key) {
		if (RaceCanvas.lastKey == key) {
			RaceCanvas.lastKey = 0;
			return true;
		}
		return false;
	}

	/**
	 * True when any bit of mask is held. With the mask 0, as happens when lastKey is 0, it is
	 * false.
	 */
	public static boolean isKeyHeld(final int mask) {
		return (RaceCanvas.heldKeys & mask) != 0x0;
	}

	private static boolean hasKeyPending() {
		return RaceCanvas.lastKey != 0;
	}

	/**
	 * Each press overwrites lastKey. A key that maps to 0 therefore cancels a pending press that
	 * has not been consumed yet.
	 */
	protected final void keyPressed(final int keyCode) {
		try {
			final int key = this.mapKeyCode(keyCode);
			RaceCanvas.lastKey = key;
			RaceCanvas.pressedMask |= key;
			RaceCanvas.heldKeys |= key;
		} catch (Exception ex) {
			System.out.println("ex  = " + ex);
		}
	}

	protected final void keyReleased(final int keyCode) {
		try {
			// Clears only the held bit. lastKey stays pending until consumed or until the loop
			// drops it.
			RaceCanvas.heldKeys &= ~this.mapKeyCode(keyCode);
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps a raw key code to the game's bit mask. -6 and -7 are the soft keys here. Anything else
	 * falls back to the Canvas game action (UP, DOWN, LEFT, RIGHT, FIRE), and unmapped keys give 0.
	 */
	private int mapKeyCode(final int keyCode) {
		// Digit keys are checked before game actions, so the digit mapping wins on devices where
		// they overlap. 2/8/4/6 give the same bits as UP/DOWN/LEFT/RIGHT, and 5 the same bit as
		// FIRE.
		if (keyCode == KEY_NUM5) {
			return 16;
		}
		if (keyCode == KEY_NUM0) {
			return 32;
		}
		if (keyCode == -6) {
			return 4096;
		}
		if (keyCode == -7) {
			return 8192;
		}
		if (keyCode == KEY_NUM2) {
			return 1;
		}
		if (keyCode == KEY_NUM8) {
			return 2;
		}
		if (keyCode == KEY_NUM4) {
			return 4;
		}
		if (keyCode == KEY_NUM6) {
			return 8;
		}
		if (keyCode == KEY_NUM1) {
			return 64;
		}
		if (keyCode == KEY_NUM3) {
			return 128;
		}
		if (keyCode == KEY_NUM7) {
			return 256;
		}
		if (keyCode == KEY_NUM9) {
			return 512;
		}
		if (keyCode == KEY_STAR) {
			return 1024;
		}
		if (keyCode == KEY_POUND) {
			return 2048;
		}
		switch (this.getGameAction(keyCode)) {
		case LEFT: {
			return 4;
		}
		case RIGHT: {
			return 8;
		}
		case UP: {
			return 1;
		}
		case DOWN: {
			return 2;
		}
		case FIRE: {
			return 16;
		}
		default: {
			return 0;
		}
		}
	}

	/**
	 * Advances one frame of whatever the current gameState animates: the loading bar, the title
	 * animation, the splash, or the race when screenMode is 0.
	 */
	private void updateLoading() {
		switch (RaceCanvas.gameState) {
		case 6: {
			try {
				System.gc();
				// While the worker is busy the bar moves by a fixed step. Once it is done, the
				// step grows by 2 each frame so the bar speeds to the end.
				RaceCanvas.loadProgress += RaceCanvas.progressStep;
				if (!LoadTask.busy) {
					RaceCanvas.progressStep += 2;
				}
				// If the bar reaches 200 while loading is still busy, it steps back one step. With
				// step 10 it hovers between 190 and 200 until the worker finishes.
				if (RaceCanvas.loadProgress >= 200) {
					RaceCanvas.loadProgress = 200;
					if (!LoadTask.busy) {
						// The full bar is painted and held for 500 ms before the loaded state is
						// entered. Progress and step are then reset for the next load.
						this.repaint();
						this.serviceRepaints();
						try {
							Thread.sleep(500L);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						try {
							this.enterState(LoadTask.taskState);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						RaceCanvas.loadProgress = 0;
						RaceCanvas.progressStep = 10;
					} else {
						RaceCanvas.loadProgress -= RaceCanvas.progressStep;
					}
				}
				System.gc();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 1: {
			break;
		}
		case 2: {
			// Wraps the title clock from 29 back to 0, which gives the three 10-tick frames used
			// in paint.
			if (++RaceCanvas.animTick >= 30) {
				RaceCanvas.animTick = 0;
				break;
			}
			break;
		}
		case 0: {
			SplashScreen.update();
			break;
		}
		case 5: {
			break;
		}
		case 4: {
			// Only live racing advances. The pause menu and result screens freeze the race in
			// place.
			switch (RaceCanvas.screenMode) {
			case 0: {
				this.updateRace();
				break;
			}
			}
			break;
		}
		case 3: {
			break;
		}
		}
	}

	/**
	 * Draws the current gameState. Anchor 3 centres an image on the point, 17 centres text
	 * horizontally from its top, and 20 places from the top-left corner.
	 */
	protected final void paint(final Graphics graphics) {
		graphics.setFont(RaceCanvas.textFont);
		switch (RaceCanvas.gameState) {
		case 0: {
			SplashScreen.paint(graphics);
			break;
		}
		case 5: {
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("按任意键回到游戏", RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 17);
			break;
		}
		case 3: {
			this.drawSubState(graphics);
			break;
		}
		case 2:
		case 1: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			// Picks the title frame from animTick: 0 to 9 shows frame 1, 10 to 19 frame 2, 20 to
			// 29 frame 3.
			if (RaceCanvas.animTick < 10) {
				graphics.drawImage(RaceCanvas.menuImages[1],
						RaceCanvas.screenWidth >> 1, RaceCanvas.screenHeight >> 1, 3);
			} else if (RaceCanvas.animTick >= 10 && RaceCanvas.animTick < 20) {
				graphics.drawImage(RaceCanvas.menuImages[2],
						RaceCanvas.screenWidth >> 1, RaceCanvas.screenHeight >> 1, 3);
			} else if (RaceCanvas.animTick >= 20 && RaceCanvas.animTick < 30) {
				graphics.drawImage(RaceCanvas.menuImages[3],
						RaceCanvas.screenWidth >> 1, RaceCanvas.screenHeight >> 1, 3);
			}
			// This image is placed two of its own heights above the bottom edge.
			graphics.drawImage(RaceCanvas.menuImages[0],
					RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight - (RaceCanvas.menuImages[0].getHeight() << 1),
					17);
			break;
		}
		case 6: {
			try {
				graphics.setFont(RaceCanvas.textFont);
				graphics.setColor(0);
				graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.drawImage(RaceCanvas.menuImages[17], RaceCanvas.screenWidth >> 1,
						RaceCanvas.screenHeight >> 1, 3);
				// Util.blinkOn reads Util.blinkCounter, which this screen advances once per paint
				// further down.
				if (Util.blinkOn(5)) {
					graphics.drawImage(RaceCanvas.menuImages[18],
							(RaceCanvas.screenWidth >> 1) - 3, RaceCanvas.screenHeight >> 1,
							3);
				}
				final int barX = (RaceCanvas.screenWidth - RaceCanvas.menuImages[19].getWidth()) / 2;
				final int barY = RaceCanvas.screenHeight - 50;
				graphics.drawImage(RaceCanvas.menuImages[19], barX, barY, 20);
				Util.drawOutlinedString(graphics, "温馨提示", 0, 16764712,
						(RaceCanvas.screenWidth - RaceCanvas.textFont.stringWidth("温馨提示")) / 2,
						RaceCanvas.screenHeight / 4, 20);
				Util.drawOutlinedString(graphics, RaceCanvas.hintText, 0, 16764712,
						(RaceCanvas.screenWidth - RaceCanvas.textFont
								.stringWidth(RaceCanvas.hintText)) / 2,
						RaceCanvas.screenHeight / 3, 20);
				// The bar is clipped to loadProgress/200 of its image width. For example, 100 on a
				// 120-pixel image shows 60 pixels.
				Util.drawRegionClip(graphics, 0, 0,
						RaceCanvas.loadProgress * RaceCanvas.menuImages[20].getWidth() / 200,
						RaceCanvas.menuImages[20].getHeight(), barX + 8, barY + 8, 0,
						RaceCanvas.menuImages[20]);
				++Util.blinkCounter;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		case 4: {
			graphics.setFont(RaceCanvas.textFont);
			switch (RaceCanvas.screenMode) {
			case 0: {
				this.drawRace(graphics);
				break;
			}
			case 1: {
				break;
			}
			case 2: {
				this.drawPauseMenu(graphics);
				break;
			}
			case 3: {
				graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.drawImage(RaceCanvas.backgroundImage, 0, 0, 20);
				break;
			}
			case 4: {
				graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.drawImage(RaceCanvas.backgroundImage, 0, 0, 20);
				break;
			}
			}
			break;
		}
		case 7: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("跳过", RaceCanvas.screenWidth - 3,
					RaceCanvas.screenHeight - 3, 40);
			break;
		}
		}
	}

	/**
	 * Draws the front-end page chosen by subState. Several pages share a frame (menuImages 6, 7,
	 * 8) and show their title as one sixth-height band of menuImages[5].
	 */
	private void drawSubState(Graphics g) {
		switch (subState) {
		case 0: {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(menuImages[4], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			// menuImages[5] is six stacked label bands, and only the band for the current
			// menuCursor is drawn.
			for (int i = 0; i < 6; ++i) {
				if (menuCursor == i) {
					Util.drawRegionClip(
							g,
							0,
							(menuImages[5].getHeight() / 6) * i,
							menuImages[5].getWidth(),
							menuImages[5].getHeight() / 6,
							(screenWidth - menuImages[5].getWidth()) / 2,
							(screenHeight >> 1) - (i << 1),
							0, menuImages[5]);
				}
			}

			break;
		}
		case 3: {
			g.setColor(0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(menuImages[6], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			Util.drawRegionClip(
					g,
					0,
					(menuImages[5].getHeight() / 6) << 1,
					menuImages[5].getWidth(),
					menuImages[5].getHeight() / 6,
					(screenWidth - menuImages[5].getWidth()) / 2,
					15,
					0, menuImages[5]);
			g.setClip(0, 0, screenWidth, screenHeight);
			if (Util.blinkOn(5)) {
				g.drawImage(menuImages[7], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
			}
			g.drawImage(menuImages[8], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(menuImages[9], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			g.drawImage(
					menuImages[12],
					(screenWidth - menuImages[9].getWidth()) / 2 - 2,
					(screenHeight >> 1) + 10,
					Graphics.TOP | Graphics.LEFT);

			int volIdx = 0;
			int step = menuImages[11].getWidth() + 12;

			// Maps volume 0, 30, 60 or 90 to 0 to 3 bars. Any other value draws no bars.
			switch (music.getVolume()) {
			case 0:
				volIdx = 0;
				break;
			case 30:
				volIdx = 1;
				break;
			case 60:
				volIdx = 2;
				break;
			case 90:
				volIdx = 3;
				break;
			}

			// Bars are step pixels apart starting at x 77, and the marker image sits above the
			// last bar drawn.
			for (int k = 0; k < volIdx; ++k) {
				g.drawImage(menuImages[11], 77 + k * step, 175,
						Graphics.TOP | Graphics.LEFT);
			}

			if (volIdx > 0) {
				g.drawImage(menuImages[10], 100 + (volIdx - 1) * step, 164,
						Graphics.TOP | Graphics.LEFT);
			}

			++Util.blinkCounter;
			break;
		}
		case 4: {
			g.setColor(0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(menuImages[6], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			Util.drawRegionClip(
					g,
					0,
					(menuImages[5].getHeight() / 6) * 3,
					menuImages[5].getWidth(),
					menuImages[5].getHeight() / 6,
					(screenWidth - menuImages[5].getWidth()) / 2,
					13,
					0, menuImages[5]);

			g.setClip(0, 0, screenWidth, screenHeight);

			if (Util.blinkOn(5)) {
				g.drawImage(menuImages[7], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
			}

			g.drawImage(menuImages[8], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			++Util.blinkCounter;

			g.setColor(0xFFFFFF);

			// Shows introLines wrapped lines starting at introScroll, each one font height below
			// the last.
			for (int k = 0; k < introLines; ++k) {
				g.drawString(
						introText[k + introScroll],
						35,
						65 + k * textFont.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 5: {
			g.setColor(0);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);

			g.drawImage(menuImages[6], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);

			Util.drawRegionClip(
					g,
					0,
					(menuImages[5].getHeight() / 6) << 2,
					menuImages[5].getWidth(),
					menuImages[5].getHeight() / 6,
					(screenWidth - menuImages[5].getWidth()) / 2,
					13,
					0, menuImages[5]);

			g.setClip(0, 0, screenWidth, screenHeight);

			if (Util.blinkOn(5)) {
				g.drawImage(menuImages[7], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);
			}

			g.drawImage(menuImages[8], screenWidth >> 1, screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			++Util.blinkCounter;

			g.setColor(0xFFFFFF);

			for (int k = 0; k < contactLines; ++k) {
				g.drawString(
						contactText[k + contactScroll],
						35,
						65 + k * textFont.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			break;
		}
		case 6: {
			drawExitPrompt(g);
			break;
		}
		case 13: {
			drawConfirmExit(g);
			break;
		}
		// Draws the car grid. The counter l records how far drawing got, so a caught exception can
		// report it.
		case 11: {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			int l = 0;
			try {
				g.drawImage(menuImages[17], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);

				if (Util.blinkOn(5)) {
					g.drawImage(menuImages[18], (screenWidth >> 1) - 3,
							screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}

				++Util.blinkCounter;

				l = 1;

				int lx = (screenWidth - menuImages[30].getWidth()) / 2 + 6;
				int ly = (screenHeight - menuImages[30].getHeight()) / 2 + 4;

				g.drawImage(menuImages[30], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);

				g.drawImage(menuImages[29], lx + 15, ly + 9,
						Graphics.TOP | Graphics.LEFT);

				l = 2;

				// Locked cars get a cover image on their cell. Cells are 42 pixels apart, with
				// column i%4 and row i/4, so car 6 is offset by (84, 42).
				for (int i = 0; i < levelUnlocked.length; ++i) {
					if (levelUnlocked[i] == 0) {
						g.drawImage(menuImages[33], (i % 4) * 42 + lx + 10,
								(i / 4) * 42 + ly + 8, Graphics.TOP | Graphics.LEFT);
					}
				}

				// The cursor frame blinks: frameCounter cycles 0 to 10 and the frame shows for
				// values 0 to 5.
				++frameCounter;
				if (frameCounter > 10) {
					frameCounter = 0;
				}

				if (frameCounter < 6) {
					g.setColor(16773120);
					g.drawImage(menuImages[34], chooseCol * 42 + lx + 6,
							chooseRow * 42 + ly + 5, Graphics.TOP | Graphics.LEFT);
				}

				l = 3;

				// Grid cell 11 has no car, so no stat bars are drawn for it.
				if (chooseIndex < 11) {
					// Each bar grows 3 pixels per frame up to the selected car's value in spec
					// columns 9 to 12. For example, a value of 40 is reached in 14 frames.
					progressA += 3;
					if (progressA >= CarSpecTable.specTable[chooseIndex][9]) {
						progressA = CarSpecTable.specTable[chooseIndex][9];
					}
					progressB += 3;
					if (progressB >= CarSpecTable.specTable[chooseIndex][10]) {
						progressB = CarSpecTable.specTable[chooseIndex][10];
					}
					progressC += 3;
					if (progressC >= CarSpecTable.specTable[chooseIndex][11]) {
						progressC = CarSpecTable.specTable[chooseIndex][11];
					}
					progressD += 3;
					if (progressD >= CarSpecTable.specTable[chooseIndex][12]) {
						progressD = CarSpecTable.specTable[chooseIndex][12];
					}
					l = 0;

					// The four bars are the four quarter-height bands of menuImages[31], each
					// clipped to its current width.
					Util.drawRegionClip(
							g,
							0,
							0,
							progressA,
							menuImages[31].getHeight() / 4,
							lx + 62,
							ly + 142,
							0, menuImages[31]);

					Util.drawRegionClip(
							g,
							0,
							menuImages[31].getHeight() / 4,
							progressB,
							menuImages[31].getHeight() / 4,
							lx + 62,
							ly + 155,
							0, menuImages[31]);

					Util.drawRegionClip(
							g,
							0,
							(menuImages[31].getHeight() / 4) << 1,
							progressC,
							menuImages[31].getHeight() / 4,
							lx + 62,
							ly + 167,
							0, menuImages[31]);

					Util.drawRegionClip(
							g,
							0,
							(menuImages[31].getHeight() / 4) * 3,
							progressD,
							menuImages[31].getHeight() / 4,
							lx + 62,
							ly + 181,
							0, menuImages[31]);
				}

				g.setClip(0, 0, screenWidth, screenHeight);

				g.drawImage(menuImages[28], 0,
						screenHeight - menuImages[28].getHeight(),
						Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
				System.out.println("debug=" + l);
				ex.printStackTrace();
			}
			break;
		}
		// Draws the scene choice page. It shows a thumbnail and name strip for sceneIndex and two
		// list entries after progressB, with lock overlays for scenes not yet unlocked. A
		// scrolling description goes below.
		case 12: {
			int i1 = 0;
			try {
				g.setColor(0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(0, 0, screenWidth, screenHeight);

				g.drawImage(menuImages[17], screenWidth >> 1, screenHeight >> 1,
						Graphics.HCENTER | Graphics.VCENTER);

				if (Util.blinkOn(5)) {
					g.drawImage(menuImages[18], (screenWidth >> 1) - 3,
							screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
				}

				i1 = 1;

				g.drawImage(
						menuImages[26],
						(screenWidth - menuImages[26].getWidth()) / 2,
						screenHeight - menuImages[26].getHeight() - 30,
						Graphics.TOP | Graphics.LEFT);

				g.drawImage(menuImages[27], (screenWidth >> 1) + 15, 20,
						Graphics.TOP | Graphics.LEFT);

				i1 = 2;

				// The 20 scenes reuse 5 thumbnails and 5 name strips, picked by sceneIndex % 5.
				g.drawImage(racewayImages[sceneIndex % 5], 10, 20,
						Graphics.TOP | Graphics.LEFT);

				Util.drawRegionClip(
						g,
						(sceneIndex % 5) * menuImages[24].getWidth() / 5,
						0,
						menuImages[24].getWidth() / 5,
						menuImages[24].getHeight(),
						138,
						22,
						0, menuImages[24]);

				g.setClip(0, 0, screenWidth, screenHeight);

				if (Util.blinkOn(4)) {
					g.drawImage(menuImages[35], 135, 20,
							Graphics.TOP | Graphics.LEFT);
				}

				i1 = 3;

				// The list shows entries progressB+1 and progressB+2, each a fifth-wide band of
				// menuImages[23], 47 pixels apart.
				for (int j = 0; j < 2; ++j) {
					Util.drawRegionClip(
							g,
							((progressB + j + 1) % 5) * menuImages[23].getWidth() / 5,
							0,
							menuImages[23].getWidth() / 5,
							menuImages[23].getHeight(),
							152,
							j * 47 + 84,
							0, menuImages[23]);

					i1 = 4;

					if (sceneUnlocked[progressB + j + 1] <= 0) {
						g.setClip(0, 0, screenWidth, screenHeight);
						g.drawImage(menuImages[25], 152, j * 47 + 93,
								Graphics.TOP | Graphics.LEFT);
					}
				}

				if (sceneUnlocked[progressB] <= 0) {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.drawImage(menuImages[21], 137, 43, Graphics.TOP | Graphics.LEFT);
				}

				g.setClip(0, 0, screenWidth, screenHeight);

				g.drawImage(menuImages[28], 0,
						screenHeight - menuImages[28].getHeight(),
						Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
				System.out.println("DRAW MENU_CHOOSE_SCENE  " + ex + " bug="
						+ i1);
			}

			++Util.blinkCounter;
			// Clips to the text box so the scrolling description does not draw outside it.
			g.setClip(20, 200, 200, 84);

			Util.drawOutlinedString(g, sceneName, 0, 16711680,
					screenWidth >> 1, 210, 17);

			// The description moves left 2 pixels per frame from x 60. It starts over once the
			// offset reaches the text width.
			Util.drawOutlinedString(g, sceneDescription, 0, 1048320, 60
					- progressD, 250, Graphics.TOP | Graphics.LEFT);

			progressD += 2;
			if (progressD >= textFont.stringWidth(sceneDescription)) {
				progressD = 0;
			}
			break;
		}
		}
	}

	/**
	 * Asks the platform to open the portal page. A failure is only logged, and callers stop the
	 * loop either way.
	 */
	private static void openWebsite() {
		try {
			MyMIDlet.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
		} catch (ConnectionNotFoundException ex) {
			System.out.println("访问网站出错" + ex);
		}
	}

	/**
	 * Confirm-exit page: two centred lines with soft-key labels in the bottom-left and
	 * bottom-right corners.
	 */
	private static void drawConfirmExit(final Graphics graphics) {
		graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
		graphics.setColor(16777215);
		graphics.drawString("是否进入游戏频道", RaceCanvas.screenWidth / 2, 50, 17);
		graphics.drawString("并退出游戏？", RaceCanvas.screenWidth / 2, 75, 17);
		graphics.drawString("确定", 2, RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(),
				20);
		graphics.drawString("返回", RaceCanvas.screenWidth
				- RaceCanvas.textFont.stringWidth("返回") - 5, RaceCanvas.screenHeight
				- RaceCanvas.textFont.getHeight(), 20);
	}

	/**
	 * Exit prompt. The first page asks the quit question. Once exitPromptMore is set, it shows the
	 * three-line portal page with different soft-key labels.
	 */
	private static void drawExitPrompt(final Graphics graphics) {
		graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
		graphics.drawImage(RaceCanvas.menuImages[37], RaceCanvas.screenWidth / 2, RaceCanvas.screenHeight / 2, 3);
		graphics.setColor(16777215);
		if (RaceCanvas.exitPromptMore) {
			final String[] lines = { "更多精彩游戏", "尽在游戏频道", "wap.portal.example" };
			for (int i = 0; i < lines.length; ++i) {
				graphics.drawString(lines[i], RaceCanvas.screenWidth >> 1, 80 + i * 22, 17);
			}
			graphics.drawString("确定", 1, RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(), 20);
			graphics.drawString("退出", RaceCanvas.screenWidth - RaceCanvas.textFont.stringWidth("退出") - 8,
					RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(), 20);
		} else {
			graphics.drawString("是否退出游戏？", RaceCanvas.screenWidth >> 1, RaceCanvas.screenHeight >> 1, 17);
			graphics.drawString("是", 1, RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(), 20);
			graphics.drawString("否", RaceCanvas.screenWidth - RaceCanvas.textFont.stringWidth("否") - 3,
					RaceCanvas.screenHeight - RaceCanvas.textFont.getHeight(), 20);
		}
	}

	/**
	 * Reads input for live racing. whatHappen and inputStep only label how far the method got for
	 * the log if an exception is thrown.
	 */
	private void handleRaceInput() {
		int whatHappen = 1;
		try {
			whatHappen = 2;
			// The right soft key opens the pause menu on its item list.
			if (wasKeyPressed(8192)) {
				this.setScreenMode(2);
				this.setMenuScreen(0);
			}

			whatHappen = 3;
			int inputStep = 0;
			try {
				// In state 0 the car is held at the start, and steering sets sideways speed with
				// no forward speed.
				switch (car.state) {
				case 0:
					inputStep = 1;
					if (isKeyHeld(4)) {
						car.setVelocity(-Math.abs(car.maxSideSpeed), 0);
					} else if (isKeyHeld(8)) {
						car.setVelocity(Math.abs(car.maxSideSpeed), 0);
					}
					break;

				case 1:
					inputStep = 2;
					// While driving, the held direction sets sideways speed to ±maxSideSpeed and
					// keeps the forward speed. With no direction held, sideways speed drops to 0.
					if (isKeyHeld(4)) {
						car.setVelocity(-Math.abs(car.maxSideSpeed), car.speedY);
					} else if (isKeyHeld(8)) {
						car.setVelocity(Math.abs(car.maxSideSpeed), car.speedY);
					} else {
						car.setVelocity(0, car.speedY);
					}
					if (isKeyHeld(2)) {
						car.braking = true;
					} else {
						car.braking = false;
					}
					break;

				case 2:
					inputStep = 3;
					// After a bump, a tap is ignored for the first 5 frames. After that, a tap in
					// the direction the car is sliding (sign of speedX) returns it to driving.
					if (car.frameCounter > 5) {
						if (wasKeyPressed(4)) {
							if (car.speedX < 0) {
								car.setState(1);
							}
						} else if (wasKeyPressed(8) && car.speedX > 0) {
							car.setState(1);
						}
					}
					break;
				}
			} catch (Exception e) {
				System.out.println("input myplayer" + e + " bug=" + inputStep);
			}
		} catch (Exception e) {
			System.out.println("game default input" + e + "bug==" + whatHappen);
		}
	}

	/**
	 * Advances one race frame in this order: spawn enemies for the camera's row, tick the clock,
	 * handle wreck respawn, detect the finish, run the car state machine, move enemies, resolve
	 * collisions, then check time-out and failure.
	 */
	private void updateRace() {
		try {
			final int raceIndex = RaceCanvas.raceIndex;
			int spawnStep = 0;
			try {
				// track.lookup turns the camera's screenY into the row of spawn entries. rowOffset
				// is where that row begins in track y.
				final int row = this.track.lookup(RaceCanvas.screenY);
				final int rowOffset = row * this.track.rowHeight;
				spawnStep = 1;
				final int[] spawns = Enemy.spawnTable[raceIndex][row];
				spawnStep = 2;
				// Each spawn entry is a triple: x, a y measured up from the bottom of the screen,
				// and an index into Enemy.spawnKinds. A 9-value row therefore holds 3 spawns.
				for (int i = 0; i < spawns.length / 3; ++i) {
					// Spawning entry i sets the counter to i+1. Each entry spawns at most once,
					// and any earlier entry still waiting is then skipped for good.
					if (RaceCanvas.enemySpawned[row] < i + 1) {
						final int spawnX = spawns[i * 3];
						// For example, with screenHeight 320, entry y 100 and rowOffset 2560, the
						// spawn y is 2780. The enemy appears once screenY has moved up to 2780 or
						// less.
						final int spawnY = RaceCanvas.screenHeight - spawns[i * 3 + 1] + rowOffset;
						final int type;
						// spawnKinds gives the enemy type for this entry in the current tier. A
						// negative type skips the entry without moving the counter.
						if ((type = Enemy.spawnKinds[spawns[i * 3 + 2]][RaceCanvas.tier]) >= 0) {
							spawnStep = 3;
							if (RaceCanvas.screenY <= spawnY) {
								System.out.println("create enemy!!! type=" + type + ",x=" + spawnX + ",y=" + spawnY + ",dir=" + 0);
								final int freeSlot;
								// If every enemy slot is in use, the entry is still marked as
								// spawned, so that enemy is dropped.
								if ((freeSlot = findFreeSlot(this.enemies)) >= 0) {
									this.enemies[freeSlot].init(i, type, spawnX, spawnY, 0, -8);
								}
								RaceCanvas.enemySpawned[row] = i + 1;
							}
						}
					}
				}
			} catch (Exception ex) {
				System.out.println("bug====" + spawnStep + "err" + ex);
			}
		} catch (Exception ex) {
			System.out.println("generator err:" + ex);
			ex.printStackTrace();
		}
		// While the start countdown is still showing, the race stays frozen: no clock, no movement and
		// no collisions.
		if (this.startCountdown.isActive()) {
			return;
		}
		if (!RaceCanvas.raceFinished && !RaceCanvas.raceFailed) {
			// The clock loses one unit every 36 frames. With frames of at least 30 ms, that is a
			// little over a second.
			++this.secondTicks;
			if (this.secondTicks > 35) {
				this.secondTicks = 0;
				--this.timeRemaining;
			}
			// timerFraction wraps from 0 to 100 in steps of 3 and feeds only the two fractional
			// digits of the timer display.
			this.timerFraction += 3;
			if (this.timerFraction > 100) {
				this.timerFraction = 0;
			}
		}
		// A wrecked car waits 20 frames and is then put back and frozen for 20 more through
		// cooldown.
		if (!this.car.isAlive()) {
			++this.frameCounter;
			if (this.frameCounter >= 20) {
				this.frameCounter = 0;
				// put the car back on the track after a wreck
				if (this.car.respawnPoint[1] != 0) {
					this.car.x = this.car.respawnPoint[0];
					this.car.y = this.car.respawnPoint[1];
				} else {
					switch (this.car.hitSide) {
					case 0:
						this.car.x = this.car.collisionPos[0] + (this.car.width << 1);
						this.car.y = this.car.collisionPos[1];
						break;
					case 1:
						this.car.x = this.car.collisionPos[0] - (this.car.width << 1);
						this.car.y = this.car.collisionPos[1];
						break;
					}
				}
				RaceCanvas.cooldown = 20;
				this.car.phase = 0;
				this.car.setState(0);
				this.car.respawnPoint[0] = 0;
				this.car.respawnPoint[1] = 0;
			}
		}
		// Negative speedY moves the car up, so y falls as it advances. The finish is hit
		// when the car's top edge, after this frame's move, reaches finishY. finishCountdown == -1
		// makes this fire only once.
		if (RaceCanvas.finishCountdown == -1
				&& car.y - car.height + car.speedY <= car.canvas.track.finishY) {
			car.y = car.canvas.track.finishY + car.height - car.speedY;
			RaceCanvas.finishCountdown = 20;
			RaceCanvas.raceFinished = true;
			car.setState(0);
		}
		// Only one of these runs in a frame, in this priority: start delay, finish countdown,
		// wreck cooldown, then the car state machine.
		if (RaceCanvas.startDelay > 0) {
			--RaceCanvas.startDelay;
		} else if (RaceCanvas.finishCountdown > 0) {
			if (--RaceCanvas.finishCountdown == 0) {
				// Once the finish countdown reaches 0, the next race index is stored and the scene
				// choice page opens.
				car.canvas.selectRace(RaceCanvas.raceIndex + 1, 1);
			}
		} else if (RaceCanvas.cooldown > 0) {
			--RaceCanvas.cooldown;
		} else {
			switch (car.state) {
			case 0:
				car.setState(1);
				break;
			case 1:
				car.applyMovement();
				car.clampToTrack();
				if (!RaceCanvas.raceFailed) {
					if (car.braking) {
						car.brake();
						break;
					}
					// Speed grows by one unit in its current direction every accelDelay frames, up
					// to maxForwardSpeed. For example, accelDelay 3 and max 6 take the car from 0
					// to -6 in about 18 frames. A speed of 0 counts as forward.
					if (car.frameCounter >= car.accelDelay) {
						car.frameCounter = 0;
						if (car.speedY <= 0) {
							--car.speedY;
							if (Math.abs(car.speedY) >= Math.abs(car.maxForwardSpeed)) {
								car.speedY = -Math.abs(car.maxForwardSpeed);
							}
						} else {
							++car.speedY;
							if (Math.abs(car.speedY) >= Math.abs(car.maxForwardSpeed)) {
								car.speedY = Math.abs(car.maxForwardSpeed);
							}
						}
					}
					++car.frameCounter;
					break;
				}
				// After a time-out the car only brakes each frame. Once speedY reaches 0, the fail
				// screen is shown below.
				car.brake();
				break;
			case 2:
				car.applyMovement();
				car.clampToTrack();
				// The bump phase (state 2) lasts recoverTime/4 frames and then moves to the
				// slowing phase (state 3).
				if (car.frameCounter >= car.recoverTime / 4) {
					car.setState(3);
				}
				++car.frameCounter;
				break;
			case 3:
				car.applyMovement();
				car.clampToTrack();
				// Every 4 frames in state 3, forward speed and sideways speed each move one unit
				// toward zero. The car returns to state 0 only when speedX is zero and recoverTime
				// frames have passed.
				if (car.frameCounter % 4 == 0) {
					++car.speedY;
					if (car.speedY >= 0) {
						car.speedY = 0;
					}
					if (car.speedX > 0) {
						--car.speedX;
						if (car.speedX <= 0) {
							car.speedX = 0;
						}
					} else {
						++car.speedX;
						if (car.speedX >= 0) {
							car.speedX = 0;
						}
					}
				}
				if (car.speedX == 0 && car.frameCounter >= car.recoverTime) {
					car.setState(0);
				}
				++car.frameCounter;
				break;
			case 4:
				car.speedY = 0;
				car.speedX = 0;
				car.updateWreck();
				break;
			}
		}
		car.shadow.x = car.x + 1;
		car.shadow.y = car.y + 3;
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].isAlive()) {
				this.enemies[i].update();
			}
		}
		// Collisions are checked after all movement for the frame, so they see final positions.
		this.checkCarCollisions();
		this.checkEnemyCollisions();
		// True when one more step at the current speed would take y past 0, the top of the track.
		if (this.car.y < -this.car.speedY) {
			this.setScreenMode(5);
		}
		// Time-out applies only before the finish. The clock is clamped to show zero.
		if (this.timeRemaining < 0 && !RaceCanvas.raceFinished) {
			this.timeRemaining = 0;
			this.timerFraction = 0;
			RaceCanvas.raceFailed = true;
		}
		if (RaceCanvas.raceFailed && this.car.speedY == 0) {
			this.setScreenMode(4);
			System.out.println("FAIL!!!");
		}
	}

	/**
	 * Handles pause-menu input for the current menuScreen.
	 */
	private void handleMenuInput() {
		switch (RaceCanvas.menuScreen) {
		case 0: {
			// While the quit dialog is open it gets all input. Confirm saves, returns to the
			// front-end main menu and closes the dialog. The right soft key just closes it.
			if (this.quitDialog.isDialogOpen()) {
				if (wasKeyPressed(4096) || wasKeyPressed(16)) {
					SaveManager.saveAll();
					this.setSubState(0);
					this.switchState(3);
					this.quitDialog.closeDialog();
				} else if (wasKeyPressed(8192)) {
					this.quitDialog.closeDialog();
				}
				return;
			}
			if (wasKeyPressed(1) || wasKeyPressed(4)) {
				// The cursor wraps over four items, 0 to 3. Up and left both move it up, and down
				// and right both move it down.
				RaceCanvas.menuCursor = RaceCanvas.menuCursor > 0 ? RaceCanvas.menuCursor - 1 : 3;
				return;
			}
			if (wasKeyPressed(2) || wasKeyPressed(8)) {
				RaceCanvas.menuCursor = RaceCanvas.menuCursor < 3 ? RaceCanvas.menuCursor + 1 : 0;
				return;
			}
			if (wasKeyPressed(16) || wasKeyPressed(4096)) {
				// Item 0 resumes the race, 1 opens volume, 2 opens the intro text and 3 opens the
				// quit dialog.
				switch (RaceCanvas.menuCursor) {
				case 0: {
					this.setScreenMode(0);
					return;
				}
				case 1: {
					this.setMenuScreen(3);
					return;
				}
				case 2: {
					this.setMenuScreen(4);
					return;
				}
				case 3: {
					this.quitDialog.openDialog(0);
					break;
				}
				}
				return;
			}
			if (wasKeyPressed(8192)) {
				this.setScreenMode(0);
			}
			return;
		}
		case 1: {
			return;
		}
		case 2: {
			return;
		}
		case 3: {
			if (wasKeyPressed(8192)) {
				this.setMenuScreen(0);
				return;
			}
			// Up and down are consumed and ignored here. Left lowers the volume by 30 and stops
			// the music at 0. Right raises it by 30 and restarts the music when it was 0.
			if (!wasKeyPressed(1) && !wasKeyPressed(2)) {
				if (wasKeyPressed(4)) {
					int volume = this.music.volume;
					volume -= 30;
					this.music.setVolume(volume);
					if (volume <= 0) {
						this.music.setVolume(0);
						this.music.stop(0);
						return;
					}
					break;
				}
				if (wasKeyPressed(8)) {
					int volume;
					if ((volume = this.music.volume) == 0) {
						volume += 30;
						this.music.setVolume(volume);
						this.music.play(0, volume);
						this.musicEnabled = true;
						return;
					}
					volume += 30;
					this.music.setVolume(volume);
					return;
				}
			}
			break;
		}
		case 4: {
			// stepIndex keeps the scroll between 0 and the last full window of lines.
			if (wasKeyPressed(1)) {
				this.introScroll = stepIndex(this.introScroll, 0,
						introText.length - this.introLines, 1);
				return;
			}
			if (wasKeyPressed(2)) {
				this.introScroll = stepIndex(this.introScroll, 0,
						introText.length - this.introLines, 2);
				return;
			}
			if (wasKeyPressed(8192)) {
				this.setMenuScreen(0);
				return;
			}
			break;
		}
		case 5: {
			return;
		}
		case 6: {
			if (!wasKeyPressed(1) && !wasKeyPressed(2) && !wasKeyPressed(16) && !wasKeyPressed(4096)
					&& wasKeyPressed(8192)) {
				this.setMenuScreen(0);
			}
			break;
		}
		}
	}

	/**
	 * Draws the current pause-menu page over a full-screen fill. step records progress for the log
	 * if an exception is thrown.
	 */
	private void drawPauseMenu(final Graphics graphics) {
		switch (RaceCanvas.menuScreen) {
		case 0: {
			int step = 0;
			try {
				step = 1;
				graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				graphics.drawImage(RaceCanvas.menuImages[15], RaceCanvas.screenWidth >> 1,
						RaceCanvas.screenHeight >> 1, 3);
				graphics.drawImage(RaceCanvas.menuImages[13], RaceCanvas.screenWidth >> 1,
						RaceCanvas.screenHeight >> 1, 3);
				step = 2;
				// menuImages[14] is four stacked item bands. Only the band at menuCursor is drawn,
				// at its own place inside the centred image, to highlight that item.
				Util.drawRegionClip(graphics, 0,
						RaceCanvas.menuImages[14].getHeight() / 4 * RaceCanvas.menuCursor,
						RaceCanvas.menuImages[14].getWidth(), RaceCanvas.menuImages[13].getHeight() / 4,
						(RaceCanvas.screenWidth - RaceCanvas.menuImages[14].getWidth()) / 2,
						(RaceCanvas.screenHeight - RaceCanvas.menuImages[14].getHeight()) / 2
								+ RaceCanvas.menuImages[14].getHeight() / 4 * RaceCanvas.menuCursor,
						0, RaceCanvas.menuImages[14]);
				graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
				step = 3;
				// The pointer moves 32 pixels per item from y 110.
				graphics.drawImage(RaceCanvas.menuImages[16], RaceCanvas.screenWidth >> 1,
						110 + 32 * RaceCanvas.menuCursor, 3);
				step = 4;
				if (this.quitDialog.isDialogOpen()) {
					SaveManager.drawDialog(graphics);
				}
			} catch (Exception ex) {
				System.out.println(step);
			}
			break;
		}
		case 1: {
			break;
		}
		case 2: {
			break;
		}
		case 3: {
			graphics.setColor(0);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.drawImage(RaceCanvas.menuImages[6], RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 3);
			Util.drawRegionClip(graphics, 0, RaceCanvas.menuImages[5].getHeight() / 6 << 1,
					RaceCanvas.menuImages[5].getWidth(), RaceCanvas.menuImages[5].getHeight() / 6,
					(RaceCanvas.screenWidth - RaceCanvas.menuImages[5].getWidth()) / 2, 15, 0,
					RaceCanvas.menuImages[5]);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			if (Util.blinkOn(5)) {
				graphics.drawImage(RaceCanvas.menuImages[7], RaceCanvas.screenWidth >> 1,
						RaceCanvas.screenHeight >> 1, 3);
			}
			graphics.drawImage(RaceCanvas.menuImages[8], RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 3);
			graphics.drawImage(RaceCanvas.menuImages[9], RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 3);
			graphics.drawImage(RaceCanvas.menuImages[12],
					(RaceCanvas.screenWidth - RaceCanvas.menuImages[9].getWidth()) / 2 - 2,
					(RaceCanvas.screenHeight >> 1) + 10, 20);
			int volIdx = 0;
			final int step = RaceCanvas.menuImages[11].getWidth() + 12;
			switch (this.music.volume) {
			case 0:
				volIdx = 0;
				break;
			case 30:
				volIdx = 1;
				break;
			case 60:
				volIdx = 2;
				break;
			case 90:
				volIdx = 3;
				break;
			}
			for (int k = 0; k < volIdx; ++k) {
				graphics.drawImage(RaceCanvas.menuImages[11], 77 + k * step, 175, 20);
			}
			if (volIdx > 0) {
				graphics.drawImage(RaceCanvas.menuImages[10], 100 + (volIdx - 1) * step, 164, 20);
			}
			++Util.blinkCounter;
			break;
		}
		case 4: {
			graphics.setColor(0);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.fillRect(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.drawImage(RaceCanvas.menuImages[6], RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 3);
			Util.drawRegionClip(graphics, 0, RaceCanvas.menuImages[5].getHeight() / 6 * 3,
					RaceCanvas.menuImages[5].getWidth(), RaceCanvas.menuImages[5].getHeight() / 6,
					(RaceCanvas.screenWidth - RaceCanvas.menuImages[5].getWidth()) / 2, 13, 0,
					RaceCanvas.menuImages[5]);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			if (Util.blinkOn(5)) {
				graphics.drawImage(RaceCanvas.menuImages[7], RaceCanvas.screenWidth >> 1,
						RaceCanvas.screenHeight >> 1, 3);
			}
			graphics.drawImage(RaceCanvas.menuImages[8], RaceCanvas.screenWidth >> 1,
					RaceCanvas.screenHeight >> 1, 3);
			++Util.blinkCounter;
			// -1 has every colour bit set, so text is drawn in white.
			graphics.setColor(-1);
			for (int k = 0; k < this.introLines; ++k) {
				graphics.drawString(introText[k + this.introScroll], 35,
						65 + k * RaceCanvas.textFont.getHeight(), 20);
			}
			break;
		}
		}
	}

	/**
	 * Draws the race in layers: track, car, enemies, effects and countdown, then the HUD (progress
	 * bar, speedometer, clock, score). step records progress for the log if an exception is
	 * thrown.
	 */
	private void drawRace(final Graphics graphics) {
		int step = 0;
		try {
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			step = 1;
			this.track.draw(graphics);
			step = 2;
			if (this.car.isAlive()) {
				this.car.draw(graphics);
			}
			step = 3;
			for (int i = 0; i < this.enemies.length; ++i) {
				if (this.enemies[i].isAlive()) {
					this.enemies[i].draw(graphics);
				}
			}
			step = 5;
			for (int i = 0; i < this.effects.length; ++i) {
				if (this.effects[i].isActive()) {
					this.effects[i].draw(graphics);
				}
			}
			step = 6;
			if (this.startCountdown.isActive()) {
				this.startCountdown.draw(graphics);
			}
			step = 7;
			// track progress bar
			if (RaceCanvas.raceIndex == 0) {
				this.progressBarOffset = 15;
			}
			if (RaceCanvas.raceIndex == 1) {
				this.progressBarOffset = 130;
			}
			if (RaceCanvas.raceIndex == 2) {
				this.progressBarOffset = -10;
			}
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.drawImage(RaceCanvas.hudImages[8], 0, 0, 20);
			final int barHeight = RaceCanvas.hudImages[8].getHeight() - 16 + this.progressBarOffset;
			// The marker moves from the bar bottom to the top as y goes from totalHeight to 0. For
			// example, with bar 100, totalHeight 40000 and y 10000, it sits at 100 -
			// 30000*100/40000 = 25.
			graphics.drawImage(RaceCanvas.hudImages[9], 0,
					barHeight - (this.track.totalHeight - this.car.y) * barHeight / this.track.totalHeight, 20);
			// speedometer
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			// Displayed speed is 20 times forward speed. For example, speedY -6 shows 120.
			final int speed = Math.abs(-this.car.speedY * 20);
			final int hudY = RaceCanvas.screenHeight - RaceCanvas.hudImages[0].getHeight();
			graphics.drawImage(RaceCanvas.hudImages[0], 0, hudY, 20);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			// gearLevel runs 0 to 4 and needle 0 to 10 at top speed. For example, with max speed 6
			// and speed 120, the divisors 30 and 12 give 4 and 10.
			final int gearLevel = speed / Math.abs(this.car.maxForwardSpeed * 20 / 4);
			Util.drawRegionClip(graphics, 0, (4 - gearLevel) * 6, 5, 36, 29,
					hudY + 8 + (4 - gearLevel) * 6, 0, RaceCanvas.hudImages[2]);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			final int needle = speed / Math.abs(this.car.maxForwardSpeed * 20 / 10);
			Util.drawRegionClip(graphics, 0, (10 - needle) * 3, 43, 30, 10,
					hudY + 9 + (10 - needle) * 3, 0, RaceCanvas.hudImages[3]);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.setColor(16773120);
			// Two lines join the needle tip to the gear mark, and both move with speed.
			graphics.drawLine(14 + needle, hudY + 39 - needle * 3, 29, hudY + 34 - gearLevel * 6);
			graphics.drawLine(14 - needle + 35, hudY + 39 - needle * 3, 34, hudY + 34 - gearLevel * 6);
			Util.drawNumber(graphics, speed + "", 4, 5, 61, hudY + 20, RaceCanvas.hudImages[7]);
			// remaining time and score
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			final int timerX = RaceCanvas.screenWidth - RaceCanvas.hudImages[1].getWidth();
			final int timerY = RaceCanvas.screenHeight - RaceCanvas.hudImages[1].getHeight();
			graphics.drawImage(RaceCanvas.hudImages[1], timerX, timerY, 20);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			// The clock is drawn one digit at a time. For example, 87 gives 0, 8 and 7, followed
			// by the two fractional digits.
			final int hundreds = this.timeRemaining / 100;
			final int tens = this.timeRemaining % 100 / 10;
			final int ones = this.timeRemaining % 100 % 10;
			Util.drawDigits(graphics, hundreds + "", 5, 9, timerX + 21, timerY + 11, RaceCanvas.hudImages[4], false);
			Util.drawDigits(graphics, tens + "", 5, 9, timerX + 27, timerY + 11, RaceCanvas.hudImages[4], false);
			Util.drawDigits(graphics, ones + "", 5, 9, timerX + 33, timerY + 11, RaceCanvas.hudImages[4], false);
			final int fraction = this.timerFraction % 100;
			final int fractionTens = fraction / 10;
			final int fractionOnes = fraction % 10;
			Util.drawDigits(graphics, fractionTens + "", 5, 9, timerX + 41, timerY + 11, RaceCanvas.hudImages[4], false);
			Util.drawDigits(graphics, fractionOnes + "", 5, 9, timerX + 47, timerY + 11, RaceCanvas.hudImages[4], false);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			graphics.drawImage(RaceCanvas.hudImages[6], timerX + 53, timerY + 15, 20);
			graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
			Util.drawNumber(graphics, RaceCanvas.scoreBonus + "", 5, 9, timerX + 75, timerY + 33, RaceCanvas.hudImages[5]);
		} catch (Exception ex) {
			System.out.println("gameDefaultDraw error =" + ex + "  bug==" + step);
		}
		graphics.setClip(0, 0, RaceCanvas.screenWidth, RaceCanvas.screenHeight);
		graphics.setColor(16711680);
	}

	/**
	 * Splits a stage text at its first full-width colon into the scene name and the description.
	 * Every entry must contain that colon, or substring throws for the index -1.
	 */
	private static void loadSceneInfo(final int index) {
		final String text = Util.stageTexts[index];
		final int separator = text.indexOf("：");
		RaceCanvas.sceneName = text.substring(0, separator);
		RaceCanvas.sceneDescription = text.substring(separator + 1);
		System.out.println("sceneName:" + RaceCanvas.sceneName + " sceneDescription:" + RaceCanvas.sceneDescription);
	}

	/**
	 * Finds the track edge that point (x, y) has crossed, for the current race. It returns {edgeX,
	 * y} and sets hitSide to 0 for the left edge or 1 for the right. In a segment with no crossing
	 * it returns null with hitSide -1. Outside every segment it returns null and leaves hitSide as
	 * it was.
	 */
	public final int[] findTrackPoint(final CarSpecTable vehicle, final int x, final int y) {
		int[] result = null;
		final byte[] placements = ResourceLoader.placementTable[RaceCanvas.raceIndex];
		// Placements are triples: segment image index (sign ignored), x offset and track-point
		// set. A negative set index marks slanted edges. Later matching segments overwrite the
		// result of earlier ones.
		for (int i = 0; i < placements.length / 3; ++i) {
			final int segmentY = this.track.segmentTop[i];
			final int imageIndex = Math.abs(placements[i * 3]);
			final byte offsetX = placements[i * 3 + 1];
			final byte pointsIndex = placements[i * 3 + 2];
			// A segment covers y from just below segmentTop[i] down through the height of its segment
			// image.
			if (y > segmentY && y <= segmentY + ResourceLoader.segmentImages[imageIndex].getHeight()) {
				vehicle.hitSide = -1;
				final int[] points = ResourceLoader.trackPoints[RaceCanvas.raceIndex][Math.abs(pointsIndex)];
				if (pointsIndex >= 0) {
					// Straight edges: the first group of four gives the left edge x, the second
					// the right edge x. Only their first value is used.
					for (int j = 0; j < points.length / 4; ++j) {
						final int edgeX = points[j << 2] + offsetX;
						if (j == 0) {
							if (x < edgeX) {
								vehicle.hitSide = 0;
								result = new int[] { edgeX, y };
							}
						} else if (j == 1 && x > edgeX) {
							vehicle.hitSide = 1;
							result = new int[] { edgeX, y };
						}
					}
				} else {
					// slanted edges: walk the edge in steps of equal length
					for (int k = 0; k < points.length / 4; ++k) {
						final int edgeX = points[k << 2] + offsetX;
						final int dx = points[(k << 2) + 2];
						final int dy = points[(k << 2) + 3];
						int stepLength;
						int steps;
						// The longer of |dx| and |dy| is cut into steps of length longer/shorter.
						// For example, dx -4 and dy 20 give stepLength 5 and 4 steps. Both must be
						// nonzero because each is used as a divisor.
						if (Math.abs(dx) > Math.abs(dy)) {
							stepLength = Math.abs(dx) / Math.abs(dy);
							steps = Math.abs(dx) / stepLength;
						} else {
							stepLength = Math.abs(dy) / Math.abs(dx);
							steps = Math.abs(dy) / stepLength;
						}
						for (int l = 0; l < steps; ++l) {
							final int rowY = segmentY + l * stepLength;
							if (y > rowY && y <= rowY + stepLength) {
								final int lineX;
								// The edge x moves one unit per step. With dx -4, y in step 2
								// gives edgeX+2. With a positive dx it counts down from
								// edgeX+steps.
								if (dx < 0) {
									lineX = edgeX + l;
								} else {
									lineX = edgeX + (steps - l);
								}
								if (k == 0) {
									if (x < lineX) {
										vehicle.hitSide = 0;
										result = new int[] { lineX, y };
									}
								} else if (k == 1 && x > lineX) {
									vehicle.hitSide = 1;
									result = new int[] { lineX, y };
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Resolves the car against each live enemy, and a frame may handle several hits. Kind 11 is a
	 * pickup worth 10 clock units. Kinds 12 to 14 wreck the car and store its position as the
	 * respawn point. Any other kind bumps the car into state 2 and pushes the enemy the other way.
	 */
	private void checkCarCollisions() {
		final int[] bounds = this.car.getBounds();
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].isAlive() && Stage.intersects(bounds, this.enemies[i].getBounds())) {
				if (this.enemies[i].kind == 11) {
					this.timeRemaining += 10;
					this.enemies[i].destroy();
				} else if (this.enemies[i].kind != 12 && this.enemies[i].kind != 13 && this.enemies[i].kind != 14) {
					this.car.setState(2);
					if (this.car.x < this.enemies[i].x) {
						// The car is thrown away from the enemy at 5/6 of its maxSideSpeed and keeps
						// 5/6 of its forward speed. For example, a speed of -6 becomes -5, and
						// maxSideSpeed 6 gives a speedX of -5.
						this.car.speedX = -this.car.maxSideSpeed * 5 / 6;
						this.car.speedY = this.car.speedY * 5 / 6;
						this.car.facing = 0;
						this.enemies[i].pushX = 2;
						this.enemies[i].pushed = true;
					} else {
						this.car.speedX = this.car.maxSideSpeed * 5 / 6;
						this.car.speedY = this.car.speedY * 5 / 6;
						this.car.facing = 1;
						this.enemies[i].pushX = -2;
						this.enemies[i].pushed = true;
					}
				} else {
					this.car.respawnPoint[0] = this.car.x;
					this.car.respawnPoint[1] = this.car.y;
					this.car.setState(4);
				}
			}
		}
	}

	/**
	 * Each ordered pair is checked. Overlapping ordinary enemies push each other 2 units apart. An
	 * enemy touching kind 12, 13 or 14 goes to state 4 itself.
	 */
	private void checkEnemyCollisions() {
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].isAlive()) {
				final int[] bounds = this.enemies[i].getBounds();
				for (int j = 0; j < this.enemies.length; ++j) {
					if (j != i && this.enemies[j].isAlive() && Enemy.intersects(bounds, this.enemies[j].getBounds())) {
						if (this.enemies[j].kind != 12 && this.enemies[j].kind != 13 && this.enemies[j].kind != 14) {
							if (this.enemies[i].x < this.enemies[j].x) {
								this.enemies[i].pushX = -2;
								this.enemies[j].pushX = 2;
							} else {
								this.enemies[i].pushX = 2;
								this.enemies[j].pushX = -2;
							}
							this.enemies[j].pushed = true;
							this.enemies[i].pushed = true;
						} else {
							this.enemies[i].setState(4);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws three 5-pixel rows of alternating white and black squares, with the middle row shifted
	 * by one square. width/5 squares fit, and any remainder narrower than 5 pixels is left empty.
	 */
	public static void drawCheckerboard(final Graphics graphics, final int x, final int y,
										final int width) {
		final int count = width / 5;
		for (int i = 0; i < count; ++i) {
			if (i % 2 == 0) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(0);
			}
			graphics.fillRect(x + i * 5, y, 5, 5);
		}
		for (int j = 0; j < count; ++j) {
			if (j % 2 != 0) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(0);
			}
			graphics.fillRect(x + j * 5, y + 5, 5, 5);
		}
		for (int k = 0; k < count; ++k) {
			if (k % 2 == 0) {
				graphics.setColor(16777215);
			} else {
				graphics.setColor(0);
			}
			graphics.fillRect(x + k * 5, y + 10, 5, 5);
		}
	}

	/**
	 * Adds aiMode of every pool slot whose kind matches. isAlive is not checked.
	 */
	public final void addBonusByKind(final int kind) {
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i].kind == kind) {
				RaceCanvas.scoreBonus += this.enemies[i].aiMode;
			}
		}
	}

	/**
	 * A slot is free when its phase is -1. Returns the first free index, or -1 when the pool
	 * is full.
	 */
	public static int findFreeSlot(final Metrics[] slots) {
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i].phase == -1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mode 0 starts a race. The index is split into tier and track, and tier 4 or above shows the
	 * end background instead. Mode 1 stores the index and opens scene choice, where setSubState
	 * unlocks scenes up to it.
	 */
	public final void selectRace(final int raceIndex, final int mode) {
		switch (mode) {
		case 0: {
			RaceCanvas.raceIndex = raceIndex;
			// For example, with 5 tracks, index 7 gives tier 1 and raceIndex 2.
			RaceCanvas.tier = RaceCanvas.raceIndex / ResourceLoader.tracks.length;
			if (raceIndex >= ResourceLoader.tracks.length) {
				RaceCanvas.raceIndex %= ResourceLoader.tracks.length;
				if (RaceCanvas.tier >= 4) {
					this.setScreenMode(3);
					return;
				}
			}
			SaveManager.saveAll();
			this.setScreenMode(0);
			// Saves progress, then goes through switchState so that the race is built behind the
			// loading screen.
			this.switchState(4);
			break;
		}
		case 1: {
			RaceCanvas.raceIndex = raceIndex;
			this.setSubState(12);
			this.switchState(3);
			break;
		}
		}
	}

	/**
	 * Direction 1 or 4 lowers value by one, stopping at 0. Direction 2 or 8 raises it, stopping at
	 * max. Any other direction returns value unchanged.
	 */
	private static int stepIndex(int value, final int min, final int max, final int direction) {
		switch (direction) {
		case 1:
		case 4: {
			if (value > 0) {
				--value;
			} else {
				value = 0;
			}
			break;
		}
		case 2:
		case 8: {
			if (value < max) {
				++value;
			} else {
				value = max;
			}
			break;
		}
		}
		return value;
	}

	/**
	 * Steps back one with wraparound. With count 3, 0 becomes 2 and 2 becomes 1. A count of 0 or
	 * less returns value unchanged.
	 */
	private static int wrapPrev(final int value, final int count) {
		if (count <= 0) {
			return value;
		}
		int previous = value;
		if (--previous < 0) {
			previous = count - 1;
		} else {
			previous %= count;
		}
		return previous;
	}

	/**
	 * Steps forward one with wraparound. With count 3, 2 becomes 0.
	 */
	private static int wrapNext(final int value, final int count) {
		if (count <= 0) {
			return value;
		}
		return (value + 1) % count;
	}

	/**
	 * Called when the canvas is hidden. It stops music, remembers where to resume, drops input and
	 * shows the paused screen.
	 */
	protected final void hideNotify() {
		System.out.println("<hideNotify>");
		this.music.stop(0);
		if (RaceCanvas.gameState != 5) {
			this.savedState = RaceCanvas.gameState;
		}
		clearKeys();
		this.switchState(5);
		System.out.println("<hideNotify>");
	}

	protected final void showNotify() {
		System.out.println("<showNotify>");
	}

	/**
	 * Game loop. Each pass reads input for gameState, updates the frame, repaints and then sleeps
	 * out the rest of about 30 ms. Exceptions are logged, and the loop continues.
	 */
	public final void run() {
		while (RaceCanvas.running) {
			try {
				final long currentTimeMillis = System.currentTimeMillis();
				switch (RaceCanvas.gameState) {
				case 0: {
					SplashScreen.onKey(RaceCanvas.lastKey);
					break;
				}
				case 5: {
					// Any key resumes play, and music restarts only if it was enabled.
					if (hasKeyPending()) {
						if (this.musicEnabled) {
							this.music.play(0, -1);
							this.music.setVolume(this.music.volume);
						}
						if (RaceCanvas.gameState != 7) {
							// A race is resumed by setting gameState directly, so the race is not
							// rebuilt. Any other saved state is entered again through switchState.
							if (this.savedState != 4) {
								this.switchState(this.savedState);
							} else {
								RaceCanvas.gameState = 4;
							}
						}
					}
					break;
				}
				case 4: {
					switch (RaceCanvas.screenMode) {
					case 0: {
						this.handleRaceInput();
						break;
					}
					case 2: {
						this.handleMenuInput();
						break;
					}
					// On the end background, the right soft key returns to the front-end main
					// menu.
					case 3: {
						if (wasKeyPressed(8192)) {
							this.setSubState(0);
							this.switchState(3);
						}
						break;
					}
					case 4: {
						// On the fail screen, the left soft key restarts the same race through a
						// new load, and the right soft key returns to the main menu.
						if (wasKeyPressed(4096)) {
							this.setScreenMode(0);
							this.switchState(4);
						} else if (wasKeyPressed(8192)) {
							this.setSubState(0);
							this.switchState(3);
						}
						break;
					}
					}
					break;
				}
				case 3: {
					switch (RaceCanvas.subState) {
					case 11: {
						// Moving the grid cursor recomputes chooseIndex and resets the four stat
						// bars so they regrow for the new car.
						if (wasKeyPressed(1)) {
							this.chooseRow = wrapPrev(this.chooseRow, 3);
							this.chooseIndex = (this.chooseRow << 2) + this.chooseCol;
							this.progressC = 0;
							this.progressB = 0;
							this.progressA = 0;
							this.progressD = 0;
						} else if (wasKeyPressed(2)) {
							this.chooseRow = wrapNext(this.chooseRow, 3);
							this.chooseIndex = (this.chooseRow << 2) + this.chooseCol;
							this.progressC = 0;
							this.progressB = 0;
							this.progressA = 0;
							this.progressD = 0;
						}
						if (wasKeyPressed(4)) {
							this.chooseCol = wrapPrev(this.chooseCol, 4);
							this.chooseIndex = (this.chooseRow << 2) + this.chooseCol;
							this.progressC = 0;
							this.progressB = 0;
							this.progressA = 0;
							this.progressD = 0;
						} else if (wasKeyPressed(8)) {
							this.chooseCol = wrapNext(this.chooseCol, 4);
							this.chooseIndex = (this.chooseRow << 2) + this.chooseCol;
							this.progressC = 0;
							this.progressB = 0;
							this.progressA = 0;
							this.progressD = 0;
						}
						if (wasKeyPressed(16) || wasKeyPressed(4096)) {
							System.out.println("chooseIndex=" + this.chooseIndex);
							// Only cars 0 to 10 that are unlocked lead on to scene choice.
							if (this.chooseIndex < 11
									&& RaceCanvas.levelUnlocked[this.chooseIndex] > 0) {
								this.setSubState(12);
							}
						}
						if (wasKeyPressed(8192)) {
							this.setSubState(0);
						}
						break;
					}
					case 0: {
						if (wasKeyPressed(1)) {
							// Moving the main-menu cursor wraps over Util.menuItems.length entries
							// and resets scrollX.
							this.menuCursor = wrapPrev(this.menuCursor, Util.menuItems.length);
							this.scrollX = 0;
						} else if (wasKeyPressed(2)) {
							this.scrollX = 0;
							this.menuCursor = wrapNext(this.menuCursor, Util.menuItems.length);
						} else if (wasKeyPressed(16) || wasKeyPressed(4096)) {
							// Maps the main-menu cursor to a page: 0 car grid, 1 confirm exit, 2
							// volume, 3 intro, 4 contact, 5 exit prompt.
							switch (this.menuCursor) {
							case 1: {
								this.setSubState(13);
								break;
							}
							case 0: {
								this.setSubState(11);
								break;
							}
							case 2: {
								this.setSubState(3);
								break;
							}
							case 3: {
								this.setSubState(4);
								break;
							}
							case 4: {
								this.setSubState(5);
								break;
							}
							case 5: {
								this.setSubState(6);
								break;
							}
							}
						}
						break;
					}
					case 3: {
						if (wasKeyPressed(8192)) {
							this.setSubState(0);
						} else if (!wasKeyPressed(1) && !wasKeyPressed(2)) {
							if (wasKeyPressed(4)) {
								int volume = this.music.volume;
								volume -= 30;
								this.music.setVolume(volume);
								if (volume <= 0) {
									this.music.setVolume(0);
									this.music.stop(0);
								}
							} else if (wasKeyPressed(8)) {
								int volume;
								if ((volume = this.music.volume) == 0) {
									this.music.setVolume(volume += 30);
									this.music.play(0, volume);
									this.musicEnabled = true;
								} else {
									this.music.setVolume(volume += 30);
								}
							}
						}
						break;
					}
					case 4: {
						if (wasKeyPressed(1)) {
							this.introScroll = stepIndex(this.introScroll, 0,
									introText.length - this.introLines, 1);
						} else if (wasKeyPressed(2)) {
							this.introScroll = stepIndex(this.introScroll, 0,
									introText.length - this.introLines, 2);
						}
						if (wasKeyPressed(8192)) {
							this.setSubState(0);
						}
						break;
					}
					case 5: {
						if (wasKeyPressed(1)) {
							this.contactScroll = stepIndex(this.contactScroll, 0,
									contactText.length - this.contactLines, 1);
						} else if (wasKeyPressed(2)) {
							this.contactScroll = stepIndex(this.contactScroll, 0,
									contactText.length - this.contactLines, 2);
						}
						if (wasKeyPressed(8192)) {
							this.setSubState(0);
						}
						break;
					}
					case 12: {
						if (wasKeyPressed(1)) {
							// sceneIndex runs 0 to 19. The list offset progressB follows it but
							// stays in 0 to 17, and only moves up while sceneIndex is below 18.
							if (this.sceneIndex < 18) {
								--this.progressB;
							}
							if (this.progressB < 0) {
								this.progressB = 0;
							}
							if (--this.sceneIndex <= 0) {
								this.sceneIndex = 0;
							}
							loadSceneInfo(this.sceneIndex);
							this.progressC = 0;
							this.progressD = 0;
						} else if (wasKeyPressed(2)) {
							++this.progressB;
							if (this.progressB >= 18) {
								this.progressB = 17;
							}
							if (++this.sceneIndex >= 20) {
								this.sceneIndex = 19;
							}
							loadSceneInfo(this.sceneIndex);
							this.progressC = 0;
							this.progressD = 0;
							System.out.println("chooseSceneIndex=" + this.sceneIndex);
						}
						// A scene starts only when it is unlocked, and its index becomes the race
						// index passed to selectRace.
						if ((wasKeyPressed(16) || wasKeyPressed(4096))
								&& RaceCanvas.sceneUnlocked[this.sceneIndex] > 0) {
							this.selectRace(this.sceneIndex, 0);
						}
						if (wasKeyPressed(8192)) {
							this.setSubState(11);
						}
						break;
					}
					case 6: {
						// The exit prompt takes two steps. Confirm on the first page shows the
						// portal page, and confirm there opens the website and stops the loop. The
						// right soft key on the first page returns to the menu and on the second
						// page stops the loop.
						if (wasKeyPressed(16) || wasKeyPressed(4096)) {
							if (RaceCanvas.exitPromptMore) {
								openWebsite();
								RaceCanvas.running = false;
							} else {
								RaceCanvas.exitPromptMore = true;
							}
						} else if (wasKeyPressed(8192)) {
							if (RaceCanvas.exitPromptMore) {
								RaceCanvas.running = false;
							} else {
								this.setSubState(0);
								this.switchState(3);
								RaceCanvas.exitPromptMore = false;
							}
						}
						break;
					}
					case 13: {
						if (wasKeyPressed(16) || wasKeyPressed(4096)) {
							openWebsite();
							RaceCanvas.running = false;
						} else if (wasKeyPressed(8192)) {
							this.setSubState(0);
						}
						break;
					}
					}
					break;
				}
				case 2: {
					// Any key leaves the title. Input is then cleared so the same press does not
					// act on the menu.
					if (hasKeyPending()) {
						this.switchState(3);
						clearKeys();
					}
					break;
				}
				case 7: {
					if (wasKeyPressed(8192)) {
						this.switchState(2);
						break;
					}
					break;
				}
				}
				// A press that is let go stays pending for one pass of the input above, so a tap
				// shorter than a frame is still read.
				if (!isKeyHeld(RaceCanvas.lastKey)) {
					RaceCanvas.lastKey = 0;
				}
				this.updateLoading();
				// State 7 is not repainted by the loop.
				if (RaceCanvas.gameState != 7) {
					this.repaint();
					this.serviceRepaints();
				}
				final long elapsed = System.currentTimeMillis() - currentTimeMillis;
				Thread.yield();
				// Sleeps the rest of a 30 ms frame. For example, 12 ms of work gives an 18 ms
				// sleep, and slow frames only yield.
				if (elapsed < 30L) {
					Thread.sleep(30L - elapsed);
				} else {
					Thread.sleep(0L);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs once the loop ends, after running is cleared on the exit pages.
		MyMIDlet.midlet.quit();
	}

	/**
	 * Loads each HUD image from /statebar/<i>.png only if its slot is empty, so repeated calls
	 * reuse images already loaded.
	 */
	public static void loadStatusIcons() {
		for (int i = 0; i < RaceCanvas.hudImages.length; ++i) {
			if (RaceCanvas.hudImages[i] == null) {
				RaceCanvas.hudImages[i] = Util.loadImage("/statebar/" + i + ".png");
			}
		}
	}

	static {
		RaceCanvas.gameState = 0;
		RaceCanvas.subState = 0;
		RaceCanvas.screenMode = 0;
		RaceCanvas.menuScreen = 0;
		RaceCanvas.lastKey = 0;
		RaceCanvas.heldKeys = 0;
		RaceCanvas.pressedMask = 0;
		RaceCanvas.menuCursor = 0;
		RaceCanvas.running = false;
		// A small proportional system font is used for all text.
		RaceCanvas.textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		RaceCanvas.animTick = 0;
		RaceCanvas.loadProgress = 0;
		RaceCanvas.progressStep = 10;
		RaceCanvas.racewayImages = new Image[5];
		// 38 image slots, addressed by the number in each /menu/<n>.png name.
		RaceCanvas.menuImages = new Image[38];
		RaceCanvas.introText = null;
		RaceCanvas.contactText = null;
		RaceCanvas.levelUnlocked = new int[11];
		RaceCanvas.sceneUnlocked = new int[20];
		RaceCanvas.scoreBonus = 0;
		RaceCanvas.raceIndex = 0;
		// Starts at -1 so the first race can detect its finish.
		RaceCanvas.finishCountdown = -1;
		RaceCanvas.hudImages = new Image[10];
		RaceCanvas.exitPromptMore = false;
	}
}
