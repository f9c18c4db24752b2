// Stand-in for AndEngine's SoundManager: the engine's sound pool; nothing to hold here.
package org.andengine.audio.sound;

public class SoundManager {
}
