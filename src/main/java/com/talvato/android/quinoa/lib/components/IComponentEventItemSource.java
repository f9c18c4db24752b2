package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;

/**
 * An event source that is one of the sensor components.
 */
public interface IComponentEventItemSource extends IEventItemSource {
}
