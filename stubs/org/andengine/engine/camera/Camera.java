// Stand-in for AndEngine's Camera: only its width is used, to map view pixels to camera x.
package org.andengine.engine.camera;

public class Camera {
    private final float mWidth;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mWidth = pWidth;
    }

    public float getWidth() {
        return mWidth;
    }
}
