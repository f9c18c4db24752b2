/*
 * Runs a side-scrolling hopping game in which the player taps to jump across a row of baskets over
 * water, picks up coins and time-bonus clocks, and loses on landing in a gap or when the timer
 * reaches zero. The engine's update handler in onCreateScene calls process() in fixed 5 ms steps
 * to advance the game state, then places every sprite from that state and moves the scene by
 * mCameraX. Touch input only sets the jump fields that process() uses up. A start dialog turns on
 * stepping and sets the coin odds for the round. After death, a result dialog hands off to
 * showAdAndFinish, which records the coins and may show an interstitial ad before finishing or
 * restarting the activity.
 */
package com.welrinia.minigames.waterhop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;

public class GameActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final int CAMERA_WIDTH = 1280;
    /**
     * Request code used to start the interstitial ad, so onActivityResult can tell its result from
     * other results.
     */
    private static final int INTERSTITIAL_REQUEST_CODE = 3565;

    // ===========================================================
    // Fields
    // ===========================================================

    private int mCameraHeight = -1;
    /**
     * Set to -1 until onCreateEngineOptions derives the height from the screen's aspect ratio;
     * every vertical position in the scene is measured from it.
     */
    private Camera mCamera;

    /**
     * Built once in onCreateScene; its update handler drives all of the game logic and rendering.
     */
    private Scene mScene;

    // Textures and texture regions

    private BuildableBitmapTextureAtlas mBuildableBitmapTextureAtlas;
    /**
     * Clouds and hills share this second 512x512 atlas, so they fit beside the sprites in the
     * first one.
     */
    private BuildableBitmapTextureAtlas mBuildableBackgroundTextureAtlas;

    /**
     * Cached from the engine in onCreateResources for building and loading the atlases.
     */
    private TextureManager mTextureManager;
    private VertexBufferObjectManager mVertexBufferObjectManager;

    private ITextureRegion mHillTextureRegion;
    private ITextureRegion mCloudTextureRegion;
    private ITextureRegion mTreeTextureRegion;

    private ITextureRegion mWaterTextureRegion;

    private ITextureRegion mBasketFrontTextureRegion;
    private ITextureRegion mBasketBehindTextureRegion;

    public ITextureRegion mQueenTextureRegion;
    public ITextureRegion mQueenUnderWaterTextureRegion;

    public ITextureRegion mEyeTextureRegion;
    public ITextureRegion mBehindEyesTextureRegion;
    public ITextureRegion mLipsTextureRegion;
    public ITextureRegion mLipsScaredTextureRegion;

    public ITextureRegion mQueenLegsJumpingTextureRegion;
    public ITextureRegion mQueenLegsTextureRegion;

    private ITextureRegion mCoinTextureRegion;
    private ITextureRegion mClockTextureRegion;

    private Sprite[] mCloudSprites;
    private Sprite[] mCloudSpritesMirror;

    private Sprite[] mHillSpritesBottom;
    private Sprite[] mHillSpritesBottomMirror;

    private Sprite[] mHillSpritesTop;
    private Sprite[] mHillSpritesTopMirror;

    private Sprite[] mTreeSprites;
    private Sprite[] mTreeSpritesMirror;

    private Sprite[] mBasketFrontSprites;
    private Sprite[] mBasketBehindSprites;

    private Sprite mWaterSprite;
    private Sprite mQueenSprite;

    private Sprite mQueenUnderWaterSprite;

    private Sprite mEyeLeftSprite;
    private Sprite mEyeRightSprite;
    private Sprite mBehindEyesSprite;

    private Sprite mQueenLegsSprite;
    private Sprite mQueenLegsJumpingSprite;

    private Sprite mLipsSprite;
    private Sprite mLipsScaredSprite;

    private Sprite mCoinSprite;
    private Sprite mClockSprite;

    private int mCoinIndex = -1;
    private int mClockIndex = -1;

    private long mProcessTimeStart;
    private long mProcessTimeStop;
    private long mProcessStepsCountTotal = 0;
    private long mProcessStepsCount = 0;

    /**
     * Horizontal screen position of the player; process never changes it, because scrolling is
     * done by moving mCameraX instead.
     */
    private float mPlayerX = 100; // relative to camera

    /**
     * One flag per basket slot, with slot 0 being the basket the player stands on; false marks a
     * gap of open water.
     */
    private boolean[] mBasketExists;

    /**
     * Vertical position of the player, pulled down by gravity in process and clamped to the
     * standing height of slot 0.
     */
    private float mPlayerY;
    private float mPlayerVY;

    /**
     * Set once, when the player lands on a gap or time runs out; it blocks touches and stops the
     * timer.
     */
    private boolean mPlayerDead;

    /**
     * Written on the UI thread by the start button and read on the update thread, which is why it
     * is volatile; no steps run until it is true.
     */
    private volatile boolean mGameStart;
    /**
     * Set 2.5 s after death, once the result dialog is up, and from then on the update handler
     * stops calling process.
     */
    private boolean mGameEnd;

    /**
     * Phase in radians for the bob of basket slot 0; process adds 0.02 per step and resets it on
     * each landing.
     */
    private float mFirstBasketWobbleTimer = 0;
    private float mFirstBasketWobbleY = 0;

    /**
     * Horizontal distance the current jump has yet to cover: 240 for a short jump, 480 for a long
     * one; 0 means the player is standing and may jump again.
     */
    private float mRemainingMovementX;
    private Random mRandom;

    /**
     * Number of slots advanced so far; a long jump adds 2. Baskets, coins and clocks are placed at
     * 240 * (mJumpsCount + 1) plus their slot times 240.
     */
    private float mJumpsCount;

    /**
     * Camera pixels moved per step: 5 for a short jump and 10 for a long one, so either jump takes
     * 48 steps.
     */
    private float mMovementXSpeed;
    /**
     * Horizontal offset of the scene, lowered by each step of a jump. The scene is moved by this
     * value, so the parallax layers subtract fractions of it.
     */
    private float mCameraX = -170;

    private int mCoinsCount;

    /**
     * Chance from 0.01 to 1 for each new basket; process turns it into the bound of a nextInt draw
     * for spawning a coin.
     */
    private float mCoinProbability;

    private TextView mCoinCountText;

    // Time bar

    private FrameLayout mTimeOuterLayout;
    /**
     * Width of this inner bar is set as a share of the outer bar's width, showing the time left.
     */
    private FrameLayout mTimeInnerLayout;

    // Audio

    private Music mBackgroundMusic;
    private Sound mJumpSound;
    private Sound mThumpSound;

    private Sound mScreamSound;
    private Sound mTimeSound;

    private Sound mCoinSound;

    /**
     * Time left in 5 ms steps: 12000 steps is 60 seconds, and each clock adds 1000 steps, which is
     * 5 seconds.
     */
    private int mTimeLeft = 12000;

    // Logic related

    private boolean mActivityAlive;

    /**
     * Root view holding the render surface with the overlay on top of it, built in
     * onSetContentView.
     */
    private FrameLayout mMainFrameLayout;

    /**
     * Stays null until the ad library reports an ad as ready; while it is null, showAdAndFinish
     * never shows an ad.
     */
    private Intent mFyberInterstitialIntent;

    /**
     * Tells onActivityResult whether to start a new round after the ad closes, since the choice
     * was made before the ad opened.
     */
    private boolean mRestartAfterAd;

    int mLastOffset = 0;

    /**
     * Records the game as unlocked, shows the start dialog and begins loading an ad, so one may be
     * ready by the end of the round.
     */
    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);

        CacheManager.putInt("key_game_water_hop_unlocked", 1, true);

        // Must be set before showStartDialog, which draws nothing unless the activity is marked
        // alive.
        this.mActivityAlive = true;

        showStartDialog();

        requestFyberInterstitialIntent();
    }

    /**
     * Asks the ad library for an interstitial intent only when none is stored yet. The callbacks
     * for no ad and for errors leave the field null, so the later ad check fails and the round
     * ends without an ad.
     */
    private void requestFyberInterstitialIntent() {
        if (mFyberInterstitialIntent == null) {
            SponsorPayPublisher.getIntentForInterstitialActivity(this,
                    new SPInterstitialRequestListener() {

                        @Override
                        public void onSPInterstitialAdAvailable(final Intent intent) {
                            mFyberInterstitialIntent = intent;
                        }

                        @Override
                        public void onSPInterstitialAdNotAvailable() {
                        }

                        @Override
                        public void onSPInterstitialAdError(final String errorMessage) {
                        }
                    });
        }
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onDestroy() {
        // Clearing the flag makes later dialog calls, such as the one posted 2.5 s after death, do
        // nothing on a destroyed activity.
        super.onDestroy();
        this.mActivityAlive = false;
    }

    /**
     * Shows the end-of-round dialog. The displayed total is zeroed when the points manager says no
     * points can be earned, but showAdAndFinish still receives the real coin count through
     * mCoinsCount. Both buttons dismiss the dialog and go through showAdAndFinish, differing only
     * in the restart flag.
     */
    private void showPointsEarnedDialog(final int pPoints) {
        if (this.mActivityAlive) {
            int points = pPoints;

            if (!PointsManager.getPointsManager(this).canEarnPoints()) {
                points = 0;
            }

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            final LayoutInflater li = LayoutInflater.from(this);
            final View replyView = li.inflate(R.layout.points_earned_dialog, null);

            final TextView earnedText = (TextView) replyView.findViewById(R.id.earned_text);

            String t = this.getResources().getString(R.string.you_earned);
            // The string resource holds a %s placeholder that is replaced by the point count.
            t = t.replace("%s", "" + points);

            earnedText.setText(t);
            final Button buttonYes = (Button) replyView.findViewById(R.id.earn_button);
            buttonYes.setText(R.string.play_again);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Play again
                    dialog.dismiss();
                    showAdAndFinish(true);
                }
            });

            // The play-again button is hidden while the cache still reports minutes left before
            // the next allowed round, leaving only the continue button.
            if (CacheManager.minutesUntilNextGamePlay() > 0) {
                buttonYes.setVisibility(View.GONE);
            }

            final Button buttonNo = (Button) replyView.findViewById(R.id.continue_button);
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    showAdAndFinish(false);
                }
            });

            dialog.setContentView(replyView);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
            dialog.show();
        }
    }

    /**
     * Shows the non-cancelable start dialog. Its button starts the music, resets the step clock,
     * works out this round's coin probability, and only then sets mGameStart, so no step runs with
     * an unset probability.
     */
    private void showStartDialog() {
        if (this.mActivityAlive) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            final LayoutInflater li = LayoutInflater.from(this);
            final View replyView = li.inflate(R.layout.game_start_dialog, null);

            final TextView earnedText = (TextView) replyView.findViewById(R.id.earned_text);
            earnedText.setText(R.string.click_on_start);

            final Button buttonYes = (Button) replyView.findViewById(R.id.continue_button);
            buttonYes.setText(R.string.start);
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();

                    // The music is first played here rather than in onCreateResources, so it
                    // begins with the game.
                    GameActivity.this.mBackgroundMusic.play();

                    // Resetting the start time and step count here stops the fixed-step loop from
                    // running all the steps that built up while the dialog was open.
                    GameActivity.this.mProcessTimeStart = System.nanoTime();
                    GameActivity.this.mProcessStepsCount = 0;

                    final int roundNumber = CacheManager
                            .getInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER");

                    final float currentProbability = CacheManager.getFloat("GAME_WATER_HOP_COIN_PROBABILITY");
                    final long lastPlayed = CacheManager.getLong("GAME_WATER_HOP_LAST_PLAYED");

                    float val = 1f;

                    // The first 15 rounds always use probability 1. After that the stored value
                    // shrinks by 5% each round, down to a floor of 0.01, and then recovers with
                    // the time since the last round. Example: stored 0.5 becomes 0.475, and after
                    // a one-day break the factor 1.5 raises it to 0.7125.
                    if (roundNumber > 15) {
                        val = currentProbability * 0.95f;

                        if (val < 0.01) {
                            val = 0.01f;
                        }

                        // the probability grows back with the time since the last round
                        if (lastPlayed > 0) {
                            // Elapsed seconds since the last round; a negative value, from a clock
                            // set backwards, counts as no time passed.
                            long timePassed = (System.currentTimeMillis() - lastPlayed) / 1000;

                            if (timePassed < 0) {
                                timePassed = 0;
                            }

                            // Grows linearly: 86400 * 2 seconds, which is two days, doubles the
                            // value, and the cap of 1 follows.
                            final float factor = 1f + (float) timePassed / (86400f * 2f);
                            val *= factor;

                            if (val > 1f) {
                                val = 1f;
                            }
                        }
                    }

                    // The value and the start time are saved before the round begins, so leaving
                    // mid-round still counts toward the next round's decay.
                    CacheManager.putFloat("GAME_WATER_HOP_COIN_PROBABILITY", val);
                    CacheManager.putLong("GAME_WATER_HOP_LAST_PLAYED", System.currentTimeMillis(), true);

                    setCoinProbability(val);
                    GameActivity.this.mGameStart = true;
                }
            });

            dialog.setContentView(replyView);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
            dialog.show();
        }
    }

    private void setCoinProbability(final float pVal) {
        this.mCoinProbability = pVal;
    }

    /**
     * Ends the round. Coins are reported to the points manager, then the activity either finishes
     * right away (and, when restarting, registers a play and starts a new GameActivity), or opens
     * the interstitial and leaves finishing and restarting to onActivityResult. An ad is shown
     * only after at least three rounds in a row ended without one, and only when an ad intent has
     * loaded.
     */
    private void showAdAndFinish(final boolean pRestart) {
        // A round with no coins records no play with the points manager.
        if (this.mCoinsCount > 0) {
            final PointsManager pm = PointsManager.getPointsManager(this);
            if (pm != null) {
                pm.gamePlayed(this.mCoinsCount, "water_hop");
            }
        }

        boolean adShown = false;
        int adLastShown = CacheManager.getInt("key_game_ad_last_shown");

        // Example: with the stored count at 3 and an intent ready, the ad is shown and the count
        // returns to 0; with the count at 2 the activity finishes and the count becomes 3.
        adShown = adLastShown >= 3 && this.mFyberInterstitialIntent != null;
        this.mRestartAfterAd = pRestart;
        if (!adShown) {
            finish();
        }
        // The play is registered before the new activity starts, so the wait checked by the
        // play-again button counts from this restart.
        if (pRestart && !adShown) {
            CacheManager.registerGamePlay();
            final Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }

        if (adShown) {
            // Show ad; this activity finishes once the ad returns its result
            startActivityForResult(this.mFyberInterstitialIntent, INTERSTITIAL_REQUEST_CODE);
        }

        if (adShown) {
            // Ad shown, reset the counter
            CacheManager.putInt("key_game_ad_last_shown", 0, true);
        } else {
            // No ad shown, count up
            CacheManager.putInt("key_game_ad_last_shown", adLastShown + 1, true);
        }
    }

    /**
     * Handles the return from the interstitial. A click on the ad, reported through the AD_STATUS
     * extra, triggers the library's success notice. Any result with this request code, whatever
     * the outcome, then finishes the activity and restarts it if the player chose to play again.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == INTERSTITIAL_REQUEST_CODE) {
            final SPInterstitialAdCloseReason adStatus = (SPInterstitialAdCloseReason) data
                    .getSerializableExtra("AD_STATUS");

            // The status extra is read only for RESULT_OK; other result codes skip straight to
            // finishing.
            if (adStatus.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {
                SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
            }
        }

        if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            finish();
            if (this.mRestartAfterAd) {
                CacheManager.registerGamePlay();
                startActivity(new Intent(this, GameActivity.class));
            }
        }
    }

    /**
     * Starts a jump on finger-down while no jump is in progress. Touches with x below 540 give a
     * short hop of one slot at 5 px per step; all others give a long hop of two slots at 10 px per
     * step. Both set an upward speed of -10.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        final float touchX = pSceneTouchEvent.getX();

        // Returning false after death leaves the touch unhandled and blocks any further jump.
        if (this.mPlayerDead) {
            return false;
        }

        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
            // A tap during a jump is ignored rather than queued, because the remaining distance
            // must reach exactly 0 for process to register the landing.
            if (this.mRemainingMovementX == 0) {
                if (touchX < 540) {
                    this.mRemainingMovementX = 240;
                    this.mPlayerVY = -10;

                    this.mMovementXSpeed = 5;
                    this.mJumpSound.play();
                } else {
                    this.mRemainingMovementX = 480;
                    this.mPlayerVY = -10;

                    this.mMovementXSpeed = 10;
                    this.mJumpSound.play();
                }
            }
        }

        return true;
    }

    /**
     * Fixes the camera width at 1280 and picks the height to match the screen's aspect ratio, so
     * the world fills the screen without letterboxing.
     */
    @Override
    public EngineOptions onCreateEngineOptions() {
        final Display display = getWindowManager().getDefaultDisplay();
        int screenW;
        int screenH;

        // The display may report portrait or landscape dimensions depending on its current
        // rotation, so the shorter side is always taken as the height for the fixed landscape
        // layout.
        if (display.getWidth() > display.getHeight()) {
            screenH = display.getWidth();
            screenW = display.getHeight();
        } else {
            screenW = display.getWidth();
            screenH = display.getHeight();
        }

        // Example: a 1080 x 1920 screen gives 1080 / 1920 * 1280 = 720.
        this.mCameraHeight = (int) ((float) screenW / screenH * CAMERA_WIDTH);

        this.mCamera = new Camera(0, 0, CAMERA_WIDTH, this.mCameraHeight);
        final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED,
                new RatioResolutionPolicy(CAMERA_WIDTH, this.mCameraHeight), this.mCamera);
        // Multi-touch lets a second finger send its own ACTION_DOWN, though onSceneTouchEvent
        // still allows only one jump at a time.
        engineOptions.getTouchOptions().setNeedsMultiTouch(true);
        engineOptions.getAudioOptions().setNeedsSound(true);
        engineOptions.getAudioOptions().setNeedsMusic(true);

        return engineOptions;
    }

    /**
     * Loads both texture atlases, sounds and music, and builds every sprite up front;
     * onCreateScene later only attaches them in drawing order, and the update handler moves them.
     */
    @Override
    protected void onCreateResources() {
        this.mRandom = new Random();

        this.mVertexBufferObjectManager = this.getVertexBufferObjectManager();
        this.mTextureManager = getTextureManager();

        this.mBuildableBitmapTextureAtlas = new BuildableBitmapTextureAtlas(this.mTextureManager, 512, 512,
                BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        this.mBuildableBackgroundTextureAtlas = new BuildableBitmapTextureAtlas(this.mTextureManager, 512, 512,
                BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        this.mHillTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBackgroundTextureAtlas,
                this.getAssets(), "gfx/hill.png");
        this.mCloudTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBackgroundTextureAtlas,
                this.getAssets(), "gfx/cloud.png");
        this.mTreeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/tree.png");
        this.mWaterTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/water.png");

        this.mBasketFrontTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/basket_front180.png");
        this.mBasketBehindTextureRegion = BitmapTextureAtlasTextureRegionFactory
                .createFromAsset(
                        this.mBuildableBitmapTextureAtlas,
                        this.getAssets(), "gfx/basket_behind180.png");

        this.mQueenTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/queen_jumping.png");
        this.mQueenUnderWaterTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/queen_jumping_underwater.png");
        this.mQueenLegsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/queen_legs.png");
        this.mQueenLegsJumpingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/queen_legs_jump.png");

        this.mEyeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/eye.png");
        this.mBehindEyesTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/behind_eyes.png");
        this.mLipsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/lips.png");
        this.mLipsScaredTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/lips_scared.png");

        this.mCoinTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/coin.png");

        this.mClockTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                this.mBuildableBitmapTextureAtlas,
                this.getAssets(), "gfx/clock.png");

        // A build failure is only logged, and the sprites below are still created from the same
        // regions.
        try {
            this.mBuildableBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(0, 2, 2));
            this.mBuildableBackgroundTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(0, 2, 2));
        } catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
            e.printStackTrace();
        }

        this.mTextureManager.loadTexture(this.mBuildableBitmapTextureAtlas);
        this.mTextureManager.loadTexture(this.mBuildableBackgroundTextureAtlas);

        // Dithering is turned on just for the water sprite's draw, to soften banding when its
        // small texture is stretched.
        this.mWaterSprite = new Sprite(0, 0, this.mWaterTextureRegion, this.mVertexBufferObjectManager) {
            @Override
            protected void preDraw(final GLState pGLState, final Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };

        // Scaling from the top-left corner keeps the stretched water's origin where setPosition
        // places it; a scale of 256 wide covers the full scroll range.
        this.mWaterSprite.setScaleCenter(0, 0);
        this.mWaterSprite.setScaleX(256);
        this.mWaterSprite.setScaleY(1.78f);

        // Seven slots are kept: the player's basket and the six ahead of it. Every basket sprite
        // is made up front and only moved or hidden, never created during play.
        this.mBasketFrontSprites = new Sprite[7];
        this.mBasketBehindSprites = new Sprite[7];
        this.mBasketExists = new boolean[7];

        for (int i = 0; i < this.mBasketFrontSprites.length; ++i) {
            this.mBasketFrontSprites[i] = new Sprite(500, 450, this.mBasketFrontTextureRegion,
                    this.mVertexBufferObjectManager);
            this.mBasketBehindSprites[i] = new Sprite(500, 450, this.mBasketBehindTextureRegion,
                    this.mVertexBufferObjectManager);

            this.mBasketExists[i] = true;
        }

        // The starting row has a gap at slot 4, so the first landing in water needs a few jumps.
        this.mBasketExists[4] = false;

        this.mHillSpritesBottom = new Sprite[4];
        this.mHillSpritesTop = new Sprite[6];

        this.mCloudSprites = new Sprite[4];
        this.mTreeSprites = new Sprite[6];

        this.mHillSpritesBottomMirror = new Sprite[4];
        this.mHillSpritesTopMirror = new Sprite[6];

        this.mTreeSpritesMirror = new Sprite[6];
        this.mCloudSpritesMirror = new Sprite[4];

        // The normal and underwater player sprites share a position; the update handler shows one
        // and parks the other off-screen at -200.
        this.mQueenSprite = new Sprite(200, 115, this.mQueenTextureRegion, this.mVertexBufferObjectManager);
        this.mQueenUnderWaterSprite = new Sprite(200, 115, this.mQueenUnderWaterTextureRegion,
                this.mVertexBufferObjectManager);

        this.mEyeLeftSprite = new Sprite(0, 0, this.mEyeTextureRegion, this.mVertexBufferObjectManager);
        this.mEyeRightSprite = new Sprite(0, 0, this.mEyeTextureRegion, this.mVertexBufferObjectManager);

        this.mBehindEyesSprite = new Sprite(0, 0, this.mBehindEyesTextureRegion, this.mVertexBufferObjectManager);

        this.mLipsSprite = new Sprite(0, 0, this.mLipsTextureRegion, this.mVertexBufferObjectManager);
        this.mLipsScaredSprite = new Sprite(0, 0, this.mLipsScaredTextureRegion, this.mVertexBufferObjectManager);

        this.mQueenLegsSprite = new Sprite(0, 0, this.mQueenLegsTextureRegion, this.mVertexBufferObjectManager);
        this.mQueenLegsJumpingSprite = new Sprite(0, 0, this.mQueenLegsJumpingTextureRegion,
                this.mVertexBufferObjectManager);

        this.mCoinSprite = new Sprite(400, 300, this.mCoinTextureRegion, this.mVertexBufferObjectManager);
        this.mClockSprite = new Sprite(400, 300, this.mClockTextureRegion, this.mVertexBufferObjectManager);

        // Each mirror sprite is flipped vertically about the given row, so it draws upside down as
        // a reflection of the same texture on the water.
        for (int i = 0; i < this.mTreeSprites.length; ++i) {
            this.mTreeSprites[i] = new Sprite(0, 0, this.mTreeTextureRegion, this.mVertexBufferObjectManager);
            this.mTreeSpritesMirror[i] = new Sprite(0, 0, this.mTreeTextureRegion, this.mVertexBufferObjectManager);
            this.mTreeSpritesMirror[i].setScaleCenterY(136);
            this.mTreeSpritesMirror[i].setScaleY(-1f);
        }

        for (int i = 0; i < this.mCloudSprites.length; ++i) {
            this.mCloudSprites[i] = new Sprite(0, 0, this.mCloudTextureRegion, this.mVertexBufferObjectManager);
        }

        for (int i = 0; i < this.mCloudSpritesMirror.length; ++i) {
            this.mCloudSpritesMirror[i] = new Sprite(0, 0, this.mCloudTextureRegion, this.mVertexBufferObjectManager);
            this.mCloudSpritesMirror[i].setScaleCenterY(250);
            this.mCloudSpritesMirror[i].setScaleY(-1f);
        }

        // The lower hills are dimmed to 0.95 brightness and the upper hills to 0.80, so the
        // farther layer reads as more distant.
        for (int i = 0; i < this.mHillSpritesBottom.length; ++i) {
            this.mHillSpritesBottom[i] = new Sprite(0, 0, this.mHillTextureRegion, this.mVertexBufferObjectManager);
            this.mHillSpritesBottom[i].setColor(0.95f, 0.95f, 0.95f);
            this.mHillSpritesBottomMirror[i] = new Sprite(0, 0, this.mHillTextureRegion, this.mVertexBufferObjectManager);
            this.mHillSpritesBottomMirror[i].setScaleCenterY(191);
            this.mHillSpritesBottomMirror[i].setScaleY(-1f);
            this.mHillSpritesBottomMirror[i].setColor(0.95f, 0.95f, 0.95f);
        }

        // Upper hills are squeezed to 80% width from their left edge, which matches their 300 px
        // spacing in the update handler.
        for (int i = 0; i < this.mHillSpritesTop.length; ++i) {
            this.mHillSpritesTop[i] = new Sprite(0, 0, this.mHillTextureRegion, this.mVertexBufferObjectManager);
            this.mHillSpritesTop[i].setScaleCenter(0, 0);
            this.mHillSpritesTop[i].setScaleX(0.8f);
            this.mHillSpritesTop[i].setColor(0.80f, 0.80f, 0.80f);

            this.mHillSpritesTopMirror[i] = new Sprite(0, 0, this.mHillTextureRegion, this.mVertexBufferObjectManager);
            this.mHillSpritesTopMirror[i].setScaleCenter(0, 191);
            this.mHillSpritesTopMirror[i].setScaleX(0.8f);
            this.mHillSpritesTopMirror[i].setColor(0.80f, 0.80f, 0.80f);
            this.mHillSpritesTopMirror[i].setScaleY(-1f);
        }

        // Sounds
        SoundFactory.setAssetBasePath("mfx/");
        try {
            this.mJumpSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "jump.ogg");
            this.mThumpSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "thump.ogg");
            this.mCoinSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "coin.ogg");
            this.mTimeSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "time.ogg");
            this.mScreamSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "gameover.ogg");
            this.mScreamSound.setVolume(0.8f);
            this.mScreamSound.setRate(1.2f);

            this.mThumpSound.setRate(0.5f);
        } catch (final IOException e) {
        }

        // Music
        MusicFactory.setAssetBasePath("mfx/");

        try {
            // 1 - Create new music from the music manager
            this.mBackgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this,
                    "waterhopmusic.ogg");

            // 2 - Set the music to loop
            this.mBackgroundMusic.setLooping(true);

            // 3 - Set the volume
            this.mBackgroundMusic.setVolume(0.2f);
        } catch (final IOException e) {

        }

        // The starting height equals the standing height on basket slot 0 that process uses, so
        // the player starts at rest.
        this.mPlayerY = this.mCameraHeight - 300;
    }

    /**
     * Converts density-independent pixels using 160 dpi as the baseline: on a 320 dpi screen, 1 dp
     * gives 2 px.
     */
    public float convertDpToPixel(final float pDp) {
        final Resources resources = this.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        return pDp * (metrics.densityDpi / 160f);
    }

    /**
     * Replaces the engine's default content view with a frame that layers the overlay, showing the
     * coin count and time bar, over the render surface, and keeps references to the overlay views
     * that the game updates.
     */
    @Override
    protected void onSetContentView() {
        this.mMainFrameLayout = new FrameLayout(this);

        final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine, this);

        final FrameLayout.LayoutParams surfaceViewLayoutParams = SimpleBaseGameActivity
                .createSurfaceViewLayoutParams();
        this.mMainFrameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);

        final LayoutInflater inflater = LayoutInflater.from(this);
        final View overlay = inflater.inflate(R.layout.game_waterhop_overlay, this.mMainFrameLayout, false);
        this.mMainFrameLayout.addView(overlay);

        this.mCoinCountText = (TextView) overlay.findViewById(R.id.text_coin_count);
        this.mTimeOuterLayout = (FrameLayout) overlay.findViewById(R.id.time_outer_layout);
        this.mTimeInnerLayout = (FrameLayout) overlay.findViewById(R.id.time_inner_layout);

        // The shadow is set after the content view, with offsets and radius of 1 dp each converted
        // to pixels for this screen.
        this.setContentView(this.mMainFrameLayout, frameLayoutLayoutParams);

        this.mCoinCountText.setShadowLayer((float) this.convertDpToPixel(1),
                (float) this.convertDpToPixel(1), (float) this.convertDpToPixel(1), Color.BLACK);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    @Override
    public synchronized void onPause() {
        // The music is paused only once a round has started, matching showStartDialog, which is
        // where it first plays.
        if (this.mGameStart) {
            this.mBackgroundMusic.pause();
        }

        super.onPause();
        Log.d("haha", "onPause game");

        // Mediabrix
        MediabrixManager.getMediabrixManager().pause(this);
    }

    /**
     * Resets the step clock so that time spent paused is not replayed as a burst of game steps,
     * resumes the music if a round is running, and asks the rescue-ad manager for an ad 100 ms
     * later.
     */
    @Override
    public synchronized void onResume() {
        this.mProcessTimeStart = System.nanoTime();
        this.mProcessStepsCount = 0;

        if (this.mGameStart) {
            this.mBackgroundMusic.resume();
        }

        super.onResume();
        Log.d("haha", "onResume game");

        // Mediabrix
        MediabrixManager.getMediabrixManager().resume(this);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MediabrixManager.getMediabrixManager().requestMediaBrixRescueAd(GameActivity.this);
            }
        }, 100);
    }

    /**
     * Advances the game by one fixed 5 ms step and runs on the engine's update thread. In order it
     * counts down the timer, bobs basket slot 0, advances a jump and handles its landing, then
     * applies gravity and clamps the player to the standing height. UI changes are posted to the
     * main thread, because this method runs off it.
     */
    private void process() {
        // The timer stops counting once the player is dead, so a fall into water leaves mTimeLeft
        // above 0, which the eye direction in the update handler relies on.
        if (this.mTimeLeft > 0 && !this.mPlayerDead) {
            this.mTimeLeft--;

            // Running out of time follows the same death sequence as falling: a rescue ad 500 ms
            // later, the music muted, the scream played, and after 2500 ms the result dialog plus
            // mGameEnd.
            if (this.mTimeLeft == 0) {
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediabrixManager.getMediabrixManager().showMediaBrixRescueAd(GameActivity.this);
                    }
                }, 500);

                this.mPlayerDead = true;
                this.mBackgroundMusic.setVolume(0f);
                this.mScreamSound.play();

                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPointsEarnedDialog(GameActivity.this.mCoinsCount);
                        GameActivity.this.mGameEnd = true;
                    }
                }, 2500);
            }
        }

        // The phase goes up 0.02 per step, so one full bob of 2π takes about 314 steps, roughly
        // 1.6 seconds.
        this.mFirstBasketWobbleTimer += 0.02;

        // The movement runs down in fixed amounts, 5 or 10 px, that divide 240 and 480 exactly, so
        // the exact check for 0 below is reached after 48 steps.
        if (this.mRemainingMovementX > 0) {
            this.mCameraX -= this.mMovementXSpeed;

            this.mRemainingMovementX -= this.mMovementXSpeed;

            // On landing, the basket row shifts left one slot: coin and clock slot numbers drop by
            // one, and a new slot is added at the end. A long jump repeats the shift, so a coin on
            // the slot it passes over drops to -1 and is lost without being collected.
            if (this.mRemainingMovementX == 0) {
                this.mJumpsCount += 1;

                if (this.mCoinIndex > -1) {
                    this.mCoinIndex -= 1;
                }

                if (this.mClockIndex > -1) {
                    this.mClockIndex -= 1;
                }

                // Shifts every slot toward the player; slot 0 becomes the basket just landed on.
                for (int i = 0; i < this.mBasketExists.length - 1; ++i) {
                    this.mBasketExists[i] = this.mBasketExists[i + 1];
                }

                // A new slot starts as a basket and becomes a gap with chance 1 in 3, but only
                // when the slot before it is a basket, so two gaps never sit next to each other
                // and a long jump can always clear one.
                this.mBasketExists[this.mBasketExists.length - 1] = true;

                if (this.mBasketExists[this.mBasketExists.length - 2] && this.mRandom.nextInt(3) == 0) {
                    this.mBasketExists[this.mBasketExists.length - 1] = false;
                }

                // Coin gen

                if (this.mBasketExists[this.mBasketExists.length - 1] && this.mCoinIndex == -1
                        && this.mClockIndex != this.mBasketExists.length - 1) {
                    // The bound is (int)(10 / p - 10) + 3. Example: p = 1 gives a bound of 3, so 1
                    // chance in 3; p = 0.01 gives 993. A coin spawns only on a new basket, only
                    // when no coin is on the row, and never on the clock's slot.
                    if (this.mRandom
                            .nextInt((int) (10f / this.mCoinProbability - 10) + 3) == 0) {
                        this.mCoinIndex = this.mBasketExists.length - 1;
                    }
                }

                // Clock gen

                if (this.mBasketExists[this.mBasketExists.length - 1] && this.mClockIndex == -1
                        && this.mCoinIndex != this.mBasketExists.length - 1) {
                    // A clock has a 1 in 20 chance on each new basket, with the same exclusions as
                    // the coin: one at a time and not on the coin's slot.
                    if (this.mRandom.nextInt(20) == 0) {
                        this.mClockIndex = this.mBasketExists.length - 1;
                    }
                }

                // A long jump covers two slots, so the whole landing shift and spawn rolls run a
                // second time before landing is checked.
                if (this.mMovementXSpeed == 10) {
                    // Jump twice

                    this.mJumpsCount += 1;

                    if (this.mCoinIndex > -1) {
                        this.mCoinIndex -= 1;
                    }

                    if (this.mClockIndex > -1) {
                        this.mClockIndex -= 1;
                    }

                    for (int i = 0; i < this.mBasketExists.length - 1; ++i) {
                        this.mBasketExists[i] = this.mBasketExists[i + 1];
                    }

                    this.mBasketExists[this.mBasketExists.length - 1] = true;

                    if (this.mBasketExists[this.mBasketExists.length - 2] && this.mRandom.nextInt(3) == 0) {
                        this.mBasketExists[this.mBasketExists.length - 1] = false;
                    }

                    // Coin gen

                    if (this.mBasketExists[this.mBasketExists.length - 1] && this.mCoinIndex == -1
                            && this.mClockIndex != this.mBasketExists.length - 1) {
                        if (this.mRandom.nextInt((int) (10f / this.mCoinProbability - 10) + 3) == 0) {
                            this.mCoinIndex = this.mBasketExists.length - 1;
                        }
                    }

                    // Clock gen

                    if (this.mBasketExists[this.mBasketExists.length - 1] && this.mClockIndex == -1
                            && this.mCoinIndex != this.mBasketExists.length - 1) {
                        if (this.mRandom.nextInt(20) == 0) {
                            this.mClockIndex = this.mBasketExists.length - 1;
                        }
                    }
                }

                // Resetting the bob phase lets the newly reached basket start level, so the
                // landing height is not thrown off by a mid-bob offset.
                this.mFirstBasketWobbleTimer = 0;

                // Landing on a gap starts the same death sequence as a timeout. The rescue ad and
                // the dialog are posted to the main thread with delays, so the fall and the scream
                // play first.
                if (!this.mBasketExists[0] && !this.mPlayerDead) {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediabrixManager.getMediabrixManager().showMediaBrixRescueAd(GameActivity.this);
                        }
                    }, 500);

                    this.mPlayerDead = true;
                    this.mBackgroundMusic.setVolume(0f);
                    this.mScreamSound.play();

                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPointsEarnedDialog(GameActivity.this.mCoinsCount);
                            GameActivity.this.mGameEnd = true;
                        }
                    }, 2500);
                }

                // A slot number of 0 means the coin sits on the basket just landed on, so it is
                // collected; the count text is updated on the UI thread.
                if (this.mCoinIndex == 0) {
                    this.mCoinIndex = -1;
                    this.mCoinSound.play();

                    this.mCoinsCount++;

                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GameActivity.this.mCoinCountText.setText("" + GameActivity.this.mCoinsCount);
                        }
                    });
                }

                // A clock adds 1000 steps, which is 5 seconds, capped at the starting 12000;
                // example: 11500 left becomes 12000, not 12500.
                if (this.mClockIndex == 0) {
                    this.mClockIndex = -1;
                    this.mTimeSound.setVolume(2f);
                    this.mTimeSound.play();

                    this.mTimeLeft += 1000;

                    if (this.mTimeLeft > 12000) {
                        this.mTimeLeft = 12000;
                    }
                }
            }
        }

        // Up to ±10 px of vertical bob for basket slot 0, used both for drawing it and for the
        // player's standing height.
        this.mFirstBasketWobbleY = (float) Math.sin(this.mFirstBasketWobbleTimer) * 10;

        // Gravity adds 0.4 per step. A jump that starts at -10 peaks after 25 steps and is back at
        // standing height after about 50, which is just after the 48 steps of horizontal travel
        // end.
        this.mPlayerVY += 0.4f;
        this.mPlayerY += this.mPlayerVY;

        // On a basket the player rests at the camera height minus 300; over a gap the floor drops
        // to minus 180, so the player sinks 120 px into the water before stopping.
        if (this.mBasketExists[0]) {
            if (this.mPlayerY > this.mCameraHeight - 300 + this.mFirstBasketWobbleY) {
                this.mPlayerY = this.mCameraHeight - 300 + this.mFirstBasketWobbleY;
                this.mPlayerVY = 0;
            }
        } else {
            if (this.mPlayerY > this.mCameraHeight - 180 + this.mFirstBasketWobbleY) {
                this.mPlayerY = this.mCameraHeight - 180 + this.mFirstBasketWobbleY;
                this.mPlayerVY = 0;
            }
        }
    }

    /**
     * Attaches all sprites in back-to-front order and registers the update handler, which each
     * frame runs the due logic steps and then sets every sprite's position from the game state.
     * Hidden sprites are parked at negative coordinates instead of being detached.
     */
    @Override
    protected Scene onCreateScene() {
        this.mScene = new Scene();
        this.mScene.setOnSceneTouchListener(this);
        this.mScene.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void reset() {

            }

            @Override
            public void onUpdate(final float pSecondsElapsed) {
                // Runs as many 5 ms steps as the time since mProcessTimeStart calls for, so game
                // speed does not depend on frame rate; a slow frame catches up with several steps
                // at once.
                GameActivity.this.mProcessTimeStop = System.nanoTime();

                if (!GameActivity.this.mGameEnd && GameActivity.this.mGameStart) {
                    // Example: 100 ms after the start button, (100,000,000 ns) / 5,000,000 gives
                    // 20 steps, less those already run.
                    while (GameActivity.this.mProcessStepsCount < (GameActivity.this.mProcessTimeStop - GameActivity.this.mProcessTimeStart)
                            / (5 * 1000000)) {
                        GameActivity.this.process();
                        GameActivity.this.mProcessStepsCount++;
                        GameActivity.this.mProcessStepsCountTotal++;
                    }
                }

                float xOffset;
                float temp;

                // Parallax: the whole scene is shifted by mCameraX, so subtracting 0.95 of it here
                // leaves the clouds moving at 5% of camera speed. xOffset jumps ahead in whole 450
                // px tiles once that drift passes one tile, so the four clouds keep covering the
                // view.
                for (int i = 0; i < GameActivity.this.mCloudSprites.length; ++i) {
                    xOffset = 0;
                    // This value equals 0.05 * mCameraX, the clouds' on-screen drift; example:
                    // with mCameraX at -10000 it is -500, so xOffset is 450.
                    temp = -GameActivity.this.mCameraX * 0.95f + GameActivity.this.mCameraX;

                    if (temp <= -450) {
                        xOffset = ((int) ((Math.abs(temp) / 450))) * 450;
                    }

                    GameActivity.this.mCloudSprites[i].setPosition(i * 450 + xOffset
                            - GameActivity.this.mCameraX * 0.95f,
                            GameActivity.this.mCameraHeight - 670);
                    GameActivity.this.mCloudSpritesMirror[i].setPosition(i * 450 + xOffset
                            - GameActivity.this.mCameraX * 0.95f, GameActivity.this.mCameraHeight - 670 + 82);
                }

                // Upper hills move at 10% of camera speed and tile every 300 px, shifted 100 px
                // left.
                for (int i = 0; i < GameActivity.this.mHillSpritesTop.length; ++i) {
                    xOffset = 0;
                    temp = -GameActivity.this.mCameraX * 0.9f + GameActivity.this.mCameraX;

                    if (temp <= -300) {
                        xOffset = ((int) ((Math.abs(temp) / 300))) * 300;
                    }

                    GameActivity.this.mHillSpritesTop[i].setPosition(
                            i * 300 + xOffset - 100 - GameActivity.this.mCameraX * 0.9f,
                            GameActivity.this.mCameraHeight - 635);
                    GameActivity.this.mHillSpritesTopMirror[i].setPosition(i * 300 + xOffset - 100
                            - GameActivity.this.mCameraX * 0.9f, GameActivity.this.mCameraHeight - 635 + 130);
                }

                // Lower hills move at 20% of camera speed with 430 px tiles; each mirror copy
                // shares its position and flips about its own row.
                for (int i = 0; i < GameActivity.this.mHillSpritesBottom.length; ++i) {
                    xOffset = 0;
                    temp = -GameActivity.this.mCameraX * 0.8f + GameActivity.this.mCameraX;

                    if (temp <= -430) {
                        xOffset = ((int) ((Math.abs(temp) / 430))) * 430;
                    }

                    GameActivity.this.mHillSpritesBottom[i]
                            .setPosition(i * 430 + xOffset - GameActivity.this.mCameraX * 0.8f - 40,
                                    GameActivity.this.mCameraHeight - 570);
                    GameActivity.this.mHillSpritesBottomMirror[i]
                            .setPosition(i * 430 + xOffset - GameActivity.this.mCameraX * 0.8f - 40,
                                    GameActivity.this.mCameraHeight - 570);
                }

                // Trees
                for (int i = 0; i < GameActivity.this.mTreeSprites.length; ++i) {
                    // Trees are the nearest layer and move at 30% of camera speed with 260 px
                    // tiles.
                    xOffset = 0;
                    temp = -GameActivity.this.mCameraX * 0.7f + GameActivity.this.mCameraX;

                    if (temp <= -260) {
                        xOffset = ((int) ((Math.abs(temp) / 260))) * 260;
                    }

                    GameActivity.this.mTreeSprites[i].setPosition(i * 260 + xOffset - GameActivity.this.mCameraX
                            * 0.7f, GameActivity.this.mCameraHeight - 570 + 55);
                    GameActivity.this.mTreeSpritesMirror[i].setPosition(i * 260 + xOffset
                            - GameActivity.this.mCameraX * 0.7f,
                            GameActivity.this.mCameraHeight - 570 + 55);
                }

                // Subtracting mCameraX undoes the scene shift, so the water stays fixed on screen,
                // starting 256 px left of the edge.
                GameActivity.this.mWaterSprite.setPosition(-GameActivity.this.mCameraX - 256,
                        GameActivity.this.mCameraHeight - 379);

                // The Queen
                final float qx = GameActivity.this.mPlayerX - GameActivity.this.mCameraX;
                // Because the scene is shifted by mCameraX, qx always places the player at
                // mPlayerX on screen.
                final float qy = GameActivity.this.mPlayerY;

                // After a fall into a gap, the underwater sprite replaces the normal one, and the
                // legs are hidden further down.
                if (GameActivity.this.mPlayerDead && !GameActivity.this.mBasketExists[0]) {
                    GameActivity.this.mQueenSprite.setPosition(-200, -200);
                    GameActivity.this.mQueenUnderWaterSprite.setPosition(qx, qy);
                } else {
                    GameActivity.this.mQueenSprite.setPosition(qx, qy);
                    GameActivity.this.mQueenUnderWaterSprite.setPosition(-200, -200);
                }

                // Eyes look down at 90 degrees after a fall (time still left) and up at -70
                // degrees once time is out or under 1000 steps, which is 5 seconds.
                float eyesRotation = 20; // Direction the eyes look at, in degrees

                if (GameActivity.this.mPlayerDead) {
                    if (GameActivity.this.mTimeLeft > 0) {
                        eyesRotation = 90;
                    } else {
                        eyesRotation = -70;
                    }
                } else {
                    if (GameActivity.this.mTimeLeft < 1000) {
                        eyesRotation = -70;
                    }
                }

                // 0.017453292 is π/180, turning degrees into radians; the pupils move up to 2.8 px
                // in that direction.
                final float xx = (float) (2.8 * Math.cos(0.017453292f * eyesRotation));
                final float yy = (float) (2.8 * Math.sin(0.017453292f * eyesRotation));

                // The Eyes

                GameActivity.this.mBehindEyesSprite.setPosition(qx + 37, qy + 40);
                GameActivity.this.mEyeLeftSprite.setPosition(qx + 46 - 2 + xx, qy + 49 - 2 + 0.5f + yy);
                GameActivity.this.mEyeRightSprite.setPosition(qx + 66 - 2 + xx, qy + 46 - 2 + 0.5f + yy);

                if (GameActivity.this.mPlayerDead && !GameActivity.this.mBasketExists[0]) {
                    GameActivity.this.mQueenLegsJumpingSprite.setPosition(-100, -100);
                    GameActivity.this.mQueenLegsSprite.setPosition(-100, -100);
                } else {
                    // The legs
                    if (GameActivity.this.mRemainingMovementX == 0) {
                        // Standing legs are shown while no jump is in progress, and the jumping
                        // legs during a jump.
                        GameActivity.this.mQueenLegsSprite.setPosition(qx + 42, qy + 144);
                        GameActivity.this.mQueenLegsJumpingSprite.setPosition(-100, -100);
                    } else {
                        GameActivity.this.mQueenLegsJumpingSprite.setPosition(qx + 33, qy + 144);
                        GameActivity.this.mQueenLegsSprite.setPosition(-100, -100);
                    }
                }

                // The Lips
                if (GameActivity.this.mPlayerDead
                        || (GameActivity.this.mCoinIndex > -1 && GameActivity.this.mCoinIndex < 3)
                        || (GameActivity.this.mClockIndex > -1 && GameActivity.this.mClockIndex < 3)
                        || GameActivity.this.mTimeLeft < 1000) {
                    // The scared lips show on death, under 5 seconds left, or when a coin or clock
                    // is one or two slots ahead; slot 0 never stays set, because landing resets it
                    // to -1.
                    GameActivity.this.mLipsSprite.setPosition(-100, -100);
                    GameActivity.this.mLipsScaredSprite.setPosition(qx + 57, qy + 70);
                } else {
                    GameActivity.this.mLipsSprite.setPosition(qx + 49, qy + 70);
                    GameActivity.this.mLipsScaredSprite.setPosition(-100, -100);
                }

                float wobbleY;

                // Baskets
                for (int i = 0; i < GameActivity.this.mBasketFrontSprites.length; ++i) {
                    // Only slot 0 bobs, matching the standing height process uses for the player.
                    if (i == 0) {
                        wobbleY = GameActivity.this.mFirstBasketWobbleY;
                    } else {
                        wobbleY = 0;
                    }

                    // Slot positions are 240 px apart and tied to mJumpsCount, so after each 240
                    // px of camera travel the slots line up on the same screen spots again.
                    if (GameActivity.this.mBasketExists[i]) {
                        GameActivity.this.mBasketBehindSprites[i].setPosition(240 * (GameActivity.this.mJumpsCount + 1)
                                + i * 240, GameActivity.this.mCameraHeight - 200 + wobbleY);
                        GameActivity.this.mBasketFrontSprites[i].setPosition(240 * (GameActivity.this.mJumpsCount + 1)
                                + i * 240, GameActivity.this.mCameraHeight - 200 + wobbleY);
                    } else {
                        GameActivity.this.mBasketBehindSprites[i].setPosition(-200, -200);
                        GameActivity.this.mBasketFrontSprites[i].setPosition(-200, -200);
                    }
                }

                // Coin
                if (GameActivity.this.mCoinIndex == -1) {
                    // Drawn 60 px into its basket's slot and 70 px above the basket's top; slot -1
                    // hides it.
                    GameActivity.this.mCoinSprite.setPosition(-100, -100);
                } else {
                    GameActivity.this.mCoinSprite.setPosition(60 + 240 * (GameActivity.this.mJumpsCount + 1)
                            + GameActivity.this.mCoinIndex * 240, GameActivity.this.mCameraHeight - 270);
                }

                // Clock
                if (GameActivity.this.mClockIndex == -1) {
                    GameActivity.this.mClockSprite.setPosition(-100, -100);
                } else {
                    GameActivity.this.mClockSprite.setPosition(60 + 240 * (GameActivity.this.mJumpsCount + 1)
                            + GameActivity.this.mClockIndex * 240, GameActivity.this.mCameraHeight - 270);
                }

                // Do camera moving
                GameActivity.this.mScene.setX(GameActivity.this.mCameraX);

                // Layout changes must run on the UI thread. The bar's width scales with the time
                // left: example, 6000 of 12000 steps in a 600 px outer bar gives 300 px.
                GameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int w = GameActivity.this.mTimeOuterLayout.getWidth();

                        final FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) GameActivity.this.mTimeInnerLayout
                                .getLayoutParams();
                        p.width = (int) (GameActivity.this.mTimeLeft / 12000f * w);
                        GameActivity.this.mTimeInnerLayout.setLayoutParams(p);

                    }
                });
            }
        });

        // Sky blue, given as 0-1 color channels.
        this.mScene.setBackground(new Background(0.47843137254901960784313725490196f, 0.8235294117647058823529411764706f,
                1.0f));

        // Attach order sets drawing order: clouds, upper hills, lower hills and trees go back to
        // front, then the water over all of them.
        for (int i = 0; i < this.mCloudSprites.length; ++i) {
            this.mScene.attachChild(this.mCloudSprites[i]);
            this.mScene.attachChild(this.mCloudSpritesMirror[i]);
        }

        for (int i = 0; i < this.mHillSpritesTop.length; ++i) {
            this.mScene.attachChild(this.mHillSpritesTop[i]);
            this.mScene.attachChild(this.mHillSpritesTopMirror[i]);
        }

        for (int i = 0; i < this.mHillSpritesBottom.length; ++i) {
            this.mScene.attachChild(this.mHillSpritesBottom[i]);
            this.mScene.attachChild(this.mHillSpritesBottomMirror[i]);
        }

        for (int i = 0; i < this.mTreeSprites.length; ++i) {
            this.mScene.attachChild(this.mTreeSprites[i]);
            this.mScene.attachChild(this.mTreeSpritesMirror[i]);
        }

        this.mScene.attachChild(this.mWaterSprite);

        // Basket backs go in before the player and basket fronts after, so the player is drawn
        // inside the basket.
        for (int i = 0; i < this.mBasketFrontSprites.length; ++i) {
            this.mScene.attachChild(this.mBasketBehindSprites[i]);
        }

        // The area behind the eyes and the pupils are drawn before the body sprite, so they show
        // only through the face.
        this.mScene.attachChild(this.mBehindEyesSprite);
        this.mScene.attachChild(this.mEyeLeftSprite);
        this.mScene.attachChild(this.mEyeRightSprite);

        this.mScene.attachChild(this.mQueenSprite);
        this.mScene.attachChild(this.mQueenUnderWaterSprite);
        this.mScene.attachChild(this.mLipsSprite);
        this.mScene.attachChild(this.mLipsScaredSprite);
        this.mScene.attachChild(this.mQueenLegsSprite);
        this.mScene.attachChild(this.mQueenLegsJumpingSprite);
        this.mScene.attachChild(this.mCoinSprite);
        this.mScene.attachChild(this.mClockSprite);

        // Basket fronts are attached last, covering the lower body and legs as well as the coin
        // and clock.
        for (int i = 0; i < this.mBasketFrontSprites.length; ++i) {
            this.mScene.attachChild(this.mBasketFrontSprites[i]);
        }

        // Asks for a garbage collection once all loading is done, before the first frame is drawn.
        System.gc();

        return this.mScene;
    }

}
