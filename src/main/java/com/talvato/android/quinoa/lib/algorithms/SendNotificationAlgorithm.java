/*
 * Sends the impromptu notifications described by a list of config sections when started. For each
 * section it parses the notification id, sends the notification only if that id is not yet in the
 * stored sent-ids state, and records a sent or not-sent event. The start and stop calls only
 * toggle the status that getStatus reports.
 */
package com.talvato.android.quinoa.lib.algorithms;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.dataRecorder.IEventItem;

import java.util.Date;
import java.util.List;

public class SendNotificationAlgorithm implements IAlgorithm {
	
	private static final Tracer TRACER = new Tracer("SendNotificationAlgorithm");
	
	private QuinoaContext mContext;
	private List<ConfigSection> mConfigSections;
	/**
	 * Only start and stop change this flag, and stop does not undo or cancel notifications already
	 * sent.
	 */
	private boolean mStarted;
	
	public SendNotificationAlgorithm(QuinoaContext context, List<ConfigSection> configSections) {
		mConfigSections = configSections;
		mContext = context;
	}
	
	@Override
	public AlgorithmType getAlgorithmType() {
		return AlgorithmType.SEND_NOTIFICATION;
	}

	@Override
	public void start() {
		mStarted = true;
		for (final ConfigSection configSection : mConfigSections) {
			try {
				final String notificationId = ImpromptuNotification.parseNotificationId(configSection);
				ImpromptuNotificationState sharedPrefs = new ImpromptuNotificationState(mContext, ImpromptuNotification.parseNotificationId(configSection));
				if (!sharedPrefs.wasNotificationAlreadySent()) {
					// The id is stored before the notification is created and sent, so if create
					// or send throws, the id still counts as sent and a later start records it as
					// not sent.
					sharedPrefs.addNotificationIdToSharedPrefs();

					ImpromptuNotification notification = ImpromptuNotification.create(mContext, configSection);
					notification.send();
					log(SensorEventType.SN_NOTIFICATION_SENT, notificationId);
				} else {
					log(SensorEventType.SN_NOTIFICATION_NOT_SENT, notificationId);
				}
			} catch (Exception ex) {
				TRACER.traceError(ex, true);
			}
		}
	}

	@Override
	public void stop() {
		mStarted = false;
	}

	@Override
	public AlgorithmStatus getStatus() {
		return (mStarted ? AlgorithmStatus.STARTED : AlgorithmStatus.STOPPED);
	}

	/**
	 * Records one event of the given type whose details hold only the notification id, with the
	 * same timestamp used for event and capture time.
	 */
	private void log(final SensorEventType sensorEventType, final String notificationId) {
		final Date date = new Date();
		mContext.getCoordinator().getEventRecorder().onEventOccured(
				new IEventItemSource() {

					@Override
					public AppContext getAppContext() {
						// Resolved when the recorder asks, and null when the coordinator has no
						// app context.
						return mContext.getCoordinator().getAppContext().orNull();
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
						return sensorEventType;
					}

					@Override
					public void writeDetails(JsonWriter writer) {
						try {
							writer.beginObject();
							writer.name("notificationId").value(notificationId);
							writer.endObject();
						} catch (Exception ex) {
							TRACER.traceError(ex);
						}
					}
				});
	}

}
