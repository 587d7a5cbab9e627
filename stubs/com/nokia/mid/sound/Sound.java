/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device: this
 * keeps the data, format (1 tone, 5 WAV), gain and state, and plays nothing. The state is 0 while
 * playing, from play() until stop(), and 1 when stopped.
 */
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private int type;
    private int gain;
    private int state = 1;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
        state = 1;
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
