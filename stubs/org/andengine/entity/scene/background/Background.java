// Stand-in for AndEngine's Background: a clear colour; nothing is drawn.
package org.andengine.entity.scene.background;

public class Background {
    public Background(float pRed, float pGreen, float pBlue) {
    }
}
