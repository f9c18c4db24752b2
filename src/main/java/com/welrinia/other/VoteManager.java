package com.welrinia.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welrinia.networking.model.CircularPageModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps pending up and down votes in memory and in shared preferences until removeVotes drops the
 * ones already handed out by getVotes.
 */
public class VoteManager
{
    private static final String VOTE_MANAGER_VOTE_UP_KEY = "vote_manager_vote_up_key";
    private static final String VOTE_MANAGER_VOTE_DOWN_KEY = "vote_manager_vote_down_key";

    private static final String JSON_CHAIN_ID = "chainID";
    private static final String JSON_STORE_ID = "storeID";
    private static final String JSON_DEAL_ID = "dealID";
    private static final String JSON_PAGE = "page";
    private static final String JSON_EXP_DATE = "expDate";

    /**
     * At most one save task exists at a time. It is guarded by sAsyncSaveLock and reset to null in
     * onPostExecute.
     */
    private static SaveInSharedPrefsTask mSaveInSharedPrefsTask = null;

    private static JSONArray sVoteUp = new JSONArray();
    private static JSONArray sVoteDown = new JSONArray();

    /**
     * Set when a save is requested while a task is pending, so the finished task starts one more
     * save.
     */
    private static boolean sVotesNeedSaving = false;
    private static Object sAsyncSaveLock = new Object();

    /**
     * Guards sVoteUp, sVoteDown and both removal counts.
     */
    private static Object sJsonArrayLock = new Object();

    /* How many of these votes should be removed from JSONArray */
    private static int sUpVotesToRemove = 0;
    /**
     * Both counts are prefix lengths. getVotes sets them to the array lengths, removeVotes drops
     * that many leading entries and zeroes them, and addVote lowers them when it deletes an entry
     * inside the prefix.
     */
    private static int sDownVotesToRemove = 0;

    /**
     * Builds a JSON array with one entry per coupon or flyer. Fields use the same keys as votes,
     * and store ID and expiration date are stored as strings.
     */
    public static JSONArray getDownloadedJSON(ArrayList<OfferModel> offersModel)
    {
        JSONArray out = new JSONArray();

        for (int i = 0; i < offersModel.size(); i++)
        {
            JSONObject jsonObject = new JSONObject();
            OfferModel offerModel = offersModel.get(i);

            try
            {
                // coupon
                if (offerModel.type == OfferModel.OFFER_TYPE_COUPON)
                {
                    jsonObject.put(VoteManager.JSON_CHAIN_ID, offerModel.chainID);
                    jsonObject.put(VoteManager.JSON_STORE_ID, ""+offerModel.storeID);
                    jsonObject.put(VoteManager.JSON_DEAL_ID, ((CouponModel) offerModel).dealID);
                }
                // flyer
                else if (offerModel.type == OfferModel.OFFER_TYPE_CIRCULAR)
                {
                    jsonObject.put(VoteManager.JSON_CHAIN_ID, offerModel.chainID);
                    jsonObject.put(VoteManager.JSON_STORE_ID, ""+offerModel.storeID);
                    jsonObject.put(VoteManager.JSON_EXP_DATE, ""+offerModel.expirationDate);
                }
                else
                {
                    // Types other than 0 and 1, including flyer pages (type 2), produce no entry.
                    continue;
                }
            }
            catch (JSONException e)
            {}

            // If put throws, the partly filled object is still appended.
            out.put(jsonObject);
        }

        return out;
    }

    public static void loadFromSharedPrefs(Context context)
    {
        synchronized(sJsonArrayLock)
        {
            SharedPreferences sharedPrefs = CacheManager.getSharedPreferences(context);

            String voteUpJson = sharedPrefs.getString(VOTE_MANAGER_VOTE_UP_KEY, null);
            String voteDownJson = sharedPrefs.getString(VOTE_MANAGER_VOTE_DOWN_KEY, null);

            // A missing, empty or unparsable value leaves an empty array, so a corrupt preference
            // never blocks loading.
            if (!TextUtils.isEmpty(voteUpJson))
            {
                try
                {
                    sVoteUp = new JSONArray(voteUpJson);
                }
                catch (JSONException e)
                {
                    sVoteUp = new JSONArray();
                }
            }
            else
            {
                sVoteUp = new JSONArray();
            }

            if (!TextUtils.isEmpty(voteDownJson))
            {
                try
                {
                    sVoteDown = new JSONArray(voteDownJson);
                }
                catch (JSONException e)
                {
                    sVoteDown = new JSONArray();
                }
            }
            else
            {
                sVoteDown = new JSONArray();
            }
        }
    }

    /**
     * Schedules a background write of both arrays. A call made while a task is pending only sets
     * the flag, so repeated votes collapse into one follow-up save.
     */
    private static void saveInSharedPrefsAsync(Context context)
    {
        synchronized(sAsyncSaveLock)
        {
            if (mSaveInSharedPrefsTask == null)
            {
                // Cleared here because the new task will write the state that exists when it runs.
                sVotesNeedSaving = false;
                mSaveInSharedPrefsTask = new SaveInSharedPrefsTask(context);

                // AsyncTask must be started on the main thread. Posting lets callers request a
                // save from any thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mSaveInSharedPrefsTask.execute();
                    }
                });
            }
            else
            {
                // A save is already running; save again once it finishes
                sVotesNeedSaving = true;
            }
        }
    }

    private static void saveInSharedPrefs(Context context)
    {
        SharedPreferences sharedPrefs = CacheManager.getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        synchronized(sJsonArrayLock)
        {
            editor.putString(VOTE_MANAGER_VOTE_UP_KEY, sVoteUp.toString());
            editor.putString(VOTE_MANAGER_VOTE_DOWN_KEY, sVoteDown.toString());
        }

        // commit writes synchronously, which is acceptable because this runs in doInBackground.
        editor.commit();
    }

    /**
     * Two votes match when every key present in either one is present in both with the same value.
     * Both null count as equal, and a read error counts as different.
     */
    private static boolean JSONVotesEqual(JSONObject vote1, JSONObject vote2)
    {
        if ((vote1 == null) && (vote2 == null))
            return true;

        if (vote1 == null)
            return false;

        if (vote2 == null)
            return false;

        try
        {
            // For example, a coupon and a flyer with the same chain and store differ because only
            // one has dealID. A flyer and a flyer page differ because only one has page.
            if (vote1.has(JSON_DEAL_ID) || vote2.has(JSON_DEAL_ID))
            {
                if (!vote1.has(JSON_DEAL_ID))
                    return false;

                if (!vote2.has(JSON_DEAL_ID))
                    return false;

                if (vote1.getLong(JSON_DEAL_ID) != vote2.getLong(JSON_DEAL_ID))
                    return false;
            }

            if (vote1.has(JSON_CHAIN_ID) || vote2.has(JSON_CHAIN_ID))
            {
                if (!vote1.has(JSON_CHAIN_ID))
                    return false;

                if (!vote2.has(JSON_CHAIN_ID))
                    return false;

                if (vote1.getInt(JSON_CHAIN_ID) != vote2.getInt(JSON_CHAIN_ID))
                    return false;
            }

            if (vote1.has(JSON_PAGE) || vote2.has(JSON_PAGE))
            {
                if (!vote1.has(JSON_PAGE))
                    return false;

                if (!vote2.has(JSON_PAGE))
                    return false;

                if (vote1.getInt(JSON_PAGE) != vote2.getInt(JSON_PAGE))
                    return false;
            }

            if (vote1.has(JSON_STORE_ID) || vote2.has(JSON_STORE_ID))
            {
                if (!vote1.has(JSON_STORE_ID))
                    return false;

                if (!vote2.has(JSON_STORE_ID))
                    return false;

                if (!TextUtils.equals(vote1.getString(JSON_STORE_ID), vote2.getString(JSON_STORE_ID)))
                    return false;
            }

            if (vote1.has(JSON_EXP_DATE) || vote2.has(JSON_EXP_DATE))
            {
                if (!vote1.has(JSON_EXP_DATE))
                    return false;

                if (!vote2.has(JSON_EXP_DATE))
                    return false;

                if (!TextUtils.equals(vote1.getString(JSON_EXP_DATE), vote2.getString(JSON_EXP_DATE)))
                    return false;
            }
        }
        catch (JSONException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Records the latest vote for an item. Every equal entry is first removed from both arrays, so
     * an item sits in at most one list.
     */
    private static void addVote(Context context, JSONObject jsonVote, int vote)
    {
        synchronized(sJsonArrayLock)
        {
            try
            {
                // Remove all equal votes, too
                JSONArray tmpUp = new JSONArray();
                int decreaseUpVotesToRemove = 0;

                for (int i = 0; i < sVoteUp.length(); i++)
                {
                    if (!JSONVotesEqual(sVoteUp.getJSONObject(i), jsonVote))
                    {
                        tmpUp.put(sVoteUp.getJSONObject(i));
                    }
                    else
                    {
                        // Keeps the prefix count aligned. For example, if sUpVotesToRemove is 3
                        // and equal entries sit at indexes 0 and 4, only index 0 is inside the
                        // prefix, so the count becomes 2.
                        if (i < sUpVotesToRemove)
                        {
                            decreaseUpVotesToRemove++;
                        }
                    }
                }

                sUpVotesToRemove -= decreaseUpVotesToRemove;
                sVoteUp = tmpUp;

                JSONArray tmpDown = new JSONArray();
                int decreaseDownVotesToRemove = 0;

                for (int i = 0; i < sVoteDown.length(); i++)
                {
                    if (!JSONVotesEqual(sVoteDown.getJSONObject(i), jsonVote))
                    {
                        tmpDown.put(sVoteDown.getJSONObject(i));
                    }
                    else
                    {
                        if (i < sDownVotesToRemove)
                        {
                            decreaseDownVotesToRemove++;
                        }
                    }
                }

                sDownVotesToRemove -= decreaseDownVotesToRemove;
                sVoteDown = tmpDown;
            }
            catch (JSONException e)
            {
            }

            JSONArray whereToAdd;

            // Only -1 is a down vote. Any other value, including 0, goes into the up list.
            if (vote == -1)
            {
                whereToAdd = sVoteDown;
            }
            else
            {
                whereToAdd = sVoteUp;
            }

            whereToAdd.put(jsonVote);
        }

        // Called after the lock is released so the save scheduling does not hold sJsonArrayLock.
        saveInSharedPrefsAsync(context);
    }

    /**
     * Dispatches on type, casting for the subclass field. Other types are ignored.
     */
    public static void sendVoteOfferModel(Context context, OfferModel offerModel, int vote)
    {
        // coupon
        if (offerModel.type == OfferModel.OFFER_TYPE_COUPON)
        {
            sendVoteCoupon(context, offerModel.chainID, offerModel.storeID, ((CouponModel) offerModel).dealID, vote);
        }
        // flyer
        else if (offerModel.type == OfferModel.OFFER_TYPE_CIRCULAR)
        {
            sendVoteFlyer(context, offerModel.chainID, offerModel.storeID, offerModel.expirationDate, vote);
        }
        // flyer page
        else if (offerModel.type == OfferModel.OFFER_TYPE_CIRCULAR_PAGE)
        {
            sendVoteFlyerPage(context, offerModel.chainID, offerModel.storeID, offerModel.expirationDate, ((CircularPageModel) offerModel).page, vote);
        }
    }

    public static void sendVoteCoupon(Context context, int chainID, String storeID, long dealID, int vote)
    {
        JSONObject jsonVote = new JSONObject();

        try
        {
            jsonVote.put(VoteManager.JSON_CHAIN_ID, chainID);
            // String concatenation turns a null storeID into "null", so the key is always present.
            jsonVote.put(VoteManager.JSON_STORE_ID, "" + storeID);
            jsonVote.put(VoteManager.JSON_DEAL_ID, dealID);
        }
        catch (JSONException e)
        {
            return;
        }

        addVote(context, jsonVote, vote);
    }

    public static void sendVoteFlyer(Context context, int chainID, String storeID, String expirationDate, int vote)
    {
        JSONObject jsonVote = new JSONObject();

        try
        {
            jsonVote.put(VoteManager.JSON_CHAIN_ID, chainID);
            jsonVote.put(VoteManager.JSON_STORE_ID, "" + storeID);
            jsonVote.put(VoteManager.JSON_EXP_DATE, "" + expirationDate);
        }
        catch (JSONException e)
        {
            return;
        }

        addVote(context, jsonVote, vote);
    }

    public static void sendVoteFlyerPage(Context context, int chainID, String storeID, String expirationDate, int page, int vote)
    {
        JSONObject jsonVote = new JSONObject();

        try
        {
            jsonVote.put(VoteManager.JSON_CHAIN_ID, chainID);
            jsonVote.put(VoteManager.JSON_STORE_ID, "" + storeID);
            jsonVote.put(VoteManager.JSON_EXP_DATE, "" + expirationDate);
            jsonVote.put(VoteManager.JSON_PAGE, page);
        }
        catch (JSONException e)
        {
            return;
        }

        addVote(context, jsonVote, vote);
    }

    /**
     * Appends the current votes to the caller's arrays without clearing them first. It records how
     * many were handed out, so a later removeVotes drops exactly these while votes added in
     * between survive.
     */
    public static void getVotes(JSONArray voteUp, JSONArray voteDown)
    {
        synchronized(sJsonArrayLock)
        {
            try
            {
                for (int i = 0; i < sVoteUp.length(); i++)
                {
                    voteUp.put(sVoteUp.getJSONObject(i));
                }

                for (int i = 0; i < sVoteDown.length(); i++)
                {
                    voteDown.put(sVoteDown.getJSONObject(i));
                }
            }
            catch (JSONException e)
            {
            }

            sUpVotesToRemove = sVoteUp.length();
            sDownVotesToRemove = sVoteDown.length();
        }
    }

    public static void removeVotes(Context context)
    {
        synchronized(sJsonArrayLock)
        {
            try
            {
                JSONArray tmpUp = new JSONArray();

                // Starts after the prefix handed out by getVotes.
                for (int i = sUpVotesToRemove; i < sVoteUp.length(); i++)
                {
                    tmpUp.put(sVoteUp.getJSONObject(i));
                }

                sVoteUp = tmpUp;

                JSONArray tmpDown = new JSONArray();

                for (int i = sDownVotesToRemove; i < sVoteDown.length(); i++)
                {
                    tmpDown.put(sVoteDown.getJSONObject(i));
                }

                sVoteDown = tmpDown;
            }
            catch (JSONException e)
            {
            }

            sUpVotesToRemove = 0;
            sDownVotesToRemove = 0;
        }

        saveInSharedPrefsAsync(context);
    }

    /**
     * Writes both arrays off the main thread. onPostExecute runs on the main thread and releases
     * the single-task slot.
     */
    private static class SaveInSharedPrefsTask extends AsyncTask<Void, Void, Void>
    {
        private Context mContext = null;

        public SaveInSharedPrefsTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            saveInSharedPrefs(mContext);

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            synchronized(sAsyncSaveLock)
            {
                // Cleared before the check so the follow-up save can create a new task.
                mSaveInSharedPrefsTask = null;

                if (sVotesNeedSaving)
                {
                    saveInSharedPrefsAsync(mContext);
                }
            }
        }
    }
}
