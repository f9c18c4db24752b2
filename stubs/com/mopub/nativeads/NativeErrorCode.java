// Stand-in for the MoPub NativeErrorCode: why a native ad failed to load (the stand-in's ads never fail).
package com.mopub.nativeads;

public enum NativeErrorCode {
}
