/*
 * Collects a postal address, apartment, zip code, three-part phone number and birth date, checks
 * them, and sends them to the server on a background task. On view creation the fields are
 * prefilled from cached values under the SPONSORED_ keys. On success those same keys are rewritten
 * from the form and an updated-info flag is cached. A completion event is then logged for the
 * current login method and the activity moves on. The skip button logs a skip event and moves on
 * without submitting. mFragmentRunning is set in onCreateView and cleared in onDestroyView, and it
 * decides whether the task's result may touch the UI and cache.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.util.TextUtils;

@SuppressWarnings("deprecation")
public class AddressFragment extends Fragment {

	/**
	 * True between onCreateView and onDestroyView; onPostExecute checks it before any dialog,
	 * toast, cache or navigation work.
	 */
	private boolean mFragmentRunning;
	private MainActivity mMainActivity;
	private View mSkipButton;
	private EditText mAddressEdit;
	private EditText mApartmentEdit;
	private EditText mZipCodeEdit;
	private EditText mPhone1Edit;
	private EditText mPhone2Edit;
	private EditText mPhone3Edit;
	private DatePicker mBirthDatePicker;
	private View mSubmitButton;
	/**
	 * Set when a submit starts and cleared when the task finishes or is cancelled.
	 */
	private UpdateUserInfoTask mUpdateUserInfoTask;
	private LayoutInflater mLayoutInflater;
	/**
	 * Non-null only while a submit is in flight; it is created here, then dismissed and nulled in
	 * onPostExecute or onDestroyView.
	 */
	private Dialog mLoadingDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) getActivity();
	}
	
	/**
	 * Does nothing if a dialog already exists, so repeated calls never stack dialogs; the dialog
	 * cannot be cancelled by the user.
	 */
	public void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(mMainActivity, R.style.custom_progress_dialog);
	        mLoadingDialog.addContentView(new ProgressBar(mMainActivity),
	        		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        mLoadingDialog.setCancelable(false);
	        mLoadingDialog.show();
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;
		mLayoutInflater = inflater;
		View rootView = inflater.inflate(R.layout.address_fragment, container, false);
		
		mSkipButton = rootView.findViewById(R.id.skip_button);
		mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// At most one skip event is logged: the first login flag equal to 1 wins, and with
				// neither flag set no event is logged.
				if (CacheManager.getInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK") == 1) {
					mMainActivity.getPointsManager().logFacebookLoginSkipInfoPage();
				} else if (CacheManager.getInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL") == 1) {
					mMainActivity.getPointsManager().logEmailLoginSkipInfoPage();
				}
				mMainActivity.switchToHotOrNotFragment(true, false);
			}
		});
		
		mAddressEdit = (EditText) rootView.findViewById(R.id.address_edit);
		mApartmentEdit = (EditText) rootView.findViewById(R.id.apartment_edit);
		mZipCodeEdit = (EditText) rootView.findViewById(R.id.zip_code_edit);
		mPhone1Edit = (EditText) rootView.findViewById(R.id.phone1_edit);
		mPhone2Edit = (EditText) rootView.findViewById(R.id.phone2_edit);
		mPhone3Edit = (EditText) rootView.findViewById(R.id.phone3_edit);
		// Moves focus to the second part as soon as the first holds exactly three characters, so
		// typing flows across the split phone inputs.
		mPhone1Edit.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mPhone1Edit.getText().toString().length() == 3) {
					mPhone2Edit.requestFocus();
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});
		// Same hand-off from the second part to the last once it reaches three characters.
		mPhone2Edit.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mPhone2Edit.getText().toString().length() == 3) {
					mPhone3Edit.requestFocus();
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});
		mBirthDatePicker = (DatePicker) rootView.findViewById(R.id.birth_date);
		
		mSubmitButton = rootView.findViewById(R.id.submit_button);
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The age is computed up front but checked last. The first failing rule shows its
				// toast and stops the submit, so only one message appears per tap.
				Date birthDate = getDateFromDatePicker(mBirthDatePicker);
				int age = getAge(birthDate);
				if (mAddressEdit.getText().toString().length() == 0) {
					Toast.makeText(mMainActivity, "Please provide address.", Toast.LENGTH_SHORT).show();
				} else if (mZipCodeEdit.getText().toString().length() < 5) {
					Toast.makeText(mMainActivity, "Please provide a valid zipcode.", Toast.LENGTH_SHORT).show();
				} else if (mPhone1Edit.getText().toString().length() < 3 ||
						mPhone2Edit.getText().toString().length() < 3 ||
						mPhone3Edit.getText().toString().length() < 4 ||
						mPhone1Edit.getText().toString().startsWith("0")) {
					// Reached when the parts are shorter than 3, 3 and 4 characters, or when the
					// first part starts with 0; for example 012, 555, 1234 fails on the leading
					// zero.
					Toast.makeText(mMainActivity, "Please provide a valid phone number.", Toast.LENGTH_SHORT).show();
				} else if (age < 13) {
					Toast.makeText(mMainActivity, "You must be 13 or over.", Toast.LENGTH_SHORT).show();
				} else {
					// The parts are joined with no separator, so 555, 123 and 4567 give the
					// ten-character 5551234567, the form prefillData splits back apart.
					String phone = mPhone1Edit.getText().toString() + mPhone2Edit.getText().toString() +
							mPhone3Edit.getText().toString();
					DateFormat df = new DateFormat();
					// The birth date is sent as a four-digit year, two-digit month and two-digit
					// day joined by dashes, the same form prefillData parses.
					String date = df.format("yyyy-MM-dd", birthDate).toString();
					mUpdateUserInfoTask = new UpdateUserInfoTask(mAddressEdit.getText().toString(),
							mApartmentEdit.getText().toString(), mZipCodeEdit.getText().toString(), phone, date);
		            // Runs on the thread pool rather than the default serial executor, so it does
		            // not wait behind other AsyncTasks.
		            mUpdateUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				}
			}
		});
		
		prefillData();
		
		return rootView;
	}
	
	/**
	 * Each cached field is applied only when non-empty; the phone is applied only when it is
	 * exactly ten characters, split 3, 3 and 4.
	 */
	private void prefillData() {
		String dob = CacheManager.getString("SPONSORED_DOB");
		String address = CacheManager.getString("SPONSORED_ADDRESS");
		String zipcode = CacheManager.getString("SPONSORED_ZIPCODE");
		String phone = CacheManager.getString("SPONSORED_PHONE");
		String apartment = CacheManager.getString("SPONSORED_ADDRESS2");
		if (!TextUtils.isEmpty(address)) {
			mAddressEdit.setText(address);
		}
		if (!TextUtils.isEmpty(apartment)) {
			mApartmentEdit.setText(apartment);
		}
		if (!TextUtils.isEmpty(zipcode)) {
			mZipCodeEdit.setText(zipcode);
		}
		if (!TextUtils.isEmpty(phone) && phone.length() == 10) {
			String phone1 = phone.substring(0, 3);
			String phone2 = phone.substring(3, 6);
			String phone3 = phone.substring(6, 10);
			mPhone1Edit.setText(phone1);
			mPhone2Edit.setText(phone2);
			mPhone3Edit.setText(phone3);
		}
		boolean birthDatySet = false;
		if (!TextUtils.isEmpty(dob)) {
			// A cached birth date is used only if it splits on dashes into exactly three numeric
			// parts; a month part of 07 becomes picker month index 6. Anything malformed falls
			// through to the default below.
			String[] dobSplit = dob.split("-");
			if (dobSplit.length == 3) {
				String yearString = dobSplit[0];
				String monthString = dobSplit[1];
				String dayString = dobSplit[2];
				try {
					int year = Integer.parseInt(yearString);
					int month = Integer.parseInt(monthString) - 1; // DatePicker
								// months are numbered zero-based.
					int day = Integer.parseInt(dayString);
					mBirthDatePicker.updateDate(year, month, day);
					birthDatySet = true;
				} catch (NumberFormatException ex) {}
			}
		}
		// Fallback is January 1 of the current year minus 18, so a fresh form starts on an adult
		// birth date.
		if (!birthDatySet) {
			Calendar date = Calendar.getInstance();
			mBirthDatePicker.updateDate(date.get(Calendar.YEAR) - 18, 0, 1);
		}
	}
	
	/**
	* Get age from birthdate
	* @param date birthdate
	* @return age
	*/
	public static int getAge(Date date) 
	{
		// Subtracts calendar years, then takes one off if this year's birthday has not yet come; a
		// birthday on day 20 of the current month with today on day 10 yields one less than the
		// year difference.
		Calendar firstDate = getCalendar(date);
		Calendar secDate = Calendar.getInstance();
		int diff =  secDate.get(Calendar.YEAR) - firstDate.get(Calendar.YEAR);
		if (firstDate.get(Calendar.MONTH) > secDate.get(Calendar.MONTH) || 
			firstDate.get(Calendar.MONTH) == secDate.get(Calendar.MONTH) && firstDate.get(Calendar.DATE) > secDate.get(Calendar.DATE)) 
		{
			diff--;
		}
		return diff;
	}
	
	public static Calendar getCalendar(Date date) 
	{
		// Only the year, month and day are read from this calendar.
		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(date);
		return cal;
	}	
	
	/**
	 * Only the date fields are set, so the time of day in the returned Date comes from the current
	 * clock.
	 */
	public static Date getDateFromDatePicker(DatePicker datePicker){
	  int day = datePicker.getDayOfMonth();
	  int month = datePicker.getMonth();
	  int year =  datePicker.getYear();

	  Calendar calendar = Calendar.getInstance();
	  calendar.set(year, month, day);

	  return calendar.getTime();
	}	

	/**
	 * Dismisses any dialog still showing so it does not outlive the view. It also clears
	 * mFragmentRunning so a later task result skips its UI work.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		mFragmentRunning = false;
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

	/**
	 * Holds the form values captured at submit time and sends them off the main thread. The
	 * success path caches by re-reading the form fields rather than these copies.
	 */
	public class UpdateUserInfoTask extends AsyncTask<Void, Void, Boolean> {
		private String mAddress;
		private String mApartment;
		private String mZipcode;
		private String mPhone;
		private String mBirthDate;
		private StatusModel mStatusModel;
		
		public UpdateUserInfoTask(String address, String apartment, String zipcode, String phone, String birthDate) {
			mAddress = address;
			mZipcode = zipcode;
			mPhone = phone;
			mBirthDate = birthDate;
			mApartment = apartment;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			mStatusModel = ServerInterface.updateUserInfo(mMainActivity, mAddress, mApartment,
					mZipcode, mPhone, mBirthDate);
			// Any error code other than SUCCESS yields false; the StatusModel is kept so
			// onPostExecute can pass it to the error dialog.
			if (mStatusModel.errorCode != CommonModel.SUCCESS) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mUpdateUserInfoTask = null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			
			// The dialog is dismissed whether or not the fragment is still running.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				mLoadingDialog = null;
			}
			
			if (mFragmentRunning) {
				if (!success) {
					Utils.showErrorDialog(mMainActivity, mStatusModel);
				} else {
					// A SUCCESS code alone is not enough: the response must also have empty error
					// text and a responseType of Success. Otherwise the error text is toasted and
					// the screen stays.
					if (TextUtils.isEmpty(mStatusModel.error) && mStatusModel.responseType.equals("Success")) {
						CacheManager.putString("SPONSORED_ADDRESS", mAddressEdit.getText().toString());
						CacheManager.putString("SPONSORED_ADDRESS2", mApartmentEdit.getText().toString());
						CacheManager.putString("SPONSORED_ZIPCODE", mZipCodeEdit.getText().toString());
						CacheManager.putString("SPONSORED_PHONE", mPhone1Edit.getText().toString() + 
								mPhone2Edit.getText().toString() + mPhone3Edit.getText().toString());
						Date birthDate = getDateFromDatePicker(mBirthDatePicker);
						DateFormat df = new DateFormat();
						String date = df.format("yyyy-MM-dd", birthDate).toString();
						CacheManager.putString("SPONSORED_DOB", date);
						// Records that the info step was completed.
						CacheManager.putInt("SP_KEY_UPDATED_USER_INFO", 1, true);
						if (CacheManager.getInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_FACEBOOK") == 1) {
							mMainActivity.getPointsManager().logFacebookLoginCompletedInfoPage();
						} else if (CacheManager.getInt("POINTS_MANAGER_KEY_LOGGED_IN_WITH_EMAIL") == 1) {
							mMainActivity.getPointsManager().logEmailLoginCompletedInfoPage();
						}
						mMainActivity.switchToHotOrNotFragment();
					} else {
						Toast.makeText(mMainActivity, mStatusModel.error, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// Cleared on every finish path, including when the fragment's view is already gone.
			mUpdateUserInfoTask = null;
		}
	}		
	
}
