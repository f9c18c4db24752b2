package com.welrinia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrinia.AppHarness;
import com.welrinia.R;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.fragments.AddressFragment;
import com.welrinia.ui.fragments.BonusCongratulationFragment;
import com.welrinia.ui.fragments.BoxesSelectionFragment;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.welrinia.ui.fragments.EmailSignUpFragment;
import com.welrinia.ui.fragments.FacebookLoginFragment;
import com.welrinia.ui.fragments.GetLocationFragment;
import com.welrinia.ui.fragments.LevelCongratulationFragment;
import com.welrinia.ui.fragments.SlotMachineFragment;
import com.welrinia.ui.views.BonusAnimationView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 20 and 21: a new user's deck brings its extra cards, level 1 with the slot machine and the bonus boxes round by
 * voting alone. A class of its own, so that its JVM is new: the deck's card providers keep their plans in statics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelBonusJobsTest extends DeckHarness {

    private void type(int id, String text) {
        ((EditText) mApp.activity.findViewById(id)).setText(text);
    }

    /** Skips cards until the deck gives way to another screen or to a card of the given type. */
    private void voteUntil(int cardType, Set<Integer> met) throws Exception {
        for (int votes = 0; mApp.shown() instanceof ClipOrSkipFragment && frontCard().type != cardType; votes++) {
            assertTrue("no such card after " + votes + " votes: " + met, votes < 80);
            met.add(frontCard().type);
            skip();
        }
    }

    @Test
    public void job20And21LevelAndBonusRoundsComeByVotingAlone() throws Exception {
        // A new user from the launcher: the tour, an e-mail sign-up, the address form and a location fix.
        for (int i = 0; i < 5; i++) {
            tap(R.id.continue_button);
        }
        waitFor(FacebookLoginFragment.class);
        tap(R.id.signup_button);
        waitFor(EmailSignUpFragment.class);
        type(R.id.email_edit, "new@example.org");
        type(R.id.first_name_edit, "Nia");
        type(R.id.last_name_edit, "Cole");
        type(R.id.password_edit, "nia-secret");
        type(R.id.confirm_password_edit, "nia-secret");
        tap(R.id.create_account_button);
        waitFor(AddressFragment.class);
        type(R.id.address_edit, "12 Oak St");
        type(R.id.zip_code_edit, "62701");
        type(R.id.phone1_edit, "217");
        type(R.id.phone2_edit, "555");
        type(R.id.phone3_edit, "0123");
        tap(R.id.submit_button);
        waitFor(GetLocationFragment.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.80);
        fix.setLongitude(-89.645);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) mApp.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(ClipOrSkipFragment.class);
        frames(1000);
        // Offer images and store logos come from the backend.
        assertFalse(mApp.screenTexts().contains("Could not load this offer"));
        assertFalse(mApp.screenTexts().contains("Image not available"));

        // Votes up to level 1's 50 swipes.
        Set<Integer> met = new HashSet<>();
        voteUntil(-1, met);
        waitFor(LevelCongratulationFragment.class);
        // The Mediabrix reward video plays over it; the viewer closes it at the end.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.runUntil(() -> mApp.screenTexts().contains("You have completed level 1."));
        assertTrue(mApp.screenTexts().toString(), mApp.screenTexts().contains("You have completed level 1."));
        assertEquals(2, (int) CacheManager.getInt("LEVELS_CURRENT_LEVEL"));

        tap(R.id.slot_machine_button);
        waitFor(SlotMachineFragment.class);
        // The audio system reports the machine's three sounds loaded.
        AppHarness.runUntil(() -> {
            SoundPool sounds = ReflectionHelpers.getField(mApp.shown(), "soundPool");
            for (int sound : new int[]{R.raw.slot_machine_click, R.raw.slot_machine_stop, R.raw.slot_machine_start}) {
                if (sounds != null) {
                    Shadows.shadowOf(sounds).notifyResourceLoaded(sound, true);
                }
            }
            return mApp.activity.findViewById(R.id.play_button).isShown();
        });
        int before = points();
        tap(R.id.play_button);
        AppHarness.runUntil(() -> {
            try {
                frames(200);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return ShadowDialog.getLatestDialog().isShowing();
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String earned = ((TextView) dialog.findViewById(R.id.earned_text)).getText().toString();
        System.out.println("Slot machine: " + earned);
        assertEquals(before + Integer.parseInt(earned.replaceAll("\\D", "")), points());
        dialog.findViewById(R.id.continue_button).performClick();
        waitFor(ClipOrSkipFragment.class);
        assertEquals("2", ((TextView) mApp.activity.findViewById(R.id.level_text)).getText().toString());

        // 50 votes on the server: the next page brings the bonus round.
        voteUntil(OfferModel.OFFER_BONUS_ROUND, met);
        // On the way: the native ad cards, a game card and a negative card (once the swipes come fast and one way).
        assertTrue(met.toString(), met.containsAll(List.of(OfferModel.OFFER_MOPUB, OfferModel.OFFER_FACEBOOK_NATIVE, OfferModel.OFFER_NEGATIVE)));
        assertFalse(met.toString(), Collections.disjoint(met, List.of(OfferModel.OFFER_GAME_CLIFF_JUMP, OfferModel.OFFER_GAME_SKY_JUMP,
                OfferModel.OFFER_GAME_WATER_HOP)));
        assertTrue(mApp.screenTexts().contains(mApp.activity.getString(R.string.bonus_round_header)));
        // The card's picture gives way, so that its last text ends within the card.
        View offer = frontCardView().findViewById(R.id.offer_view), text2 = frontCardView().findViewById(R.id.text2);
        int[] offerAt = new int[2], textAt = new int[2];
        offer.getLocationInWindow(offerAt);
        text2.getLocationInWindow(textAt);
        assertTrue(textAt[1] + text2.getHeight() <= offerAt[1] + offer.getHeight());
        tap(R.id.hot_button);
        waitFor(BoxesSelectionFragment.class);
        BonusAnimationView boxes = (BonusAnimationView) mApp.activity.findViewById(R.id.animation_view);
        before = points();
        // Taps across the view; the first three boxes hit open, as a user picks three.
        for (int y = 0; y < boxes.getHeight(); y += 20) {
            for (int x = 0; x < boxes.getWidth(); x += 20) {
                long t = SystemClock.uptimeMillis();
                boxes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            }
        }
        waitFor(BonusCongratulationFragment.class);
        String won = ((TextView) mApp.activity.findViewById(R.id.win_text)).getText().toString();
        System.out.println("Bonus: " + won);
        assertTrue(won, won.matches("You have won \\d+ points"));
        assertEquals(before + Integer.parseInt(won.replaceAll("\\D", "")), points());
        tap(R.id.start_button);
        waitFor(ClipOrSkipFragment.class);
    }
}
