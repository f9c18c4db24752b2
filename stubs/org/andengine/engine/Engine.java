// Stand-in for AndEngine's Engine: nothing is drawn. While started, it runs the scene's update
// handlers about every 16 ms on the main looper with the seconds elapsed, and hands touches on the
// render view to the scene in camera coordinates.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

public class Engine {
    private static final long FRAME_MS = 16;

    private final Camera mCamera;
    private final SoundManager mSoundManager = new SoundManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Scene mScene;
    private boolean mRunning;
    private long mLastTick;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float secondsElapsed = (now - mLastTick) / 1000f;
            mLastTick = now;
            if (mScene != null) {
                mScene.onUpdate(secondsElapsed);
            }
            if (mRunning) {
                mHandler.postDelayed(this, FRAME_MS);
            }
        }
    };

    public Engine(EngineOptions pEngineOptions) {
        mCamera = pEngineOptions.getCamera();
    }

    public SoundManager getSoundManager() {
        return mSoundManager;
    }

    public MusicManager getMusicManager() {
        return mMusicManager;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
    }

    /** Scales view pixels to the camera's width and passes the touch to the scene. */
    public boolean onTouch(View pView, MotionEvent pEvent) {
        if (mScene == null || pView.getWidth() == 0) {
            return false;
        }
        float x = pEvent.getX() * mCamera.getWidth() / pView.getWidth();
        return mScene.onSceneTouchEvent(new TouchEvent(pEvent.getActionMasked(), x));
    }
}
