/*
 * Shows a contact list filtered by name and passes row taps to the selection fragment. The
 * constructor keeps the full list and builds the visible list through setFilter. getView reads
 * from that visible list. Both lists hold the same ContactModel objects, so a checked flag changed
 * by the fragment shows in either list.
 */
package com.welrinia.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.ContactsSelectionFragment;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {

    /**
     * One contact row: its phone numbers, display name and whether it is selected.
     */
    public static class ContactModel {
        public ArrayList<String> phoneNumberList = new ArrayList<String>();
        public String name;
        public boolean checked;
    }

    private String mFilter;
    /**
     * Full list given at construction; setFilter always rebuilds the visible list from it.
     */
    private ArrayList<ContactModel> mAllContacts;
    /**
     * The rows actually shown; getCount and getView index into this list.
     */
    private ArrayList<ContactModel> mContacts;
    private MainActivity mActivity;
    private ContactsSelectionFragment mFragment;

    public ContactListAdapter(MainActivity activity, ContactsSelectionFragment fragment, ArrayList<ContactModel> stores, String filter) {
        mActivity = activity;
        mAllContacts = stores;
        mContacts = new ArrayList<ContactModel>();
        mFragment = fragment;

        setFilter(filter);
    }

    /**
     * Rebuilds the visible list as a case-insensitive substring match on the name; for example,
     * the filter "an" keeps "Anna" and "Dan". A null or empty filter shows every contact, while a
     * non-empty filter drops contacts whose name is null.
     */
    public void setFilter(String filter) {
        mContacts.clear();
        mFilter = filter;
        if (filter == null || filter.length() == 0) {
            mContacts.addAll(mAllContacts);
        } else {

            for (int i = 0; i < mAllContacts.size(); ++i) {
                ContactModel model = mAllContacts.get(i);
                if (model.name != null && model.name.toLowerCase().contains(filter.toLowerCase())) {
                    mContacts.add(model);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mContacts == null ? 0 : mContacts.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View tmpView = LayoutInflater.from(mActivity).inflate(R.layout.contact_list_item, parent, false);
        TextView contactNameText = (TextView)tmpView.findViewById(R.id.contact_name);
        ImageView checkBoxImageView = (ImageView)tmpView.findViewById(R.id.checkbox_image_view);

        final ContactModel contactModel = mContacts.get(position);

        // Only the checked state sets an image here; unchecked rows keep whatever the layout
        // supplies.
        if (contactModel.checked) {
            checkBoxImageView.setImageResource(R.drawable.store_checked);
        }

        if (contactModel.name != null) {
            contactNameText.setText(contactModel.name);
        }

        tmpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The model object itself is passed, so the fragment toggles the same instance
                // that both lists hold.
                mFragment.toggleContact(contactModel);
            }
        });

        return tmpView;
    }


}
