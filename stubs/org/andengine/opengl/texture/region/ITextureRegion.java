// Stand-in for AndEngine's ITextureRegion: the part of an atlas a sprite shows; only a handle here.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
}
