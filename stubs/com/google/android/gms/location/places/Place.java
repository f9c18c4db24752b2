// Stand-in for Google Play services' places Place: the fields of a place that events record.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    String getId();

    CharSequence getName();

    LatLng getLatLng();

    int getPriceLevel();

    CharSequence getPhoneNumber();
}
