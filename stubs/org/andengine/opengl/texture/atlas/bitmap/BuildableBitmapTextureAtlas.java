// Stand-in for AndEngine's BuildableBitmapTextureAtlas: building the layout does nothing and never
// fails, since nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BuildableBitmapTextureAtlas implements ITexture {
    public BuildableBitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight, BitmapTextureFormat pFormat, TextureOptions pOptions) {
    }

    public BuildableBitmapTextureAtlas build(ITextureAtlasBuilder<?, ?> pBuilder) throws ITextureAtlasBuilder.TextureAtlasBuilderException {
        return this;
    }
}
