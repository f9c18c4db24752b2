// Stand-in for AndEngine's Sound: a short effect the stand-in does not play; the calls do nothing.
package org.andengine.audio.sound;

public class Sound {
    public void play() {
    }

    public void setVolume(float pVolume) {
    }

    public void setRate(float pRate) {
    }
}
