// Stand-in for AndEngine's IRendererListener: the game activity listens to the render view; there
// is no GL surface here, so nothing is called on it.
package org.andengine.opengl.view;

public interface IRendererListener {
}
