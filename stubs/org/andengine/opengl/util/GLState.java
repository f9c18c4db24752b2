// Stand-in for AndEngine's GLState: no GL state here.
package org.andengine.opengl.util;

public class GLState {
    public void enableDither() {
    }
}
