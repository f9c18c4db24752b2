package com.talvato.android.quinoa.lib.helpers;

import java.util.Calendar;

public class PrivacyUtil {

    /**
     * Hours 8 through 19, inclusive, keep full precision. HOUR_OF_DAY is taken in the Calendar's
     * own time zone.
     */
    private static final int LOC_CLEAR_START_HOUR = 8;
    private static final int LOC_CLEAR_END_HOUR = 19;
    /**
     * Coordinate precision.
     */
    private static final double LOCATION_COORD_DECIMALS = 2;
    /**
     * Coordinate precision constant.
     */
    private static final double LOCATION_COORD_MULTIPLIER = Math.pow(10, LOCATION_COORD_DECIMALS);

    /**
     * Obfuscates a GPS coordinate by rounding it to the specified # of decimal places.
     * If the hour of day is between 8 and 19 (inclusive) it is left unchanged.
     *
     * @param timestamp The timestamp corresponding to the coordinate
     * @param coordinate The value to be scrubbed
     *
     * @return Scrubbed value (if time requires) or the initial value
     */
    public static double obfuscateCoordinate(Calendar timestamp, double coordinate) {
        double val = coordinate;
        int hourOfDay = timestamp.get(Calendar.HOUR_OF_DAY);

        // Blur coordinates outside of day time
        if (hourOfDay < LOC_CLEAR_START_HOUR || hourOfDay > LOC_CLEAR_END_HOUR) {
            // With a multiplier of 100: 40.74844 gives round(4074.844) = 4075, which becomes
            // 40.75.
            val = Math.round(LOCATION_COORD_MULTIPLIER * coordinate) / LOCATION_COORD_MULTIPLIER;
        }

        return val;
    }

    /**
     * Obfuscates a Wifi SSID by generating the hashcode for the string.
     *
     * @param ssid the SSID to obfuscate
     *
     * @return the hashcode of the SSID as a string
     */
    public static String obfuscateWifiSSID(String ssid) {
        // Equal SSIDs always give the same output, and different SSIDs can collide. A null ssid
        // throws NullPointerException.
        return Integer.toString(ssid.hashCode());
    }
}
