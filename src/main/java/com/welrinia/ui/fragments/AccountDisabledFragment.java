/*
 * Shows a full-screen notice that the account is disabled, with a single button that finishes the
 * hosting activity. The host is cast to MainActivity on attach. Once the activity exists, the
 * sliding menu is turned off while this screen is shown.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;

public class AccountDisabledFragment extends Fragment {

	private MainActivity mMainActivity;
	private TextView mInfoText;
	private Button mOkButton;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast means a host other than MainActivity fails with a ClassCastException at attach
		// time.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mMainActivity.disableSlidingMenu();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.account_disabled_fragment, container, false);
		
		mInfoText = (TextView) rootView.findViewById(R.id.info_text);
		String accountDisabled = getResources().getString(R.string.account_disabled);
		mInfoText.setText(accountDisabled);
		
		mOkButton = (Button) rootView.findViewById(R.id.ok_button);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// This finishes the whole activity rather than popping the fragment.
				mMainActivity.finish();
			}
		});
		
		return rootView;
	}
	
}
