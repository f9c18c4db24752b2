/*
 * Builds a SendNotificationAlgorithm from the "notifications" subsections of an algorithm config
 * section, bound to the context given at construction.
 */
package com.talvato.android.quinoa.lib.algorithms.builders;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSection;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithm;
import com.talvato.android.quinoa.lib.algorithms.IAlgorithmEventRecorder;
import com.talvato.android.quinoa.lib.algorithms.SendNotificationAlgorithm;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

import java.util.List;

public class SendNotificationBuilder implements IAlgorithmBuilder {
	
	private QuinoaContext mQuinoaContext;

	public SendNotificationBuilder(QuinoaContext quinoaContext) {
		mQuinoaContext = quinoaContext;
	}

	@Override
	public Optional<IAlgorithm> build(final AlgorithmConfigSection configSection, final AppContext appContext,
			final IAlgorithmEventRecorder algorithmEventRecorder) {
		Optional<IAlgorithm> algorithm;
		// A section with no "notifications" entry yields absent rather than an algorithm with an
		// empty list.
		List<ConfigSection> notificationConfigSections = configSection.getConfigSections("notifications").orNull();
		if (notificationConfigSections == null) {
			algorithm = Optional.absent();
		} else {
			// The list is passed on as is, so the algorithm sends one notification per subsection
			// in list order.
			SendNotificationAlgorithm sendNotificationAlgorithm = new SendNotificationAlgorithm(mQuinoaContext, notificationConfigSections);
			algorithm = Optional.<IAlgorithm>of(sendNotificationAlgorithm);
		}
		return algorithm;
	}
	
}
