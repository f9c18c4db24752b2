// Stand-in for AndEngine's TextureOptions: the filter setting has no effect here.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
