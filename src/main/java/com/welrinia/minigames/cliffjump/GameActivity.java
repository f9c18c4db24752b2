/*
 * Runs an endless side-scrolling jump game on AndEngine. A cart with a rider rides over floor
 * tiles of varying height, a tap makes it jump (at most twice before landing), picked-up coins are
 * counted, and falling below the screen ends the round. Android lifecycle callbacks show a start
 * dialog, set up the engine, load one texture atlas plus sounds, and build the scene. The scene's
 * update handler advances the game in fixed 5 ms ticks through process() and then places every
 * sprite from state shared with touch input, such as mSpriteData, mCoinIndex, mCameraX and the
 * player position. At the end of a round a points dialog leads to showAdAndFinish, which finishes
 * or relaunches the activity either at once or after an interstitial returns to onActivityResult.
 */
package com.welrinia.minigames.cliffjump;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.other.CacheManager;
import com.welrinia.other.MediabrixManager;
import com.welrinia.other.PointsManager;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.interstitial.SPInterstitialAdCloseReason;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;

import java.io.IOException;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class GameActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener {
    /**
     * Number of floor tiles kept in the scrolling window; the tile arrays, the gap generator and
     * every floor loop take their size from it.
     */
    private static final int FLOOR_SPRITES_COUNT = 20;
    // ===========================================================
    // Constants
    // ===========================================================
    private static final int INTERSTITIAL_REQUEST_CODE = 3565;

    /**
     * Fixed logical width of the camera; the height is derived from the screen's aspect ratio in
     * onCreateEngineOptions.
     */
    public static final int CAMERA_WIDTH = 1280;


    // ===========================================================
    // Fields
    // ===========================================================

    // camera

    private Camera mCamera;

    /**
     * Logical camera height, -1 until onCreateEngineOptions sets it; floor, coin and death-line
     * positions are all measured from it.
     */
    private int mCameraHeight = -1;


    // background

    private Scene mScene;

    private Sprite[] mFloorSprites = new Sprite[FLOOR_SPRITES_COUNT];
    private Sprite mCartSprite;
    private Sprite mQueenSprite;
    private Sprite mCloundBigSprite;
    private Sprite mCloudSmallSprite1;
    private Sprite mCloudSmallSprite2;
    private Sprite mCoinSprite;
    private Sprite mEyeLeftSprite;
    private Sprite mEyeRightSprite;
    private Sprite mBehindEyesSprite;
    private Sprite mLipsSprite;
    private Sprite mLipsScaredSprite;

    /**
     * Per-tile height offset added to the floor line mCameraHeight - 250; new values come from
     * nextInt(150), so they lie in 0..149, with larger values sitting lower, and -1 marks a gap
     * with no floor. Index 0 is the leftmost tile.
     */
    private int[] mSpriteData = new int[FLOOR_SPRITES_COUNT];
    /**
     * Index into mSpriteData of the tile that carries the coin, or -1 when there is no coin; it is
     * decremented on every tile shift so it stays on the same tile.
     */
    private int mCoinIndex = -1;
    /**
     * Screen x of the three clouds (big, small 1, small 2) and their leftward speeds per tick, in
     * that order.
     */
    private float[] mCloudX = new float[3];
    private float[] mCloudVX = new float[3];

    /**
     * Horizontal position of the whole scene; it only decreases, by mScrollingSpeed per tick, so
     * it is zero or negative.
     */
    private float mCameraX = 0;
    /**
     * Pixels scrolled per tick; it grows by 0.0005 each tick, which is 0.1 per second at 200 ticks
     * per second.
     */
    private float mScrollingSpeed = 2;

    /**
     * Top of the rider sprite; the cart is drawn 85 below it, and the pair counts as 208 tall in
     * the collision tests. mPlayerX is the fixed x on screen.
     */
    private float mPlayerY = 100;
    private float mPlayerVY;
    private float mPlayerX = 70;

    /**
     * Timestamps and counters for the fixed-step loop; mProcessStepsCount counts ticks since
     * mProcessTimeStart, and both are reset on start and on resume.
     */
    private long mProcessTimeStart;
    private long mProcessTimeStop;
    private long mProcessStepsCountTotal = 0;
    private long mProcessStepsCount = 0;

    // game variables

    private boolean mGameEnd;
    /**
     * Written by the start button on the UI thread and read by the update thread, so it is
     * volatile.
     */
    private volatile boolean mGameStart;
    /**
     * Keeps the play-again choice while the interstitial is showing, so onActivityResult can
     * relaunch.
     */
    private boolean mRestartAfterAd;
    private boolean mPlayerDied;

    // controls

    private boolean mSceneTouchDown;

    /**
     * Overlay counter showing mCoinsCount, updated from process() through runOnUiThread.
     */
    private TextView mCoinCountText;
    private int mCoinsCount;

    // logic

    private Random mRandom;

    /**
     * Jumps used since the last landing (at most 2), and the number of ticks the current jump has
     * held its upward speed.
     */
    private int mJumpCount;
    private int mJumpTime;
    /**
     * Chance between 0.01 and 1 that controls coin insertion in process(); it is set when the
     * round starts.
     */
    private float mCoinProbability;
    private Dialog pointsEarnedDialog;
    private Dialog startDialog;

    /**
     * Interstitial intent delivered by SponsorPayPublisher; null until an ad is reported
     * available.
     */
    private Intent mFyberInterstitialIntent;
    /**
     * Cleared in onDestroy so that no dialog is built on a destroyed activity, for example by the
     * delayed runnable that runs after death.
     */
    private boolean mActivityAlive;
    public BuildableBitmapTextureAtlas mBuildableBitmapTextureAtlas;
    public ITextureRegion mFloorTextureRegion;
    public ITextureRegion mCartTextureRegion;
    public ITextureRegion mQueenTextureRegion;
    public ITextureRegion mCloudBigTextureRegion;
    public ITextureRegion mCloudSmallTextureRegion;
    public ITextureRegion mCoinTextureRegion;
    public ITextureRegion mEyeTextureRegion;
    public ITextureRegion mBehindEyesTextureRegion;
    public ITextureRegion mLipsTextureRegion;
    public ITextureRegion mLipsScaredTextureRegion;
    public TextureManager mTextureManager;
    public VertexBufferObjectManager mVertexBufferObjectManager;

    private Music mBackgroundMusic;
    private Sound mJumpSound;
    private Sound mThumpSound;
    private Sound mCoinSound;
    private Sound mScreamSound;
    private FrameLayout mMainFrameLayout;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        // Stores 1 under this game's unlock key each time the activity is created.
        CacheManager.putInt("key_game_cliff_jump_unlocked", 1, true);
        // Set before showStartDialog, because that method shows nothing while the flag is false.
        mActivityAlive = true;
        showStartDialog();
        requestFyberInterstitialIntent();
    }

    /**
     * Asks SponsorPayPublisher for an interstitial intent only when none is held. The answer
     * arrives through the listener, and the not-available and error callbacks leave the field
     * null.
     */
    private void requestFyberInterstitialIntent() {
        if (mFyberInterstitialIntent == null) {
            SponsorPayPublisher.getIntentForInterstitialActivity(this, new SPInterstitialRequestListener() {
                @Override
                public void onSPInterstitialAdNotAvailable() {

                }

                @Override
                public void onSPInterstitialAdError(String message) {

                }

                @Override
                public void onSPInterstitialAdAvailable(Intent intent) {
                    mFyberInterstitialIntent = intent;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses open dialogs so they do not outlive the activity window, then clears the alive
        // flag, which blocks any later dialog from being built.
        if (pointsEarnedDialog != null) {
            pointsEarnedDialog.dismiss();
        }
        if (startDialog != null) {
            startDialog.dismiss();
        }
        mActivityAlive = false;
    }

    /**
     * Builds the end-of-round dialog with the coin count, showing 0 instead when the points
     * manager says points cannot be earned. Both buttons dismiss it and go through
     * showAdAndFinish; play again also asks for a relaunch.
     */
    private void showPointsEarnedDialog(int points) {
        if (mActivityAlive) { // to prevent crashes we should only present these dialogs if the activity is actually running
            Log.d("haha", "showPointsEarnedDialog");
            if (!PointsManager.getPointsManager(this).canEarnPoints()) points = 0;

            pointsEarnedDialog = new Dialog(this);
            pointsEarnedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pointsEarnedDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.points_earned_dialog, null);
            TextView earnedText = (TextView) view.findViewById(R.id.earned_text);
            String textContent = getResources().getString(R.string.you_earned);
            // The you_earned text has a %s placeholder that is filled by plain substitution, not
            // by String.format.
            textContent = textContent.replace("%s", "" + points);
            earnedText.setText(textContent);
            Button earnBtn = (Button) view.findViewById(R.id.earn_button);
            earnBtn.setText(R.string.play_again);
            earnBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pointsEarnedDialog.dismiss();
                    showAdAndFinish(true);
                }
            });
            // Play again is hidden while CacheManager reports minutes left before the next allowed
            // play, leaving only continue.
            if (CacheManager.minutesUntilNextGamePlay() > 0) {
                earnBtn.setVisibility(View.GONE);
            }
            Button continueBtn = (Button) view.findViewById(R.id.continue_button);
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pointsEarnedDialog.dismiss();
                    showAdAndFinish(false);
                }
            });
            pointsEarnedDialog.setContentView(view);
            pointsEarnedDialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
            pointsEarnedDialog.show();
        }
    }

    /**
     * Builds the start dialog, which cannot be cancelled. The round does not run until its button
     * is pressed, because the update handler steps the game only while mGameStart is true.
     */
    private void showStartDialog() {
        if (mActivityAlive) { // to prevent crashes we should only present these dialogs if the activity is actually running
            Log.d("haha", "showStartDialog");
            startDialog = new Dialog(this);
            startDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            startDialog.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.game_start_dialog, null);
            TextView earnedText = (TextView) view.findViewById(R.id.earned_text);
            earnedText.setText(R.string.click_on_start);
            Button continueBtn = (Button) view.findViewById(R.id.continue_button);
            continueBtn.setText(R.string.start);
            continueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDialog.dismiss();
                    mBackgroundMusic.play();

                    // The coin probability is recomputed each round from the stored value. The
                    // first 15 rounds get 1; later rounds reduce it by 5% with a floor of 1%, then
                    // raise it by a factor that grows with the time since the last play. Example:
                    // stored 0.5 and last play 24 hours ago gives 0.5 * 0.95 = 0.475, a factor of
                    // 1 + 86400 / 172800 = 1.5, and a result of 0.7125.
                    int roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_ROUND_NUMBER");
                    float probability = CacheManager.getFloat("GAME_CART_JUMP_COIN_PROBABILITY");
                    long lastPlayed = CacheManager.getLong("GAME_CART_JUMP_LAST_PLAYED");
                    if (roundNumber <= 15) {
                        probability = 1f;
                    } else {
                        // Reduce probability
                        probability *= 0.95f;
                        if (probability < 0.01) // Lower limit = 1%
                            probability = 0.01f;

                        // Increase probability if the game was not played for some time
                        if (lastPlayed > 0) {
                            long timeDiff = (System.currentTimeMillis() - lastPlayed) / 1000;
                            // A clock set backwards would make the gap negative; clamping it keeps
                            // the factor at 1 or more.
                            if (timeDiff < 0) timeDiff = 0;
                            float factor = 1 + (float) timeDiff / (float) (60 * 60 * 48); // factor = 1 + (timeDiff in hours / 48)
                            probability *= factor;
                            if (probability > 1) probability = 1; // prevent exceeding limit of 1
                        }
                    }

                    // Save probability in cache
                    CacheManager.putFloat("GAME_CART_JUMP_COIN_PROBABILITY", probability);
                    // The last-played time is stored now, so the next round measures its idle gap
                    // from this start.
                    CacheManager.putLong("GAME_CART_JUMP_LAST_PLAYED", System.currentTimeMillis(), true);

                    // Save probability in variable to be used in process()
                    setCoinProbability(probability);
                    // The tick clock is reset just before mGameStart is set, so time spent on the
                    // dialog is not replayed as a burst of catch-up ticks.
                    mProcessTimeStart = System.nanoTime();
                    mProcessStepsCount = 0;
                    mGameStart = true;
                }
            });
            startDialog.setContentView(view);
            startDialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
            startDialog.show();
        }
    }

    private void setCoinProbability(float probability) {
        mCoinProbability = probability;
    }

    /**
     * Records the coins with the points manager when any were collected, then decides on an ad.
     * key_game_ad_last_shown counts rounds since the last interstitial, and an ad is shown once
     * the count reaches 3 and an intent is held. Example: counts 0, 1 and 2 finish without an ad
     * and become 1, 2 and 3; at 3 the ad starts and the count goes back to 0.
     */
    private void showAdAndFinish(boolean restartGame) {
        if (mCoinsCount > 0) {
            PointsManager pointsManager = PointsManager.getPointsManager(GameActivity.this);
            if (pointsManager != null)
                pointsManager.gamePlayed(mCoinsCount, "cart_jump");
        }
        int gameAdLastShown = CacheManager.getInt("key_game_ad_last_shown");
        boolean adShown = gameAdLastShown >= 3 && mFyberInterstitialIntent != null;
        mRestartAfterAd = restartGame;
        // Without an ad, the activity ends here and, for play again, a new instance starts after
        // the play is registered; with an ad, both steps wait for onActivityResult.
        if (!adShown)
            finish();

        if (restartGame && !adShown) {
            CacheManager.registerGamePlay();
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }
        if (adShown) {
            startActivityForResult(mFyberInterstitialIntent, INTERSTITIAL_REQUEST_CODE);
        }
        if (adShown) {
            CacheManager.putInt("key_game_ad_last_shown", 0, true);
        } else {
            CacheManager.putInt("key_game_ad_last_shown", gameAdLastShown + 1, true);
        }
    }

    /**
     * Handles the interstitial's return. RESULT_OK with a click close reason triggers the success
     * notification, and any result for this request code then finishes the activity and relaunches
     * it if play again was chosen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == INTERSTITIAL_REQUEST_CODE) {

            SPInterstitialAdCloseReason adStatus = (SPInterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");

            if (adStatus.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {

                // If the user clicked on the ad, show notification
                SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);

            }
        }

        if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            finish();
            if (mRestartAfterAd) {
                CacheManager.registerGamePlay();
                startActivity(new Intent(this, GameActivity.class));
            }
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // A press starts a jump only while fewer than two jumps have been used since landing,
        // which allows one extra jump in the air; process() applies it over the next ticks.
        // Release or cancel ends the hold early and shortens the jump. Touches are ignored after
        // death, and the event is always reported as handled.
        if (!mPlayerDied) {
            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                if (mJumpCount < 2) {
                    mJumpSound.play();
                    mJumpCount++;
                    mJumpTime = 0;
                    mSceneTouchDown = true;
                }
            } else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP || pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {
                mSceneTouchDown = false;
            }
        }

        return true;
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        // Uses the shorter screen side as the height and the longer as the width whatever the
        // current rotation, because the game is fixed to landscape. Example: a 1080 x 1920
        // portrait display gives w = 1080 and h = 1920, so the camera is 1280 x 720.
        int w, h;
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getWidth() > display.getHeight()) {
            w = display.getHeight();
            h = display.getWidth();
        } else {
            w = display.getWidth();
            h = display.getHeight();
        }
        mCameraHeight = (int) ((float) w / (float) h * (float) CAMERA_WIDTH);

        mCamera = new Camera(0, 0, CAMERA_WIDTH, mCameraHeight);

        EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, mCameraHeight), mCamera);
        engineOptions.getTouchOptions().setNeedsMultiTouch(true);
        engineOptions.getAudioOptions().setNeedsSound(true);
        engineOptions.getAudioOptions().setNeedsMusic(true);
        return engineOptions;
    }

    @Override
    protected void onCreateResources() {
        // Image regions are packed into one 512 x 512 atlas, which is built before it is loaded.
        // Sprites are made from the regions, the floor and clouds get starting values, and the
        // sounds and music are loaded from mfx/.
        mRandom = new Random();

        this.mVertexBufferObjectManager = getVertexBufferObjectManager();
        this.mTextureManager = getTextureManager();

        this.mBuildableBitmapTextureAtlas = new BuildableBitmapTextureAtlas(this.mTextureManager, 512, 512, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        this.mFloorTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/floor.png");
        this.mCartTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/cart.png");
        this.mQueenTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/queen.png");
        this.mCloudBigTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/cloud1.png");
        this.mCloudSmallTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/cloud2.png");
        this.mCoinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/coin.png");
        this.mEyeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/eye.png");
        this.mBehindEyesTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/behind_eyes.png");
        this.mLipsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/lips.png");
        this.mLipsScaredTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mBuildableBitmapTextureAtlas, getAssets(), "gfx/lips_scared.png");

        try {
            // If the images do not fit the atlas, the build exception is printed and loading
            // carries on.
            this.mBuildableBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(0, 2, 2));
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }

        mTextureManager.loadTexture(mBuildableBitmapTextureAtlas);

        for (int i = 0; i < FLOOR_SPRITES_COUNT; i++) {
            mFloorSprites[i] = new Sprite(0 + i * 128, 0, mFloorTextureRegion, mVertexBufferObjectManager);
            // The factor is 129/128, which stretches each tile by a small fraction beyond the
            // 128-pixel spacing.
            mFloorSprites[i].setScaleX(1.0078125f);
        }
        mCartSprite = new Sprite(200, 200, mCartTextureRegion, mVertexBufferObjectManager);
        mQueenSprite = new Sprite(200, 115, mQueenTextureRegion, mVertexBufferObjectManager);
        mCloundBigSprite = new Sprite(400, mRandom.nextInt(300), mCloudBigTextureRegion, mVertexBufferObjectManager);
        mCloudSmallSprite1 = new Sprite(400, mRandom.nextInt(300), mCloudSmallTextureRegion, mVertexBufferObjectManager);
        mCloudSmallSprite2 = new Sprite(400, mRandom.nextInt(300), mCloudSmallTextureRegion, mVertexBufferObjectManager);
        mCoinSprite = new Sprite(400, 300, mCoinTextureRegion, mVertexBufferObjectManager);

        mEyeLeftSprite = new Sprite(0, 0, mEyeTextureRegion, mVertexBufferObjectManager);
        mEyeRightSprite = new Sprite(0, 0, mEyeTextureRegion, mVertexBufferObjectManager);
        mBehindEyesSprite = new Sprite(0, 0, mBehindEyesTextureRegion, mVertexBufferObjectManager);
        mLipsSprite = new Sprite(0, 0, mLipsTextureRegion, mVertexBufferObjectManager);
        mLipsScaredSprite = new Sprite(0, 0, mLipsScaredTextureRegion, mVertexBufferObjectManager);

        // All tiles start at height 0, a flat floor. The first tile shift finds 19 solid tiles and
        // opens a gap.
        for (int i = 0; i < FLOOR_SPRITES_COUNT; i++) {
            mSpriteData[i] = 0;
        }

        for (int i = 0; i < mCloudX.length; i++) {
            mCloudX[i] = mRandom.nextInt(1280);
            // Each cloud drifts left at between 0.5 and just under 1.5 pixels per tick.
            mCloudVX[i] = mRandom.nextFloat() + 0.5f;
        }

        SoundFactory.setAssetBasePath("mfx/");
        try {
            mJumpSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "jump.ogg");
            mThumpSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "thump.ogg");
            mCoinSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "coin.ogg");
            mScreamSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "gameover.ogg");

            mScreamSound.setVolume(0.8f);
            mScreamSound.setRate(1.2f);
            mThumpSound.setRate(0.5f);
        } catch (final IOException e) {
        }

        // MUSIC

        MusicFactory.setAssetBasePath("mfx/");
        try {
            mBackgroundMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "music.ogg");
            // The music loops at low volume and is started by the start button, not here.
            mBackgroundMusic.setLooping(true);
            mBackgroundMusic.setVolume(0.2f);
        } catch (final IOException e) {
        }
    }

    /**
     * Converts dp to pixels with densityDpi / 160; at 320 dpi, one dp gives 2 pixels.
     */
    public float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    protected void onSetContentView() {
        // Replaces the default content with a frame that holds the render surface and, on top of
        // it, the inflated overlay with the coin counter.
        mMainFrameLayout = new FrameLayout(this);

        android.widget.FrameLayout.LayoutParams flp = new android.widget.FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine, this);

        android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = SimpleBaseGameActivity.createSurfaceViewLayoutParams();
        mMainFrameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);

        LayoutInflater inflater = LayoutInflater.from(this);
        View overlayView = inflater.inflate(R.layout.game_cliffjump_overlay, mMainFrameLayout, false);
        mMainFrameLayout.addView(overlayView);

        mCoinCountText = (TextView) overlayView.findViewById(R.id.text_coin_count);

        this.setContentView(mMainFrameLayout, flp);
        mCoinCountText.setShadowLayer(convertDpToPixel(1), convertDpToPixel(1), convertDpToPixel(1), 0xFF000000);
    }

    @Override
    protected synchronized void onCreateGame() {
        super.onCreateGame();
    }

    @Override
    protected synchronized void onResume() {
        // The tick clock is reset before resuming so the paused time is not replayed as catch-up
        // ticks. Music resumes only if a round has started, because before that it has never been
        // played.
        mProcessTimeStart = System.nanoTime();
        mProcessStepsCount = 0;
        if (mGameStart)
            mBackgroundMusic.resume();
        super.onResume();

        Log.d("haha", "onResume game");
        MediabrixManager.getMediabrixManager().resume(this);
        // The manager's ad request is posted on the main looper with a 100 ms delay rather than
        // called directly inside onResume.
        Handler mediaBrixHandler = new Handler(getMainLooper()); // show MediaBrix alert with delay
        mediaBrixHandler.postDelayed(new Runnable() {
            public void run() {
                MediabrixManager.getMediabrixManager().requestMediaBrixRescueAd(GameActivity.this);
            }
        }, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("haha", "onPause game");
        if (mGameStart)
            mBackgroundMusic.pause();
        MediabrixManager.getMediabrixManager().pause(this);
    }

    /**
     * Returns how far the bottom of the rider and cart (mPlayerY + 208) has sunk below the top of
     * the deepest overlapping floor tile, or 0 when no tile overlaps; gap tiles are skipped. The
     * player's span starts 41 past mPlayerX, is 83 wide, and is moved into scene coordinates by
     * subtracting mCameraX, to match tile x = i * 128 + offset. Example: a floor top at 400 and
     * mPlayerY 195 give 195 + 208 - 400 = 3.
     */
    private float underGroundDepth(int offset) {
        float depth = 0;

        float playerX = -mCameraX + mPlayerX + 41;
        float playerY = mPlayerY + 85 + 123;

        float playerWidth = 83;
        float spriteWidth = 128;

        for (int i = 0; i < FLOOR_SPRITES_COUNT; i++) {
            if (mSpriteData[i] != -1) {
                float spriteY = mCameraHeight - 250 + mSpriteData[i];
                float spriteX = i * 128 + offset;
                if (playerX + playerWidth > spriteX && playerX < spriteX + spriteWidth && playerY > spriteY) {
                    float d = playerY - spriteY;
                    if (d > depth) {
                        depth = d;
                    }
                }
            }
        }

        return depth;
    }

    /**
     * Tests whether any corner of the 53 x 69 coin box lies strictly inside the 83 x 208 player
     * box. The coin sits at tile x + 37 and 200 above its tile's floor top, the same spot onUpdate
     * draws it. mCoinIndex must not be -1 here, since it indexes mSpriteData.
     */
    private boolean collisionWithCoin(int offset) {
        float playerX = -mCameraX + mPlayerX + 41;
        float playerY = mPlayerY;

        float playerWidth = 83;
        float playerHeight = 208;

        float spriteX = mCoinIndex * 128 + offset + 37;
        float spriteY = mCameraHeight - 250 + mSpriteData[mCoinIndex] - 200;

        float spriteWidth = 53;
        float spriteHeight = 69;

        return (spriteX > playerX && spriteX < playerX + playerWidth && spriteY > playerY && spriteY < playerY + playerHeight)
                || (spriteX + spriteWidth > playerX && spriteX + spriteWidth < playerX + playerWidth && spriteY > playerY && spriteY < playerY + playerHeight)
                || (spriteX > playerX && spriteX < playerX + playerWidth && spriteY + spriteHeight > playerY && spriteY + spriteHeight < playerY + playerHeight)
                || (spriteX + spriteWidth > playerX && spriteX + spriteWidth < playerX + playerWidth && spriteY + spriteHeight > playerY && spriteY + spriteHeight < playerY + playerHeight);
    }

    /**
     * Tile offset from the previous tick; a change means the scene has scrolled one more whole
     * tile. It starts at 0, the offset while mCameraX is 0.
     */
    int mLastOffset = 0;

    /**
     * Advances the game by one 5 ms tick. It scrolls and speeds up, moves the clouds, shifts and
     * extends the floor when a whole tile has passed, applies gravity and jumping, lands the
     * player, collects a coin, and detects the fall that ends the round. It runs on the update
     * thread, called from the scene's update handler.
     */
    private void process() {
        mScrollingSpeed += 0.0005;
        mCameraX -= mScrollingSpeed;

        for (int i = 0; i < mCloudX.length; i++) {
            mCloudX[i] -= mCloudVX[i];
        }
        // A cloud that has left the screen is placed again 1280 to 1579 to the right with a new
        // speed and height; the big cloud uses -214 as its limit and the small ones -107.
        if (mCloudX[0] < -214) {
            mCloudX[0] = mRandom.nextInt(300) + 1280;
            mCloudVX[0] = mRandom.nextFloat() + 0.5f;
            mCloundBigSprite.setY(mRandom.nextInt(300));
        }
        if (mCloudX[1] < -107) {
            mCloudX[1] = mRandom.nextInt(300) + 1280;
            mCloudVX[1] = mRandom.nextFloat() + 0.5f;
            mCloudSmallSprite1.setY(mRandom.nextInt(300));
        }
        if (mCloudX[2] < -107) {
            mCloudX[2] = mRandom.nextInt(300) + 1280;
            mCloudVX[2] = mRandom.nextFloat() + 0.5f;
            mCloudSmallSprite2.setY(mRandom.nextInt(300));
        }

        // Makes up for the scene shift in whole tiles: tiles are drawn at i * 128 + offset inside
        // a scene moved by mCameraX, so only the part shorter than one tile shows as scrolling.
        // Example: mCameraX = -300 gives (int)(-2.34) = -2 and an offset of 256, so tile 0 appears
        // at 256 - 300 = -44 on screen.
        int offset = -(int) (mCameraX / 128.0) * 128;

        // On each new whole tile, the heights move one slot left, dropping tile 0, and the coin
        // index follows; a coin on tile 0 drops to -1 and disappears.
        if (offset != mLastOffset) {
            if (mCoinIndex != -1) {
                mCoinIndex--;
            }

            for (int i = 0; i < FLOOR_SPRITES_COUNT - 1; i++) {
                mSpriteData[i] = mSpriteData[i + 1];
            }

            // Measures the run at the right end, from index 18 leftwards: zero counts consecutive
            // gap tiles and notzero counts consecutive solid ones, and only one of them is
            // non-zero after the loop.
            int zero = 0;
            int notzero = 0;

            for (int i = FLOOR_SPRITES_COUNT - 2; i >= 0; i--) {
                if (i == FLOOR_SPRITES_COUNT - 2) {
                    if (mSpriteData[i] == -1) {
                        zero++;
                    } else {
                        notzero++;
                    }
                } else {
                    if (mSpriteData[i] == -1 && zero > 0) {
                        zero++;
                    } else if (mSpriteData[i] >= 0 && notzero > 0) {
                        notzero++;
                    } else {
                        break;
                    }
                }
            }

            // The run limits grow with speed. At the starting speed of 2, maxzero and maxnotzero
            // are 4 and minnotzero is 3; the first two are capped at 18 and minnotzero at 10.
            // Speed never drops below 2, so the nextInt bounds below are at least 4.
            int maxzero = (int) (4.0f * mScrollingSpeed / 2);
            if (maxzero > FLOOR_SPRITES_COUNT - 2) {
                maxzero = FLOOR_SPRITES_COUNT - 2;
            }

            int maxnotzero = (int) (4.0f * mScrollingSpeed / 2);
            if (maxnotzero > FLOOR_SPRITES_COUNT - 2) {
                maxnotzero = FLOOR_SPRITES_COUNT - 2;
            }

            int minnotzero = (int) (3.0f * mScrollingSpeed / 2);
            if (minnotzero > 10) {
                minnotzero = 10;
            }

            // Chooses the new rightmost tile. A gap of one tile is always widened, so gaps are at
            // least two tiles. A platform shorter than minnotzero keeps its height, and a longer
            // one ends with a gap when it reaches maxnotzero or with chance 1 / maxnotzero. A gap
            // of two or more becomes a new platform at a random height 0..149 when it reaches
            // maxzero or with chance 1 / maxzero.
            if (zero == 1) {
                mSpriteData[FLOOR_SPRITES_COUNT - 1] = -1;
            } else if (notzero > 0 && notzero < minnotzero) {
                mSpriteData[FLOOR_SPRITES_COUNT - 1] = mSpriteData[FLOOR_SPRITES_COUNT - 2];
            } else if (notzero > 0) {
                if (notzero >= maxnotzero || mRandom.nextInt(maxnotzero) == 0) {
                    mSpriteData[FLOOR_SPRITES_COUNT - 1] = -1;
                } else {
                    mSpriteData[FLOOR_SPRITES_COUNT - 1] = mSpriteData[FLOOR_SPRITES_COUNT - 2];
                }
            } else if (zero > 0) {
                if (zero >= maxzero || mRandom.nextInt(maxzero) == 0) {
                    mSpriteData[FLOOR_SPRITES_COUNT - 1] = mRandom.nextInt(150);
                } else {
                    mSpriteData[FLOOR_SPRITES_COUNT - 1] = -1;
                }
            }

            // A coin is offered only when none is on screen and the new tile is solid. With p the
            // coin probability, the bound (int)(20 / p - 20) + 5 gives a chance of 1 in 5 at p =
            // 1, 1 in 25 at p = 0.5 and 1 in 1985 at p = 0.01.
            if (mCoinIndex == -1) {
                if (mSpriteData[FLOOR_SPRITES_COUNT - 1] != -1) {
                    // Insert coin with calculated probability
                    if (mRandom.nextInt((int) (FLOOR_SPRITES_COUNT / mCoinProbability - FLOOR_SPRITES_COUNT) + 5) == 0) {
                        mCoinIndex = FLOOR_SPRITES_COUNT - 1;
                    }
                }
            }
        }

        mLastOffset = offset;

        // Gravity adds 0.06 to the downward speed each tick. While a jump is held, for at most 50
        // ticks (250 ms), the speed is forced to -3 instead, so longer presses jump higher.
        mPlayerVY += 0.06;
        mPlayerY += mPlayerVY;

        if (mSceneTouchDown && mJumpTime < 50) {
            mJumpTime++;
            mPlayerVY = -3.0f;
        } else {
            mSceneTouchDown = false;
        }

        float depth = underGroundDepth(offset);

        // Landing happens only while falling or level and at a depth under 10: the player is
        // lifted out of the floor and both jump counters reset. A depth of 10 or more is not
        // snapped, so a platform met from the side is not climbed. The thump plays only for speeds
        // above 1.
        if (mPlayerVY >= 0 && depth > 0 && depth < 10) {
            if (mPlayerVY > 1) {
                mThumpSound.play();
            }
            mPlayerVY = 0;
            mPlayerY -= depth;
            mJumpCount = 0;
            mJumpTime = 0;
        }

        // The count is shown through runOnUiThread because this code runs on the update thread and
        // Android views may only be changed on the UI thread.
        if (mCoinIndex != -1) {
            if (collisionWithCoin(offset)) {
                mCoinIndex = -1;
                mCoinsCount++;
                mCoinSound.play();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCoinCountText.setText("" + mCoinsCount);
                    }
                });
            }
        }

        // The round ends once the player's bottom passes the bottom of the camera. mPlayerDied
        // makes this happen only once and stops touches. Ticks keep running, so the fall continues
        // until the 2500 ms runnable sets mGameEnd and shows the points dialog.
        if (!mPlayerDied && mPlayerY + 85 + 123 > mCameraHeight) {
            // fallen off the end of the world

            Handler mediaBrixHandler = new Handler(getMainLooper()); // show MediaBrix alert with delay
            mediaBrixHandler.postDelayed(new Runnable() {
                public void run() {
                    MediabrixManager.getMediabrixManager().showMediaBrixRescueAd(GameActivity.this);
                }
            }, 500);

            mSceneTouchDown = false;
            mPlayerDied = true;
            mBackgroundMusic.setVolume(0);
            mScreamSound.play();

            Handler h = new Handler(getMainLooper());
            h.postDelayed(new Runnable() {
                public void run() {
                    showPointsEarnedDialog(mCoinsCount);
                    mGameEnd = true;
                }
            }, 2500);
        }
    }

    @Override
    protected Scene onCreateScene() {
        // Builds the scene with the touch listener, the per-frame update handler, a light blue
        // background and the sprites. Sprites are attached in drawing order, from the floor and
        // clouds at the back to the cart in front.
        mScene = new Scene();
        mScene.setOnSceneTouchListener(this);
        mScene.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void reset() {
            }

            @Override
            public void onUpdate(float pSecondsElapsed) {
                // Runs as many 5 ms ticks (5000000 ns each) as real time allows since
                // mProcessTimeStart, so game speed does not depend on frame rate. Example: 23 ms
                // after the start, the loop has run 4 ticks in total.
                mProcessTimeStop = System.nanoTime();
                if (!mGameEnd && mGameStart) {
                    while (mProcessStepsCount < (mProcessTimeStop - mProcessTimeStart) / 5000000) {
                        process();
                        mProcessStepsCount++;
                        mProcessStepsCountTotal++;
                    }
                }

                // Repeats process()'s offset formula so the drawn tile and coin positions match
                // the collision code.
                int offset = -(int) (mCameraX / 128.0) * 128;

                for (int i = 0; i < FLOOR_SPRITES_COUNT; i++) {
                    if (mSpriteData[i] != -1) {
                        mFloorSprites[i].setY(mCameraHeight - 250 + mSpriteData[i]);
                    } else {
                        // Gap tiles are moved just below the camera rather than detached.
                        mFloorSprites[i].setY(mCameraHeight + 10);
                    }
                    mFloorSprites[i].setX(i * 128 + offset);
                }

                if (mCoinIndex > -1) {
                    mCoinSprite.setX(mCoinIndex * 128 + offset + 37);
                    mCoinSprite.setY(mCameraHeight - 250 + mSpriteData[mCoinIndex] - 200);
                } else {
                    // With no coin, the sprite is parked out of view at x -1000.
                    mCoinSprite.setX(-1000);
                }

                // Sprites that stay on screen are given -mCameraX plus their screen x, which
                // cancels the scene shift.
                mScene.setX(mCameraX);
                mCartSprite.setX(-mCameraX + mPlayerX);
                mQueenSprite.setX(-mCameraX + 30 + mPlayerX);

                mCloundBigSprite.setX(-mCameraX + mCloudX[0]);
                mCloudSmallSprite1.setX(-mCameraX + mCloudX[1]);
                mCloudSmallSprite2.setX(-mCameraX + mCloudX[2]);

                mQueenSprite.setY(mPlayerY);
                mCartSprite.setY(mPlayerY + 85);

                // The eyes look along the vertical speed: 20 degrees per unit of speed, clamped to
                // plus or minus 70, converted to radians with pi / 180, then a 2.8-pixel offset in
                // that direction. Example: speed -3 gives -60 degrees, an offset of 1.4 to the
                // right and 2.4 up.
                float angle = mPlayerVY * 20;
                if (angle < -70.0f) {
                    angle = -70.0f;
                }
                if (angle > 70.0f) {
                    angle = 70.0f;
                }

                float leftX = (float) (2.8 * Math.cos(angle * 0.017453292f));
                float leftY = (float) (2.8 * Math.sin(angle * 0.017453292f));

                mBehindEyesSprite.setPosition(mQueenSprite.getX() + 37, mQueenSprite.getY() + 40);
                mEyeLeftSprite.setPosition(mQueenSprite.getX() + 46 - 2 + leftX, mQueenSprite.getY() + 49 - 2 + 0.5f + leftY);
                mEyeRightSprite.setPosition(mQueenSprite.getX() + 66 - 2 + leftX, mQueenSprite.getY() + 46 - 2 + 0.5f + leftY);

                // While rising faster than 0.1, the scared lips are shown; the unused lips sprite
                // is parked at -100, -100 rather than hidden.
                if (mPlayerVY < -0.1) {
                    mLipsScaredSprite.setPosition(mQueenSprite.getX() + 57, mQueenSprite.getY() + 70);
                    mLipsSprite.setPosition(-100, -100);
                } else {
                    mLipsSprite.setPosition(mQueenSprite.getX() + 49, mQueenSprite.getY() + 70);
                    mLipsScaredSprite.setPosition(-100, -100);
                }
            }
        });

        mScene.setBackground(new Background(0.47843137f, 0.8235294f, 1f));

        for (int i = 0; i < FLOOR_SPRITES_COUNT; i++) {
            mScene.attachChild(mFloorSprites[i]);
        }

        mScene.attachChild(mCloundBigSprite);
        mScene.attachChild(mCloudSmallSprite1);
        mScene.attachChild(mCloudSmallSprite2);

        mScene.attachChild(mCoinSprite);

        mScene.attachChild(mBehindEyesSprite);
        mScene.attachChild(mEyeLeftSprite);
        mScene.attachChild(mEyeRightSprite);
        mScene.attachChild(mQueenSprite);
        mScene.attachChild(mLipsSprite);
        mScene.attachChild(mLipsScaredSprite);

        mScene.attachChild(mCartSprite);

        System.gc();

        return mScene;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
