/*
 * Captures a list of place likelihoods at one moment and writes them as a JSON array. The
 * constructor copies the needed values out of each PlaceLikelihood into an inner snapshot, so the
 * item keeps no reference to the Places objects afterwards. Event time and capture time are the
 * same date. writeDetails emits one object per snapshot in the source collection's iteration
 * order, and equality and hashing compare the time and the whole snapshot list.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;
import com.talvato.android.quinoa.lib.helpers.MathHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class PlacesEventItem implements IEventItem  {
    private static final Tracer TRACER = new Tracer("PlacesEventItem");

    private final Date mEventTime;
    /**
     * Order matters: List equality and hashCode are positional, so the same places in another
     * order make unequal items.
     */
    private final List<PlaceLikelihoodInternal> mPlaces;

    public PlacesEventItem(final Date eventTime, final Collection<PlaceLikelihood> places) {
        mPlaces = new ArrayList<>();
        mEventTime = eventTime;

        // An empty collection gives an empty list, and writeDetails then writes []; a null
        // collection throws here.
        for (PlaceLikelihood pl : places) {
            PlaceLikelihoodInternal pli = new PlaceLikelihoodInternal(pl);

            mPlaces.add(pli);
        }
    }

    @Override
    public Date getEventTime() {
        return mEventTime;
    }

    @Override
    public Date getCaptureTime() {
        return mEventTime;
    }

    @Override
    public SensorEventType getEventType() {
        return SensorEventType.PLACES;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.beginArray();
            for (PlaceLikelihoodInternal pli : mPlaces) {
                writer.beginObject();

                writer.name("pricelevel").value(pli.getPriceLevel());
                writer.name("id").value(pli.getId());
                writer.name("name").value(pli.getName());
                // Each place must have a LatLng. A null throws NullPointerException, which escapes
                // writeDetails because only IOException is caught.
                writer.name("lat").value(pli.getLatLng().latitude);
                writer.name("lng").value(pli.getLatLng().longitude);
                writer.name("likelihood").value(MathHelper.toDouble(pli.getLikelihood(), 2));
                // JsonWriter writes JSON null for a null string, so places without a phone number
                // still get the phonenumber key.
                writer.name("phonenumber").value(pli.getPhoneNumber() != null ? pli.getPhoneNumber().toString() : null);

                writer.endObject();
            }
            writer.endArray();
        } catch(IOException ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlacesEventItem)) return false;

        PlacesEventItem that = (PlacesEventItem) o;

        // Null-safe comparisons: two items with null times are equal if their lists match. mPlaces
        // itself is never null, because the constructor creates it.
        if (mEventTime != null ? !mEventTime.equals(that.mEventTime) : that.mEventTime != null) {
            return false;
        }
        if (mPlaces != null ? !mPlaces.equals(that.mPlaces) : that.mPlaces != null) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "PlacesEventItem{" +
                "mEventTime=" + mEventTime +
                ", mPlaces=" + mPlaces +
                '}';
    }

    @Override
    public int hashCode() {
        int result = mEventTime != null ? mEventTime.hashCode() : 0;
        result = 31 * result + (mPlaces != null ? mPlaces.hashCode() : 0);
        return result;
    }

    /**
     * An inner class rather than a static nested one, so each snapshot also keeps a reference to
     * its enclosing item.
     */
    private class PlaceLikelihoodInternal {
        private final float mLikelihood;
        private final String mName;
        private final String mId;
        private final LatLng mLatLng;
        private final int mPriceLevel;
        private final String mPhoneNumber;

        public PlaceLikelihoodInternal(PlaceLikelihood likelihood) {
            mLikelihood = likelihood.getLikelihood();
            mId = likelihood.getPlace().getId();
            // The name is converted to a String at once, so a place with a null name throws here
            // and stops construction of the whole item.
            mName = likelihood.getPlace().getName().toString();
            mLatLng = likelihood.getPlace().getLatLng();
            mPriceLevel = likelihood.getPlace().getPriceLevel();
            CharSequence phoneNumber = likelihood.getPlace().getPhoneNumber();
            // Only the phone number is null-checked; a missing number is stored as null and later
            // written as JSON null.
            mPhoneNumber = phoneNumber != null ? phoneNumber.toString() : null;
        }

        public float getLikelihood() {
            return mLikelihood;
        }

        public String getName() {
            return mName;
        }

        public CharSequence getPhoneNumber() {
            return mPhoneNumber;
        }

        public int getPriceLevel() {
            return mPriceLevel;
        }

        public String getId() {
            return mId;
        }

        public LatLng getLatLng() {
            return mLatLng;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PlaceLikelihoodInternal)) return false;

            PlaceLikelihoodInternal that = (PlaceLikelihoodInternal) o;

            // Float.compare treats NaN as equal to itself and treats 0.0f and -0.0f as different,
            // unlike ==.
            return Float.compare(that.mLikelihood, mLikelihood) == 0
                    && mPriceLevel == that.mPriceLevel
                    && !(mId != null ? !mId.equals(that.mId) : that.mId != null)
                    && !(mLatLng != null ? !mLatLng.equals(that.mLatLng) : that.mLatLng != null)
                    && !(mName != null ? !mName.equals(that.mName) : that.mName != null)
                    && !(mPhoneNumber != null ? !mPhoneNumber.equals(that.mPhoneNumber) : that.mPhoneNumber != null);
        }

        @Override
        public int hashCode() {
            int result = mId != null ? mId.hashCode() : 0;
            result = 31 * result + (mLatLng != null ? mLatLng.hashCode() : 0);
            result = 31 * result + mPriceLevel;
            result = 31 * result + (mPhoneNumber != null ? mPhoneNumber.hashCode() : 0);
            result = 31 * result + (mName != null ? mName.hashCode() : 0);
            // Both zero signs hash to 0, because -0.0f != 0.0f is false; Float.compare keeps them
            // unequal, so equal objects still share a hash. For a likelihood of 0.5f the term is
            // Float.floatToIntBits(0.5f), which is 1056964608.
            result = 31 * result + (mLikelihood != 0.0f ? Float.floatToIntBits(mLikelihood) : 0);
            return result;
        }
    }
}
