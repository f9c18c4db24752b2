/*
 * Builds and posts a notification from a config section. create reads the id, texts, action list,
 * ongoing flag and optional icon name. send builds the notification with a custom expanded layout
 * and fills up to six answer buttons from the actions. Each button sends a broadcast to the
 * notification intent receiver with the notification id and answer id as extras.
 */
package com.talvato.android.quinoa.lib.algorithms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.R;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.ResourcesCache;

import java.util.List;

/**
 * ImpromptuNotification represents a notification event to be sent by the Impromptu algorithm.
 * It is responsible for parsing config from the algorithm config and building the notification.
 */

public class ImpromptuNotification
{
	private final String mNotificationId;
	private final String mTitle;
	private final String mQuestion;
	private final String mTickerText;
	/**
	 * Each action gives the button label under answer and the reported value under answerId. List
	 * order decides button order.
	 */
	private final List<ConfigSection> mActions;
    private final boolean mOngoing;
	/**
	 * Name of a drawable resource; when absent, the app icon is used.
	 */
	private final Optional<String> mNotificationIcon;
	private final QuinoaContext mContext;

    public ImpromptuNotification(final QuinoaContext appContext, final String notificationId, final String title, final String question, final String tickerText, final List<ConfigSection> actions, final boolean ongoing, final Optional<String> notificationIcon)
	{
		mContext = appContext;
		mNotificationId = notificationId;
		mTitle = title;
		mQuestion = question;
		mTickerText = tickerText;
		mActions = actions;
        mOngoing = ongoing;
		mNotificationIcon = notificationIcon;
	}

	/**
	 * Every key except notificationIcon is read with an unwrapped getter. The icon alone stays
	 * optional.
	 */
	public static ImpromptuNotification create(final QuinoaContext appContext, final ConfigSection notificationConfig)
	{
		final String notificationId = parseNotificationId(notificationConfig);
		final String title = notificationConfig.getStringValueUnwrapped("title");
		final String question = notificationConfig.getStringValueUnwrapped("question");
		final String tickerText = notificationConfig.getStringValueUnwrapped("tickerText");
		final List<ConfigSection> actions = notificationConfig.getConfigSectionsUnwrapped("actions");
        final boolean ongoing = notificationConfig.getBooleanValueUnwrapped("ongoing");
		final Optional<String> notificationIcon = notificationConfig.getStringValue("notificationIcon");

		return new ImpromptuNotification(appContext, notificationId, title, question, tickerText, actions, ongoing, notificationIcon);
	}

	public static String parseNotificationId(final ConfigSection notificationConfig)
	{
		return notificationConfig.getStringValueUnwrapped("notificationId");
	}

	public void send()
	{
		final Notification notification = createNotification();
		// Actions must be added after createNotification, since the buttons are written into the
		// expanded view that it attaches.
		addActions(notification);

		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag is the notification id and the numeric id is fixed at 1, so a later send with
		// the same id replaces this notification.
		notificationManager.notify(mNotificationId, 1, notification);
	}

	private Notification createNotification()
	{
		// The expanded layout is built for the host package. Title and question appear both here
		// and in the collapsed content.
		RemoteViews contentView = new RemoteViews(mContext.getPackageInfo().get().packageName, R.layout.sense_notification_layout);
		contentView.setTextViewText(R.id.tv_notification_title, mTitle);
		contentView.setTextViewText(R.id.tv_notification_question, mQuestion);

		final int drawableId = getNotificationIcon();

		NotificationCompat.Builder nb = mContext.createNotificationBuilder()
				.setSmallIcon(drawableId)
				.setTicker(mTickerText)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setOngoing(mOngoing)
				.setContentTitle(mTitle)
                .setContentText(mQuestion)
				.setWhen(System.currentTimeMillis())
                .setShowWhen(true)
				.setPriority(Notification.PRIORITY_HIGH);

		// One host app gets a clickable info link; all others get an empty info text
		String packageName = mContext.getContext().getPackageName();
		// For one specific host package, the info text becomes a link to a web page. For every
		// other package it is blanked.
		if("com.gigway.punchcard".equals(packageName)){
			Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.info-site.example"));
			PendingIntent webPendingIntent = PendingIntent.getActivity(mContext.getContext(), 0, webIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.tv_info_text, webPendingIntent);
		}
		else{
			contentView.setTextViewText(R.id.tv_info_text,"");
		}

		contentView.setImageViewResource(R.id.imageView2, drawableId);

		final Notification notification = nb.build();
		// The custom view is attached after build, which is why buildAnswerButton reads it back
		// from the notification.
		notification.bigContentView = contentView;

		return notification;
	}

	private int getNotificationIcon()
	{
		// The app icon is the starting value and is also passed as the default to the resource
		// lookup.
		int drawableId = mContext.getApplicationInfo().icon;

		if (mNotificationIcon.isPresent())
		{
			drawableId = ResourcesCache.getInstance().getIdByName(mContext, mNotificationIcon.get(), drawableId);
		}
		return drawableId;
	}

	private void addActions(Notification notification)
	{
		// count follows each action's position, so with eight actions the seventh and eighth get
		// no button.
		int count = 0;
		for (final ConfigSection action : mActions)
		{
			final String answer = action.getStringValueUnwrapped("answer");
			final String answerId = action.getStringValueUnwrapped("answerId");
			Integer buttonAnswerId = getButtonAnswerId(count);

			if (buttonAnswerId != null)
			{
				buildAnswerButton(buttonAnswerId, answer, answerId, notification);
			}
			count++;
		}
	}

	/**
	 * Maps positions 0 to 5 to the six answer buttons; any other position gives null.
	 */
	private Integer getButtonAnswerId(int count)
	{
		Integer buttonAnswerId = null;
		switch (count)
		{
			case 0:
				buttonAnswerId = R.id.btn_answer_1;
				break;
			case 1:
				buttonAnswerId = R.id.btn_answer_2;
				break;
			case 2:
				buttonAnswerId = R.id.btn_answer_3;
				break;
			case 3:
				buttonAnswerId = R.id.btn_answer_4;
				break;
			case 4:
				buttonAnswerId = R.id.btn_answer_5;
				break;
			case 5:
				buttonAnswerId = R.id.btn_answer_6;
				break;
		}
		return buttonAnswerId;
	}

	private void buildAnswerButton(final int buttonId, final String answer, final String answerId, final Notification notification)
	{
		final RemoteViews contentView = notification.bigContentView;
		final PendingIntent pendingIntent = createPendingIntent(answerId);

		contentView.setTextViewText(buttonId, answer);
		contentView.setOnClickPendingIntent(buttonId, pendingIntent);
		// Buttons are made visible only when filled, so unused slots keep the layout's own
		// visibility.
		contentView.setViewVisibility(buttonId, View.VISIBLE);
	}

	private PendingIntent createPendingIntent(final String answerId)
	{
		Intent intent = mContext.createIntent(ImpromptuNotificationIntentReceiver.class);
		// Intents that differ only in extras count as equal, so without a distinct action such as
		// "n1:yes", FLAG_UPDATE_CURRENT would make all buttons share one pending intent carrying
		// the last answer's extras.
		intent.setAction(mNotificationId+":"+answerId);
		intent.putExtra("notificationId", mNotificationId);
		intent.putExtra("answerId", answerId);
		PendingIntent pendingIntent = mContext.getBroadcast(0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}
}
