/*
 * Plays one MIDI track that the constructor loads into slot 0, and keeps a shared volume level
 * from 0 to 90. The index arguments of play, stop and the private setVolume are not read, so every
 * call works on slot 0. play applies the stored volume again after each start, so a level set
 * while the tune is stopped carries over.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player[] players = new Player[7];
    private boolean[] mPlaying = new boolean[7];
    private VolumeControl[] volCtrl = new VolumeControl[10];
    int volume = 30;

    public MusicPlayer() {
        try {
            // Any load failure leaves players[0] null, and play and stop then do nothing.
            if (players[0] == null) {
                players[0] = Manager.createPlayer(getClass().getResourceAsStream("/s/game.mid"), "audio/midi");
                players[0].realize();
                volCtrl[0] = (VolumeControl) players[0].getControl("VolumeControl");
                players[0].prefetch();
                setVolume(0, volume);
            }
        } catch (Exception e) {
            System.out.println("load music = " + e);
        }
    }

    /*循环 n次，播放n遍*/
    // -1为无限循环！
    public final void play(int index, int n) {
        if (players[0] == null || players[0].getState() == Player.STARTED) {
            return;
        }
        // The loop count is set only after the STARTED check above, because the media API rejects
        // setLoopCount on a started player; play(0, 3), for example, plays the tune three times.
        players[0].setLoopCount(n);
        try {
            players[0].prefetch();
            players[0].start();
            mPlaying[0] = true;
            // Passing the stored volume leaves the level as it is but pushes it to the control
            // again once the player has started.
            setVolume(0, volume);
        } catch (MediaException e) {
            System.err.println("music err: " + e + " " + 0);
        }
    }

    public final void stop(int index) {
        // Only a playing tune gets stopped.
        if (players[0] == null || players[0].getState() != Player.STARTED) {
            return;
        }
        try {
            players[0].stop();
            mPlaying[0] = false;
        } catch (MediaException e) {
        }
    }

    /**
     * ********** 改变音频音量
     * @param index
     * @param level
     */
    private void setVolume(int index, int level) {
        // Levels outside 0..90 are ignored and volume keeps its old value, so setVolume(0, 95)
        // changes nothing.
        if (level > 90 || level < 0) {
            return;
        }
        try {
            if (volCtrl[0] != null) {
                volCtrl[0].setLevel(level);
            }
            volume = level;
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }

    /**
     * ********** 改变音量
     * @param level
     */
    public final void setVolume(int level) {
        if (level > 90 || level < 0) {
            return;
        }
        try {
            // Every non-null control gets the level, but only the constructor fills a slot, and
            // only slot 0.
            for (int i = 0; i < volCtrl.length; i++) {
                if (volCtrl[i] != null) {
                    volCtrl[i].setLevel(level);
                }
            }
            // volume changes only if no control threw, so getVolume reports the last level applied
            // without an error.
            volume = level;
        } catch (Exception e) {
            System.out.println("setVolume " + e);
        }
    }

    public final int getVolume() {
        return volume;
    }
}
