package com.talvato.android.quinoa.lib;

import com.google.gson.Gson;

/**
 * One shared Gson for the library. Untyped JSON numbers come back as Double, as ConfigSection
 * expects.
 */
public class GlobalGson {
    public static final Gson INSTANCE = new Gson();
}
