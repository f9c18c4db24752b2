// Stand-in for AndEngine's EngineOptions: keeps the camera; touch and audio options are accepted
// and have no effect.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;

public class EngineOptions {
    private final Camera mCamera;
    private final TouchOptions mTouchOptions = new TouchOptions();
    private final AudioOptions mAudioOptions = new AudioOptions();

    public EngineOptions(boolean pFullscreen, ScreenOrientation pScreenOrientation, IResolutionPolicy pResolutionPolicy, Camera pCamera) {
        mCamera = pCamera;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public TouchOptions getTouchOptions() {
        return mTouchOptions;
    }

    public AudioOptions getAudioOptions() {
        return mAudioOptions;
    }

    public static class TouchOptions {
        public void setNeedsMultiTouch(boolean pNeedsMultiTouch) {
        }
    }

    public static class AudioOptions {
        public void setNeedsSound(boolean pNeedsSound) {
        }

        public void setNeedsMusic(boolean pNeedsMusic) {
        }
    }
}
