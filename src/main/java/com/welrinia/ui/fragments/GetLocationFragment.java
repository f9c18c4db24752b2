/*
 * Waits for a first location fix before letting the user go on. When resumed, it checks on the
 * main looper whether any location provider is on and registers one listener with both the GPS and
 * network providers. The first fix that arrives while resumed is passed to MainService and
 * triggers a single switch to the next fragment. If both providers are off, a non-cancelable
 * dialog offers the location settings screen. Its cancel button instead falls back to a cached
 * location or finishes the activity. onPause stops polling, removes the listener and dismisses the
 * dialog, so all three exist only between onResume and onPause.
 */
package com.welrinia.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welrinia.R;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MainService;
import com.welrinia.ui.MainActivity;

public class GetLocationFragment extends Fragment{
    
    /**
     * Set in onAttach. The cast throws ClassCastException if the host activity is not a
     * MainActivity.
     */
    private MainActivity mMainActivity;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    /**
     * True only between onResume and onPause. onLocationChanged checks it, so a fix delivered
     * while paused does not navigate.
     */
    private boolean mFragmentResumed;
    private Handler mLocationCheckerHandler;
    /**
     * True from onCreateView until onDestroyView. The disabled-providers dialog is only built
     * while it is true.
     */
    private boolean mFragmentRunning;
    /**
     * Set once a switch has been requested. onLocationChanged checks it so that a stream of fixes
     * requests the switch only once.
     */
    private boolean mNextFragmentLaunched;
    /**
     * True from just before show until the dialog is dismissed. Without it the 200 ms checker
     * would stack a new dialog on every tick while both providers stay off.
     */
    private boolean mDialogShown = false;
    /**
     * Kept so that onPause can dismiss a dialog that is still open.
     */
    private Dialog mDialog;

    @Override
    public void onAttach(Activity activity) {

	super.onAttach(activity);

	mMainActivity = (MainActivity)getActivity();
    }
    
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
	
	super.onActivityCreated(savedInstanceState);
	mMainActivity.disableSlidingMenu();
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	mFragmentRunning = true;
	View rootView = inflater.inflate(R.layout.get_location_fragment, container, false);

	// Fetched here, so the checker and register/unregister rely on onCreateView having run before
	// onResume, as the fragment lifecycle ensures.
	mLocationManager = (LocationManager)mMainActivity.getSystemService(MainActivity.LOCATION_SERVICE);
	// Bound to the main looper, so the checker and the dialog it may show run on the UI thread.
	mLocationCheckerHandler = new Handler(mMainActivity.getMainLooper());

	return rootView;	
    }
    
    
    @Override
    public void onResume() {
	
	super.onResume();
	// Set before registering, so a fix delivered right after registration can already trigger the
	// switch.
	mFragmentResumed = true;
	startLocationEnabledChecker();
	registerLocationListener();
    }
    
    @Override
    public void onPause() {
	
	super.onPause();
	mFragmentResumed = false;
	stopLocationEnabledChecker();
	unregisterLocationListener();
	// Dismissing also runs the dismiss listener, which clears mDialogShown. The next resume can
	// then show the dialog again if the providers are still off.
	if (mDialog != null) {
	    mDialog.dismiss();
	    mDialog = null;
	}
    }
    
    private void showLocationServicesDisabledDialog() {
	
	// Guards against showing after the view is gone and against a second dialog while one is open.
	if (mFragmentRunning && !mDialogShown) {
		    
	    final Dialog dialog = new Dialog(mMainActivity);
	    mDialog = dialog;
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Back cannot close the dialog, so the user must choose enable or cancel.
	    dialog.setCancelable(false);
	    View contentView = LayoutInflater.from(mMainActivity).inflate(R.layout.location_disabled_dialog, null);
	    
	    Button enableButton = (Button)contentView.findViewById(R.id.enable_button);
	    Button cancelButton = (Button)contentView.findViewById(R.id.cancel_button);
	    
	    enableButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
		    // Opening settings pauses this fragment. On return, onResume restarts the checker,
		    // which shows the dialog again if both providers are still off.
		    dialog.dismiss();
		    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		    mMainActivity.startActivity(myIntent);
		}
	    });
	    
	    cancelButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		    dialog.dismiss();
		    
		    // With neither a cached zipcode location nor a cached location, there is no location
		    // to go on with, so the activity is closed. Otherwise the next screen opens using the
		    // cache.
		    if (CacheManager.getCachedZipcodeLocation() == null && CacheManager.getCachedLocation() == null) {
			mMainActivity.finish();
		    } 
		    else {
			mNextFragmentLaunched = true;
			mMainActivity.switchToHotOrNotFragment(true, true);
		    }
		}
	    });
	    
	    dialog.setContentView(contentView);
	    dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
	    
	    // Set before show, and cleared only by the dismiss listener below, whichever button or
	    // onPause dismissed it.
	    mDialogShown = true;
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override public void onDismiss(final DialogInterface dialog) {
	    		mDialogShown = false;
	        }
	    });
	    
	    dialog.show();
	}
    }
    
    private void registerLocationListener() {
	
	// The null check prevents registering twice. unregisterLocationListener resets the field to
	// null so the next resume registers again.
	if (mLocationListener == null) {
	    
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
		
			// Every fix is stored, including fixes that arrive after the switch, until onPause
			// removes the listener.
			MainService.setCurrentLocationStatic(location);
		    if ((mFragmentResumed) && (!mNextFragmentLaunched)) {
		    
			mMainActivity.switchToHotOrNotFragment(true, true);
			mNextFragmentLaunched = true;
		    }
		}
	    };
	    
	    // A minimum time and distance of 0 ask for updates as often as the provider gives them.
	    // Both providers share one listener, so whichever reports first triggers the switch.
	    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
	    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}
    }
    
    private void unregisterLocationListener() {
	
	if (mLocationListener != null) {
	    
	    // A single removeUpdates call detaches the listener from both providers it was registered
	    // with.
	    mLocationManager.removeUpdates(mLocationListener);
	    mLocationListener = null;
	}
    }
    
    private void startLocationEnabledChecker() {
	
	// post runs the first check on the next loop pass. After that, the runnable reschedules
	// itself.
	mLocationCheckerHandler.post(mLocationCheckerRunnable);
    }
    
    private void stopLocationEnabledChecker() {
	
	// Removing the pending callback ends the self-rescheduling loop.
	mLocationCheckerHandler.removeCallbacks(mLocationCheckerRunnable);
    }
    
    // Re-checks the location providers every 200 ms while posted
    private Runnable mLocationCheckerRunnable = new Runnable() {

	@Override
	public void run() {
	
	    Log.d("haha", "location checker");
	    
	    boolean gps_enabled = false;
	    boolean network_enabled = false;
	    
	    // An exception from isProviderEnabled is treated the same as a disabled provider.
	    try { gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); } catch (Exception ex) {}
	    try { network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); } catch (Exception ex) {}
	    
	    // The dialog appears only when both providers are off. One enabled provider is enough to
	    // wait for a fix.
	    if (!gps_enabled && !network_enabled) {
		showLocationServicesDisabledDialog();
	    }
	    
	    // Reposts on every run, whatever the result. Only stopLocationEnabledChecker ends the
	    // loop.
	    mLocationCheckerHandler.postDelayed(mLocationCheckerRunnable, 200);
	}
    };
    
    @Override
    public void onDestroyView() {
    
	super.onDestroyView();
	// After this, showLocationServicesDisabledDialog does nothing even if a check still runs.
	mFragmentRunning = false;
    }
}
