/*
 * Handles incoming cloud messages in the background and turns data messages into tapable system
 * notifications. A payload with a notificationType may credit the user's points through
 * PointsManager and always yields a plain notification. Otherwise, a payload with both a title and
 * a message yields a notification, and if it also names an offer type, an OfferModel is built from
 * the payload and attached to the notification's launch intent. After handling, the wake lock held
 * by GcmBroadcastReceiver is released.
 */
package com.welrinia.networking;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welrinia.R;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.MainService;
import com.welrinia.other.PointsManager;
import com.welrinia.ui.MainActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    /**
     * The two notificationType values that credit points; any other non-empty value only shows a
     * notification.
     */
    private static String PAYLOAD_NOTIFICATION_TYPE_SEND_STORE_PHOTO = "sendStorePhoto";
    private static String PAYLOAD_NOTIFICATION_TYPE_SEND_RECEIPT_PICTURE = "sendReceiptPicture";
    private static String PAYLOAD_KEY_TITLE = "title";
    private static String PAYLOAD_KEY_MESSAGE = "message";

    private static String PAYLOAD_KEY_OFFERTYPE = "offerType";
    private static String PAYLOAD_KEY_CHAINID = "chainID";
    private static String PAYLOAD_KEY_STOREID = "storeID";

    private static String PAYLOAD_KEY_DEALID = "dealID";
    private static String PAYLOAD_KEY_EXPDATE = "expDate";
    private static String PAYLOAD_KEY_STORELOGO = "storeLogo";
    private static String PAYLOAD_KEY_STORENAME = "storeName";
    private static String PAYLOAD_KEY_NOTIFICATION_TYPE = "notificationType";
    private static String PAYLOAD_KEY_POINTS_UPDATE = "pointsUpdate";

    /**
     * offerType value that builds a CircularModel; every other non-empty value builds a
     * CouponModel.
     */
    private static String OFFER_TYPE_CIRCULAR = "circular";

    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    public GcmIntentService()
    {
        // The name is used for the IntentService worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted messages are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String title = extras.getString(PAYLOAD_KEY_TITLE);
                String message = extras.getString(PAYLOAD_KEY_MESSAGE);

                String offerType = extras.getString(PAYLOAD_KEY_OFFERTYPE);
                String chainID = extras.getString(PAYLOAD_KEY_CHAINID);
                String storeID = extras.getString(PAYLOAD_KEY_STOREID);

                String dealID = extras.getString(PAYLOAD_KEY_DEALID);
                String expDate = extras.getString(PAYLOAD_KEY_EXPDATE);
                String storeLogo = extras.getString(PAYLOAD_KEY_STORELOGO);
                String storeName = extras.getString(PAYLOAD_KEY_STORENAME);

                String notificationType = extras.getString(PAYLOAD_KEY_NOTIFICATION_TYPE);
                String pointsUpdateString = extras.getString(PAYLOAD_KEY_POINTS_UPDATE);

                // Any non-empty notificationType takes this branch, even when title or message is
                // empty.
                if (!TextUtils.isEmpty(notificationType)){
                    // a special case for points update
                    Integer pointUpdate = 0;
                    try {
                        pointUpdate = Integer.parseInt(pointsUpdateString);
                    } catch (Exception e){

                    }
                    if (PAYLOAD_NOTIFICATION_TYPE_SEND_STORE_PHOTO.equals(notificationType)){
                        PointsManager.getPointsManager(getBaseContext()).giveProductPhotoPoints(pointUpdate);
                    }
                    else if (PAYLOAD_NOTIFICATION_TYPE_SEND_RECEIPT_PICTURE.equals(notificationType)){
                        PointsManager.getPointsManager(getBaseContext()).giveReceiptPhotoPoints(pointUpdate);
                    }
                    // Points notifications never carry an offer, so the app opens on its default
                    // screen.
                    sendNotification(title, message, null);
                }
                else{
                    OfferModel offer = null;
                    // Messages missing a title or a message produce no notification at all.
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
                        if (!TextUtils.isEmpty(offerType)) { // this should have link to distinct offer
                            if (offerType.equals(OFFER_TYPE_CIRCULAR)) {
                                // Circulars keep the raw expDate string; coupons get a numeric
                                // dealID instead.
                                offer = new CircularModel();
                                offer.expirationDate = expDate;
                            } else {
                                offer = new CouponModel();
                                // Long.parseLong also throws NumberFormatException on null, so a
                                // missing dealID becomes 0L.
                                try {
                                    ((CouponModel) offer).dealID = Long.parseLong(dealID);
                                } catch (NumberFormatException e) {
                                    ((CouponModel) offer).dealID = 0L;
                                }
                            }

                            // Same fallback as dealID: chainID "12" gives 12, while a missing or
                            // non-numeric chainID gives 0.
                            try {
                                offer.chainID = Integer.parseInt(chainID);
                            } catch (NumberFormatException e) {
                                offer.chainID = 0;
                            }
                            offer.storeID = storeID;

                            offer.storeLogo = storeLogo;
                            offer.storeName = storeName;
                        }
                        // offer is still null here when offerType was empty, giving a notification
                        // without offer extras.
                        sendNotification(title, message, offer);
                   }
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String title, String message, OfferModel offerModel) {

        // Post-increment takes the shared counter's current value and advances it, so successive
        // notifications get different ids and do not replace one another.
        int notificationId = MainService.mNotificationID++;
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        // The offer extras are set only for offer notifications; MainActivity reads these keys to
        // choose its first screen.
        if (offerModel != null){
            intent.putExtra("INTENT_PARAM_MIDDLE_PAGE_AS_FIRST_SCREEN", true);
            intent.putExtra("INTENT_OFFER_PARAMETER", offerModel);
        }
        // Using the notification id as the request code keeps each PendingIntent distinct, so one
        // notification's extras do not overwrite another's; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // BigTextStyle shows the full message when the notification is expanded, setContentText
        // gives the collapsed line, and auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.launcher_icon)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
