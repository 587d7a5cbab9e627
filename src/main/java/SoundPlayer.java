/*
 * Plays sounds and vibration through the Nokia UI API's Sound and DeviceControl classes. A single
 * Sound object is kept. While it is in state 0 (SOUND_PLAYING), a new request replaces it only if
 * its critical value is higher than the stored priority. When no sound exists or it is not
 * playing, a new Sound is created and played. The String overload turns hex text into bytes and
 * calls the byte overload. The disabled flag, set by silence and cleared by enable, blocks both
 * sound and vibration.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

/*
 * SoundPlayer class Plays a sound and vibrates
 */


public class SoundPlayer {

    private volatile boolean disabled = false;

    // sound objects
    private Sound sound = null;
    private volatile int priority = 0; // used to judge the priority of the sound

    public synchronized void setDisabled(boolean dis) {
        disabled = dis;

    }

    public synchronized void silence() {
        setDisabled(true);
        if (sound != null) {
            sound.stop();
        }
        DeviceControl.stopVibra();
    }

    public void enable() {
        setDisabled(false);
    }

    // Plays the given sound data (format 1); a sound already playing is only replaced by a higher priority one

    public synchronized void playSound(int critical, byte[] soundData, int numTimes) {
        if (!disabled) {
            try {
                if (sound != null && sound.getState() == 0) {
                    // Example: with priority 2 playing, a request with critical 2 is dropped, and
                    // one with 3 restarts the sound.
                    if (critical > priority) {
                        sound.stop();
                        sound.init(soundData, 1);
                        sound.play(numTimes);
                        priority = critical;
                    }
                } else {
                    sound = new Sound(soundData, 1);
                    sound.setGain(128);
                    sound.play(1);
                    priority = critical;
                }
            } catch (Exception mme) {
                // Resetting to 0 lets the next request with a critical value above 0 replace the
                // sound.
                priority = 0;
            }
        }

    }

    // Plays the given hex encoded sound data

    public void playSound(int critical, String soundData, int numTimes) {
        try {

            // An odd-length string makes hexToBytes read past its end; that exception is caught
            // and printed here.
            playSound(critical, hexToBytes(soundData), numTimes);

        } catch (Exception mme) {
         System.out.print(mme.getMessage());
        }

    }

    public void vibrate() {
        if (!disabled) {
            try {

                // Vibrates at strength 100 for 300 ms.
                DeviceControl.startVibra(100, 300L);

            } catch (Exception mme) {
            }
        }

    }


    /**
     * Returns byte array from hexadecimal string.
     */
    private byte[] hexToBytes(String hexed) {
        byte values[] = new byte[hexed.length() / 2];
        int val = 0;
        // Two characters make each byte, the first giving the high nibble: "1F" gives 16 * 1 + 15
        // = 31. Lower-case letters work the same way, with 'f' giving 102 - 97 + 10 = 15.
        for (int i = 0; i < hexed.length(); i += 2) {
            val = 0;
            char letter = hexed.charAt(i + 1);
            if (letter >= '0' && letter <= '9') {
                val += letter - 48;
            } else {
                if (letter >= 'A' && letter <= 'Z') {
                    val += letter - 65 + 10;
                } else {
                    val += letter - 97 + 10;
                }
            }
            letter = hexed.charAt(i);
            if (letter >= '0' && letter <= '9') {
                val += 16 * (letter - 48);
            } else {
                if (letter >= 'A' && letter <= 'Z') {
                    val += 16 * (letter - 65 + 10);
                } else {
                    val += 16 * (letter - 97 + 10);
                }
            }
            // Values from 128 to 255 wrap when cast: "FF" gives 255 and is stored as -1.
            values[i / 2] = (byte) val;
        }
        return values;

    }
}
