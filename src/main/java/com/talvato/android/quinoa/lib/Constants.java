/*
 * Shared size and time constants; sizes are in bytes and times in milliseconds, so DAY is
 * 86,400,000.
 */
package com.talvato.android.quinoa.lib;

public class Constants {
    public static final int NUM_BYTES_PER_CHARACTER = 2;

    public static final int BYTES = 1;
    public static final int KILO_BYTES = BYTES * 1024;

    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;

    public static final int NUM_FILE_UPLOAD_RETRIES = 3;
}
