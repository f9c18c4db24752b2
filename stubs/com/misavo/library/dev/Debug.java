// Stand-in for the misavo ad library's Debug log: warnings go to the Android log.
package com.misavo.library.dev;

import android.util.Log;

public class Debug {
    public static void w(String message) {
        Log.w("misavo", message);
    }
}
