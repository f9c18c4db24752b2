// Stand-in for AndEngine's Music: a looping track the stand-in does not play; the calls do nothing.
package org.andengine.audio.music;

public class Music {
    public void play() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void setLooping(boolean pLooping) {
    }

    public void setVolume(float pVolume) {
    }
}
