/*
 * Runs a login screen that offers Facebook sign-in, email sign-in, email sign-up or skipping, and
 * drives the Facebook path from session to server account. The fragment is the session status
 * callback of a UiLifecycleHelper, so its lifecycle methods forward to the helper. Once the
 * session opens, it fetches friend ids, then profile fields, then runs AddFacebookTask to register
 * with the server, cache the results and switch screens. One loading dialog is shared by the
 * session callback and the task. mFragmentRunning tells the task whether to switch fragments or
 * finish the activity.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginFragment extends Fragment implements Session.StatusCallback {

	private View mBackButton;
	private MainActivity mMainActivity;
	private TextView mSignInButton;
	private View mSignUpButton;
	private LoginButton mLoginButton;
	private Dialog mLoadingDialog;
	private View mContentLayout;

	private UiLifecycleHelper mUIHelper;
	private View mSkipForNowButton;
	/**
	 * True from onCreateView until onDestroyView; the task reads it after finishing, when the view
	 * may already be gone.
	 */
	private boolean mFragmentRunning;
	/**
	 * Non-null while a registration runs, so a second profile callback, such as one after
	 * OPENED_TOKEN_UPDATED, starts no second task; cleared on cancel or completion.
	 */
	private AddFacebookTask mAddFacebookTask;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper calls this fragment's call() on each session state change; the forwarding
		// below, onActivityResult above all, is what lets a login begun in another activity
		// complete here.
		mUIHelper = new UiLifecycleHelper(getActivity(), this);
		mUIHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mUIHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mUIHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUIHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mUIHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUIHelper.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host other than MainActivity fails here with a ClassCastException.
		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}

	public void showLoadingDialog() {
		// A dialog is only built when none exists, so calls from both call() and onPreExecute
		// never stack two spinners.
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
			mLoadingDialog.addContentView(new ProgressBar(mMainActivity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// Not cancellable, so only the code paths that null the field can remove it.
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		View rootView = inflater.inflate(R.layout.facebook_login_fragment, container, false);
		mSkipForNowButton = rootView.findViewById(R.id.skip_for_now_button);
		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		mLoginButton = (LoginButton) rootView.findViewById(R.id.authButton);
		// Routes the login result back through this fragment's onActivityResult instead of the
		// activity's.
		mLoginButton.setFragment(this);
		mLoginButton.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
		mSignInButton = (TextView) rootView.findViewById(R.id.sign_in_button);
		mSignInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.switchToEmailSigninFragment();
			}
		});
		mSignInButton.setPaintFlags(mSignInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mSignUpButton = rootView.findViewById(R.id.signup_button);
		mSignUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.switchToEmailSignupFragment();
			}
		});
		mContentLayout = rootView.findViewById(R.id.content_layout);
		mSkipForNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMainActivity.getPointsManager().logSkipAllRegistration();
				mMainActivity.switchToHotOrNotFragment();
			}
		});

		CacheManager.putInt("key_intro_shown", 1, true);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared before any pending task finishes, so its onPostExecute finishes the activity
		// instead of switching fragments from a dead view.
		mFragmentRunning = false;
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Every state except closed, failed or freshly created counts as in progress: OPENING
		// shows the spinner and hides the buttons, while CLOSED_LOGIN_FAILED brings the buttons
		// back and drops the dialog.
		if (!SessionState.CLOSED.equals(state) && !SessionState.CLOSED_LOGIN_FAILED.equals(state) && !SessionState.CREATED.equals(state)) {
			showLoadingDialog();
			mContentLayout.setVisibility(View.INVISIBLE);
		} else {
			mContentLayout.setVisibility(View.VISIBLE);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
		}
		// Both opened states start the friends, then profile, then server chain, so a token update
		// runs it again.
		if (SessionState.OPENED.equals(state) || SessionState.OPENED_TOKEN_UPDATED.equals(state)) {
			requestFriends(session);
		}

	}

	private void requestPersonalInfo(final Session session) {
		Bundle params = new Bundle();
		params.putString("fields", "age_range,email,id,first_name,last_name,gender");
		Request req = new Request(session, "/me", params, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				String email = null;
				String firstName = null;
				String lastName = null;
				String id = null;
				String gender = null;
				String ageRange = null;
				// A failed request carries no graph object
				JSONObject jsonObject = response.getGraphObject() != null ? response.getGraphObject().getInnerJSONObject() : null;
				if (jsonObject != null) {
					// The optional fields are read with optString, so a missing one stays null
					// without dropping the others. Email is read first with getString, so without
					// it nothing is set and the user goes on without an account.
					try {
						email = jsonObject.getString("email");
						firstName = jsonObject.optString("first_name", null);
						lastName = jsonObject.optString("last_name", null);
						id = jsonObject.optString("id", null);
						gender = jsonObject.optString("gender", null);
						// getJSONObject throws when age_range is absent, leaving ageRange null
						// while the fields read above stay set. With age_range {"min":21} only,
						// "21-" is built, then reading "max" throws and ageRange stays "21-".
						String ageMin = jsonObject.getJSONObject("age_range").getString("min");
						if (ageMin != null) {
							ageRange = ageMin;
							ageRange += "-";
						}
						String ageMax = jsonObject.getJSONObject("age_range").getString("max");
						if (ageMax != null) {
							ageRange += ageMax;
						}

					} catch (JSONException e) {
					}
				}

				// Reached when the request failed or email was missing: an empty email is cached
				// and the user continues without an account.
				if (email == null) {
					CacheManager.putString("key_email", "", true);
					mMainActivity.switchToHotOrNotFragment();
				} else {
					// Only one registration at a time; a repeated callback while the task runs is
					// dropped.
					if (mAddFacebookTask == null) {
						mAddFacebookTask = new AddFacebookTask(email, id, firstName, lastName, gender, ageRange);
						mAddFacebookTask.execute();
					}
				}
			}
		});
		req.executeAsync();
	}

	private void requestFriends(final Session session) {
		Request req = new Request(session, "/me/friends", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// A failed request carries no graph object
				JSONObject jsonObject = response.getGraphObject() != null ? response.getGraphObject().getInnerJSONObject() : null;
				if (jsonObject != null) {
					// Friend ids are collected as numbers, not strings.
					JSONArray friends = new JSONArray();
					if (jsonObject.has("data") && !jsonObject.isNull("data")) {
						try {
							JSONArray data = jsonObject.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								// A non-numeric id is skipped alone, while a JSONException ends
								// the loop keeping what was gathered: ids "12", "x", "34" give
								// [12,34].
								String string = data.getJSONObject(i).getString("id");
								try {
									long longId = Long.parseLong(string);
									friends.put(longId);
								} catch (NumberFormatException ex) {
								}
							}
						} catch (JSONException ex) {
						}
					}
					// An empty list writes nothing, so any friend ids cached earlier remain.
					if (friends.length() > 0) {
						CacheManager.putString("key_facebook_friends_ids", friends.toString(), true);
					}
					// The profile request is chained only after a friends response with a graph
					// object, whether or not any id parsed.
					requestPersonalInfo(session);
				} else {
					CacheManager.putString("key_email", "", true);
					mMainActivity.switchToHotOrNotFragment();
				}
			}
		});
		req.executeAsync();
	}

	/**
	 * Registers the Facebook profile with the server off the main thread, then caches the account
	 * data and picks the next screen on the main thread.
	 */
	public class AddFacebookTask extends AsyncTask<Void, Void, Boolean> {

		private String mEmail;
		private String mFacebookID;
		private String mFirstName;
		private String mLastName;
		private String mGender;
		private String mAgeRange;
		private String mNewRandomID;
		private String mOldRandomID;
		private LoginModel mLoginModel;

		public AddFacebookTask(String email, String facebookID, String firstName, String lastName, String gender, String ageRange) {
			mEmail = email;
			mFacebookID = facebookID;
			mFirstName = firstName;
			mLastName = lastName;
			mGender = gender;
			mAgeRange = ageRange;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The value from getRandomID(false) is kept so every failure path can write it back
			// into key_randompk.
			mOldRandomID = Utils.getRandomID(false);
			mNewRandomID = Utils.getRandomID(true);
			mLoginModel = ServerInterface.addFacebook(mMainActivity, mEmail, mFacebookID, mFirstName, mLastName, mGender, mAgeRange, mNewRandomID);
			// Success here means only the server error code; onPostExecute also requires a
			// responseType of "Success".
			if (mLoginModel.errorCode != CommonModel.SUCCESS) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing lets a later opened session start a fresh task.
			mAddFacebookTask = null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dropped first, on every outcome.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			if (!result) {
				CacheManager.putString("key_randompk", mOldRandomID, true);
				if (mFragmentRunning) {
					mMainActivity.switchToHotOrNotFragment();
				}
			} else {
				// A SUCCESS error code with any other responseType is still a failure: a toast is
				// shown and the old id restored.
				if (mLoginModel.responseType != null && "Success".equals(mLoginModel.responseType)) {
					CacheManager.putInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK", 1);
					CacheManager.putString("key_email", mEmail, true);
					if (!TextUtils.isEmpty(mFirstName)) {
						CacheManager.putString("key_fb_first_name", mFirstName, true);
					}
					if (!TextUtils.isEmpty(mLastName)) {
						CacheManager.putString("key_fb_last_name", mLastName, true);
					}
					if (!TextUtils.isEmpty(mGender)) {
						CacheManager.putString("key_fb_gender", mGender, true);
					}
					// Integer.MIN_VALUE in userID means no id was returned, so no id is stored.
					if (mLoginModel.userID != Integer.MIN_VALUE) {
						CacheManager.putInt("key_userid", mLoginModel.userID, true);
					}
					CacheManager.putString("key_referral_code", mLoginModel.referralCode);
					// Runs after all account values are cached, with the server's login model.
					CacheManager.resetAppState(mMainActivity, mLoginModel);
					if (mFragmentRunning) {
						mMainActivity.switchToReferFriendsEnterCodeFragment(false);
					}
				} else {
					Toast.makeText(mMainActivity, R.string.unknown_error_, Toast.LENGTH_SHORT).show();
					CacheManager.putString("key_randompk", mOldRandomID, true);
					if (mFragmentRunning) {
						mMainActivity.switchToHotOrNotFragment();
					}
				}
			}

			// When the view was destroyed meanwhile, none of the switches above ran, so the host
			// activity is finished instead.
			if (!mFragmentRunning) {
				mMainActivity.finish();
			}
			// Cleared last, after all cached writes, so no new task starts while this one still
			// writes.
			mAddFacebookTask = null;
		}

	}
}
