// Stand-in for AndEngine's VertexBufferObjectManager: no vertex buffers here.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
