// Stand-in for AndEngine's Entity: keeps the position set on it; scale and colour are accepted and
// have no effect, since nothing is drawn.
package org.andengine.entity;

public class Entity {
    private float mX;
    private float mY;

    public Entity(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(float pX) {
        mX = pX;
    }

    public void setY(float pY) {
        mY = pY;
    }

    public void setPosition(float pX, float pY) {
        mX = pX;
        mY = pY;
    }

    public void setScale(float pScale) {
    }

    public void setScaleX(float pScaleX) {
    }

    public void setScaleY(float pScaleY) {
    }

    public void setScaleCenter(float pScaleCenterX, float pScaleCenterY) {
    }

    public void setScaleCenterY(float pScaleCenterY) {
    }

    public void setColor(float pRed, float pGreen, float pBlue) {
    }
}
