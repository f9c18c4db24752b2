/*
 * Feeds a view pager with one FlyerPageFragment per flyer page, and the page count equals the size
 * of the flyer's page list.
 */
package com.welrinia.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrinia.networking.model.FlyerModel;
import com.welrinia.ui.fragments.FlyerPageFragment;

public class FlyerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private FlyerModel mFlyerModel;

    public FlyerAdapter(Context context, FlyerModel flyerModel, FragmentManager fm) {
        super(fm);
        mContext = context;
        mFlyerModel = flyerModel;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is built on each call, and the page's image URL goes into its arguments
        // bundle, so the fragment can be recreated from its arguments alone.
        Fragment frag = new FlyerPageFragment();
        Bundle data = new Bundle();
        data.putString("INTENT_FLYER_IMAGE_URL_PARAMETER", mFlyerModel.flyerPages.get(i).imageUrl);
        frag.setArguments(data);
        return frag;
    }

    @Override
    public int getCount() {
        return mFlyerModel.flyerPages.size();
    }
}
