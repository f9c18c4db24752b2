/*
 * Sends round-tracking records to the server in order, one at a time, keeping the pending ones in
 * SharedPreferences so they survive a restart. trackUserRound adds each record at the front of an
 * in-memory list and saves it. executeJob sends the record at the back, which is the oldest, on a
 * single-thread executor. It retries network failures with growing sleeps, then removes the
 * record, saves again and starts the next one. The executor object also serves as the lock for the
 * list and for saving.
 */
package com.welrinia.networking;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundTracker {

    /**
     * A single thread means at most one send runs at a time, and the pause while a retry sleeps
     * holds up every later job.
     */
    private ExecutorService mVoteJobExecutor;

    /**
     * Newest job at index 0, oldest at the end; only the end is ever sent or removed.
     */
    private ArrayList<JSONObject> mJobsArray;

    private Context mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * Seconds to sleep before the next retry; the running task advances it and resets it to 0 when
     * a job finishes.
     */
    private int mSleepIntervalSeconds;

    public static final String ROUND_TRACKER_KEY_JOBS = "ROUND_TRACKER_KEY_JOBS";

    /**
     * Maximum number of pending jobs; further rounds are dropped
     */
    public static final int MAX_JOB_COUNT = 100;


    public RoundTracker(Context aContext){
        mVoteJobExecutor = Executors.newFixedThreadPool(1);
        mContext = aContext;

        mSharedPreferences = CacheManager.getSharedPreferences(mContext);

        mJobsArray = new ArrayList<JSONObject>();
        // Loading before executeJob lets jobs left over from an earlier run resume at once.
        loadJobs();
        mSleepIntervalSeconds = 0;
        if (mJobsArray.size() > 0){
            executeJob();
        }
    }

    /**
     * Rewrites the whole list each time; commit writes synchronously, and the monitor is
     * reentrant, so callers that already hold the lock can call this.
     */
    private void saveJobs(){
        synchronized (mVoteJobExecutor){
            JSONArray array = new JSONArray();

            for (int i = 0; i < mJobsArray.size(); i++){
                array.put(mJobsArray.get(i));
            }
            String data = array.toString();
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(ROUND_TRACKER_KEY_JOBS, data);
            editor.commit();
        }

    }

    private void loadJobs(){
        synchronized (mVoteJobExecutor){
            // "[]" is the fallback when nothing is stored; unparsable data leaves the list empty,
            // and entries that are not objects are skipped.
            String data = mSharedPreferences.getString(ROUND_TRACKER_KEY_JOBS, "[]");

            JSONArray json=new JSONArray();
            try{
                json=new JSONArray(data);
            }catch(JSONException e){

            }
            for (int i = 0; i < json.length(); i++){
                try {
                    mJobsArray.add(json.getJSONObject(i));
                } catch (JSONException e) {

                }
            }
        }
    }

    public void trackUserRound(String roundType, int vote, int played, int roundNumber, String offerType,
                               double value, int userPoints, long dealID, int totalPoints, int totalClips,
                               int level, int swipesCompletedPercent){
        boolean submitRequest = false;
        synchronized (mVoteJobExecutor){
            // When 100 jobs are pending, the new round is dropped without notice.
            if (mJobsArray.size() >= MAX_JOB_COUNT){
                return;
            }
            JSONObject job = new JSONObject();
            try {
                job.put("roundType", roundType);
                job.put("vote", vote);
                job.put("played", played);
                job.put("roundNumber", roundNumber);
                job.put("offerType", offerType);
                job.put("value", value);
                job.put("userPoints", userPoints);
                job.put("totalPoints", totalPoints);
                job.put("totalClips", totalClips);
                job.put("dealID", dealID);
                job.put("currentLevel", level);
                job.put("swipesCompletedPercent", swipesCompletedPercent);
            } catch (JSONException e) {
            }

            // Saved before sending so the job survives a restart.
            mJobsArray.add(0, job);
            saveJobs();
            // A size of one means the list was empty and no send was running; otherwise the
            // running chain will reach this job.
            if (mJobsArray.size() == 1){
                submitRequest = true;
            }
        }

        if (submitRequest){
            executeJob();
        }
    }

    /**
     * Requires a non-empty list, since get(size - 1) throws on an empty one; this class calls it
     * only when the list is non-empty and no send is running.
     */
    public void executeJob() {
        JSONObject job;
        synchronized (mVoteJobExecutor){
            job = mJobsArray.get(mJobsArray.size() - 1);
        }

        mVoteJobExecutor.submit(new Runnable() {
            @Override
            public void run() {
                boolean shouldRetry;
                do {
                    shouldRetry = false;
                    try
                    {
                        String roundType = job.getString("roundType");
                        int vote = job.getInt("vote");
                        int played = job.getInt("played");
                        int roundNumber = job.getInt("roundNumber");
                        String offerType = job.getString("offerType");
                        double value = job.getDouble("value");
                        int userPoints = job.getInt("userPoints");
                        long dealID = job.getLong("dealID");
                        int totalPoints = job.getInt("totalPoints");
                        int totalClips = job.getInt("totalClips");
                        int currentLevel = job.getInt("currentLevel");
                        int swipesCompletedPercent = job.getInt("swipesCompletedPercent");

                        StatusModel statusModel = ServerInterface.trackUserRounds(mContext, roundType, vote,
                                played, roundNumber, offerType, value, userPoints, dealID, totalPoints, totalClips,
                                currentLevel, swipesCompletedPercent);
                        // Only a network error triggers a retry; any other status, or a
                        // JSONException, counts as done and the job is removed.
                        if (statusModel.errorCode == CommonModel.ERROR_NETWORK_PROBLEM){
                            shouldRetry = true;
                        }
                    }
                    catch (JSONException e)
                    {
                    }

                    if (shouldRetry){
                        // if it failed, then we need to sleep for a bit and retry. Concurrent operation will have to wait
                        // 0 - 1 - 5 - 10 - 20 - 40 - 60 - 120 - 300
                        if (mSleepIntervalSeconds > 0){ // first time will be 0, don't sleep
                            try {
                                Thread.sleep(mSleepIntervalSeconds * 1000);
                            } catch (InterruptedException e) {
                            }
                        }
                        if (mSleepIntervalSeconds == 0){
                            mSleepIntervalSeconds = 1;
                        }
                        else if (mSleepIntervalSeconds == 1){
                            mSleepIntervalSeconds = 5;
                        }
                        else if (mSleepIntervalSeconds == 5){
                            mSleepIntervalSeconds = 10;
                        }
                        else if (mSleepIntervalSeconds == 10){
                            mSleepIntervalSeconds = 20;
                        }
                        else if (mSleepIntervalSeconds == 20){
                            mSleepIntervalSeconds = 40;
                        }
                        else if (mSleepIntervalSeconds == 40){
                            mSleepIntervalSeconds = 60;
                        }
                        else if (mSleepIntervalSeconds == 60){
                            mSleepIntervalSeconds = 120;
                        }
                        else if (mSleepIntervalSeconds == 120){
                            mSleepIntervalSeconds = 300;
                        }
                    }
                }
                while (shouldRetry);
                mSleepIntervalSeconds = 0;

                boolean executeAnotherJob = false;
                synchronized (mVoteJobExecutor){
                    // Removing the last element is correct because new jobs are added only at
                    // index 0, leaving the one just sent at the end.
                    mJobsArray.remove(mJobsArray.size() - 1);
                    saveJobs();
                    if (mJobsArray.size() > 0){
                        executeAnotherJob = true;
                    }
                }

                if (executeAnotherJob){
                    // This runs on the executor thread, so the next task is queued and starts
                    // after this one returns.
                    executeJob();
                }
            }
        });


    }
}
