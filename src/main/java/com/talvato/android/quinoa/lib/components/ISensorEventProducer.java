package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A sensor component: started and stopped by the coordinator, it hands each event to its
 * callbacks.
 */
public interface ISensorEventProducer extends IComponentEventItemSource {

    void addCallback(ISensorEventCallback callback);

    void removeCallback(ISensorEventCallback callback);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    SensorComponentStatus getStatus();

    SensorComponentType getType();
}
