import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    /**
     * Only slot 0 is ever filled; every method below works on index 0 whatever index it is given.
     */
    private Player[] pl = new Player[7];
    private boolean[] mPlaying = new boolean[7];
    private VolumeControl[] volCtrl = new VolumeControl[10];
    int volume = 30;

    public MusicPlayer() {
        try {
            // Any load failure leaves pl[0] null, and play and stop then do nothing.
            if (pl[0] == null) {
                pl[0] = Manager.createPlayer(getClass().getResourceAsStream("/s/game.mid"), "audio/midi");
                pl[0].realize();
                volCtrl[0] = (VolumeControl) pl[0].getControl("VolumeControl");
                pl[0].prefetch();
                setVolume(0, volume);
            }
        } catch (Exception e) {
            System.out.println("load music = " + e);
        }
    }

    /*循环 n次，播放n遍*/
    // -1为无限循环！
    public final void play(int index, int n) {
        // Returns early if the player is already running, so calling play again never restarts the
        // tune.
        if (pl[0] == null || pl[0].getState() == Player.STARTED) {
            return;
        }
        pl[0].setLoopCount(n);
        try {
            pl[0].prefetch();
            pl[0].start();
            mPlaying[0] = true;
            setVolume(0, volume);
        } catch (MediaException e) {
            System.err.println("music err: " + e + " " + 0);
        }
    }

    public final void stop(int index) {
        // 400 is the value of Player.STARTED, so only a playing tune gets stopped.
        if (pl[0] == null || pl[0].getState() != 400) {
            return;
        }
        try {
            pl[0].stop();
            mPlaying[0] = false;
        } catch (MediaException e) {
        }
    }

    /**
     * ********** 改变音频音量
     * @param index
     * @param OLevel
     */
    private void setVolume(int index, int OLevel) {
        // Levels outside 0 to 90 are ignored silently and the stored volume is unchanged.
        if (OLevel > 90 || OLevel < 0) {
            return;
        }
        try {
            if (volCtrl[0] != null) {
                volCtrl[0].setLevel(OLevel);
            }
            volume = OLevel;
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }

    /**
     * ********** 改变音量
     * @param OLevel
     */
    public final void setVolume(int OLevel) {
        if (OLevel > 90 || OLevel < 0) {
            return;
        }
        try {
            // Goes over all ten slots; empty slots are skipped, so only slot 0 is ever changed.
            for (int i = 0; i < volCtrl.length; i++) {
                if (volCtrl[i] != null) {
                    volCtrl[i].setLevel(OLevel);
                }
            }
            volume = OLevel;
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }

    public final int getVolume() {
        return volume;
    }
}
