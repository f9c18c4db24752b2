/*
 * Holds one location request on its way through the Play Services wrapper. A message is either
 * START with a LocationRequest or one of two shared stop instances that carry none. Equality and
 * hashing compare both fields, so two START messages built from equal requests count as the same
 * message.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

import java.util.Map;

/**
 * Data object for ILocationClientHandler messages sent through the Google Play Services API wrapper
 */
class LocationCallbackMessage {
    private final LocationRequest mLocationRequest;
    /**
     * Always set: START from the public constructor, and the given type for the two stop
     * constants.
     */
    private final ClientConnectType mConnectType;

    public static final LocationCallbackMessage STOP =
            new LocationCallbackMessage(ClientConnectType.STOP);
    public static final LocationCallbackMessage STOP_IF_NOT_STARTED =
            new LocationCallbackMessage(ClientConnectType.STOP_IF_NOT_STARTED);

    /**
     * Private, so the two constants below are the only messages built with a stop type and a null
     * request.
     */
    private LocationCallbackMessage(ClientConnectType senseLocationRequestType) {
        this.mConnectType = senseLocationRequestType;
        this.mLocationRequest = null;
    }

    public LocationCallbackMessage(LocationRequest locationRequest) {
        this.mLocationRequest = locationRequest;
        this.mConnectType = ClientConnectType.START;
    }

    public LocationRequest getLocationRequest() {
        return mLocationRequest;
    }

    public ClientConnectType getConnectType() {
        return mConnectType;
    }

    /**
     * A STOP message adds only request_type; a START message with a request also adds priority,
     * interval and expiration from that request.
     */
    public void appendDetails(Map<String, Object> details) {
        details.put("request_type", getConnectType().statusId);
        if (mLocationRequest != null) {
            details.put("priority", mLocationRequest.getPriority());
            details.put("interval", mLocationRequest.getInterval());
            details.put("expiration", mLocationRequest.getExpirationTime());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocationCallbackMessage)) return false;

        LocationCallbackMessage that = (LocationCallbackMessage) o;

        // A null request equals only another null request, so STOP and STOP_IF_NOT_STARTED differ
        // solely by connect type.
        if (mLocationRequest != null ? !mLocationRequest.equals(that.mLocationRequest) : that.mLocationRequest != null)
            return false;
        return mConnectType == that.mConnectType;
    }

    @Override
    public int hashCode() {
        // A null request counts as 0, so a stop constant hashes to 31 * 0 plus its type's hash,
        // which keeps hashCode consistent with equals.
        int result = mLocationRequest != null ? mLocationRequest.hashCode() : 0;
        result = 31 * result + mConnectType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "LocationCallbackMessage{" +
                "mLocationRequest=" + mLocationRequest +
                ", mConnectType=" + mConnectType +
                '}';
    }
}
