/*
 * A single-play slot machine screen whose outcome and prize are fixed in advance by the
 * AppLevelModel passed in the fragment arguments. onCreateView wires the views and starts a
 * background task that runs init() to decode the eight symbol bitmaps, build four progressively
 * taller blurred copies of each through drawBlurred, and load three sounds. When all three sounds
 * have reported, onPostExecute hands the bitmaps and sound ids to the three reels, starts the
 * self-reposting icon cycle and reveals the content. Pressing play rolls the reels to the model's
 * symbols, which may only stop in order 1, 2, 3, and then awards the model's prize in a dialog.
 * mFragmentRunning and mIsPaused are shared flags that the background task, the posted runnables
 * and the lifecycle callbacks all consult.
 */
package com.welrinia.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.views.SlotMachineReelLayout;

import java.util.Random;

public class SlotMachineFragment extends Fragment {

	/**
	 * Bundle key under which callers must store a Serializable AppLevelModel; onCreateView reads
	 * its fields directly, so the fragment cannot be shown without it.
	 */
	public static final String SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY = "SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY";
	
	private View mBackButton;
	private MainActivity mMainActivity;
	private boolean mFragmentRunning;
	/**
	 * Starts true so the icon cycle does nothing until onResume has run.
	 */
	private boolean mIsPaused=true;
	private Random mRandom=new Random();
	/**
	 * Counts SoundPool load callbacks; the background task polls it and treats 3 as ready.
	 */
	private int loadCompleteCount;
	private AppLevelModel mParamAppLevelModel;
	
	private TextView mPointsDoubleMultiplierText;
	private TextView mPointsTripleMultiplierText;
	
	private TextView mRewardText1;
	private TextView mRewardText2;
	private TextView mRewardText3;
	private TextView mRewardText4;
	private TextView mRewardText5;
	private TextView mRewardText6;
	private TextView mRewardText7;
	private TextView mRewardText8;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other host fails this cast.
		mMainActivity=(MainActivity) getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMainActivity.disableSlidingMenu();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args=getArguments();
		if(args!=null && args.containsKey(SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY)) {
			mParamAppLevelModel=(AppLevelModel) args.getSerializable(SLOT_MACHINE_LEVEL_MODEL_PARAM_KEY);
		}
	}
	
	private int switchIconsCurrent=0;
	private Runnable mSwitchIconsRunnable;
	
	/**
	 * Posts a runnable that advances the shared index every 400 ms and then calls switchIcons
	 * again, so the chain never ends by itself. Only the newest runnable is kept in
	 * mSwitchIconsRunnable, which is why onDestroyView can cancel the single pending post.
	 */
	private void switchIcons() {		
		mSwitchIconsRunnable=new Runnable() {
			@Override
			public void run() {
				// While paused the chain keeps reposting but leaves the images unchanged; mImages
				// is null until init has run.
				if(!mIsPaused && mImages!=null) {
					switchIconsCurrent++;
					// Wraps the index back to 0, so with eight symbols it runs 1..7, 0, 1, and so
					// on.
					if(switchIconsCurrent>=mImages.length) {
						switchIconsCurrent=0;
					}
					mRewardIcon11.setImageBitmap(mImages[switchIconsCurrent][0]);
					mRewardIcon12.setImageBitmap(mImages[switchIconsCurrent][0]);
					mRewardIcon111.setImageBitmap(mImages[switchIconsCurrent][0]);
					mRewardIcon112.setImageBitmap(mImages[switchIconsCurrent][0]);
					mRewardIcon113.setImageBitmap(mImages[switchIconsCurrent][0]);
				}
				switchIcons();
			}
		};
		mRewardIcon11.postDelayed(mSwitchIconsRunnable, 400);

	}
	
	/**
	 * Maps a symbol index 0..7 to that symbol's point value from the model, in the same order as
	 * the reward texts; any other index yields 0.
	 */
	private int getPointsFromImageId(int image) {
		int points=0;
		switch(image) {
		case 0:
			points=mParamAppLevelModel.queenPoints;
			break;
		case 1:
			points=mParamAppLevelModel.heartPoints;
			break;
		case 2:
			points=mParamAppLevelModel.cart2Points;
			break;
		case 3:
			points=mParamAppLevelModel.trophyPoints;
			break;
		case 4:
			points=mParamAppLevelModel.rewardBoxPoints;
			break;
		case 5:
			points=mParamAppLevelModel.dollarPoints;
			break;
		case 6:
			points=mParamAppLevelModel.cartPoints;
			break;
		case 7:
			points=mParamAppLevelModel.coinStackPoints;
			break;
		}
		return points;
	}
	
	/**
	 * Turns one entry of machineOutput into a symbol index using exact, case-sensitive matching,
	 * so "cart2" gives 2 and "cart" gives 6. An unrecognised string falls through to 0, the same
	 * as "queen".
	 */
	private int getImageIdFromSelectionString(String selectionString) {
		int imageId=0;
		if(selectionString.equals("queen")) {
			imageId=0;
		}
		else if(selectionString.equals("heart")) {
			imageId=1;
		}
		else if(selectionString.equals("cart2")) {
			imageId=2;
		}
		else if(selectionString.equals("trophy")) {
			imageId=3;
		}
		else if(selectionString.equals("rewardBox")) {
			imageId=4;
		}
		else if(selectionString.equals("dollar")) {
			imageId=5;
		}
		else if(selectionString.equals("cart")) {
			imageId=6;
		}
		else if(selectionString.equals("coinStack")) {
			imageId=7;
		}
		
		return imageId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Portrait is forced while the view exists and released again in onDestroyView.
		mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Set before the load task starts; the task's polling loop and onPostExecute depend on it.
		mFragmentRunning=true;
		View controlsView=inflater.inflate(R.layout.slotmachine_fragment, container, false);
		mBackButton=controlsView.findViewById(R.id.back_button);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMainActivity.goBack();
			}
		});
		
		mReel1=(SlotMachineReelLayout) controlsView.findViewById(R.id.reel1);
		mReel2=(SlotMachineReelLayout) controlsView.findViewById(R.id.reel2);
		mReel3=(SlotMachineReelLayout) controlsView.findViewById(R.id.reel3);
		
		mRewardIcon1=(ImageView) controlsView.findViewById(R.id.reward_icon1);
		mRewardIcon2=(ImageView) controlsView.findViewById(R.id.reward_icon2);
		mRewardIcon3=(ImageView) controlsView.findViewById(R.id.reward_icon3);
		mRewardIcon4=(ImageView) controlsView.findViewById(R.id.reward_icon4);
		mRewardIcon5=(ImageView) controlsView.findViewById(R.id.reward_icon5);
		mRewardIcon6=(ImageView) controlsView.findViewById(R.id.reward_icon6);
		mRewardIcon7=(ImageView) controlsView.findViewById(R.id.reward_icon7);
		mRewardIcon8=(ImageView) controlsView.findViewById(R.id.reward_icon8);
		
		mRewardIcon11=(ImageView) controlsView.findViewById(R.id.reward_icon11);
		mRewardIcon12=(ImageView) controlsView.findViewById(R.id.reward_icon12);
		mRewardIcon111=(ImageView) controlsView.findViewById(R.id.reward_icon111);
		mRewardIcon112=(ImageView) controlsView.findViewById(R.id.reward_icon112);
		mRewardIcon113=(ImageView) controlsView.findViewById(R.id.reward_icon113);
		
		mContentLayout=(LinearLayout) controlsView.findViewById(R.id.content_layout);
		mProgressLayout=(FrameLayout) controlsView.findViewById(R.id.progress_layout);
		
		mRewardText1=(TextView) controlsView.findViewById(R.id.reward_text1);
		mRewardText2=(TextView) controlsView.findViewById(R.id.reward_text2);
		mRewardText3=(TextView) controlsView.findViewById(R.id.reward_text3);
		mRewardText4=(TextView) controlsView.findViewById(R.id.reward_text4);
		mRewardText5=(TextView) controlsView.findViewById(R.id.reward_text5);
		mRewardText6=(TextView) controlsView.findViewById(R.id.reward_text6);
		mRewardText7=(TextView) controlsView.findViewById(R.id.reward_text7);
		mRewardText8=(TextView) controlsView.findViewById(R.id.reward_text8);
		
		// The eight reward labels follow the symbol order used by mImages and
		// getImageIdFromSelectionString.
		mRewardText1.setText(""+mParamAppLevelModel.queenPoints);
		mRewardText2.setText(""+mParamAppLevelModel.heartPoints);
		mRewardText3.setText(""+mParamAppLevelModel.cart2Points);
		mRewardText4.setText(""+mParamAppLevelModel.trophyPoints);
		mRewardText5.setText(""+mParamAppLevelModel.rewardBoxPoints);
		mRewardText6.setText(""+mParamAppLevelModel.dollarPoints);
		mRewardText7.setText(""+mParamAppLevelModel.cartPoints);
		mRewardText8.setText(""+mParamAppLevelModel.coinStackPoints);
		
		mPointsDoubleMultiplierText=(TextView) controlsView.findViewById(R.id.points_double_multiplier_text);
		mPointsTripleMultiplierText=(TextView) controlsView.findViewById(R.id.points_triple_multiplier_text);
		// Values below 9 get a padding space, so 3 shows "Points x 3" while 12 shows "Points x12".
		mPointsDoubleMultiplierText.setText("Points x"+(mParamAppLevelModel.doubleMultiplier<9?" ":"")+mParamAppLevelModel.doubleMultiplier);
		mPointsTripleMultiplierText.setText("Points x"+(mParamAppLevelModel.tripleMultiplier<9?" ":"")+mParamAppLevelModel.tripleMultiplier);
		
		
		mPlayButton=(Button) controlsView.findViewById(R.id.play_button);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled and never re-enabled here, so each visit allows exactly one spin.
				mPlayButton.setEnabled(false);
				
				// The first three comma-separated entries pick the reel symbols; an output with
				// fewer than three entries throws here.
				String[] selection=mParamAppLevelModel.machineOutput.split(",");
				
				int reel1Symbol=getImageIdFromSelectionString(selection[0]);
				int reel2Symbol=getImageIdFromSelectionString(selection[1]);
				int reel3Symbol=getImageIdFromSelectionString(selection[2]);
				
				// The award is taken from the model and is not computed from the symbols that
				// land.
				final int totalFinal=mParamAppLevelModel.prize;
				
				soundPool.play(startID, 0.5f, 0.5f, 2, 0, 1.0f);
				
				// Only reel 1 may stop at first; each reel's stop listener passes the right to
				// stop to the next reel, so stops always happen in order 1, 2, 3.
				mReel1.setCanPlayClick(true);
				mReel2.setCanPlayClick(false);
				mReel3.setCanPlayClick(false);
				mReel1.roll(reel1Symbol, 0);
				mReel1.allowStop();
				mReel1.setOnStoppedListener(new SlotMachineReelLayout.OnStoppedListener() {
					@Override
					public void onStopped(View v) {
						mReel2.allowStop();
						mReel1.setCanPlayClick(false);
						mReel2.setCanPlayClick(true);
					}
				});
				mReel2.roll(reel2Symbol, 200);
				mReel2.setOnStoppedListener(new SlotMachineReelLayout.OnStoppedListener() {
					@Override
					public void onStopped(View v) {
						mReel3.allowStop();
						mReel2.setCanPlayClick(false);
						mReel3.setCanPlayClick(true);
					}
				});
				
				mReel3.roll(reel3Symbol, 400);
				mReel3.setOnStoppedListener(new SlotMachineReelLayout.OnStoppedListener() {
					@Override
					public void onStopped(View v) {
						// Waits 900 ms after the last reel stops before awarding points and
						// showing the dialog.
						mReel3.postDelayed(new Runnable() {
							@Override
							public void run() {
								showPointsEarnedDialog(totalFinal);
							}
						}
						, 900);
					}
				});
			}
		});
		
		AsyncTask<Void, Void, Void> initTask=new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread, so the bitmap decoding and blurring do not block the
				// screen.
				init();
				
				// Poll every 100ms until all three sounds have reported or the view is destroyed.
				// Only after that does onPostExecute hand the sounds to the reels.
				while(loadCompleteCount<3 && mFragmentRunning) {
					// The 100 ms sleep paces the loop; the gc call asks the runtime to reclaim
					// memory left over from the bitmap work.
					try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
					System.gc();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// If the view was destroyed while loading, nothing is touched and the SoundPool
				// created by init is released instead.
				if(mFragmentRunning) {
					mRewardIcon1.setImageBitmap(mImages[0][0]);
					mRewardIcon2.setImageBitmap(mImages[1][0]);
					mRewardIcon3.setImageBitmap(mImages[2][0]);
					mRewardIcon4.setImageBitmap(mImages[3][0]);
					mRewardIcon5.setImageBitmap(mImages[4][0]);
					mRewardIcon6.setImageBitmap(mImages[5][0]);
					mRewardIcon7.setImageBitmap(mImages[6][0]);
					mRewardIcon8.setImageBitmap(mImages[7][0]);
					
					mRewardIcon11.setImageBitmap(mImages[0][0]);
					mRewardIcon12.setImageBitmap(mImages[0][0]);
					mRewardIcon111.setImageBitmap(mImages[0][0]);
					mRewardIcon112.setImageBitmap(mImages[0][0]);
					mRewardIcon113.setImageBitmap(mImages[0][0]);
					// Started only now, because the runnable reads mImages.
					switchIcons();
					
					// Only reel 1 gets true as the last argument, matching its turn to stop first.
					mReel1.init(mImages, soundPool, soundID, stopID, true);
					mReel2.init(mImages, soundPool, soundID, stopID, false);
					mReel3.init(mImages, soundPool, soundID, stopID, false);
					
					System.gc();
					
					mProgressLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.VISIBLE);
				}
				else {
					if(soundPool!=null) {
						soundPool.release();
					}
				}
			}
		};
		// The thread pool executor lets this task run alongside other AsyncTasks rather than
		// queuing behind them.
		initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

		return controlsView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the flag ends the background polling loop and stops a later onPostExecute or
		// dialog from touching this view.
		mFragmentRunning=false;
		// Cancels the pending icon-cycle post; otherwise the chain would keep rescheduling itself
		// on the dead view.
		mRewardIcon11.removeCallbacks(mSwitchIconsRunnable);
		if(soundPool!=null) {
			soundPool.release();
		}
		mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
	
	private Button mPlayButton;
	private SlotMachineReelLayout mReel1, mReel2, mReel3;
	private Bitmap[][] mImages;
	
	/**
	 * Vertical box blur of each column: destination row y is the average of source rows y-radius
	 * through y-1, where radius is how much taller the destination is. Rows outside the source
	 * count as 0x00FFFFFF, white with zero alpha. For example, a 100-pixel source and a 160-pixel
	 * destination give radius 60, so row 0 is fully transparent and row 159 averages source rows
	 * 99 and 40..98 plus one out-of-range row. Radius must be positive; init always passes 30 to
	 * 120.
	 */
	private void drawBlurred(Bitmap bitmapSource, Bitmap bitmapDestination) {
		int radius=bitmapDestination.getHeight()-bitmapSource.getHeight();
		int[] pixelsIn=new int[bitmapSource.getWidth()*bitmapSource.getHeight()];
		int[] pixelsOut=new int[bitmapDestination.getWidth()*(bitmapDestination.getHeight()+radius)];
		bitmapSource.getPixels(pixelsIn, 0, bitmapSource.getWidth(), 0, 0, bitmapSource.getWidth(), bitmapSource.getHeight());
		for(int x=0; x<bitmapDestination.getWidth(); x++) {
			// The RGB sums start as if the window held radius white rows and the alpha sum as if
			// those rows were transparent, so adding and removing one row per step keeps the
			// window full.
			int sumA=0, p, sumR=radius*255, sumG=radius*255, sumB=radius*255;
			for(int y=0; y<bitmapDestination.getHeight(); y++) {
				// Drops the row leaving the window, which is radius+1 rows above the current one.
				p=y-radius-1>=0 && y-radius-1<bitmapSource.getHeight()?pixelsIn[bitmapSource.getWidth()*(y-radius-1)+x]:0xFFFFFF;
				// The right shift copies the sign bit into the upper bits, and the trailing mask
				// keeps alpha in the range 0..255.
				sumA-=((p&0xFF000000)>>24)&0xFF;
				sumR-=(p&0x00FF0000)>>16;
				sumG-=(p&0x0000FF00)>>8;
				sumB-=(p&0x000000FF);
				
				p=y-1>=0 && y-1<bitmapSource.getHeight()?pixelsIn[bitmapSource.getWidth()*(y-1)+x]:0xFFFFFF;
				sumA+=((p&0xFF000000)>>24)&0xFF;
				sumR+=(p&0x00FF0000)>>16;
				sumG+=(p&0x0000FF00)>>8;
				sumB+=(p&0x000000FF);
				
				// Each channel is the window average, masked to 8 bits and shifted back into ARGB
				// position.
				int pApply=((sumA/radius)&0x000000FF)<<24,
					rApply=((sumR/radius)&0x000000FF)<<16,
					gApply=((sumG/radius)&0x000000FF)<<8,
					bApply=((sumB/radius)&0x000000FF);
				pixelsOut[bitmapDestination.getWidth()*y+x]=pApply|rApply|gApply|bApply;
			}
		}
		bitmapDestination.setPixels(pixelsOut, 0, bitmapDestination.getWidth(), 0, 0, bitmapDestination.getWidth(), bitmapDestination.getHeight());
	}
	
	@Override
	public void onPause() {
		mIsPaused=true;
		if(soundPool!=null) {
			// autoPause and autoResume pause and resume every active stream of this pool together
			// with the fragment.
			soundPool.autoPause();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mIsPaused=false;
		if(soundPool!=null) {
			soundPool.autoResume();
		}
		super.onResume();
	}
	
	private void showPointsEarnedDialog(int points) {
		// Points are granted only while the view still exists, and they are credited before the
		// dialog appears.
		if(mFragmentRunning) {
			mMainActivity.getPointsManager().giveSlotMachinePoints(points);
			final Dialog dialog=new Dialog(mMainActivity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The dialog cannot be cancelled, so Continue is the only way out, and it also leaves
			// the screen.
			dialog.setCancelable(false);
			View controlsView=LayoutInflater.from(mMainActivity).inflate(R.layout.points_earned_dialog, null);
			TextView earnedText=(TextView) controlsView.findViewById(R.id.earned_text);
			// The literal "%s" in the resource text is replaced with the point count.
			String earnedString=mMainActivity.getResources().getString(R.string.you_earned).replace("%s", ""+points);
			earnedText.setText(earnedString);
			Button earnButton=(Button) controlsView.findViewById(R.id.earn_button);
			Button continueButton=(Button) controlsView.findViewById(R.id.continue_button);
			earnButton.setVisibility(View.GONE);
			continueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mMainActivity.goBack();
				}
			});
			
			dialog.setContentView(controlsView);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
			dialog.show();
		}
	}
	
	/* Sound */
	private SoundPool soundPool;
	private int soundID;
	private int stopID;
	private int startID;
	private int musicID;
	
	private void init() {
		// Makes the hardware volume keys control the music stream that the sounds play on.
		mMainActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Reset before the loads begin so that exactly three callbacks reach the ready count.
		loadCompleteCount=0;
		
		DisplayMetrics dm=getResources().getDisplayMetrics();
		Options opt=new Options();
		// With scaling turned off the bitmaps keep their resource pixel size, which the blur
		// heights build on.
		opt.inScaled=false;
		opt.inDensity=dm.densityDpi;
		opt.inPreferredConfig=Bitmap.Config.ARGB_8888;
		
		// Each symbol row holds the sharp image at index 0 and blurred copies at 1..4.
		mImages=new Bitmap[8][];
		
		for(int i=0; i<mImages.length; i++) {
			mImages[i]=new Bitmap[5];
		}
		
		// Decode order fixes the symbol indices: 0 queen through 7 coin stack, matching the name
		// mapping and the reward labels.
		mImages[0][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_queen, opt);
		mImages[1][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_heart, opt);		
		mImages[2][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_basket, opt);
		mImages[3][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_reward, opt);
		mImages[4][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_bonusbox, opt);
		mImages[5][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_banknote, opt);
		mImages[6][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_cart, opt);
		mImages[7][0]=BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.slotmachine_coinstack, opt);
		
		for(int i=0; i<mImages.length; i++) {
			for(int j=1; j<mImages[i].length; j++) {
				// Copy j is 30*j pixels taller than the original (30, 60, 90 or 120), and that
				// extra height is the blur radius drawBlurred uses.
				mImages[i][j]=Bitmap.createBitmap(mImages[i][0].getWidth(), mImages[i][0].getHeight()+j*30, Bitmap.Config.ARGB_8888);
				mImages[i][j].setHasAlpha(true);
				drawBlurred(mImages[i][0], mImages[i][j]);
			}
		}
		
		soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// The listener is registered before any load starts, so no completion is missed. It counts
		// every callback regardless of status, so a failed load still counts toward readiness.
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool loadedPool, int sampleId, int status) {
				loadCompleteCount++;
				if(loadCompleteCount==3) {
				}
			}
		});
		// The click and stop ids go to the reels; the start id is played when play is pressed.
		soundID=soundPool.load(mMainActivity, R.raw.slot_machine_click, 1);
		stopID=soundPool.load(mMainActivity, R.raw.slot_machine_stop, 1);
		startID=soundPool.load(mMainActivity, R.raw.slot_machine_start, 1);
	}
	
	private FrameLayout mProgressLayout;
	private LinearLayout mContentLayout;
	
	/**
	 * Eight legend icons, each showing one symbol beside its reward text.
	 */
	private ImageView mRewardIcon1;
	private ImageView mRewardIcon2;
	private ImageView mRewardIcon3;
	private ImageView mRewardIcon4;
	private ImageView mRewardIcon5;
	private ImageView mRewardIcon6;
	private ImageView mRewardIcon7;
	private ImageView mRewardIcon8;
	
	/**
	 * These five icons all show the same symbol, which the switchIcons chain changes every 400 ms.
	 */
	private ImageView mRewardIcon11;
	private ImageView mRewardIcon12;
	
	private ImageView mRewardIcon111;
	private ImageView mRewardIcon112;
	private ImageView mRewardIcon113;
	
}
