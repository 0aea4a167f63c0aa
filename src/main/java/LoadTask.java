/*************************************************************
 ***                 LoadTask 加载任务类
 *************************************************************/
public final class LoadTask implements Runnable {
    /**
     * Selects the work that run performs; only 4 loads anything, and other values just clear busy.
     */
    public static int taskState;

    public static boolean busy;

    public LoadTask(RaceCanvas raceCanvas) {
    }

    public final void run() {
    	
        try {
        	switch(taskState)
        	{
        	case 4 :
			    // A random hint is shown while resources, car specs, effect images and status
			    // icons load, with garbage collection before and after.
			    RaceCanvas.hintText = Util.hintTexts[Math.abs(Util.randomInt(Util.hintTexts.length))];
				System.gc();
				ResourceLoader.load();
				CarSpecTable.init();
				Effect.loadImages();
				RaceCanvas.loadStatusIcons();
				System.gc();
        	break;}
            busy = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
