/*
 * Runs a vertical jumping game on AndEngine: the character bounces on its own from banknote
 * platforms, is steered in the air by tilting the device, and picks up coin stacks while the view
 * scrolls upward. onCreateEngineOptions sizes a camera 720 units wide, onCreateResources loads
 * textures and sounds and lays out the platforms, and onCreateScene attaches the sprites and an
 * update handler. Once the start dialog sets mGameStart, that handler runs process() in fixed 5 ms
 * steps and then places every sprite from the shared fields. A fall below the view ends the run
 * with a points dialog that leads to showAdAndFinish, which reports coins, may show an
 * interstitial, then restarts or finishes.
 */
package com.welrinia.minigames.skyjump;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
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

/**
 * The activity is its own accelerometer listener and scene touch listener, so sensor input and
 * simulation state live in the same fields.
 */
public class GameActivity extends SimpleBaseGameActivity implements SensorEventListener, IOnSceneTouchListener {
	/**
	 * Tags the interstitial launch so onActivityResult can tell its result apart from others.
	 */
	private static final int INTERSTITIAL_REQUEST_CODE = 3565;

	// ===========================================================
	// Constants
	// ===========================================================

	public static final int CAMERA_WIDTH = 720;

	// ===========================================================
	// Fields
	// ===========================================================

	private Camera mCamera;
    /**
     * Set in onCreateEngineOptions from the screen's aspect ratio; onCreateResources uses it to
     * place platforms, so it must be known before resources are created.
     */
    private int mCameraHeight = -1;
    /**
     * mProcessTimeStart together with mProcessStepsCount forms a fixed-step clock; both are reset
     * together at game start and on resume.
     */
    private long mProcessTimeStart;
    private long mProcessTimeStop;
    private long mProcessStepsCountTotal = 0;
    private long mProcessStepsCount = 0;

    /**
     * Index into mPlatforms of the platform carrying the coin, or -1 for none; it is decremented
     * whenever the array shifts so it keeps pointing at the same platform.
     */
    private int mCoinOnPlatformIdx = -1;

    private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Latest x-axis accelerometer reading, consumed by process() as horizontal steering.
	 */
	private float mAccelerometerInput;

	private Sprite mBackgroundSprite;
	private Sprite mQueenSprite;
	private Sprite mEyeLeftSprite;
	private Sprite mEyeRightSprite;
	private Sprite mBehindEyesSprite;
	private Sprite mLipsSprite;
	private Sprite mLipsScaredSprite;
	private Sprite mQueenLegsSprite;
	private Sprite mCoinStackSprite;
	private Sprite mQueenLegsJumpingSprite;
	
	private Sound mJumpSound;
	private Sound mThumpSound;
	private Sound mCoinSound;
	private Sound mScreamSound;
	private Music mBackgroundMusic;

	/**
	 * Top-left of the body sprite in world units; mPlayerXLast holds the previous step's x and is
	 * used only to decide facing.
	 */
	private float mPlayerX = 150;
	private float mPlayerXLast = 150;
	private float mPlayerY = 800;
	/**
	 * Vertical speed in units per 5 ms step, positive meaning downward.
	 */
	private float mPlayerVY;
	/**
	 * -1 while airborne; otherwise the number of steps left standing on a platform before the next
	 * bounce.
	 */
	private float mPlayerJumpDelay = -1;
	/**
	 * World y of the top of the view; starts at 0 and only ever decreases as the player climbs.
	 */
	private float mCameraY;
	private float mCoinStackX;
	private float mCoinStackY;
	/**
	 * Per-run coin chance in (0, 1]; process() turns it into a 1-in-N roll when a platform is
	 * recycled.
	 */
	private float mCoinProbability;

	private boolean mActivityAlive;
	private boolean mPlayerDied;
    private boolean mGameEnd;
    /**
     * Written by the start dialog's click handler on the UI thread and read by the engine's update
     * thread, hence volatile.
     */
    private volatile boolean mGameStart;
    /**
     * Remembers the play-again choice across the interstitial so onActivityResult knows whether to
     * relaunch the game.
     */
    private boolean mRestartAfterAd;
    private boolean mFacingRight = true;

    private int mCoinsCount;

    /**
     * A banknote platform: world position of its top-left and horizontal speed per step, with vx 0
     * for a still platform.
     */
    private class Platform {
    	public Sprite sprite;
    	public float x, y, vx;
    }
    /**
     * Kept ordered from lowest (index 0) to highest (index 8); recycling rotates the lowest to the
     * top.
     */
    private Platform[] mPlatforms = new Platform[9];
    private Random mRandom;

	public BitmapTextureAtlas mBackgroundAtlas;
	public ITextureRegion mBackgroundTextureRegion;

	public ITextureRegion mQueenTextureRegion;
	public ITextureRegion mQueenLegsTextureRegion;
	public ITextureRegion mQueenLegsJumpingTextureRegion;
	public ITextureRegion mEyeTextureRegion;
	public ITextureRegion mBehindEyesTextureRegion;
	public ITextureRegion mLipsTextureRegion;
	public ITextureRegion mLipsScaredTextureRegion;
	public ITextureRegion mBankNoteTextureRegion;
	public ITextureRegion mCoinStackTextureRegion;

	public TextureManager mTextureManager;
    public BuildableBitmapTextureAtlas mBuildableBitmapTextureAtlas;

	public VertexBufferObjectManager mVertexBufferObjectManager;

	private TextView mCoinCountText;
	private FrameLayout mMainFrameLayout;

	private Scene mScene;

	private Intent mFyberInterstitialIntent;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public EngineOptions onCreateEngineOptions() {

		// Width and height are swapped for a landscape display so the values always describe
		// portrait orientation.
		Display display = getWindowManager().getDefaultDisplay();
		int screenPortraitWidth;
		int screenPortraitHeight;
		if (display.getWidth() > display.getHeight()) {
			screenPortraitWidth = display.getHeight();
			screenPortraitHeight = display.getWidth();
		} else {
			screenPortraitWidth = display.getWidth();
			screenPortraitHeight = display.getHeight();
		}

		// Keeps the screen's aspect ratio with a fixed width; for a 1080x1920 display, 1920 / 1080
		// * 720 = 1280 units tall.
		mCameraHeight = (int) ((float) screenPortraitHeight / (float) screenPortraitWidth * (float) CAMERA_WIDTH);

		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, mCameraHeight);
		EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, mCameraHeight), this.mCamera);

		engineOptions.getTouchOptions().setNeedsMultiTouch(true);
		engineOptions.getAudioOptions().setNeedsSound(true);
		engineOptions.getAudioOptions().setNeedsMusic(true);

		return engineOptions;
	}

	@Override
	protected void onCreateResources() {
		mRandom = new Random();
		mVertexBufferObjectManager = this.getVertexBufferObjectManager();

		mTextureManager = this.getTextureManager();
        // Character, platform and coin images are packed into one shared atlas that is built
        // below, while the background gets its own atlas at a fixed position.
        mBuildableBitmapTextureAtlas = new BuildableBitmapTextureAtlas(mTextureManager, 256, 256, BitmapTextureFormat.RGBA_4444, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackgroundAtlas = new BitmapTextureAtlas(mTextureManager, 512, 512, BitmapTextureFormat.RGBA_8888, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mBackgroundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBackgroundAtlas, this.getAssets(), "gfx/background_sky_jump.png", 0, 0);
		mQueenTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/queen_jumping.png");
		mQueenLegsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/queen_legs.png");
		mQueenLegsJumpingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/queen_legs_jump.png");
		mEyeTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/eye.png");
		mBehindEyesTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/behind_eyes.png");
		mLipsTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/lips.png");
		mLipsScaredTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/lips_scared.png");
		mBankNoteTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/banknote.png");
		mCoinStackTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableBitmapTextureAtlas, this.getAssets(), "gfx/coinstack.png");

        try {
			// Packing must happen before loadTexture so every region queued on the buildable atlas
			// has its final place.
			mBuildableBitmapTextureAtlas.build(new BlackPawnTextureAtlasBuilder<>(0, 2, 2));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
		}

		mTextureManager.loadTexture(mBuildableBitmapTextureAtlas);
		mTextureManager.loadTexture(mBackgroundAtlas);

		// Enables dithering just before the background is drawn.
		mBackgroundSprite = new Sprite(0, 0, mBackgroundTextureRegion, mVertexBufferObjectManager) {
            @Override
            protected void preDraw(GLState pGLState, Camera pCamera) {
                super.preDraw(pGLState, pCamera);
                pGLState.enableDither();
            }
        };
        mBackgroundSprite.setScaleCenter(0, 0);
        mBackgroundSprite.setScale(1.4059755f);
		// Starting position only; the update handler moves this sprite to mPlayerX, mPlayerY every
		// frame.
		mQueenSprite = new Sprite(200, 115, mQueenTextureRegion, mVertexBufferObjectManager);
		mEyeLeftSprite = new Sprite(0, 0, mEyeTextureRegion, mVertexBufferObjectManager);
		mEyeRightSprite = new Sprite(0, 0, mEyeTextureRegion, mVertexBufferObjectManager);
		mBehindEyesSprite = new Sprite(0, 0, mBehindEyesTextureRegion, mVertexBufferObjectManager);
		mLipsSprite = new Sprite(0, 0, mLipsTextureRegion, mVertexBufferObjectManager);
		mLipsScaredSprite = new Sprite(0, 0, mLipsScaredTextureRegion, mVertexBufferObjectManager);
		mCoinStackSprite = new Sprite(0, 0, mCoinStackTextureRegion, mVertexBufferObjectManager);
		for (int i = 0; i < mPlatforms.length; i++) {
			mPlatforms[i] = new Platform();
			mPlatforms[i].sprite = new Sprite(0, 0, mBankNoteTextureRegion, mVertexBufferObjectManager);
			// nextInt(549) gives x from 14.3 to 562.3, so a 143-wide note stays inside a margin of
			// about 14.3 on either side of the 720 width.
			mPlatforms[i].x = 14.3f + mRandom.nextInt(720 - 143 - 28);
			// Stacks platforms 180 apart from near the bottom; with a 1280 camera height they sit
			// at y 1181, 1001, and so on up to -259, above the first view.
			mPlatforms[i].y = mCameraHeight - 69 - 30 - i * 180;
		}
		// Makes one platform move right from the start at one unit per step.
		mPlatforms[5].vx = 1;
		mQueenLegsSprite = new Sprite(0, 0, mQueenLegsTextureRegion, mVertexBufferObjectManager);
		mQueenLegsJumpingSprite = new Sprite(0, 0, mQueenLegsJumpingTextureRegion, mVertexBufferObjectManager);

		SoundFactory.setAssetBasePath("mfx/");
		try {
			mJumpSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "jump.ogg");
			mThumpSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "thump.ogg");
			mCoinSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "coin.ogg");
			mScreamSound = SoundFactory.createSoundFromAsset(this.mEngine.getSoundManager(), this, "gameover.ogg");
			
			// The scream is played a little quieter and faster, the thump at half rate.
			mScreamSound.setVolume(0.8f);
			mScreamSound.setRate(1.2f);
			
			mThumpSound.setRate(0.5f);
		} catch (final IOException e) {
		}

		MusicFactory.setAssetBasePath("mfx/");
		try {
			mBackgroundMusic = MusicFactory.createMusicFromAsset(this.mEngine.getMusicManager(), this, "sky_jump_background.ogg");
			mBackgroundMusic.setLooping(true);
			mBackgroundMusic.setVolume(0.2f);
		} catch (final IOException e) {
		}

	}

	@Override
	protected Scene onCreateScene() {
		// The scene routes touches to onSceneTouchEvent, which declines them.
		this.mScene = new Scene();
        this.mScene.setOnSceneTouchListener(this);

		this.mScene.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void reset() {}

            @Override
            public void onUpdate(float pSecondsElapsed) {
                // The number of steps owed is elapsed nanoseconds divided by 5 ms; for example 23
                // ms after start four steps are due, and only those not yet counted in
                // mProcessStepsCount are run, so a slow frame catches up with several steps.
                mProcessTimeStop = System.nanoTime();
                if (!mGameEnd && mGameStart) {
                    // fixed 5 ms simulation steps
                    while (mProcessStepsCount < (mProcessTimeStop - mProcessTimeStart) / 5000000) {
                        process();
                        mProcessStepsCount++;
                        mProcessStepsCountTotal++;
                    }
                }

                // Scrolls by moving the whole scene opposite to the camera offset instead of
                // moving the camera.
                mScene.setY(-mCameraY);

                if (mFacingRight) {
                	mQueenSprite.setScaleX(1);
                }
                else {
                	// Mirroring about local x 53 keeps the flipped body over the same spot; with
                	// scale 1 the scale center has no effect, so it needs no reset when facing
                	// right.
                	mQueenSprite.setScaleCenter(53, 0);
                	mQueenSprite.setScaleX(-1);
                }
                mQueenSprite.setPosition(mPlayerX, mPlayerY);

                // The default gaze points 20 degrees below the horizontal at a radius of 2.8
                // units; 0.017453292 converts degrees to radians.
                float angle = 20f;
                float lookX = (float) (2.8 * Math.cos(0.017453292f * angle));
                float lookY = (float) (2.8 * Math.sin(0.017453292f * angle));
                boolean openMouth = false;
                // With a coin present, the gaze vector runs from the face point (player + 59, +
                // 50) to the coin's center (coin + 35, + 35) and is scaled to length 2.8.
                if (mCoinOnPlatformIdx > -1) {
                	lookX = mCoinStackX + 35 - (mPlayerX + 59);
                	lookY = mCoinStackY + 35 - (mPlayerY + 50);
                	float dist = (float) Math.sqrt(lookX * lookX + lookY * lookY);
                	// Guards the division below when the coin center lies exactly on the face
                	// point.
                	if (dist == 0) dist = 1;
                	lookX *= 2.8 / dist;
                	lookY *= 2.8 / dist;
                	// The eye sprites are mirrored when facing left, so the gaze x is negated to
                	// keep it pointing at the coin.
                	if (mFacingRight == false) lookX *= -1;
                	// Switches to the scared lips while the coin center is within 300 units of the
                	// face.
                	if (dist < 300f) {
                		openMouth = true;
                	}
                }

                mBehindEyesSprite.setPosition(mQueenSprite.getX() + 37, mQueenSprite.getY() + 40);
                if (mFacingRight) {
                	mBehindEyesSprite.setScaleX(1);
                } else {
                	mBehindEyesSprite.setScaleCenter(16, 0);
                	mBehindEyesSprite.setScaleX(-1);
                }
                mEyeLeftSprite.setPosition(mQueenSprite.getX() + 46 - 2 + lookX, mQueenSprite.getY() + 49 - 2 + 0.5f + lookY);
                mEyeRightSprite.setPosition(mQueenSprite.getX() + 66 - 2 + lookX, mQueenSprite.getY() + 46 - 2 + 0.5f + lookY);
                if (mFacingRight) {
            		mEyeLeftSprite.setScaleX(1);
            		mEyeRightSprite.setScaleX(1);
                } else {
                	// The scale centers follow lookX so each mirrored eye lands at the mirrored
                	// spot on the face, gaze offset included.
                	mEyeLeftSprite.setScaleCenter(53 - (44 + lookX), 0);
                	mEyeLeftSprite.setScaleX(-1);
                	mEyeRightSprite.setScaleCenter(53 - (64 + lookX), 0);
                	mEyeRightSprite.setScaleX(-1);
                }
            	// While the bounce countdown runs the standing legs are shown, otherwise the
            	// jumping legs; the unused one is parked off-screen rather than detached.
            	if (mPlayerJumpDelay > -1) {
            		mQueenLegsSprite.setPosition(mQueenSprite.getX() + 42, mQueenSprite.getY() + 144);
            		mQueenLegsJumpingSprite.setPosition(-100, -100);
            	} else {
            		mQueenLegsJumpingSprite.setPosition(mQueenSprite.getX() + 33, mQueenSprite.getY() + 144);
                    mQueenLegsSprite.setPosition(-100, -100);
            	}
                if (mFacingRight) {
                	mQueenLegsSprite.setScaleX(1);
                	mQueenLegsJumpingSprite.setScaleX(1);
                } else {
                	mQueenLegsSprite.setScaleCenter(11, 0);
                	mQueenLegsSprite.setScaleX(-1);
                	mQueenLegsJumpingSprite.setScaleCenter(20, 0);
                	mQueenLegsJumpingSprite.setScaleX(-1);
                }
                // Only one of the two lip sprites is on the face at a time; the other is parked
                // off-screen.
                if (openMouth) {
                	mLipsScaredSprite.setPosition(mQueenSprite.getX() + 57, mQueenSprite.getY() + 70);
                	mLipsSprite.setPosition(-100, -100);
                } else {
                	mLipsSprite.setPosition(mQueenSprite.getX() + 49, mQueenSprite.getY() + 70);
                	mLipsScaredSprite.setPosition(-100, -100);
                }
                if (mFacingRight) {
                	mLipsScaredSprite.setScaleX(1);
                	mLipsSprite.setScaleX(1);
                } else {
                	mLipsScaredSprite.setScaleCenter(-4, 0);
                	mLipsScaredSprite.setScaleX(-1);
                	mLipsSprite.setScaleCenter(4, 0);
                	mLipsSprite.setScaleX(-1);
                }
                // Platform sprites simply mirror the positions computed by process().
                for (int i = 0; i < mPlatforms.length; i++) {
                	mPlatforms[i].sprite.setPosition(mPlatforms[i].x, mPlatforms[i].y);
                }
                // With no coin the sprite is moved off-screen instead of being detached.
                if (mCoinOnPlatformIdx == -1) {
                	mCoinStackSprite.setPosition(-200, -200);
                } else {
                	mCoinStackSprite.setPosition(mCoinStackX, mCoinStackY);
                }
                // Adding mCameraY cancels the scene offset set above, so the background stays at
                // the same place on screen while everything else scrolls.
                mBackgroundSprite.setPosition(0, mCameraHeight - 720 + mCameraY);
            }
        });
		this.mScene.setBackground(new Background(0.47843137f, 0.8235294f, 1.00f));

		// Children draw in the order attached: background first, then platforms and coin, with the
		// eyes drawn before and therefore under the body, and lips and legs on top.
		this.mScene.attachChild(mBackgroundSprite);
		for (int i = 0; i < mPlatforms.length; i++) {
			this.mScene.attachChild(mPlatforms[i].sprite);
		}
		this.mScene.attachChild(mCoinStackSprite);
		this.mScene.attachChild(mBehindEyesSprite);
		this.mScene.attachChild(mEyeLeftSprite);
		this.mScene.attachChild(mEyeRightSprite);
		this.mScene.attachChild(mQueenSprite);
		this.mScene.attachChild(mLipsSprite);
		this.mScene.attachChild(mLipsScaredSprite);
		this.mScene.attachChild(mQueenLegsSprite);
		this.mScene.attachChild(mQueenLegsJumpingSprite);

		System.gc();

		return this.mScene;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// Records in the cache that this game has been opened.
		CacheManager.putInt("key_game_sky_jump_unlocked", 1, true);

		this.mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		this.mAccelerometer = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// Fastest sampling keeps steering responsive; the listener is removed in onPause and added
		// again in onResume.
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);

		mActivityAlive = true;

		// The simulation stays frozen until the start dialog's button sets mGameStart.
		showStartDialog();
		requestFyberInterstitialIntent();
	}
	
	/**
	 * Asks for an interstitial intent in the background only if none is cached; when one arrives
	 * it is stored for showAdAndFinish, and when none is available nothing changes.
	 */
	private void requestFyberInterstitialIntent() {
		if (mFyberInterstitialIntent == null) {
			SponsorPayPublisher.getIntentForInterstitialActivity(this, new SPInterstitialRequestListener() {
				@Override
				public void onSPInterstitialAdNotAvailable() {
				}

				@Override
				public void onSPInterstitialAdError(String errorMessage) {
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
		// The dialog methods check this flag and return early, so no dialog is built once the
		// activity is destroyed.
		mActivityAlive = false;
	}

	/**
	 * Shows the result of a run with play-again and continue buttons; both dismiss the dialog and
	 * hand over to showAdAndFinish, differing only in the restart flag.
	 */
	private void showPointsEarnedDialog(final int pointsEarned) {
		if (mActivityAlive == false) return;

		// The shown figure drops to 0 when the points manager refuses more points; the coins are
		// still reported by showAdAndFinish.
		int pointsEarnedUsed = pointsEarned;
        if (!PointsManager.getPointsManager(this).canEarnPoints()) {
        	pointsEarnedUsed = 0;
        }

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View dialogView = layoutInflater.inflate(R.layout.points_earned_dialog, null);

		TextView earnedText = (TextView) dialogView.findViewById(R.id.earned_text);
		String youEarned = getResources().getString(R.string.you_earned);
		// The localized text carries a literal %s placeholder that is swapped for the number.
		youEarned = youEarned.replace("%s", "" + pointsEarnedUsed);
		earnedText.setText(youEarned);

		Button earnButton = (Button) dialogView.findViewById(R.id.earn_button);
		earnButton.setText(R.string.play_again);
		earnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showAdAndFinish(true);
			}
		});

		// Play again is hidden while the cache reports a waiting time before the next game.
		if (CacheManager.minutesUntilNextGamePlay() > 0) {
			earnButton.setVisibility(View.GONE);
		}

		Button continueButton = (Button) dialogView.findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
	            showAdAndFinish(false);
			}
		});

		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		dialog.show();
	}
	
	/**
	 * Shows the non-cancelable start prompt; its button is the only path that sets mGameStart and
	 * the coin probability.
	 */
	private void showStartDialog() {
		if (mActivityAlive == false) return;

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View dialogView = layoutInflater.inflate(R.layout.game_start_dialog, null);

		TextView earnedText = (TextView) dialogView.findViewById(R.id.earned_text);
		earnedText.setText(R.string.click_on_start);

		Button continueButton = (Button) dialogView.findViewById(R.id.continue_button);
		continueButton.setText(R.string.start);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
	            mBackgroundMusic.play();
                // The clock is reset at the click so time spent reading the dialog is not
                // simulated as catch-up steps.
                mProcessTimeStart = System.nanoTime();
                mProcessStepsCount = 0;
	        	mGameStart = true;

                // For the first 15 rounds the coin chance stays 1.0; later each run takes 95
                // percent of the previous one, floored at 0.01, then raised by the time since the
                // last run.
                int roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER");
                float prevCoinProbability = CacheManager.getFloat("GAME_SKY_JUMP_COIN_PROBABILITY");
                long lastPlayed = CacheManager.getLong("GAME_SKY_JUMP_LAST_PLAYED");

                float coinProbabilityToUse = 1.0f;
                if (roundNumber > 15) {
	                coinProbabilityToUse = prevCoinProbability * 0.95f;
	                if (coinProbabilityToUse < 0.01) coinProbabilityToUse = 0.01f;

	                // probability doubles back over two days without playing
	                if (lastPlayed > 0) {
	                	long sinceLast = (System.currentTimeMillis() - lastPlayed) / 1000;
	                	if (sinceLast < 0) sinceLast = 0;
	                	// Each two days of absence adds 1.0 to the multiplier; for example a
	                	// stored 0.5 becomes 0.475, and after one day away 0.475 * 1.5 = 0.7125,
	                	// capped at 1.0.
	                	float doubleMult = 1.0f + sinceLast / (3600.0f * 24.0f * 2.0f);
	                	coinProbabilityToUse *= doubleMult;
	                	if (coinProbabilityToUse > 1.0f) coinProbabilityToUse = 1.0f;
	                }

                }
                
                // The stored value becomes the base for the next run's decay, and the timestamp
                // the base for the next absence bonus.
                CacheManager.putFloat("GAME_SKY_JUMP_COIN_PROBABILITY", coinProbabilityToUse);
                CacheManager.putLong("GAME_SKY_JUMP_LAST_PLAYED", System.currentTimeMillis(), true);
            	setCoinProbability(coinProbabilityToUse);
			}
		});

		dialog.setContentView(dialogView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.first_name_dialog_background);
		dialog.show();
	}

	private void setCoinProbability(float probability) {
		mCoinProbability = probability;
	}
	
    /**
     * Ends the activity after a run: reports any coins, then either relaunches or finishes
     * directly, or opens the interstitial and leaves both to onActivityResult.
     */
    private void showAdAndFinish(boolean resetToGame) {
		if (mCoinsCount > 0) {
			PointsManager pm = PointsManager.getPointsManager(this);
			if (pm != null) {
				pm.gamePlayed(mCoinsCount, "sky_jump");
			}
		}
		
		int adLast = CacheManager.getInt("key_game_ad_last_shown");
		// The cached counter counts game ends since the last ad; an ad needs at least 3 and a
		// ready intent, so after an ad the counter goes 0, 1, 2, 3 and the ad comes on the fourth
		// end at the earliest.
		boolean adShown = adLast >= 3 && mFyberInterstitialIntent != null;
		mRestartAfterAd = resetToGame;
		
		// Without an ad, a play-again choice registers a new game play and starts a fresh activity
		// right away, before this one finishes.
		if (resetToGame && !adShown) {
			CacheManager.registerGamePlay();
			Intent startIntent = new Intent(this, GameActivity.class);
			startActivity(startIntent);
		}

		if (adShown) {
			startActivityForResult(mFyberInterstitialIntent, INTERSTITIAL_REQUEST_CODE);
		}

		if (!adShown)
			finish();
		
		// The counter restarts at 0 after an ad and otherwise grows by one.
		if (adShown)
			CacheManager.putInt("key_game_ad_last_shown", 0, true);
		else
			CacheManager.putInt("key_game_ad_last_shown", adLast + 1, true);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if (resultCode == RESULT_OK && requestCode == INTERSTITIAL_REQUEST_CODE) {
            final SPInterstitialAdCloseReason adStatus = (SPInterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS");
            if (adStatus.equals(SPInterstitialAdCloseReason.ReasonUserClickedOnAd)) {
            	SponsorPayPublisher.displayNotificationForSuccessfullCoinRequest(false);
            }
    	}

    	// Runs for every result code, so the activity finishes even when the ad was canceled.
    	if (requestCode == INTERSTITIAL_REQUEST_CODE) {
    		finish();
    		if (mRestartAfterAd) {
    			CacheManager.registerGamePlay();
    			startActivity(new Intent(this, GameActivity.class));
    		}
    	}
    }

    /**
     * Android's baseline is 160 dpi, so at 320 dpi one dp becomes 2 pixels.
     */
    public float convertDpToPixel(float dp){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi/160f);
    }

    @Override
	protected void onSetContentView() {
        mMainFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams frameLayoutLayoutParams =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine, this);
        FrameLayout.LayoutParams surfaceViewLayoutParams = createSurfaceViewLayoutParams();
        mMainFrameLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Added after the render view, so it is drawn on top of the game.
        View overlay = inflater.inflate(R.layout.game_skyjump_overlay, mMainFrameLayout, false);
        mMainFrameLayout.addView(overlay);
        mCoinCountText = (TextView) overlay.findViewById(R.id.text_coin_count);
        setContentView(mMainFrameLayout, frameLayoutLayoutParams);

        // A 1 dp black shadow keeps the counter readable over the sky.
        mCoinCountText.setShadowLayer(convertDpToPixel(1f), convertDpToPixel(1f), convertDpToPixel(1f), 0xff000000);
	}
	
	@Override
	public synchronized void onPause() {
		// Music is only paused if it was started by the start button.
		if (mGameStart) {
	    	mBackgroundMusic.pause();
		}
	    super.onPause();
	    mSensorManager.unregisterListener(this);

	    Log.d("haha", "onPause game");
		MediabrixManager.getMediabrixManager().pause(this);
	}

	@Override
	public synchronized void onResume() {
        // Resetting the clock means time spent paused is not replayed as a burst of steps.
        mProcessTimeStart = System.nanoTime();
        mProcessStepsCount = 0;

    	if (mGameStart) {
	        mBackgroundMusic.resume();
    	}
	    super.onResume();
	    mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);

	    Log.d("haha", "onResume game");
		MediabrixManager.getMediabrixManager().resume(this);
		// Requests the rescue ad shortly after resuming, on the main thread.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				MediabrixManager.getMediabrixManager().requestMediaBrixRescueAd(GameActivity.this);
			}
		}, 100);
	}

	/**
	 * Returns the index of the platform the feet hit, Integer.MAX_VALUE when the feet are below
	 * the first screen's bottom, or -1 while rising or when nothing is hit.
	 */
	private int platformCollision() {
		if (mPlayerVY < 0)
			return -1;

		// The foot box is a 22-unit-wide line at the bottom of the body sprite, 42 units in from
		// its left edge and 165 below its top.
		float px = mPlayerX + 42;
		float py = mPlayerY + 165;
		float pw = 22;

		float w = 143;
		float h = 20;
		
		for (int i = 0; i < mPlatforms.length; i++) {
			// Strict comparisons mean merely touching an edge is not a hit; the feet must be
			// strictly within the platform's x range and within its 20-unit thickness.
			if (px + pw <= mPlatforms[i].x || px >= mPlatforms[i].x + w || py <= mPlatforms[i].y
					|| py >= mPlatforms[i].y + h)
				continue;
			return i;
		}
		
		// fell below the bottom of the screen
		if (py > mCameraHeight) return Integer.MAX_VALUE;
		
		return -1;
	}

	/**
	 * Checks whether the coin's 70x70 box overlaps the player's 80x160 box, which starts 10 units
	 * right of mPlayerX.
	 */
	private boolean collisionWithCoin() {
		// player
		float px = mPlayerX + 10;
		float py = mPlayerY;
		float pw = 80;
		float ph = 160;
		
		// coin
		float cx = mCoinStackX;
		float cy = mCoinStackY;
		float cw = 70;
		float ch = 70;
		
		// True when any corner of the coin box lies strictly inside the player box.
		return ((cx > px && cx < px + pw && cy > py && cy < py + ph)
				|| (cx + cw > px && cx + cw < px + pw && cy > py && cy < py + ph)
				|| (cx > px && cx < px + pw && cy + ch > py && cy + ch < py + ph)
				|| (cx + cw > px && cx + cw < px + pw && cy + ch > py && cy + ch < py + ph));
	}
	
    /**
     * Advances the game by one 5 ms step: gravity and landing, steering, moving platforms,
     * wrap-around, camera, platform recycling, coin pickup and the death check, in that order.
     */
    private void process() {
        // Gravity adds 0.06 units per step to the downward speed.
        mPlayerVY += 0.06;
        mPlayerY += mPlayerVY;
        int collisionIdx = platformCollision();
        // A hit counts only while the feet are above the view's bottom, or before the camera has
        // moved, which lets the first screen's bottom act as a floor at the start.
        if ((mPlayerY + 165 < mCameraY + mCameraHeight || mCameraY == 0) && collisionIdx > -1) { 
            if (mPlayerJumpDelay == -1) {
	            // The countdown is armed only on touchdown, not on every step spent standing.
	            mPlayerJumpDelay = 30;
            }
            mPlayerVY = 0;
            if (collisionIdx != Integer.MAX_VALUE) {
            	// Snaps the feet to the platform top so the body never sinks into it.
            	mPlayerY = mPlatforms[collisionIdx].y - 165;
            	
            	// A moving platform carries the player along with it.
            	mPlayerX += mPlatforms[collisionIdx].vx;
            } else {
            	mPlayerY = mCameraHeight - 165;
            }
            // Armed at 30 and decremented in the same step, the countdown reaches -1 after 31
            // steps, about 155 ms, and then the jump starts.
            if (mPlayerJumpDelay > -1) {
                mPlayerJumpDelay--;
                if (mPlayerJumpDelay == -1) {
                	// Starting at -7 with gravity 0.06 per step, the rise lasts about 117 steps
                	// and gains roughly 400 units, just above the largest platform gap of 380.
                	mPlayerVY = -7;
                	mJumpSound.play();
                }
            }
        } else {
            // Tilting steers only in the air; a reading of 5 gives -6, the speed limit in either
            // direction.
            float vx = -mAccelerometerInput * 1.2f;
            if (vx > 6) vx = 6;
            if (vx < -6) vx = -6;
            mPlayerX += vx;
        }

        // A platform reverses when its next step would carry it past the 14.3-unit margins, so it
        // bounces within the same range new platforms are placed in.
        for (int i = 0; i < mPlatforms.length; i++) {
        	mPlatforms[i].x += mPlatforms[i].vx;
        	if (mPlatforms[i].vx > 0 && mPlatforms[i].x + mPlatforms[i].vx > 720 - 143 - 14.3f)
        		mPlatforms[i].vx *= -1;
        	if (mPlatforms[i].vx < 0 && mPlatforms[i].x + mPlatforms[i].vx < 14.3f)
        		mPlatforms[i].vx *= -1;
        }
        
        // wrap around horizontally
        if (mPlayerX + 50 < 0) { mPlayerX += 720; mPlayerXLast += 720; }
        // mPlayerXLast moves with mPlayerX so the wrap is not taken as a 720-unit move that flips
        // facing.
        if (mPlayerX + 50 > 720) { mPlayerX -= 720; mPlayerXLast -= 720; }

        // Keeps the player's top at least 40 percent of the view height below the view's top; with
        // a height of 1280, a player 500 units below the top moves the camera so the gap is 512
        // again.
        if (mPlayerY - mCameraY < mCameraHeight * 0.4f) {
        	mCameraY = mPlayerY - mCameraHeight * 0.4f;
        }

        // Facing changes only after moving more than one unit in a step, so small jitter keeps the
        // current direction.
        if (mPlayerX - 1 > mPlayerXLast) mFacingRight = true;
        if (mPlayerX + 1 < mPlayerXLast) mFacingRight = false;

        mPlayerXLast = mPlayerX;
        
        // recycle the lowest platform once it leaves the screen
        if (mPlatforms[0].y > mCameraY + mCameraHeight + 70) {
        	// Shifting the array down lowers every index by one; if the coin was on the recycled
        	// platform the index reaches -1 and the coin disappears.
        	if (mCoinOnPlatformIdx != -1) mCoinOnPlatformIdx--;

            // distFactor is the height climbed in hundreds of units; beyond 210 the speed of new
            // movers is randomized, for example at 250 speedFactor becomes 1 + nextInt(50) / 200,
            // from 1.0 to 1.245.
            float distFactor = Math.abs(mCameraY) / 100;
            float speedFactor = 1;
            if (distFactor > 210) {
            	// add some spice when very far
                speedFactor = 1 + mRandom.nextInt((int) distFactor - 200) / 200.0f;
            }
            // Caps the extra gap at 200, and lifts values between 15 and 35 to 35, so difficulty
            // jumps once a height of 1500 is passed.
            if (distFactor > 200) distFactor = 200;
            if (distFactor > 15 && distFactor < 35) distFactor = 35;

            // Rotates the lowest platform object to the top instead of allocating a new one.
            Platform t = mPlatforms[0];
            for (int i = 0; i < mPlatforms.length - 1; i++) {
            	mPlatforms[i] = mPlatforms[i + 1];
            }
            mPlatforms[mPlatforms.length - 1] = t;
            mPlatforms[mPlatforms.length - 1].x = 14.3f + mRandom.nextInt(720 - 143 - 28);
            // The new top platform sits 180 plus distFactor above the previous top, between 180
            // and 380 units.
            mPlatforms[mPlatforms.length - 1].y = mPlatforms[mPlatforms.length - 2].y - (180 + distFactor);
            
            // The chance that the new platform moves is distFactor in 200, for example 17.5
            // percent at 35 and certain at 200.
            if (mRandom.nextInt(200) < distFactor) {
            	mPlatforms[mPlatforms.length - 1].vx = (mRandom.nextInt(2) == 0 ? 1 : -1) * speedFactor;
            } else {
            	mPlatforms[mPlatforms.length - 1].vx = 0;
            }

            // The roll is 1 in (int)(7 / p) - 6: with p = 1.0 it is nextInt(1), always 0, so a
            // coin appears at every recycle when none is shown; with p = 0.5 it is 1 in 8.
            if (mCoinOnPlatformIdx == -1 && mRandom.nextInt( (int) (7.0f / mCoinProbability) + 1 - 7) == 0) {
            	if (distFactor < 50) mCoinOnPlatformIdx = 7; else
            	if (distFactor < 100) mCoinOnPlatformIdx = 6; else
            	if (distFactor < 150) mCoinOnPlatformIdx = 5;
            	else mCoinOnPlatformIdx = 4;
            }
        }
        
        if (mCoinOnPlatformIdx != -1) {
        	// The 70-unit coin is centered on the 143-unit note, since (143 - 70) / 2 = 36.5, and
        	// rests on its top.
        	mCoinStackX = mPlatforms[mCoinOnPlatformIdx].x + 36.5f;
        	mCoinStackY = mPlatforms[mCoinOnPlatformIdx].y - 70;
        	
        	// process() runs on the engine's update thread, so the counter text is updated through
        	// runOnUiThread.
        	if (collisionWithCoin()) {
        		mCoinOnPlatformIdx = -1;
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
        
        // Dying needs the feet at or below the view's bottom after the camera has started to move;
        // the flag makes this block run once per game.
        if (!mPlayerDied && mPlayerY + 165 >= mCameraY + mCameraHeight && mCameraY < 0) {
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					MediabrixManager.getMediabrixManager().showMediaBrixRescueAd(GameActivity.this);
				}
			}, 500);
			mPlayerDied = true;
        	mBackgroundMusic.setVolume(0);
        	mScreamSound.play();
            // The simulation keeps running during the 2.5 s delay so the fall stays visible;
            // setting mGameEnd then stops further steps.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
        		@Override
        		public void run() {
                    showPointsEarnedDialog(mCoinsCount);
                    mGameEnd = true;
                }
            }, 2500);
        }
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the x axis is stored; process() negates and scales it into horizontal speed.
		mAccelerometerInput = event.values[0];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Returning false leaves every touch unhandled; play uses only the accelerometer.
        return false;
	}
}
