/*
 * Stands in for the HOME1 and HOME2 algorithm types. Starting it records one notification event
 * through the event recorder it was given, and it also serves as that event's source.
 */
package com.talvato.android.quinoa.lib.algorithms;

import com.talvato.android.quinoa.lib.components.AppContext;

import java.util.Date;

public class PlaceholderAlgorithm implements IAlgorithm, IAlgorithmEventItemSource {

	private final AlgorithmType mAlgorithmType;
	private final IAlgorithmEventRecorder mEventRecorder;
	private final AppContext mAppContext;
	private final int mAlgorithmConfigId;

	public PlaceholderAlgorithm(final AppContext appContext, final AlgorithmType algorithmType, IAlgorithmEventRecorder eventRecorder, final int algorithmConfigId) {
		mAlgorithmType = algorithmType;
		mEventRecorder = eventRecorder;
		mAppContext = appContext;
		mAlgorithmConfigId = algorithmConfigId;
	}

	@Override
	public AlgorithmType getAlgorithmType() {
		return mAlgorithmType;
	}

	@Override
	public void start() {
		// The event carries the configured id, the current time and a fixed string, and this
		// algorithm itself is passed as the source.
		mEventRecorder.record(this, new AlgorithmNotificationEventItem(mAlgorithmConfigId, new Date(), "abc"), mAppContext);
	}

	@Override
	public void stop() {

	}
	
	@Override
	public AlgorithmStatus getStatus() {
		return null;
	}

	@Override
	public AppContext getAppContext() {
		return mAppContext;
	}

	@Override
	public String getName() {
		// HOME2 gives "Home 2", and any other type, HOME1 included, gives "Home 1".
		return (mAlgorithmType == AlgorithmType.HOME2 ? "Home 2" : "Home 1");
	}

	@Override
	public boolean equals(final Object o) {
		// Equality depends only on the algorithm type, so two instances with different config ids,
		// recorders or app contexts compare equal.
		boolean result = true;

		if (this != o) {
			if (!(o instanceof PlaceholderAlgorithm)) {
				result = false;
			} else {
				PlaceholderAlgorithm that = (PlaceholderAlgorithm) o;

				result = (mAlgorithmType == that.mAlgorithmType);
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Hashes only the type, matching equals, and gives 0 when the type is null.
		return (mAlgorithmType != null ? mAlgorithmType.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "PlaceholderAlgorithm{mAlgorithmType=" + mAlgorithmType + "}";
	}
}
