/*
 * Renders a list of leaderboard users. Each getView call inflates a new row and fills in the rank,
 * name and formatted points. It then loads a square avatar from the Facebook Graph picture URL for
 * the user's facebookID, sized to 50 dp in pixels.
 */
package com.welrinia.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.LeaderboardUserModel;
import com.welrinia.other.Utils;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.LeaderboardFragment;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class LeaderboardAdapter extends BaseAdapter {
	private ArrayList<LeaderboardUserModel> mUsers;
	private MainActivity mActivity;
	private LeaderboardFragment mLeaderboardFragment;
	private LayoutInflater mLayoutInflater;
	
	public LeaderboardAdapter(MainActivity activity, LeaderboardFragment leaderboardFragment, ArrayList<LeaderboardUserModel> users) {
		mActivity = activity;
		mUsers = users;
		mLeaderboardFragment = leaderboardFragment;
		mLayoutInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// The users list passed to the constructor must not be null, because the count and rows
		// are read from it directly.
		return mUsers.size();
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

		LeaderboardUserModel user = mUsers.get(position);

		View view = LayoutInflater.from(mActivity).inflate(R.layout.leaderboard_list_item, parent, false);

		TextView positionText = (TextView) view.findViewById(R.id.position_text);
		TextView nameText = (TextView) view.findViewById(R.id.name_text);
		TextView pointsText = (TextView) view.findViewById(R.id.points_text);
		ImageView avatarImage = (ImageView) view.findViewById(R.id.avatar_image);

		positionText.setText("" + user.position);
		nameText.setText("" + user.name);
		pointsText.setText("" + Utils.formatNumber(user.points));
		
		int logoHeight = (int) Utils.dpToPx(mActivity, 50f);
		int logoWidth = logoHeight;
		
		// The requested picture size matches the resize target in pixels. For example, 50 dp on a
		// 2.0-density screen asks for width=100 and height=100.
		String imageURL = "https://graph.facebook.com/" + user.facebookID + "/picture?type=square&width=" + logoWidth + "&height=" + logoHeight; 
		
		// If Picasso throws IllegalArgumentException here, it is swallowed and the avatar stays
		// empty; the callbacks do nothing on success or failure.
		try{
			Utils.picasso.load(imageURL)
				.resize(logoWidth, logoHeight)
				.centerInside()
				.into(avatarImage, new Callback() {
					
					@Override
					public void onSuccess() {
					}
					
					@Override
					public void onError() {
					}
				});
		}
		catch( IllegalArgumentException e ){}
		
		return view;
	}

	
	
}
