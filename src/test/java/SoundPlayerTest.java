/*
 * Checks SoundPlayer's priority and silence rules through its private Sound field, and that
 * Sound's private data, both read by reflection; state 0 is playing and 1 is stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class SoundPlayerTest {

    SoundPlayer player = new SoundPlayer();

    private Sound sound() throws Exception {
        return (Sound) Phone.field(player, "sound");
    }

    private byte[] data() throws Exception {
        return (byte[]) Phone.field(sound(), "data");
    }

    @Test
    public void playsSilencesAndIsEnabledAgain() throws Exception {
        // Once silenced, play calls are ignored until enable(); the data then becomes the new
        // sound's.
        player.playSound(1, new byte[] {1, 2}, 1);
        assertEquals(0, sound().getState());
        player.vibrate();
        player.silence();
        assertEquals(1, sound().getState());
        player.playSound(5, new byte[] {3}, 1);
        assertEquals(1, sound().getState());
        player.enable();
        player.playSound(5, new byte[] {3}, 1);
        assertEquals(0, sound().getState());
        assertArrayEquals(new byte[] {3}, data());
    }

    @Test
    public void aPlayingSoundGivesWayOnlyToAHigherPriority() throws Exception {
        player.playSound(2, new byte[] {1}, 1);
        Sound playing = sound();
        // Equal priority 2 while a sound plays is ignored. Priority 3 re-inits the same Sound
        // object, and the string is read as hex pairs, "0A1f" giving 10 and 31.
        player.playSound(2, "0A1f", 1);
        assertArrayEquals(new byte[] {1}, data());
        player.playSound(3, "0A1f", 1);
        assertSame(playing, sound());
        assertArrayEquals(new byte[] {10, 31}, data());
        // Once the sound has stopped, even priority 1 plays.
        playing.stop();
        player.playSound(1, new byte[] {7}, 1);
        assertArrayEquals(new byte[] {7}, data());
    }
}
