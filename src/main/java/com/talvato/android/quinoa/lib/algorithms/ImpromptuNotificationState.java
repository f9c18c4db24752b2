/*
 * Remembers, in a shared-preferences string, which notification ids have already been sent. Ids
 * are stored in one string, each followed by a semicolon, and the lookup splits that string into a
 * set.
 */
package com.talvato.android.quinoa.lib.algorithms;

import android.content.SharedPreferences;

import com.google.common.collect.Sets;
import com.talvato.android.quinoa.lib.QuinoaContext;

import java.util.Set;

public class ImpromptuNotificationState {

	private static final String PREFS_KEY = "Sense360_impromptuNotification";
	private static final String PREFS_NOTIFICATION_KEY = "notificationIds";
	private static final String PREFS_DELIMITER = ";";

	private final String mNotificationId;
	private final QuinoaContext mContext;

	public ImpromptuNotificationState(QuinoaContext context, String notificationId) {
		mContext = context;
		mNotificationId = notificationId;
	}

	public boolean wasNotificationAlreadySent() {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFS_KEY);
		// Java's split drops trailing empty strings, so a stored "a;b;" yields the entries a and
		// b.
		String[] notificationIdArray = preferences.getString(PREFS_NOTIFICATION_KEY, "").split(PREFS_DELIMITER);
		Set<String> notificationIds = Sets.newHashSet(notificationIdArray);

		return notificationIds.contains(mNotificationId);
	}

	public void addNotificationIdToSharedPrefs() {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFS_KEY);
		String notificationIds = preferences.getString(PREFS_NOTIFICATION_KEY, "");
		// Appends rather than replaces: stored "a;b;" plus id c becomes "a;b;c;". Adding the same
		// id twice stores it twice, which the set lookup tolerates.
		notificationIds += mNotificationId + PREFS_DELIMITER;

		SharedPreferences.Editor writer = preferences.edit();
		writer.putString(PREFS_NOTIFICATION_KEY, notificationIds);
		// commit writes synchronously, so a check made right after this call sees the new id.
		writer.commit();
	}
}
