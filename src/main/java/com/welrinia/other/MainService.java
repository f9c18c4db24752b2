package com.welrinia.other;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.SettingsModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.networking.model.StoreModel;
import com.welrinia.networking.model.StoresModel;
import com.welrinia.ui.MainActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainService extends Service {

    /**
     * Extra keys read by onStartCommand; an intent is handled by the first key it carries, checked
     * in the order favorite job, settings job, location toggle.
     */
    public static final String INTENT_ENABLE_LOCATION_UPDATES = "INTENT_ENABLE_LOCATION_UPDATES";
    public static final String INTENT_ENQUEUE_FAVORITE_STORE_JOB = "INTENT_QUEUE_FAVORITE_STORE_JOB";
    public static final String INTENT_ENQUEUE_UPDATE_SETTINGS_JOB = "INTENT_QUEUE_UPDATE_SETTINGS_JOB";

    /**
     * Placeholder coordinates used when nothing is cached; getCurrentLocation and
     * setCurrentLocation recognize the placeholder by these coordinates together with a very large
     * accuracy value.
     */
    private static double DEFAULT_LOCATION_LAT = 0.0;
    private static double DEFAULT_LOCATION_LON = 0.0;

    /**
     * addToStatusUpdateQueue trims after each add once the size reaches this value, so the queue
     * holds at most 99 jobs.
     */
    private static int MAX_JOBS_IN_QUEUE = 100;
    /**
     * Multiplied by 1000 for requestLocationUpdates, giving a minimum interval of 300000 ms
     * between updates, together with a minimum move of LOCATION_UPDATE_MIN_DIST_METERS.
     */
    private static int LOCATION_UPDATE_MIN_TIME_SEC = 5 * 60;
    private static int LOCATION_UPDATE_MIN_DIST_METERS = 100;
    /**
     * Fixes whose reported accuracy is under this many meters count as accurate and are the only
     * ones that drive store refreshes and alerts.
     */
    private static int ACCURATE_LOCATION_THRESHOLD_METERS = 100;
    /**
     * Radius of each store fetch; a refetch waits until the device is more than the 3-mile refresh
     * radius from the last fetch center, so at that point the fetched list still covers about 2
     * more miles around it.
     */
    private static int ACTIVE_ALERT_STORES_RADIUS_MILES = 5;
    private static int ACTIVE_ALERT_STORES_REFRESH_RADIUS_MILES = 3;
    /**
     * setCurrentLocation compares a distance in miles against this value: 0.372823 miles is 600 m.
     * GetAlertsTask sends 1.2 times the value as its query radius.
     */
    private static float ACTIVE_ALERT_STORE_PROXIMITY_RADIUS_METERS = 0.372823f;
    /**
     * One hour; both the start of GetAlertsTask and each notify inside it check the cached
     * LAST_NEARBY_STORE_NOTIFICATION_TIME against this.
     */
    private static long MIN_TIME_DIFF_BETWEEN_NEARBY_STORE_NOTIFICATIONS_SECONDS = 60 * 60;

    /**
     * Non-null only while updates are registered; registerLocationListener uses it as the
     * already-registered flag and unregisterLocationListener resets it.
     */
    private LocationListener mLocationListener;

    /**
     * Static so the static getters and setters can reach it without a service instance;
     * sCurrentAccurateLocation keeps the last fix under the accuracy threshold.
     */
    private static Location sCurrentLocation;
    private static Location sCurrentAccurateLocation;
    private LocationManager mLocationManager;

    /**
     * One worker thread, so queued server jobs never run in parallel.
     */
    private ExecutorService mJobExecutor;
    /**
     * New jobs go in at index 0 and the running job is the last element, which stays in the list
     * until it finishes; guarded by synchronizing on the list itself.
     */
    private List<ExecutorJob> mExecutorJobQueue;

    /**
     * Result of the last successful GetActiveStoresTask; null until then, which keeps the
     * proximity alert check off.
     */
    private StoresModel mActiveStores;
    /**
     * Each task field is non-null only while its task is running, so at most one of each kind is
     * started at a time.
     */
    private GetActiveStoresTask mGetActiveStoresTask;
    private GetAlertsTask mGetAlertsTask;
    /**
     * -1 until the first successful fetch; afterwards a System.nanoTime value.
     */
    private long mActiveStoresTimestamp = -1;
    private double mActiveStoresLatitude;
    private double mActiveStoresLongitude;

    /**
     * Stores that came within range in the last 24 hours and are skipped by the proximity check;
     * saved to inactive_stores_data.
     */
    private ArrayList<InactiveStore> mInactiveStores;
    /**
     * Offers already notified in the last 24 hours; saved to triggered_alerts_data.
     */
    private ArrayList<TriggeredAlert> mTriggeredAlerts;

    /**
     * Background load of saved state started in onCreate; set to null once it finishes.
     */
    private AsyncTask<Void, Void, Void> mDataLoadingTask;

    /**
     * Serializes obj into the app-private file, overwriting it. Every exception, including a
     * non-serializable object or a full disk, is swallowed and reported only as a false return.
     */
    public static boolean saveObject(Context context, Object obj, String filename){
        boolean success = false;
        FileOutputStream fos = null;
        try{
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(obj);
            // Closing the object stream flushes its buffer into the file, and success is set only
            // after that, so a failed flush returns false.
            os.close();
            success = true;
        }catch(Exception ex){
        }finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ex) {
                }
            }
        }
        return success;
    }

    /**
     * Returns null when the file is missing or cannot be deserialized; callers check the type with
     * instanceof before casting.
     */
    public static Object loadObject(Context context, String filename){
        Object obj = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            obj = is.readObject();
            is.close();
        }catch(Exception ex){
        }finally{
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
        }
        return obj;
    }

    /**
     * Tries the cached device location, then the cached zipcode location, then a placeholder at
     * the default coordinates; the result is never null.
     */
    private static Location getBestAvailableLocation() {
        Location bestLocation = null;

        Location cachedLocation = CacheManager.getCachedLocation();
        Location cachedZipcodeLocation = CacheManager.getCachedZipcodeLocation();

        if (cachedLocation != null) {
            bestLocation = cachedLocation;
        } else if (cachedZipcodeLocation != null) {
            bestLocation = cachedZipcodeLocation;
        } else {
            Location defaultLocation = new Location(LocationManager.GPS_PROVIDER);
            defaultLocation.setLatitude(DEFAULT_LOCATION_LAT);
            defaultLocation.setLongitude(DEFAULT_LOCATION_LON);
            // Float.MAX_VALUE marks the placeholder: it exceeds the 2,000,000 limit in
            // getCurrentLocation and the 20,000,000 limit in setCurrentLocation, so it is neither
            // reported as real nor cached.
            defaultLocation.setAccuracy(Float.MAX_VALUE);

            bestLocation = defaultLocation;
        }

        return bestLocation;
    }

    /**
     * Returns sCurrentLocation unless it is null or the placeholder, in which case the fallback
     * chain is evaluated again.
     */
    public static Location getCurrentLocation() {

        Location location = sCurrentLocation;

        // All three tests must hold, so a real fix at the default coordinates with ordinary
        // accuracy is still returned.
        if (location == null || (location.getLatitude() == DEFAULT_LOCATION_LAT && location.getLongitude() == DEFAULT_LOCATION_LON &&
                location.getAccuracy() > 2000000)) {
            location = getBestAvailableLocation();
        }

        return location;
    }

    /**
     * location must be non-null, since its fields are read; unlike setCurrentLocation this always
     * caches and does not run the store or alert checks.
     */
    public static void setCurrentLocationStatic(Location location) {
        sCurrentLocation = location;
        CacheManager.setCachedLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
    }

    /**
     * One notified offer: coupons are matched by chain, store and dealID, circulars by chain,
     * store and expirationDate; timestamp is in milliseconds for the 24-hour expiry.
     */
    private static class TriggeredAlert implements Serializable {
        private static final long serialVersionUID = -1419999214194269768L;
        int chainID;
        boolean isCoupon;
        long dealID;
        String expirationDate;
        String storeID;
        long timestamp;
    }

    /**
     * A store that came within range, keyed by chain and storeID, with the time in milliseconds
     * used for its 24-hour expiry.
     */
    private static class InactiveStore implements Serializable {
        private static final long serialVersionUID = 7327466132473048256L;
        int chainID;
        String storeID;
        long timestamp;
    }

    /**
     * Per-chain tally used for the multi-offer notification; couponsOnly turns false if any offer
     * of the chain is not a coupon.
     */
    private static class AlertSummary {
        String title;
        String storeName;
        int chainID;
        int summaryCount;
        boolean couponsOnly;
    }

    /**
     * Stores the fix, caches it when asked, and for accurate fixes runs the proximity alert check
     * and the store-list refresh. The listener passes shouldCache true; registerLocationListener
     * passes a fallback location with false.
     */
    private void setCurrentLocation(Location location, boolean shouldCache) {

        sCurrentLocation = location;
        // try not to cache default location
        if (location.getLatitude() != DEFAULT_LOCATION_LAT || location.getLongitude() != DEFAULT_LOCATION_LON ||
                location.getAccuracy() < 20000000) {

            Log.d("haha", "setCurrentLocation " + location.toString());
            // Reached for every location except the placeholder, which fails all three tests only
            // when both coordinates match the defaults and accuracy is at least 20,000,000.
            if (shouldCache) {
                CacheManager.setCachedLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
        }

        // A 65 m fix continues here, while a 1500 m network fix only replaces sCurrentLocation.
        if (sCurrentLocation.getAccuracy() < ACCURATE_LOCATION_THRESHOLD_METERS) {
            sCurrentAccurateLocation = sCurrentLocation;

            // alerts
            if (mActiveStores != null && mGetAlertsTask == null) {
                // Needs the store list and no alert fetch in progress; result is reused for every
                // distance calculation below.
                boolean triggerAlert = false;
                float[] result = new float[1];

                long currentTimestamp = System.currentTimeMillis();

                // Drops inactive entries older than 86400 s, so a store marked 25 hours ago can
                // trigger again.
                Iterator<InactiveStore> iterator = mInactiveStores.iterator();
                while (iterator.hasNext()) {
                    InactiveStore inactiveStore = iterator.next();
                    long timeDiffInSeconds = (currentTimestamp - inactiveStore.timestamp) / 1000;
                    if (timeDiffInSeconds > (24 * 60 * 60)) {
                        iterator.remove();
                    }
                }

                // Stores found in mInactiveStores by matching chain and storeID are skipped.
                for (int i = 0; i < mActiveStores.stores.size(); i++) {
                    StoreModel activeStore = mActiveStores.stores.get(i);

                    boolean ignoreThisStore = false;
                    for (int j = 0; j < mInactiveStores.size(); j++) {
                        InactiveStore inactiveStore = mInactiveStores.get(j);

                        if (activeStore.chainID == inactiveStore.chainID && TextUtils.equals(activeStore.storeID, inactiveStore.storeID)) {
                            ignoreThisStore = true;
                            break;
                        }
                    }

                    if (!ignoreThisStore) {
                        Location.distanceBetween(sCurrentAccurateLocation.getLatitude(), sCurrentAccurateLocation.getLongitude(),
                                activeStore.lat, activeStore.lon, result);
                        // Meters become miles through km times 0.621371: 500 m gives 0.311 and
                        // triggers, 700 m gives 0.435 and does not.
                        float distanceInMiles = (result[0] / 1000.0f) * 0.621371f;

                        Log.d("haha", "miles: " + distanceInMiles);
                        if (distanceInMiles < ACTIVE_ALERT_STORE_PROXIMITY_RADIUS_METERS) {
                            triggerAlert = true;

                            // Marked at once, so the store stays quiet for 24 hours even if the
                            // hourly limit below stops the fetch; a failed fetch later clears the
                            // whole list.
                            InactiveStore inactiveStore = new InactiveStore();
                            inactiveStore.chainID = activeStore.chainID;
                            inactiveStore.storeID = activeStore.storeID;
                            inactiveStore.timestamp = System.currentTimeMillis();
                            mInactiveStores.add(inactiveStore);
                        }
                    }
                }

                // One fetch centered on the device covers every store that triggered; it starts
                // only if no nearby notification was recorded (value 0 or less) or the last was at
                // least 3600 s ago.
                if (triggerAlert) {
                    Log.d("haha", "triggerAlert");
                    long lastNotificationTime = CacheManager.getLong("LAST_NEARBY_STORE_NOTIFICATION_TIME");
                    long timeDiffInMilis = System.currentTimeMillis() - lastNotificationTime;
                    long timeDiffInSeconds = timeDiffInMilis / 1000;
                    if (lastNotificationTime <= 0 || (timeDiffInSeconds >= MIN_TIME_DIFF_BETWEEN_NEARBY_STORE_NOTIFICATIONS_SECONDS)) {
                        mGetAlertsTask = new GetAlertsTask(sCurrentAccurateLocation.getLatitude(), sCurrentAccurateLocation.getLongitude());
                        mGetAlertsTask.execute();
                    }
                }
            }

            // active alert stores
            if (mGetActiveStoresTask == null) {

                // Without a list, fetch around this fix. Otherwise a refetch needs both a move of
                // more than 3 miles from the last center and at least 1200 s since the last fetch,
                // so 4 miles away after 10 minutes still waits.
                if (mActiveStores == null) {
                    mGetActiveStoresTask = new GetActiveStoresTask(sCurrentLocation.getLatitude(), sCurrentLocation.getLongitude());
                    mGetActiveStoresTask.execute();
                } else {
                    float[] result = new float[1];
                    Location.distanceBetween(sCurrentLocation.getLatitude(), sCurrentLocation.getLongitude(),
                            mActiveStoresLatitude, mActiveStoresLongitude, result);
                    // Meters to km, then divided by 1.60934 km per mile: 8000 m gives 4.97 miles,
                    // which exceeds the 3-mile refresh radius.
                    double distanceInMiles = (result[0] / 1000.0) / 1.60934;

                    long currentTimestamp = System.nanoTime();
                    // Both values come from System.nanoTime, which is unaffected by wall-clock
                    // changes; dividing by 1,000,000,000 gives seconds.
                    long timeDiffInSeconds = (currentTimestamp - mActiveStoresTimestamp) / 1000000000;

                    if ((distanceInMiles > ACTIVE_ALERT_STORES_REFRESH_RADIUS_MILES)
                            && (mActiveStoresTimestamp == -1 || timeDiffInSeconds >= (5 * 60 * 4))) {
                        mGetActiveStoresTask = new GetActiveStoresTask(sCurrentLocation.getLatitude(), sCurrentLocation.getLongitude());
                        mGetActiveStoresTask.execute();
                    }
                }
            }
        }
    }

    /**
     * Any caller can toggle updates this way; onStartCommand registers or unregisters the
     * listener.
     */
    public static void enableLocationUpdates(Context context, boolean enable) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(INTENT_ENABLE_LOCATION_UPDATES, enable);
        context.startService(intent);
    }

    public static void enqueueFavoriteStoreJob(Context context, ChainModel chainModel) {
        FavoriteStoreJob job = new FavoriteStoreJob();
        job.mChainModel = chainModel;

        Intent intent = new Intent(context, MainService.class);
        // The job travels as a Serializable extra, so its ChainModel must be serializable as well.
        intent.putExtra(INTENT_ENQUEUE_FAVORITE_STORE_JOB, job);
        context.startService(intent);
    }

    public static void enqueueUpdateSettingsJob(Context context, SettingsModel settingsModel) {
        UpdateSettingsJob job = new UpdateSettingsJob();
        job.mSettingsModel = settingsModel;

        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(INTENT_ENQUEUE_UPDATE_SETTINGS_JOB, job);
        // Same path as the favorite job; the SettingsModel must be serializable.
        context.startService(intent);
    }

    /**
     * Inserts at the front so the runner, which works from the end, handles jobs oldest first. A
     * runner starts only when the list goes from empty to one entry; otherwise the active runner
     * picks the job up when it resubmits.
     */
    private void addToStatusUpdateQueue(ExecutorJob job) {
        boolean shouldSubmitNewRequest = false;

        synchronized (mExecutorJobQueue) {
            mExecutorJobQueue.add(0, job);

            if (mExecutorJobQueue.size() >= MAX_JOBS_IN_QUEUE) {
                // Drops the entry at the end, the oldest, when the list reaches MAX_JOBS_IN_QUEUE.
                mExecutorJobQueue.remove(mExecutorJobQueue.size() - 1);
            }

            if (mExecutorJobQueue.size() == 1) {
                shouldSubmitNewRequest = true;
            }
        }

        if (shouldSubmitNewRequest) {
            // Called outside the lock because executeJob takes the lock itself.
            executeJob();
        }
    }

    /**
     * Returns the saved list, or a new empty one when the file is missing, unreadable or not an
     * ArrayList; runs on mDataLoadingTask's background thread.
     */
    private ArrayList<InactiveStore> loadInactiveStores() {
        ArrayList<InactiveStore> inactiveStores = null;

        Object inactiveStoresObj = MainService.loadObject(this, "inactive_stores_data");
        if (inactiveStoresObj != null && inactiveStoresObj instanceof ArrayList) {
            inactiveStores = (ArrayList<InactiveStore>) inactiveStoresObj;
        } else {
            inactiveStores = new ArrayList<InactiveStore>();
        }

        return inactiveStores;
    }

    /**
     * The write runs on an AsyncTask worker thread, away from the main thread; its boolean result
     * is ignored.
     */
    private void saveInactiveStores(final ArrayList<InactiveStore> stores) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MainService.saveObject(MainService.this, stores, "inactive_stores_data");

                return null;
            }
        }.execute();
    }

    /**
     * Same fallback as loadInactiveStores, for the triggered-alerts file.
     */
    private ArrayList<TriggeredAlert> loadTriggeredAlerts() {
        ArrayList<TriggeredAlert> triggeredAlert = null;

        Object triggeredAlertObj = MainService.loadObject(this, "triggered_alerts_data");
        if (triggeredAlertObj != null && triggeredAlertObj instanceof ArrayList) {
            triggeredAlert = (ArrayList<TriggeredAlert>) triggeredAlertObj;
        } else {
            triggeredAlert = new ArrayList<TriggeredAlert>();
        }

        return triggeredAlert;
    }

    /**
     * Background write of the alert list; a failure is ignored.
     */
    private void saveTriggeredAlerts(final ArrayList<TriggeredAlert> alerts) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                MainService.saveObject(MainService.this, alerts, "triggered_alerts_data");

                return null;
            }
        }.execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by started intents.
        return null;
    }

    public void setAlarm(Context context,int seconds)
    {
        // Cancelling first means each call replaces the schedule instead of adding a second alarm.
        cancelAlarm(context);
        AlarmManager am = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(INTENT_ENABLE_LOCATION_UPDATES, true);
        PendingIntent pi = PendingIntent.getService(context,0,intent,0);
        // First firing after seconds, then every seconds, waking the device; each firing starts
        // the service with the enable extra, so 3600 means an hourly restart of location updates.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+seconds*1000,seconds*1000,pi);
    }

    /**
     * Builds a PendingIntent equal to the one setAlarm registered (same component and request code
     * 0); PendingIntent matching ignores extras.
     */
    public void cancelAlarm(Context context)
    {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra(INTENT_ENABLE_LOCATION_UPDATES, true);
        PendingIntent pi = PendingIntent.getService(context,0,intent,0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * Returns true during quiet hours. From 08:00 to 21:59 it keeps an hourly alarm; otherwise it
     * stops updates and checks again after 1800 s, or after 300 s during hour 7. At 07:58 the next
     * check is at 08:03, which returns false and lets updates resume.
     */
    private boolean checkTime()
    {
        Time currentTime = new Time();
        currentTime.setToNow();
        if(currentTime.hour < 22 && currentTime.hour >= 8)
        {
            setAlarm(this,3600);
            return false;
        }
        else
        {
            unregisterLocationListener();
            if(currentTime.hour == 7)
                setAlarm(this,300);
            else setAlarm(this,1800);
            return true;
        }
    }

    private void registerLocationListener() {

        // During quiet hours the listener is not registered; checkTime has already scheduled the
        // next check.
        if (checkTime()) return;

        if (mLocationListener == null) {
            // Seeds a location before the first fix so getCurrentLocation has a value; shouldCache
            // is false so a fallback is not written back as a device location.
            if (sCurrentLocation == null) {
                setCurrentLocation(getBestAvailableLocation(), false);
            }

            if (sCurrentLocation == null) {
                sCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            mLocationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }

                @Override
                public void onLocationChanged(Location location) {
                    double lat = location.getLatitude();
                    double lng = location.getLongitude();
                    float accuracy = location.getAccuracy();

                    setCurrentLocation(location, true);
                    checkTime();
                }
            };

            // Both providers feed the same listener; the accuracy threshold in setCurrentLocation
            // decides which fixes drive alerts.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_MIN_TIME_SEC * 1000,
                    LOCATION_UPDATE_MIN_DIST_METERS, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_MIN_TIME_SEC * 1000,
                    LOCATION_UPDATE_MIN_DIST_METERS, mLocationListener);
        }
    }

    private void unregisterLocationListener() {
        if (mLocationListener != null) {
            // One call removes the listener from both providers; clearing the field lets the next
            // register call run again.
            mLocationManager.removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    /**
     * Seeded in the constructor with the wall-clock time truncated to int; every notification
     * takes the next value as both notification ID and PendingIntent request code, so one
     * notification does not replace another.
     */
    public static int mNotificationID = 0;

    public MainService() {
        super();

        mNotificationID = (int)System.currentTimeMillis();
    }

    /**
     * With the logout flag at 1 nothing is set up and the service stops. Otherwise the lists start
     * empty so callbacks never see null, and the background load replaces them later.
     */
    @Override
    public void onCreate() {
        Integer b = CacheManager.getInt("key_logout");
        int logout = b.intValue();
        if(logout == 1) //already logout
        {
            stopSelf();
        }
        else {
            setAlarm(this,3600);

            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            mJobExecutor = Executors.newFixedThreadPool(1);
            mExecutorJobQueue = new ArrayList<ExecutorJob>();
            mInactiveStores = new ArrayList<InactiveStore>();
            mTriggeredAlerts = new ArrayList<TriggeredAlert>();

            mDataLoadingTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    VoteManager.loadFromSharedPrefs(MainService.this);

                    mInactiveStores = loadInactiveStores();
                    mTriggeredAlerts = loadTriggeredAlerts();

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    mDataLoadingTask = null;
                }
            };
            mDataLoadingTask.execute();
        }
    }

    /**
     * START_STICKY makes the system restart the service, and a restart delivers a null intent,
     * which registers updates again. After logout the service stops and returns START_NOT_STICKY
     * so it is not restarted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = START_STICKY;
        Integer b = CacheManager.getInt("key_logout");
        int logout = b.intValue();
        if(logout == 1) //already logout
        {
            stopSelf();
            ret = START_NOT_STICKY;
        }
        else {
            if (intent == null) {
                registerLocationListener();
            }
            else {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    if (extras.containsKey(INTENT_ENQUEUE_FAVORITE_STORE_JOB)) {
                        FavoriteStoreJob storeJob = (FavoriteStoreJob) extras.getSerializable(INTENT_ENQUEUE_FAVORITE_STORE_JOB);
                        addToStatusUpdateQueue(storeJob);
                    } else if (extras.containsKey(INTENT_ENQUEUE_UPDATE_SETTINGS_JOB)) {
                        UpdateSettingsJob settingsJob = (UpdateSettingsJob) extras.getSerializable(INTENT_ENQUEUE_UPDATE_SETTINGS_JOB);
                        addToStatusUpdateQueue(settingsJob);
                    } else if (extras.containsKey(INTENT_ENABLE_LOCATION_UPDATES)) {
                        boolean enable = extras.getBoolean(INTENT_ENABLE_LOCATION_UPDATES);
                        if (enable) {
                            registerLocationListener();
                        } else {
                            unregisterLocationListener();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * shutdown lets already submitted jobs finish but accepts no new ones.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterLocationListener();

        if (mJobExecutor != null) {
            mJobExecutor.shutdown();
        }
    }

    /**
     * executeJob switches on these codes and casts, so each implementation must return its own
     * code.
     */
    private static interface ExecutorJob {
        public int getJobType();

        public static final int JOB_TYPE_FAVORITE_STORE_JOB = 1;
        public static final int JOB_TYPE_UPDATE_SETTINGS_JOB = 2;
    }

    /**
     * Carries the chain and its favorite flag; read by executeFavoriteStoreJob.
     */
    private static class FavoriteStoreJob implements ExecutorJob, Serializable {

        private static final long serialVersionUID = -4103527755557434380L;

        public ChainModel mChainModel;

        @Override
        public int getJobType() {
            return JOB_TYPE_FAVORITE_STORE_JOB;
        }
    }

    private static class UpdateSettingsJob implements ExecutorJob, Serializable {

        private static final long serialVersionUID = -4103527755557434380L;

        public SettingsModel mSettingsModel;

        @Override
        public int getJobType() {
            return JOB_TYPE_UPDATE_SETTINGS_JOB;
        }
    }

    /**
     * Called from the executor thread; posting to the main looper keeps the clear and save on the
     * thread where setCurrentLocation and GetAlertsTask.onPostExecute use the list. Stores
     * suppressed in the last 24 hours can then trigger at the next accurate fix.
     */
    private void clearInactiveStoresOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInactiveStores.clear();
                saveInactiveStores(mInactiveStores);
            }
        });
    }

    /**
     * Returns true only when the server did not answer, which makes executeJob repeat the job; any
     * other error code ends it.
     */
    private boolean executeFavoriteStoreJob(FavoriteStoreJob job) {
        boolean noAnswer = false;

        int chainID = job.mChainModel.chainID;
        int favorite = job.mChainModel.favorite;

        StatusModel status;
        // A favorite value of 1 sends the chain ID as a string in the first argument, and also
        // clears the inactive stores; any other value sends it in the second argument.
        if (favorite == 1) {
            clearInactiveStoresOnMainThread();

            status = ServerInterface.updateFavoriteChains(this, chainID + "", null);
        } else {
            status = ServerInterface.updateFavoriteChains(this, null, chainID + "");
        }

        // Error code 1 means the server did not answer.
        if (status.errorCode == CommonModel.ERROR_NETWORK_PROBLEM) {
            noAnswer = true;
        }

        return noAnswer;
    }

    private boolean executeUpdateSettingsJob(UpdateSettingsJob job) {
        // Every settings update clears the inactive stores, whatever the settings are.
        clearInactiveStoresOnMainThread();

        int favoriteCoupons = job.mSettingsModel.favoriteCoupons;
        int nearbyFavoriteStores = job.mSettingsModel.nearbyFavoriteStores;
        int hotDeals = job.mSettingsModel.hotDeals;
        int newCoupons = job.mSettingsModel.newCoupons;

        // The four settings are passed through; the second argument is always 0.
        StatusModel status = ServerInterface.updateAppSettings(this, nearbyFavoriteStores, 0, hotDeals, favoriteCoupons, newCoupons);

        // Here too, error code 1 means no answer.
        return status.errorCode == CommonModel.ERROR_NETWORK_PROBLEM;
    }

    /**
     * Peeks at the last, oldest job without removing it, so the list stays non-empty while it runs
     * and addToStatusUpdateQueue starts no second runner.
     */
    private void executeJob() {
        final ExecutorJob executorJob;

        synchronized (mExecutorJobQueue) {
            executorJob = mExecutorJobQueue.get(mExecutorJobQueue.size() - 1);
        }

        mJobExecutor.submit(new Runnable() {

            @Override
            public void run() {
                boolean tryAgain = true;

                // Repeats at once, with no delay, while the job reports no answer; an unknown job
                // type leaves result false and ends the loop.
                while (tryAgain) {
                    boolean result = false;
                    tryAgain = false;

                    switch (executorJob.getJobType()) {
                        case ExecutorJob.JOB_TYPE_FAVORITE_STORE_JOB: {
                            FavoriteStoreJob favoriteStoreJob = (FavoriteStoreJob) executorJob;

                            result = executeFavoriteStoreJob(favoriteStoreJob);
                            break;
                        }
                        case ExecutorJob.JOB_TYPE_UPDATE_SETTINGS_JOB: {
                            UpdateSettingsJob settingsJob = (UpdateSettingsJob) executorJob;

                            result = executeUpdateSettingsJob(settingsJob);
                            break;
                        }
                    }

                    // the job is run again as long as the server does not answer (error code 1)
                    tryAgain = result;
                }

                boolean resubmitRequest = false;
                synchronized (mExecutorJobQueue) {
                    // Only after the job is done is it removed, which is the point where a new add
                    // could start another runner.
                    mExecutorJobQueue.remove(mExecutorJobQueue.size() - 1);
                    if (mExecutorJobQueue.size() > 0) {
                        resubmitRequest = true;
                    }
                }

                if (resubmitRequest) {
                    // Runs on the worker thread and only submits a new task to the same executor,
                    // so the stack does not grow.
                    executeJob();
                }
            }
        });
    }

    /**
     * Takes a partial wake lock in its constructor, so the CPU stays awake from creation until
     * onPostExecute or onCancelled releases it. Being an inner class, it writes the service's
     * store fields from its main-thread callbacks.
     */
    public class GetActiveStoresTask extends AsyncTask<Void, Void, Boolean> {

        private StoresModel mStoresModel;
        private PowerManager.WakeLock mWakeLock;
        private double mLatitude;
        private double mLongitude;

        public GetActiveStoresTask(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;

            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyWakelockTag");
            mWakeLock.acquire();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            mStoresModel = ServerInterface.getAlertStores(MainService.this, mLatitude, mLongitude, ACTIVE_ALERT_STORES_RADIUS_MILES);
            boolean success = true;

            // Any code other than SUCCESS counts as failure, and the previous mActiveStores is
            // kept.
            if (mStoresModel.errorCode != CommonModel.SUCCESS) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mGetActiveStoresTask = null;
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Only a successful fetch replaces the list, its timestamp and its center, which are
            // used in the refresh test in setCurrentLocation.
            if (success) {
                mActiveStores = mStoresModel;
                mActiveStoresTimestamp = System.nanoTime();
                mActiveStoresLatitude = mLatitude;
                mActiveStoresLongitude = mLongitude;
            }

            // Cleared in either case so the next accurate fix can start another fetch.
            mGetActiveStoresTask = null;
            mWakeLock.release();
        }
    }

    /**
     * Takes its wake lock in onPreExecute on the main thread, just before the background request,
     * and releases it in onPostExecute or onCancelled.
     */
    public class GetAlertsTask extends AsyncTask<Void, Void, Boolean> {

        private OffersModel mOffersModel;
        private double mLatitude;
        private double mLongitude;
        private PowerManager.WakeLock mWakeLock;

        public GetAlertsTask(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "MyWakelockTag");
            mWakeLock.acquire();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Query radius is 1.2 times the proximity constant, about 0.447.
            mOffersModel = ServerInterface.getAlerts(MainService.this, mLatitude, mLongitude, ACTIVE_ALERT_STORE_PROXIMITY_RADIUS_METERS * 1.2);
            boolean success = true;

            if (mOffersModel.errorCode != CommonModel.SUCCESS) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mGetAlertsTask = null;
            mWakeLock.release();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Filtering, recording and notifying run only when the fetch succeeded and returned
            // offers.
            if (success && mOffersModel.offers.size() != 0) {
                long currentTimestamp = System.currentTimeMillis();

                // Alert records older than 86400 s expire first, so an offer sent 25 hours ago can
                // be sent again.
                Iterator<TriggeredAlert> iterator = mTriggeredAlerts.iterator();
                while (iterator.hasNext()) {
                    TriggeredAlert triggeredAlert = iterator.next();
                    long timeDiffInSeconds = (currentTimestamp - triggeredAlert.timestamp) / 1000;
                    if (timeDiffInSeconds > (24 * 60 * 60)) {
                        iterator.remove();
                    }
                }

                // trim stuff that has already been sent
                ArrayList<OfferModel> offers = new ArrayList<OfferModel>();
                ArrayList<AlertSummary> summaries = new ArrayList<AlertSummary>();

                // offer type 0 is a coupon, 1 a circular
                for (int i = 0; i < mOffersModel.offers.size(); i++) {
                    OfferModel offer = mOffersModel.offers.get(i);

                    // An offer is dropped if a record of the same kind matches its chain and
                    // store, plus dealID for coupons or expirationDate for circulars.
                    boolean ignoreThisAlert = false;
                    for (int j = 0; j < mTriggeredAlerts.size(); j++) {
                        TriggeredAlert triggeredAlert = mTriggeredAlerts.get(j);

                        if (offer.type == OfferModel.OFFER_TYPE_COUPON && triggeredAlert.isCoupon
                                && offer.chainID == triggeredAlert.chainID && TextUtils.equals(offer.storeID, triggeredAlert.storeID)) {

                            CouponModel coupon = (CouponModel) offer;
                            if (coupon.dealID == triggeredAlert.dealID) {
                                ignoreThisAlert = true;
                                break;
                            }
                        } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR && !triggeredAlert.isCoupon
                                && offer.chainID == triggeredAlert.chainID && TextUtils.equals(offer.storeID, triggeredAlert.storeID)) {

                            CircularModel circular = (CircularModel)offer;
                            if (TextUtils.equals(circular.expirationDate, triggeredAlert.expirationDate)) {
                                ignoreThisAlert = true;
                                break;
                            }
                        }
                    }

                    if (!ignoreThisAlert) {
                        offers.add(offer);
                    }
                }

                // Each new offer is recorded even when no notification follows, so it stays
                // suppressed for 24 hours; offers that are neither coupon nor circular are skipped
                // entirely.
                for (int i = 0; i < offers.size(); i++) {
                    OfferModel offer = offers.get(i);
                    TriggeredAlert triggeredAlert = new TriggeredAlert();

                    if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
                        triggeredAlert.isCoupon = true;
                        triggeredAlert.dealID = ((CouponModel)offer).dealID;
                    } else if (offer.type == OfferModel.OFFER_TYPE_CIRCULAR) {
                        triggeredAlert.isCoupon = false;
                        triggeredAlert.expirationDate = offer.expirationDate;
                    } else {
                        continue;
                    }
                    triggeredAlert.chainID = offer.chainID;
                    triggeredAlert.storeID = offer.storeID;
                    triggeredAlert.timestamp = System.currentTimeMillis();
                    mTriggeredAlerts.add(triggeredAlert);

                    boolean ignoreThisChainID = false;
                    // Only the first recorded offer of each chain makes a summary.
                    for (int j = 0; j < summaries.size(); j++) {
                        if (offer.chainID == summaries.get(j).chainID) {
                            ignoreThisChainID = true;
                            break;
                        }
                    }

                    if (!ignoreThisChainID) {
                        int summaryCount = 0;
                        boolean couponsOnly = true;

                        // Counts from this index onward: for chains [A, B, A], i = 0 gives A a
                        // count of 2, and at i = 2 A already has a summary.
                        for (int j = i; j < offers.size(); j++) {
                            OfferModel offer2 = offers.get(j);
                            if (offer2.chainID == offer.chainID) {
                                summaryCount++;
                                if (offer2.type != OfferModel.OFFER_TYPE_COUPON) {
                                    couponsOnly = false;
                                }
                            }
                        }

                        AlertSummary summary = new AlertSummary();
                        summary.chainID = offer.chainID;
                        summary.title = offer.storeName;
                        summary.storeName = offer.storeName;
                        summary.summaryCount = summaryCount;
                        summary.couponsOnly = couponsOnly;
                        summaries.add(summary);

                        // With one offer that offer gets its own notification; with several, only
                        // the summary below is posted.
                        if (offers.size() <= 1) {
                            Intent intent = new Intent(MainService.this, MainActivity.class);
                            intent.putExtra("INTENT_PARAM_MIDDLE_NOTIFICATION_PAGE_AS_FIRST_SCREEN", true);
                            intent.putExtra("INTENT_OFFER_PARAMETER", offer);
                            intent.putExtra("INTENT_PARAM_NOTIFICATION_TIME", System.currentTimeMillis());
                            intent.setAction(Intent.ACTION_MAIN);
                            // The ID is taken before the hourly check, so a skipped notification
                            // still uses up a number.
                            final int notificationID = mNotificationID++;
                            PendingIntent pIntent = PendingIntent.getActivity(MainService.this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);

                            String title;
                            if (offer.storeName != null && offer.storeName.length() > 0) {
                                title = (offer.storeName);
                            } else {
                                // Falls back to the app name when the offer has no store name.
                                title = getResources().getString(R.string.app_name);
                            }
                            String description;
                            if (offer.type == OfferModel.OFFER_TYPE_COUPON) {
                                description = getResources().getString(R.string.nearby) + " ";
                                description += offer.storeName;
                                description += "? ";
                                description += ((CouponModel) offer).couponTitle + ". Open this and get " + Utils.formatNumber(100) + " points.";
                            } else {
                                if (offer.storeName != null && offer.storeName.length() > 0) {
                                    description = getResources().getString(R.string.nearby) + " ";
                                    description += offer.storeName;
                                    description += "? ";
                                    description += getResources().getString(R.string.checkout_their_weekly_ad);
                                } else {
                                    description = getResources().getString(R.string.weekly_ad);
                                }
                            }
                            NotificationCompat.Builder n = new NotificationCompat.Builder(MainService.this)
                                    .setContentTitle(title)
                                    .setContentText(description)
                                    .setSmallIcon(R.drawable.launcher_icon)
                                    .setContentIntent(pIntent)
                                    .setAutoCancel(true);

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            long lastNotificationTime = CacheManager.getLong("LAST_NEARBY_STORE_NOTIFICATION_TIME");
                            long timeDiffInMilis = System.currentTimeMillis() - lastNotificationTime;
                            long timeDiffInSeconds = timeDiffInMilis / 1000;

                            // Inside the hour nothing is posted and the timestamp is not updated;
                            // the offer is still recorded as sent.
                            if (lastNotificationTime > 0 && (timeDiffInSeconds < MIN_TIME_DIFF_BETWEEN_NEARBY_STORE_NOTIFICATIONS_SECONDS)) {
                                continue;
                            }

                            notificationManager.notify(notificationID, n.build());

                            CacheManager.putLong("LAST_NEARBY_STORE_NOTIFICATION_TIME", System.currentTimeMillis(), true);
                        }
                    }
                }

                // Summary path: one notification that opens the historical alerts screen.
                if (offers.size() > 1) {
                    final int notificationID = mNotificationID++;

                    // Orders chains by offer count, highest first, so the first two entries name
                    // the busiest chains.
                    Collections.sort(summaries, new Comparator<AlertSummary>() {

                        @Override
                        public int compare(AlertSummary lhs, AlertSummary rhs) {
                            if (lhs.summaryCount < rhs.summaryCount) {
                                return 1;
                            } else if (lhs.summaryCount > rhs.summaryCount) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    String title = getResources().getString(R.string.app_name);
                    String description = "";

                    int count = 0;
                    if (summaries.size() > 1) {
                        // Counts A = 3, B = 2, C = 1 give 5 and the text "5 <coupons or deals
                        // nearby at> A, B <and more>".
                        count = summaries.get(0).summaryCount + summaries.get(1).summaryCount;
                    } else {
                        count = summaries.get(0).summaryCount;
                    }
                    description += count + "";

                    // Coupon wording is used only when both named chains have coupons only;
                    // otherwise the deals wording is used.
                    if (summaries.size() > 2) {
                        if (summaries.get(0).couponsOnly && summaries.get(1).couponsOnly) {
                            description += " " + getResources().getString(R.string.coupons_nearby_at) + " ";
                        } else {
                            description += " " + getResources().getString(R.string.deals_nearby_at) + " ";
                        }
                        description += summaries.get(0).storeName + ", " + summaries.get(1).storeName;
                        description += " " + getResources().getString(R.string.and_more);
                    } else if (summaries.size() > 1) {
                        if (summaries.get(0).couponsOnly && summaries.get(1).couponsOnly) {
                            description += " " + getResources().getString(R.string.coupons_nearby_at) + " ";
                        } else {
                            description += " " + getResources().getString(R.string.deals_nearby_at) + " ";
                        }
                        description += summaries.get(0).storeName + " " + getResources().getString(R.string.and) + " " + summaries.get(1).storeName;
                    } else {
                        if (summaries.get(0).couponsOnly) {
                            description += " " + getResources().getString(R.string.coupons_nearby_at) + " ";
                        } else {
                            description += " " + getResources().getString(R.string.deals_nearby_at) + " ";
                        }
                        description += summaries.get(0).storeName;
                    }

                    Intent intent = new Intent(MainService.this, MainActivity.class);
                    intent.putExtra("INTENT_PARAM_HISTORICAL_ALERTS_AS_FIRST_SCREEN", true);
                    intent.setAction(Intent.ACTION_MAIN);
                    PendingIntent pIntent = PendingIntent.getActivity(MainService.this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT);

                    NotificationCompat.Builder n = new NotificationCompat.Builder(MainService.this)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setSmallIcon(R.drawable.launcher_icon)
                            .setContentIntent(pIntent)
                            .setAutoCancel(true);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    long lastNotificationTime = CacheManager.getLong("LAST_NEARBY_STORE_NOTIFICATION_TIME");
                    long timeDiffInMilis = System.currentTimeMillis() - lastNotificationTime;
                    long timeDiffInSeconds = timeDiffInMilis / 1000;

                    // Same hourly limit as the single-offer path; a skipped summary leaves the
                    // timestamp unchanged.
                    if (lastNotificationTime <= 0 || (timeDiffInSeconds >= MIN_TIME_DIFF_BETWEEN_NEARBY_STORE_NOTIFICATIONS_SECONDS)) {
                        notificationManager.notify(notificationID, n.build());
                        CacheManager.putLong("LAST_NEARBY_STORE_NOTIFICATION_TIME", System.currentTimeMillis(), true);
                    }
                }

                // Saved only on this path, after the new records were added.
                saveTriggeredAlerts(mTriggeredAlerts);
            }

            // On failure the inactive list is emptied and saved, so stores that triggered can
            // trigger again at the next accurate fix.
            if (success) {
                saveInactiveStores(mInactiveStores);
            } else {
                mInactiveStores.clear();
                saveInactiveStores(mInactiveStores);
            }

            // Clearing the field lets setCurrentLocation start the next alert check; the wake lock
            // is released last.
            mGetAlertsTask = null;
            mWakeLock.release();
        }
    }

}
