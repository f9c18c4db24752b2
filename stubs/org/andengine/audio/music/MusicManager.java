// Stand-in for AndEngine's MusicManager: the engine's holder of Music objects; nothing to hold here.
package org.andengine.audio.music;

public class MusicManager {
}
