// Stand-in for Google Play services' places PlaceLikelihood: a place and how likely the device is there.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {
    float getLikelihood();

    Place getPlace();
}
