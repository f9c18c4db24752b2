package com.talvato.android.quinoa.lib.helpers;

public class PathHelper {

    /**
     * The text after the last dot, without the dot: "zip" for "edz_1.zip"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
