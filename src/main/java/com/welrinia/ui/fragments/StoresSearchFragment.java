/*
 * Shows a searchable store list built the same way as StoresFragment, but without ad rows.
 * onCreateView reuses an already loaded mChainsModel or starts GetStoresTask. On success, the task
 * feeds the chains to a StoresSearchListAdapter, which the search box filters as the user types.
 * toggleFavorite flips a store's flag, redraws the list, saves it through CacheStores and queues a
 * server update. mFragmentRunning guards every view change made from task callbacks after
 * onDestroyView.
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
import com.welrinia.other.MainService;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.StoresSearchListAdapter;
import com.welrinia.ui.views.AutoWidthImageView;

public class StoresSearchFragment extends Fragment {
    /**
     * Argument key; when true, the first view created focuses the search box and forces the
     * keyboard open.
     */
    public static final String INTENT_PARAM_SHOW_KEYBOARD = "INTENT_PARAM_SHOW_KEYBOARD";

    private MainActivity mMainActivity;
    /**
     * Set in onCreateView and cleared in onDestroyView; onPostExecute checks it before touching
     * views.
     */
    private boolean mFragmentRunning;
    private TextView mStoresInfoText;
    private EditText mSearchEditText;
    private ListView mStoresListView;
    private View mProgressView;
    private View mBackButton;
    /**
     * The running fetch, or null; cleared in onPostExecute and onCancelled.
     */
    private GetStoresTask mGetStoresTask;
    /**
     * Kept on the fragment instance across view recreation so a rebuilt view skips the fetch;
     * CacheStores needs it set.
     */
    private ChainsModel mChainsModel;
    private StoresSearchListAdapter mStoreSearchListAdapter;
    private boolean mShowKeyboardParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // A missing key reads as false.
            mShowKeyboardParam = b.getBoolean(INTENT_PARAM_SHOW_KEYBOARD);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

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
            // Cleared first so the keyboard is forced open only on the first view, not on later
            // rebuilds.
            mShowKeyboardParam = false;

            mSearchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as onDestroyView
            // does.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            mStoresInfoText.setText(mMainActivity.getResources().getString(R.string.search_your_favorite_stores));
        }

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mStoreSearchListAdapter != null) {
                    // Filters the rows already loaded; before the adapter exists, typing is picked
                    // up later through the adapter's constructor.
                    mStoreSearchListAdapter.setFilter(s.toString());
                    mStoreSearchListAdapter.notifyDataSetChanged();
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
                // Rows without a logo view give null and are skipped.
                final AutoWidthImageView iv = (AutoWidthImageView) child.findViewById(R.id.store_logo_image_view);
                if (iv != null) {
                    Utils.picasso.cancelRequest(iv);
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
            mStoreSearchListAdapter = new StoresSearchListAdapter(mMainActivity,
                    this,
                    mChainsModel.chains,
                    mSearchEditText.getText().toString());
            mStoresListView.setAdapter(mStoreSearchListAdapter);

            // loading has finished
            mProgressView.setVisibility(View.GONE);
        } else {
            // We get stores from server to display.
            mGetStoresTask = new GetStoresTask(null);
            // Runs on the thread pool rather than the default serial executor.
            mGetStoresTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(),0);

        // We don't want to make changes to views after the view had been destroyed
        mFragmentRunning = false;

        if (mGetStoresTask != null) {
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute.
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
        // Flips 0 to 1 and 1 to 0 in place; the adapter must already exist, because it is
        // dereferenced without a check.
        chainModel.favorite = 1 - chainModel.favorite;
        mStoreSearchListAdapter.notifyDataSetChanged();

        // Save the updated store list
        CacheStores cacheStores = new CacheStores();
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

            // Taken on the UI thread; doInBackground uses it with no null check.
            mLocation = MainService.getCurrentLocation();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ChainsModel chainsModel = ServerInterface.getFavoriteChains(mMainActivity,
                    mLocation.getLatitude(),
                    mLocation.getLongitude(),
                    mSearchTerm, false);

            // Any non-zero errorCode fails the fetch; mChainsModel is left untouched, so a rebuilt
            // view fetches again.
            if (chainsModel.errorCode != CommonModel.SUCCESS) {
                mErrorModel = chainsModel;
                return false;
            }

            // Set only on success, from the worker thread.
            mChainsModel = chainsModel;
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Runs instead of onPostExecute after a cancel, so the field is cleared on both paths.
            mGetStoresTask = null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Hidden even after the view is destroyed; only the steps below are guarded.
            mProgressView.setVisibility(View.GONE);

            if (mFragmentRunning) {

                if (!success) {
                    // mErrorModel is always set here, since doInBackground assigns it before
                    // returning false.
                    Utils.showErrorDialog(mMainActivity, mErrorModel);
                } else {
                    // Uses the current search text, so input typed while loading filters the new
                    // list at once.
                    mStoreSearchListAdapter = new StoresSearchListAdapter(mMainActivity,
                            StoresSearchFragment.this,
                            mChainsModel.chains,
                            mSearchEditText.getText().toString());
                    mStoresListView.setAdapter(mStoreSearchListAdapter);
                }
            }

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
                // Rows with a non-null mopubOfferModel are skipped; the rest are the same
                // ChainModel objects placed in a separate list, taken on the calling thread before
                // the background save.
                if (mChainsModel.chains.get(i).mopubOfferModel == null) {
                    mChainsModelToStore.chains.add(mChainsModel.chains.get(i));
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The save result is ignored, and the task always returns true.
            ServerInterface.saveFavoriteChains(mMainActivity, mChainsModelToStore);

            return true;
        }
    }
}
