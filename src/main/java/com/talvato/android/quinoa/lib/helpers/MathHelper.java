package com.talvato.android.quinoa.lib.helpers;

public class MathHelper {

    /**
     * Widens through the float's decimal text, so 0.1f gives 0.1 rather than 0.10000000149011612.
     */
    public static double toDouble(float value) {
        return Double.parseDouble(Float.toString(value));
    }

    public static double toDouble(double value) {
        return value;
    }

    /**
     * Rounded half up to the given number of decimals.
     */
    public static double toDouble(float value, int decimals) {
        double multiplier = Math.pow(10, decimals);
        return Math.round(toDouble(value) * multiplier) / multiplier;
    }
}
