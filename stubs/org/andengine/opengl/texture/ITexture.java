// Stand-in for AndEngine's ITexture: something the TextureManager loads.
package org.andengine.opengl.texture;

public interface ITexture {
}
