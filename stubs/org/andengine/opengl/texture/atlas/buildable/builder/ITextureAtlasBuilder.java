// Stand-in for AndEngine's ITextureAtlasBuilder: lays sources out on an atlas (not done here).
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<T, A> {
    class TextureAtlasBuilderException extends Exception {
    }
}
