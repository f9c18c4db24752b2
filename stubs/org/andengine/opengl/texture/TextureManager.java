// Stand-in for AndEngine's TextureManager: loading does nothing, since nothing is drawn.
package org.andengine.opengl.texture;

public class TextureManager {
    public boolean loadTexture(ITexture pTexture) {
        return true;
    }
}
