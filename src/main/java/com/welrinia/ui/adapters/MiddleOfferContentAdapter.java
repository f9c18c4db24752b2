/*
 * Feeds a view pager with one MiddleOfferContentFragment per offer. Each fragment gets its offer
 * as a serializable argument under the key INTENT_OFFER_PARAMETER. FragmentPagerAdapter calls
 * getItem only when it needs a new fragment for a position, so each call builds a new fragment.
 * The page count is the list size.
 */
package com.welrinia.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welrinia.networking.model.OfferModel;
import com.welrinia.ui.fragments.MiddleOfferContentFragment;

import java.util.ArrayList;

public class MiddleOfferContentAdapter  extends FragmentPagerAdapter {

	private ArrayList<OfferModel> mOffers;

    public MiddleOfferContentAdapter(Context context, ArrayList<OfferModel> offers, FragmentManager fm) {
        super(fm);
        mOffers = offers;
    }
    
    @Override
    public Fragment getItem(int position) {
    	MiddleOfferContentFragment fragment = new MiddleOfferContentFragment();
    	Bundle b = new Bundle();
		b.putSerializable( "INTENT_OFFER_PARAMETER", mOffers.get(position) );
		fragment.setArguments(b);
		return fragment;
    }

    @Override
    public int getCount() {
        return mOffers.size();
    }
    
}
