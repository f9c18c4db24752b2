package com.talvato.android.quinoa.lib.components.builders;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorConfigSection;

public interface ISensorComponentBuilder {

    /**
     * Absent means the section lacks what the component needs, and no component should run.
     */
    Optional<ISensorEventProducer> build(final SensorConfigSection configSection, final AppContext appContext,
                                         final QuinoaContext quinoaContext);
}
