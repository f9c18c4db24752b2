/*
 * Shows a static layout with a logo image and disables the sliding menu. It handles no input.
 */
package com.welrinia.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

public class InitialFragment extends Fragment {
    
    private MainActivity mMainActivity;
    private ImageView mLogoImageView;
    
    @Override
    public void onAttach(Activity activity) {

	super.onAttach(activity);
	// The cast throws ClassCastException if the host activity is not a MainActivity.
	mMainActivity = (MainActivity)getActivity();
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
	super.onActivityCreated(savedInstanceState);
	// onActivityCreated runs after the activity's onCreate, so the menu is disabled once the
	// activity is set up.
	mMainActivity.disableSlidingMenu();
    }
    
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View rootView = inflater.inflate(R.layout.initial_fragment, container, false);
	// Only stored. Nothing in this class reads it afterwards.
	mLogoImageView = (ImageView)rootView.findViewById(R.id.logo_image_view);
	
	return rootView;
    }

    @Override
    public void onDestroy() {
        
	super.onDestroy();
	
    }
}
