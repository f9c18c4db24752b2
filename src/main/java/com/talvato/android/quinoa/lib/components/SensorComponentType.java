package com.talvato.android.quinoa.lib.components;

/**
 * Names must match the keys of the config's COMPONENTS section exactly, since they are parsed
 * with valueOf.
 */
public enum SensorComponentType {
    LOCATION_GPS_PROVIDER,
    LOCATION_NETWORK_PROVIDER,
    LOCATION_PASSIVE_PROVIDER,
    GPS_STATUS
}
