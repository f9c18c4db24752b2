package com.talvato.android.quinoa.lib.components.builders;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GpsStatusEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.LocationGpsEventProducer;
import com.talvato.android.quinoa.lib.components.LocationNetworkEventProducer;
import com.talvato.android.quinoa.lib.components.LocationPassiveEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorConfigSection;

/**
 * Maps each sensor component type to the builder that creates it. Location providers need
 * "minTime" (ms) and "minDistance" (metres) in their section.
 */
public class BuilderFactory {

    public ISensorComponentBuilder createBuilder(final SensorComponentType type) {
        switch (type) {
            case GPS_STATUS:
                return new ISensorComponentBuilder() {
                    @Override
                    public Optional<ISensorEventProducer> build(SensorConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
                        return Optional.<ISensorEventProducer>of(new GpsStatusEventProducer(appContext, quinoaContext));
                    }
                };
            default:
                return new ISensorComponentBuilder() {
                    @Override
                    public Optional<ISensorEventProducer> build(SensorConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
                        Long minTime = configSection.getLongValue("minTime").orNull();
                        Float minDistance = configSection.getFloatValue("minDistance").orNull();
                        if (minTime == null || minDistance == null) {
                            return Optional.absent();
                        }
                        switch (type) {
                            case LOCATION_GPS_PROVIDER:
                                return Optional.<ISensorEventProducer>of(new LocationGpsEventProducer(appContext, minTime, minDistance));
                            case LOCATION_NETWORK_PROVIDER:
                                return Optional.<ISensorEventProducer>of(new LocationNetworkEventProducer(appContext, minTime, minDistance));
                            default:
                                return Optional.<ISensorEventProducer>of(new LocationPassiveEventProducer(appContext, minTime, minDistance));
                        }
                    }
                };
        }
    }
}
