/*
 * Handles a tap on a notification action. It removes the notification, records which notification
 * and answer were chosen through the coordinator's event recorder, and traces the outcome. When
 * the host app has one specific package name, it then starts a SessionM session whose listener
 * logs a bonus action and stops the session. Failures in the cancel or record steps are traced and
 * never stop the post-notification step.
 */
package com.talvato.android.quinoa.lib.algorithms;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaCoordinator;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;
import com.sessionm.api.AchievementData;
import com.sessionm.api.SessionListener;
import com.sessionm.api.SessionM;
import com.sessionm.api.User;

import java.util.Date;

public class ImpromptuNotificationIntentReceiver extends BroadcastReceiver {

	private Tracer TRACER = new Tracer("ImpromptuNotificationIntentReceiver");

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Both extras are null when the sender left them out, and they then flow on unchanged
			// into the cancel call and the event details.
			String notificationId = intent.getStringExtra("notificationId");
			String answerId = intent.getStringExtra("answerId");
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The cancel uses the notification id as the tag with a fixed numeric id of 1, so it
			// only removes a notification posted with that same tag and id 1.
			notificationManager.cancel(notificationId, 1);
			
			logEvent(context, notificationId, answerId);
			
			TRACER.trace("Notification action received, notificationId: " + notificationId + ", answerId: " + answerId);
		} catch (Exception ex) {
			TRACER.traceError(ex);
		}
		
		// This sits outside the try, so it runs whether or not cancelling and logging succeeded.
		performPostNotificationActions(context);
	}

	private void performPostNotificationActions(final Context context) {
		String packageName = context.getPackageName();
		// Every other package name skips the session work entirely, so this method does nothing
		// for them.
		if ("com.gigway.punchcard".equals(packageName)) {
			// Logs the bonus action once the SessionM session has started, then ends the session.
			SessionM.getInstance().setSessionListener(new SessionListener() {
				
				@Override
				public void onUserUpdated(SessionM sessionM, User user) {	
				}
				
				@Override
				public void onUnclaimedAchievement(SessionM sessionM, AchievementData achievementData) {
				}
				
				@Override
				public void onSessionStateChanged(SessionM sessionM, SessionM.State state) {
					// Other state changes are ignored, so the action is logged and the session
					// stopped only after a started state is reported.
					if(state.isStarted()) {
				        sessionM.logAction("Local Special Bonus");
				        sessionM.stopSession();
					}
				}
				
				@Override
				public void onSessionFailed(SessionM sessionM, int arg1) {
				}
			});
			// Starting the session is what drives the listener set above, so the listener must be
			// registered before this call.
			SessionM.getInstance().startSession(context, "YOUR_SESSIONM_APP_ID");
		}
		
	}
	
	/**
	 * Builds the event source and the event item as anonymous objects over the captured arguments
	 * and hands them to the coordinator's recorder in one call.
	 */
	private void logEvent(final Context context, final String notificationId, final String answerId) {
		// One timestamp serves as both event time and capture time, so the two always match.
		final Date date = new Date();
		QuinoaCoordinator.getInstance(context).getEventRecorder().onEventOccured(
				new IEventItemSource() {

					@Override
					public AppContext getAppContext() {
						// The app context is looked up when the recorder asks, not when the event
						// is built, and is null when the coordinator has none.
						return QuinoaCoordinator.getInstance(context).getAppContext().orNull();
					}

					@Override
					public String getName() {
						return "Impromptu Notification Event";
					}
				},
				new IEventItem() {

					@Override
					public Date getEventTime() {
						return date;
					}

					@Override
					public Date getCaptureTime() {
						return date;
					}

					@Override
					public SensorEventType getEventType() {
						return SensorEventType.SN_NOTIFICATION_ACTION;
					}

					@Override
					public void writeDetails(JsonWriter writer) {
						// Writes an object such as {"answerId":"a1","notificationId":"n7"}, and a
						// missing extra is written as JSON null. Write errors are traced, not
						// passed to the recorder.
						try {
							writer.beginObject();
							writer.name("answerId").value(answerId);
							writer.name("notificationId").value(notificationId);
							writer.endObject();
						} catch (Exception ex) {
							TRACER.traceError(ex);
						}
					}
				});

	}
}
