/*
 * Lets the user pick phone contacts to refer. onCreateView starts a GetContactsTask that reads the
 * device contacts on a background thread into mContactsData, and onPostExecute builds the list
 * adapter using whatever search text was typed in the meantime. toggleContact flips a contact's
 * checked flag and refreshes the "(n)" counter. The send button gathers one phone number from each
 * checked contact and passes them, with the count, to the thank-you page, and it does nothing
 * until loading ends and the progress bar is hidden. mFragmentRunning and the cancel in
 * onDestroyView keep a late task from touching a destroyed view.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.adapters.ContactListAdapter;

import java.util.ArrayList;

/**
 * Contacts selection bonus page.
 * 
 * 
 */
public class ContactsSelectionFragment extends Fragment {

	private MainActivity mMainActivity;
	private View mBackButton;
	private View mSendButton;
	private EditText mSearchEditText;
	private ListView mContactsListView;
	private ContactListAdapter mContactListAdapter;
	private boolean mFragmentRunning;
	private GetContactsTask mGetContactsTask;
	/**
	 * Filled on the background thread and read on the UI thread afterwards, and it stays null
	 * until the task begins.
	 */
	private ArrayList<ContactListAdapter.ContactModel> mContactsData;
	private ProgressBar mProgressBar;
	private TextView mContactsTextView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mMainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mMainActivity.disableSlidingMenu();
	};

	/** Toggle contact. */
	public void toggleContact(ContactListAdapter.ContactModel contact) {

		// [toggle contact]
		contact.checked = !contact.checked;

		// The count below walks the whole list on every toggle instead of keeping a running total.
		mContactListAdapter.notifyDataSetChanged();

		// [calculate number of checked contacts]
		int checkedContactsNumber = 0;
		for (int i = 0; i < mContactsData.size(); i++) {
			if (mContactsData.get(i).checked) {
				checkedContactsNumber++;
			}
		}

		// For example, three checked contacts display as "(3)".
		mContactsTextView.setText("(" + checkedContactsNumber + ")");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentRunning = true;

		View rootView = inflater.inflate(R.layout.contacts_selection_fragment, container, false);

		mContactsTextView = (TextView) rootView.findViewById(R.id.contacts_textview);

		mSearchEditText = (EditText) rootView.findViewById(R.id.search_edit_text);

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter exists only after loading finishes. Text typed earlier is
				// applied when the adapter is created.
				if (mContactListAdapter != null) {
					mContactListAdapter.setFilter(s.toString());
					mContactListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mContactsListView = (ListView) rootView.findViewById(R.id.contacts_list_view);

		mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_view);

		mSendButton = rootView.findViewById(R.id.send_button);
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mContactsData is assigned at the very start of doInBackground while it is still
				// being filled, so the progress-bar check is what blocks sending a partial list.
				if (mContactsData != null) {
					if (mProgressBar.getVisibility() != View.VISIBLE) {
						// [calculate number of checked contacts]
						int checkedContactsNumber = 0;
						for (int i = 0; i < mContactsData.size(); i++) {
							if (mContactsData.get(i).checked) {
								checkedContactsNumber++;
							}
						}

						if (checkedContactsNumber == 0) {
							Toast.makeText(mMainActivity, R.string.select_at_least_one_friend, Toast.LENGTH_SHORT).show();
						}
						else {
							// [calculate selected contacts list]
							ArrayList<String> phones = new ArrayList<String>();
							for (int i = 0; i < mContactsData.size(); i++) {
								ContactListAdapter.ContactModel contact = mContactsData.get(i);
								if (contact.checked) {
									// doInBackground stores at most one number per contact and
									// drops contacts with none, so phones ends up with exactly one
									// entry per checked contact.
									for (int p = 0; p < contact.phoneNumberList.size(); p++) {
										phones.add(contact.phoneNumberList.get(p));
									}
								}
							}

							mMainActivity.switchToReferFriendsThankYouFragment(phones, checkedContactsNumber);
						}
					}
				}
			}
		});

		// Started on every onCreateView, so returning to this page reloads the contacts.
		mGetContactsTask = new GetContactsTask();
		mGetContactsTask.execute();

		mBackButton = rootView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Hide the soft keyboard.
		InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The search field's window token identifies the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

		mFragmentRunning = false;

		if (mGetContactsTask != null) {
			// Once an AsyncTask is cancelled, onPostExecute is not called; onCancelled runs
			// instead and clears the field.
			mGetContactsTask.cancel(true);
		}
	}

	public class GetContactsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			// Assigned before the query, so the field is non-null while it is still being filled.
			mContactsData = new ArrayList<ContactListAdapter.ContactModel>();

			Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
			String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
			String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
			String _ID = ContactsContract.Contacts._ID;

			Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
			String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
			String TYPE = ContactsContract.CommonDataKinds.Phone.TYPE;

			ContentResolver contentResolver = mMainActivity.getContentResolver();
			Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

			// Loop for every contact in the phone using the Cursor.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
					String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

					// HAS_PHONE_NUMBER is read as a string and parsed, and zero means the contact
					// has no numbers, so it is skipped.
					int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

					if (hasPhoneNumber != 0) {
						ContactListAdapter.ContactModel contact = new ContactListAdapter.ContactModel();
						contact.name = name;
						contact.checked = false;

						if (hasPhoneNumber > 0) {
							Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);

							while (phoneCursor.moveToNext()) {
								String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

								int phoneContactType = phoneCursor.getInt(phoneCursor.getColumnIndex(TYPE));

								// Only mobile, home or work numbers count, and the first match
								// ends the scan. A contact with fax, then work, then mobile rows
								// keeps only the work number.
								if (phoneContactType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE || phoneContactType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME || phoneContactType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
									contact.phoneNumberList.add(phoneNumber);
									break;
								}
							}

							phoneCursor.close();
						}

						// [add to contacts list only if contact has phone number]
						if (contact.phoneNumberList.size() > 0) {
							mContactsData.add(contact);
						}
					}

				}
			}

			cursor.close();

			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			mGetContactsTask = null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			// Hidden even when the fragment is no longer running, and this visibility change is
			// also what unlocks the send button.
			mProgressBar.setVisibility(View.GONE);

			if (mFragmentRunning) {
				// The filter starts with any text typed while loading.
				mContactListAdapter = new ContactListAdapter(mMainActivity, ContactsSelectionFragment.this, mContactsData, mSearchEditText.getText().toString());
				mContactsListView.setAdapter(mContactListAdapter);

				// [calculate number of checked contacts]
				int checkedContactsNumber1 = 0;
				// Every contact is created unchecked, so a fresh load shows "(0)".
				for (int i = 0; i < mContactsData.size(); i++) {
					if (mContactsData.get(i).checked) {
						checkedContactsNumber1++;
					}
				}

				mContactsTextView.setText("(" + checkedContactsNumber1 + ")");
			}

			// Clearing the field marks that no task is pending, so onDestroyView skips the cancel.
			mGetContactsTask = null;
		}

	}

}
