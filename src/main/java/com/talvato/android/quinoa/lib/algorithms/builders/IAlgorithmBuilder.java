/*
 * Turns an algorithm config section, an app context and an event recorder into an algorithm, with
 * an absent result when the section cannot produce one.
 */
package com.talvato.android.quinoa.lib.algorithms.builders;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSection;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithm;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithmEventRecorder;
import com.talvato.android.quinoa.lib.components.AppContext;

public interface IAlgorithmBuilder {

	Optional<IAlgorithm> build(final AlgorithmConfigSection configSection, final AppContext appContext,
			final IAlgorithmEventRecorder algorithmEventRecorder);
}
