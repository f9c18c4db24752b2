/*
 * Backs a store search list with a case-insensitive substring filter on store names. When the
 * filter is empty it shows recently opened stores instead. Those stores come from a JSON array of
 * chain IDs kept in CacheManager under "key_recent_store_search". The list then gets either a
 * "recent searches" header row or a single "no recent search" row. Both are bare ChainModel
 * objects flagged for getView. Opening a store through its deals button moves that store's ID to
 * the front of the cached array before switching screens.
 */
package com.welrinia.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.StoresSearchFragment;
import com.welrinia.ui.views.AutoWidthImageView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StoresSearchListAdapter extends BaseAdapter {

    private MainActivity mActivity;
    private ArrayList<ChainModel> mAllStores;
    private ArrayList<ChainModel> mStores;
    private String mFilter;
    private StoresSearchFragment mStoresSearchFragment;
    private LayoutInflater mLayoutInflater;


    public StoresSearchListAdapter(MainActivity activity, StoresSearchFragment fragment, ArrayList<ChainModel> stores, String filter) {
        mActivity = activity;
        mAllStores = stores;
        mStores = new ArrayList<>();
        setFilter(filter);
        mStoresSearchFragment = fragment;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * A cache string that fails to parse leaves an empty array, and entries that are not integers
     * are skipped. Each ID scans all of mAllStores and adds every store with that chainID, so rows
     * follow the cached order. Afterwards the list either gets a header at index 0 or, if empty,
     * holds only the placeholder row.
     */
    private void showRecentSearches() {
        mStores.clear();
        String storeIDs = CacheManager.getString("key_recent_store_search");
        if (storeIDs.length() > 0) {
            JSONArray jsonArray = new JSONArray();
            try {
                jsonArray = new JSONArray(storeIDs);
            } catch (JSONException e1) {
                // ignore
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                try {
                    int id = jsonArray.getInt(i);
                    for (int j = 0; j < mAllStores.size(); ++j) {
                        if (mAllStores.get(j).chainID == id) {
                            mStores.add(mAllStores.get(j));
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        if (mStores.size() == 0) {
            ChainModel model = new ChainModel();
            model.noRecentSearch = true;
            mStores.add(model);
        } else {
            ChainModel model = new ChainModel();
            model.recentSearch = true;
            mStores.add(0, model);
        }
    }

    /**
     * An empty or null filter shows recent searches with their header or placeholder row. A
     * non-empty filter keeps named stores whose lowercased name contains the lowercased filter,
     * and adds no header row.
     */
    public void setFilter(String filter) {
        mStores.clear();
        mFilter = filter;
        if (filter == null || filter.length() == 0) {
            showRecentSearches();
        } else {
            for (int i = 0; i < mAllStores.size(); i++) {
                ChainModel store = mAllStores.get(i);
                if (store.storeName == null) {
                    continue;
                }
                if (store.storeName
                        .toLowerCase()
                        .contains(filter.toLowerCase())) {
                    mStores.add(store);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return mStores == null ? 0 : mStores.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChainModel store = mStores.get(position);
        View v;
        // Flag rows carry no store data, so they get their own layouts and none of the store
        // bindings below.
        if (store.noRecentSearch) {
            v = LayoutInflater.from(mActivity).inflate(R.layout.store_no_recent_search_item, parent, false);
        } else if (store.recentSearch) {
            v = LayoutInflater.from(mActivity).inflate(R.layout.store_recent_search_item, parent, false);
        } else {
            v = LayoutInflater.from(mActivity).inflate(R.layout.store_list_item, parent, false);
            final AutoWidthImageView storeLogoImageView = (AutoWidthImageView) v.findViewById(R.id.store_logo_image_view);
            final TextView storeNameTextView = (TextView) v.findViewById(R.id.store_name_text_view);
            TextView dealsAvailableTextView = (TextView) v.findViewById(R.id.deals_available_text_view);
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrow_image_view);
            ImageView checkedImageView = (ImageView) v.findViewById(R.id.checked_image_view);
            View btnDealsAvailable = v.findViewById(R.id.deals_available_button);
            if (store.storeName != null) {
                storeNameTextView.setText(store.storeName);
            }
            if (store.couponCount <= 0 && store.flyerAvailable != 1) {
                dealsAvailableTextView.setVisibility(View.INVISIBLE);
                arrowImageView.setVisibility(View.INVISIBLE);
            } else {
                // Before opening the store, the tapped ID is written first, followed by up to
                // seven of the earlier leading entries with that ID removed. For example cached
                // [5,9,3] and a tap on 9 give [9,5,3]. Cached [1..8] and a tap on 8 give [8,1..7],
                // the most the array can hold.
                btnDealsAvailable.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        String storeIDs = CacheManager.getString("key_recent_store_search");
                        JSONArray jsonArray = new JSONArray();
                        if (storeIDs.length() > 0) {
                            try {
                                jsonArray = new JSONArray(storeIDs);
                            } catch (JSONException e) {
                                // ignore
                            }
                        }
                        JSONArray newJsonArray = new JSONArray();
                        newJsonArray.put(mStores.get(position).chainID);
                        // The cap of 7 counts the entry skipped for the tapped ID, so when that ID
                        // was among the first seven the new array has only seven entries.
                        for (int i = 0; i < 7 && i < jsonArray.length(); ++i) {
                            try {
                                int id = jsonArray.getInt(i);
                                if (id != mStores.get(position).chainID) {
                                    newJsonArray.put(id);
                                }
                            } catch (JSONException e) {
                                // ignore
                            }
                        }
                        // The array is saved before switching screens, so the recent list is
                        // updated when the store opens.
                        CacheManager.putString("key_recent_store_search", newJsonArray.toString(), true);
                        mActivity.switchToMiddleCompactFragment(mStores.get(position));
                    }
                });
            }
            if (store.favorite == 1) {
                checkedImageView.setImageResource(R.drawable.store_checked);
            }
            // A tap on the row body toggles the favorite through the search fragment, while taps
            // on the deals button go to that button's listener.
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mStoresSearchFragment.toggleFavorite(store);
                }
            });

            // The logo box is 34 dp high and five times as wide. centerInside fits the image
            // within it, and on success the logo replaces the name text.
            final int height = (int) Utils.dpToPx(mActivity, 34);
            final int width = 5 * height;
            if (store.storeLogo != null && store.storeLogo.length() > 0) {
                try {
                    Utils.picasso
                            .load(store.storeLogo)
                            .resize(width, height)
                            .centerInside()
                            .into(storeLogoImageView, new Callback() {
                                public void onError() {
                                    // do nothing
                                }


                                public void onSuccess() {
                                    storeNameTextView.setVisibility(View.GONE);
                                    storeLogoImageView.setVisibility(View.VISIBLE);
                                }
                            });
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return v;
    }
}
