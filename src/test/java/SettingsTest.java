/*
 * Checks the settings screen's volume steps with a stub VolumeControl swapped into the music
 * player, so every level the game sets can be read back and compared with the player's volume and
 * whether music plays.
 */
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import static org.junit.Assert.*;

public class SettingsTest {
    /** The phone's volume control, keeping the last level the game gives it. */
    private static final VolumeControl CONTROL = new VolumeControl() {
        // Holds -1 until the game first sets a level, which none of the expected steps match.
        private int level = -1;

        public int setLevel(int level) {
            return this.level = level;
        }

        public int getLevel() {
            return level;
        }

        public void setMute(boolean mute) {
        }

        public boolean isMuted() {
            return false;
        }
    };

    private static void volume(int key, int expected, boolean playing) throws Exception {
        Phone.press(key);
        assertEquals(expected, Phone.music().getVolume());
        assertEquals(expected, CONTROL.getLevel());
        assertEquals(playing, Phone.musicPlaying());
    }

    @Test
    public void volumeStepsStopAndRestartTheMusic() throws Exception {
        Phone.toMenu();
        // the right soft key at the sound question leaves the music off
        assertFalse(SplashScreen.musicOn);
        assertEquals(0, Phone.music().getVolume());
        assertFalse(Phone.musicPlaying());
        ((VolumeControl[]) Phone.field(MusicPlayer.class, "volCtrl").get(Phone.music()))[0] = CONTROL;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.until("settings", () -> Phone.subState() == 3);
        // Right adds 30 up to 90, where a fourth press changes nothing; left steps back, 0 stops
        // the music and 30 restarts it.
        volume(Phone.RIGHT, 30, true);
        volume(Phone.RIGHT, 60, true);
        volume(Phone.RIGHT, 90, true);
        volume(Phone.RIGHT, 90, true);
        volume(Phone.LEFT, 60, true);
        volume(Phone.LEFT, 30, true);
        volume(Phone.LEFT, 0, false);
        volume(Phone.RIGHT, 30, true);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.until("menu", () -> Phone.subState() == 0);
    }
}
