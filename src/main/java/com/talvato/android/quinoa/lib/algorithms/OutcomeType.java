/*
 * Lists the possible outcomes of a notification, each with a fixed numeric id.
 */
package com.talvato.android.quinoa.lib.algorithms;

public enum OutcomeType {
	NONE(-1),
	CLICKED(1),
	SWIPED(2);

	private final int mId;

	private OutcomeType(final int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
