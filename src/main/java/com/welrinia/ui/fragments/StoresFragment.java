/*
 * Shows the store list screen. onCreateView builds the search box, list and back button, then
 * either reuses an already fetched ChainsModel or starts GetStoresTask to fetch one on a worker
 * thread. When the fetch succeeds, the task stores the result in mChainsModel, mixes ad rows into
 * it and hands the list to a StoresListAdapter, which the search box then filters as the user
 * types. toggleFavorite flips a store's flag, saves the list through CacheStores and queues a
 * server update. mFragmentRunning is set in onCreateView and cleared in onDestroyView, so task
 * callbacks skip views that no longer exist.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.ChainsModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.StoresListAdapter;
import com.welrinia.ui.views.AutoWidthImageView;

public class StoresFragment extends Fragment {
    /**
     * Argument key read in onCreate; when its boolean is true, the first view this instance
     * creates focuses the search box and forces the soft keyboard open.
     */
    public static final String INTENT_PARAM_SHOW_KEYBOARD = "INTENT_PARAM_SHOW_KEYBOARD";

    private MainActivity mMainActivity;
    /**
     * True from onCreateView until onDestroyView; GetStoresTask.onPostExecute checks it before
     * building the adapter or showing the error dialog.
     */
    private boolean mFragmentRunning;
    private TextView mStoresInfoText;
    private EditText mSearchEditText;
    private ListView mStoresListView;
    private View mProgressView;
    private View mBackButton;
    /**
     * The fetch in flight, or null; both onPostExecute and onCancelled clear it, so onDestroyView
     * only cancels a task that is still live.
     */
    private GetStoresTask mGetStoresTask;
    /**
     * Written by GetStoresTask on success and kept on the fragment instance across view
     * recreation, so a rebuilt view skips the network fetch; CacheStores reads it without a null
     * check, so it must be set before a favorite is toggled.
     */
    private ChainsModel mChainsModel;
    private StoresListAdapter mStoreListAdapter;
    private boolean mShowKeyboardParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // getBoolean yields false when the key is absent, so a fragment without this argument
            // never opens the keyboard.
            mShowKeyboardParam = b.getBoolean(INTENT_PARAM_SHOW_KEYBOARD);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // The host activity must be a MainActivity, or this cast throws ClassCastException; every
        // later step goes through this reference.
        mMainActivity = ((MainActivity) getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMainActivity.disableSlidingMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentRunning = true;
        View rootView = inflater.inflate(R.layout.stores_fragment, container, false);

        mStoresInfoText = (TextView) rootView.findViewById(R.id.stores_info_text);

        mSearchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);

        if (mShowKeyboardParam) {
            // Reset before use so the keyboard is forced open only once, not again each time the
            // view is rebuilt.
            mShowKeyboardParam = false;

            mSearchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why
            // onDestroyView hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            mStoresInfoText.setText(mMainActivity.getResources().getString(R.string.search_your_favorite_stores));
        }

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mStoreListAdapter != null) {
                    // Filtering works on the adapter's existing rows with no new fetch; text typed
                    // before the adapter exists is not lost, because the adapter is later built
                    // with the box's current text.
                    mStoreListAdapter.setFilter(s.toString());
                    mStoreListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mStoresListView = (ListView) rootView.findViewById(R.id.stores_list_view);

        // After a store view had been cleaned from memory, we cancel pending Picasso request to the cleaned item
        mStoresListView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Rows whose layout has no logo view give null here and are skipped.
                final AutoWidthImageView iv = (AutoWidthImageView) child.findViewById(R.id.store_logo_image_view);
                if (iv != null) {
                    Utils.picasso.cancelRequest(iv);
                    // Dropping the bitmap also lets the recycled row stop showing a stale logo.
                    iv.setImageBitmap(null);
                }
            }
        });
        mProgressView = rootView.findViewById(R.id.progress_view);

        mBackButton = rootView.findViewById(R.id.back_button);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.goBack();
            }
        });

        // If the stores were already loaded, we use them to display the stores.
        if (mChainsModel != null) {
            mStoreListAdapter = new StoresListAdapter(mMainActivity,
                    this,
                    mChainsModel.chains,
                    mSearchEditText.getText().toString());
            mStoresListView.setAdapter(mStoreListAdapter);

            // loading has finished
            mProgressView.setVisibility(View.GONE);
        } else {
            // We get stores from server to display.
            mGetStoresTask = new GetStoresTask(null);
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            mGetStoresTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that SHOW_FORCED may have opened, using the search box's window token
        // before the view goes away.
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

        // We don't want to make changes to views after the view had been destroyed
        mFragmentRunning = false;

        if (mGetStoresTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
            // adapter is built for the dead view.
            mGetStoresTask.cancel(true);
        }
        //  Cancel pending picasso image fetch requests
        for (int i = 0; i < mStoresListView.getChildCount(); i++) {
            final AutoWidthImageView iv = (AutoWidthImageView) mStoresListView.
                    getChildAt(i).findViewById(R.id.store_logo_image_view);
            if (iv != null) {
                Utils.picasso.cancelRequest(iv);
                iv.setImageBitmap(null);
            }
        }
    }

    public void toggleFavorite(ChainModel chainModel) {
        // Flips 0 to 1 and 1 to 0 in place; the adapter is dereferenced next, so this must only
        // run once the list has loaded.
        chainModel.favorite = 1 - chainModel.favorite;
        mStoreListAdapter.notifyDataSetChanged();

        // Save the updated store list
        CacheStores cacheStores = new CacheStores();
        // CacheStores takes its snapshot of mChainsModel in onPreExecute on this thread, before
        // the save starts in the background.
        cacheStores.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

        // Queue the favorite status update for the server
        MainService.enqueueFavoriteStoreJob(mMainActivity, chainModel);
    }

    public class GetStoresTask extends AsyncTask<Void, Void, Boolean> {
        private Location mLocation;
        private String mSearchTerm;
        private ChainsModel mErrorModel;

        public GetStoresTask(String searchTerm) {
            mSearchTerm = searchTerm;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Read on the UI thread before the fetch; doInBackground dereferences it with no null
            // check.
            mLocation = MainService.getCurrentLocation();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Blocking server call on the worker thread; this fetch passes false as the last
            // argument, while PreloadStoresTask passes true.
            ChainsModel chainsModel = ServerInterface.getFavoriteChains(mMainActivity,
                    mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    mSearchTerm, false);

            // Any non-zero errorCode counts as failure. The model is kept for the error dialog
            // alone, so a new view fetches again.
            if (chainsModel.errorCode != CommonModel.SUCCESS) {
                mErrorModel = chainsModel;
                return false;
            }

            // Assigned only on success, so a failed fetch leaves any earlier model in place.
            mChainsModel = chainsModel;
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Runs instead of onPostExecute after cancel, so the field is cleared on both paths.
            mGetStoresTask = null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Hidden even when the view is gone, since only the steps below are guarded by
            // mFragmentRunning.
            mProgressView.setVisibility(View.GONE);

            if (mFragmentRunning) {

                if (success) {
                    /**
                     * Now we display extra coupons occasionally.
                     * We insert one once every 20 rows, starting from the first row.
                     */
                    int initialNumOfChain = mChainsModel.chains.size();
                    // modifier will inform us how many rows were inserted so far,
                    // to compensate for the currently larger size of the original array
                    int modifier = 0;

                    // The bound is the size before any insertion, so i walks original positions:
                    // with 45 stores, i is 0, 20 and 40, and the ads land at 0, 21 and 42, leaving
                    // 48 rows with an ad just before original rows 0, 20 and 40. Because the
                    // retained model keeps these rows, a rebuilt view that reuses it shows them
                    // without inserting more.
                    for (int i = 0; i < initialNumOfChain; i += 20) {
                        MopubOfferModel mopubOfferModel =
                                ExtraCouponsManager.getMopubNativeAd(false, true);
                        if (mopubOfferModel != null) {
                            ChainModel offerChainModel = new ChainModel();
                            offerChainModel.mopubOfferModel = mopubOfferModel;
                            // Adding modifier shifts the index past the ads already inserted, so
                            // each ad sits right before the original row i.
                            mChainsModel.chains.add(i + modifier, offerChainModel);
                            modifier++;
                        } else {
                            // Try to display a FacebookNativeAd if a Mopub one had failed
                            FacebookNativeAdModel fbNativeAdModel = ExtraCouponsManager.
                                    getFacebookNativeAd(false, true,
                                            false, false,
                                            false, false);
                            if (fbNativeAdModel != null) {
                                ChainModel offerChainModel = new ChainModel();
                                offerChainModel.facebookNativeAdModel = fbNativeAdModel;
                                mChainsModel.chains.add(i + modifier, offerChainModel);
                                modifier++;
                            } else {
                                // No ad is available, so we stop inserting
                                break;
                            }
                        }
                    }

                    // Built with the current search text, so anything typed while loading is
                    // applied at once.
                    mStoreListAdapter = new StoresListAdapter(mMainActivity,
                            StoresFragment.this,
                            mChainsModel.chains,
                            mSearchEditText.getText().toString());
                    mStoresListView.setAdapter(mStoreListAdapter);
                } else {
                    // mErrorModel is always set on this branch, because doInBackground assigns it
                    // just before returning false.
                    Utils.showErrorDialog(mMainActivity, mErrorModel);
                }
            }

            // Cleared even when the view is gone, so a later onDestroyView does not cancel a
            // finished task.
            mGetStoresTask = null;
        }
    }

    public class CacheStores extends AsyncTask<Void, Void, Boolean> {
        private ChainsModel mChainsModelToStore;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mChainsModelToStore = new ChainsModel();
            mChainsModelToStore.timeStamp = mChainsModel.timeStamp;
            for (int i = 0; i < mChainsModel.chains.size(); i++) {
                // Only rows with a null mopubOfferModel are copied, so inserted Mopub rows are
                // left out of the saved list; the copied entries are the same ChainModel objects,
                // held in a separate list.
                if (mChainsModel.chains.get(i).mopubOfferModel == null) {
                    mChainsModelToStore.chains.add(mChainsModel.chains.get(i));
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The save's outcome is not checked; the task always reports true.
            ServerInterface.saveFavoriteChains(mMainActivity, mChainsModelToStore);

            return true;
        }
    }

    /**
     * Static and needs no fragment instance, so the fetch can run before any store screen exists.
     */
    public static void preLoadStores(Context context) {
        PreloadStoresTask getStoresTask = new PreloadStoresTask(context);
        getStoresTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public static class PreloadStoresTask extends AsyncTask<Void, Void, Boolean> {
        private Location mLocation;
        private Context mContext;

        public PreloadStoresTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mLocation = MainService.getCurrentLocation();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The returned model is discarded; this call passes true as the last argument, unlike
            // the on-screen fetch.
            ServerInterface.getFavoriteChains(mContext,
                    mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    null, true);

            return true;
        }
    }
}
