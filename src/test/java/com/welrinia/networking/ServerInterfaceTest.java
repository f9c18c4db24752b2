package com.welrinia.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welrinia.networking.file_uploader.CustomMultiPartEntity;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.VoteManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerInterfaceTest {

    private static final double LAT = 39.80, LNG = -89.645;

    private backend.Backend mBackend;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mBackend = backend.Backend.start(0);
        System.setProperty("backend.url", mBackend.url());
        mContext = RuntimeEnvironment.getApplication();
        CacheManager.loadCache(mContext);
        // As MainActivity starts: a new device id, then the user for it.
        CacheManager.putInt("key_userid", ServerInterface.getUser(mContext, Utils.getRandomID(true), "").userID, true);
    }

    @After
    public void tearDown() {
        mBackend.stop();
    }

    @Test
    public void signUpThenSignInChecksThePassword() {
        LoginModel signUp = ServerInterface.emailSignUp(mContext, "ann@example.org", "Ann", "Lee", "secret", Utils.getRandomID(true));
        assertEquals("success", signUp.signUpResult);
        assertEquals((int) CacheManager.getInt("key_userid"), signUp.userID);
        assertEquals("registeredWrongPassword", ServerInterface.emailLogin(mContext, "ann@example.org", "guess", Utils.getRandomID(true)).loginResult);
        LoginModel login = ServerInterface.emailLogin(mContext, "ann@example.org", "secret", Utils.getRandomID(true));
        assertEquals(0, login.errorCode);
        assertEquals("success", login.loginResult);
        assertEquals(signUp.userID, login.userID);
    }

    @Test
    public void offersAreFoundNearOnly() {
        OffersModel near = ServerInterface.getClipOrSkip(mContext, LAT, LNG, 10, 30, new ArrayList<OfferModel>());
        assertEquals(0, near.errorCode);
        assertEquals(1, near.swipePoints);
        assertEquals(30, near.offers.size()); // a full page: the seed's coupons lie within 10 miles
        OffersModel far = ServerInterface.getClipOrSkip(mContext, 40.71, -74.0, 10, 30, new ArrayList<OfferModel>());
        assertEquals(0, far.errorCode);
        assertTrue(far.offers.isEmpty());
    }

    @Test
    public void sponsoredOffersCarryTheirIdsAndType() {
        Map<Long, CouponModel> offers = new HashMap<>();
        for (OfferModel offer : ServerInterface.getClipOrSkip(mContext, LAT, LNG, 10, 30, new ArrayList<OfferModel>()).offers) {
            offers.put(((CouponModel) offer).dealID, (CouponModel) offer);
        }
        assertEquals("ad-1101", offers.get(1101L).adDealID);
        assertEquals(CouponModel.SponsOfferType.OTHER, offers.get(1101L).offerType);
        assertEquals(CouponModel.SponsOfferType.ZULILY, offers.get(1102L).offerType);
    }

    @Test
    public void voteSentWithOffersBecomesFavourite() {
        VoteManager.sendVoteCoupon(mContext, 1, "101", 1001, 1);
        assertEquals(0, ServerInterface.getClipOrSkip(mContext, LAT, LNG, 10, 30, new ArrayList<OfferModel>()).errorCode);
        JSONArray up = new JSONArray();
        VoteManager.getVotes(up, new JSONArray());
        assertEquals(0, up.length());
        OffersModel favorites = ServerInterface.getFavorites(mContext, 1);
        assertEquals(1, favorites.offers.size());
        assertEquals(1001, ((CouponModel) favorites.offers.get(0)).dealID);
        assertEquals(1, favorites.offers.get(0).userVote);
    }

    @Test
    public void photoUploadReportsProgressAndIsKept() throws Exception {
        byte[] photo = new byte[50000];
        new Random().nextBytes(photo);
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        final long[] progress = new long[2];
        StatusModel status = ServerInterface.sendStorePhoto(mContext, file.getPath(), new CustomMultiPartEntity.ProgressListener() {
            public void transferred(long num, long total) {
                progress[0] = num;
                progress[1] = total;
            }
        }, 1001, LAT, LNG, "Coffee shelf");
        assertEquals(0, status.errorCode);
        assertEquals("Success", status.responseType);
        assertTrue(progress[0] > photo.length);
        assertEquals(progress[1], progress[0]);
        File kept = new File(System.getProperty("java.io.tmpdir"), "welrinia-uploads/sendStorePhoto-" + CacheManager.getInt("key_userid") + "-1001-0.jpg");
        assertArrayEquals(photo, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void loggedOutReplyIsStored() {
        assertEquals(200, (int) CacheManager.getInt("key_app_status"));
        ServerInterface.emailSignUp(mContext, "bo@example.org", "Bo", "Ray", "secret", Utils.getRandomID(true));
        // The account signs in on another device, so this one is logged out.
        ServerInterface.emailLogin(mContext, "bo@example.org", "secret", "another-device");
        StatusModel status = ServerInterface.updateAppSettings(mContext, 1, 1, 1, 1, 1);
        assertEquals(212, status.httpStatusCode);
        assertEquals(212, (int) CacheManager.getInt("key_app_status"));
    }
}
