/*
 * Picks the builder for an algorithm type. SEND_NOTIFICATION gets a SendNotificationBuilder bound
 * to the stored context, HOME1 and HOME2 get an inline builder that makes a PlaceholderAlgorithm,
 * and any other type throws.
 */
package com.talvato.android.quinoa.lib.algorithms.builders;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSection;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmType;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithm;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithmEventRecorder;
import com.talvato.android.quinoa.lib.algorithms.PlaceholderAlgorithm;
import com.talvato.android.quinoa.lib.components.AppContext;

public class AlgorithmBuilderFactory {

	private QuinoaContext mQuinoaContext;

	public AlgorithmBuilderFactory(QuinoaContext quinoaContext) {
		mQuinoaContext = quinoaContext;
	}

	public IAlgorithmBuilder createBuilder(final AlgorithmType type, final AppContext appContext) {
		switch (type) {
			case SEND_NOTIFICATION:
				return new SendNotificationBuilder(mQuinoaContext);
			case HOME1:
			case HOME2: {
				// The built algorithm uses the app context and recorder passed to build, not the
				// appContext given to createBuilder, and always has config id 1.
				return new IAlgorithmBuilder() {
					@Override
					public Optional<IAlgorithm> build(AlgorithmConfigSection configSection, AppContext appContext, IAlgorithmEventRecorder algorithmEventRecorder) {
						return Optional.<IAlgorithm>of(new PlaceholderAlgorithm(appContext, type, algorithmEventRecorder, 1));
					}
				};
			}
			default:
				// Any type not listed above fails here at builder creation, before build is ever
				// called.
				throw new RuntimeException("No clue what this algorithm is: '" + type + "'");
		}
	}
}
