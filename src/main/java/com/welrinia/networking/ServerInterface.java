package com.welrinia.networking;

import android.content.Context;
import android.text.TextUtils;

import com.welrinia.networking.file_uploader.CustomMultiPartEntity;
import com.welrinia.networking.file_uploader.FileUploader;
import com.welrinia.networking.model.AddressModel;
import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.ChainsModel;
import com.welrinia.networking.model.CodeResultModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FlyerModel;
import com.welrinia.networking.model.ForgotPasswordResultModel;
import com.welrinia.networking.model.LeaderboardModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.networking.model.RedemptionResultModel;
import com.welrinia.networking.model.SettingsModel;
import com.welrinia.networking.model.SponsoredStatusModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.networking.model.StoresModel;
import com.welrinia.networking.model.UserModel;
import com.welrinia.networking.model.UserRewardsModel;
import com.welrinia.networking.parserJSON.AddressParser;
import com.welrinia.networking.parserJSON.AppLevelParser;
import com.welrinia.networking.parserJSON.ChainsParser;
import com.welrinia.networking.parserJSON.CodeResultParser;
import com.welrinia.networking.parserJSON.CouponParser;
import com.welrinia.networking.parserJSON.FlyerParser;
import com.welrinia.networking.parserJSON.ForgotPasswordParser;
import com.welrinia.networking.parserJSON.LeaderboardParser;
import com.welrinia.networking.parserJSON.LoginParser;
import com.welrinia.networking.parserJSON.OffersParser;
import com.welrinia.networking.parserJSON.RedemptionResultParser;
import com.welrinia.networking.parserJSON.SettingsParser;
import com.welrinia.networking.parserJSON.SponsoredStatusParser;
import com.welrinia.networking.parserJSON.StatusParser;
import com.welrinia.networking.parserJSON.StoresParser;
import com.welrinia.networking.parserJSON.UserParser;
import com.welrinia.networking.parserJSON.UserRewardsParser;
import com.welrinia.other.CacheManager;
import com.welrinia.other.VoteManager;
import com.welrinia.ui.MainActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its backend. Each call is one form-encoded POST to the base URL (system
 * property backend.url) plus the method's name, with the parameters named as below and the
 * device's userID and randomPK. The JSON reply goes through the matching parserJSON parser;
 * errorCode is then 0, 1 (no reply) or 2 (unreadable reply), and no call returns null.
 */
public class ServerInterface {

    private static final String FAVORITE_CHAINS_FILE = "favorite_chains";
    // A saved chain list is shown instead of a new request while it is younger than this.
    private static final long FAVORITE_CHAINS_MAX_AGE_MS = 15 * 60 * 1000;

    private static String url(String path) {
        return System.getProperty("backend.url", "http://localhost:8080") + "/" + path;
    }

    /**
     * Posts name/value pairs (null values are left out) and returns the reply, an empty object
     * when the reply is not JSON (so the parser gives 2), or null when the request failed.
     */
    private static JSONObject post(Context context, CommonModel model, String path, Object... params) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("userID", "" + CacheManager.getInt(CacheManager.SP_KEY_USERID)));
        pairs.add(new BasicNameValuePair("randomPK", CacheManager.getString(CacheManager.SP_KEY_RANDOM_PK)));
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                pairs.add(new BasicNameValuePair((String) params[i], String.valueOf(params[i + 1])));
            }
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url(path));
            httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            model.httpStatusCode = response.getStatusLine().getStatusCode();
            handleHttpStatusCode(context, model.httpStatusCode);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        } catch (IOException e) {
            model.httpStatusCode = Integer.MIN_VALUE;
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private static StatusModel upload(Context context, String path, String filePath, CustomMultiPartEntity.ProgressListener progressListener, Object... params) {
        StatusModel model = new StatusModel();
        JSONObject json = new JSONObject();
        try {
            json.put("userID", CacheManager.getInt(CacheManager.SP_KEY_USERID));
            json.put("randomPK", CacheManager.getString(CacheManager.SP_KEY_RANDOM_PK));
            for (int i = 0; i < params.length; i += 2) {
                json.put((String) params[i], params[i + 1]);
            }
        } catch (JSONException e) {
        }
        StatusParser.parse(model, FileUploader.upload(context, url(path), filePath, progressListener, json.toString(), "image", "json", model));
        return model;
    }

    private static StatusModel status(Context context, String path, Object... params) {
        StatusModel model = new StatusModel();
        StatusParser.parse(model, post(context, model, path, params));
        return model;
    }

    private static OffersModel offers(Context context, String path, Object... params) {
        OffersModel model = new OffersModel();
        OffersParser.parse(context, model, post(context, model, path, params));
        return model;
    }

    private static LoginModel login(Context context, String path, Object... params) {
        LoginModel model = new LoginModel();
        LoginParser.parse(model, post(context, model, path, params));
        // The account's level comes with the sign-in; the deck's level indicator reads it from the cache.
        if (model.appLevelModel != null) {
            CacheManager.storeAppModel(context, model.appLevelModel);
        }
        return model;
    }

    public static UserModel getUser(Context context, String randomID, String gcmRegistrationId) {
        UserModel model = new UserModel();
        UserParser.parse(model, post(context, model, "getUser", "randomID", randomID, "gcmRegistrationId", gcmRegistrationId));
        return model;
    }

    public static LoginModel emailLogin(Context context, String email, String password, String newRandomID) {
        return login(context, "emailLogin", "email", email, "password", password, "newRandomID", newRandomID);
    }

    public static LoginModel emailSignUp(Context context, String email, String firstName, String lastName, String password, String newRandomID) {
        return login(context, "emailSignUp", "email", email, "firstName", firstName, "lastName", lastName, "password", password, "newRandomID", newRandomID);
    }

    public static LoginModel addFacebook(Context context, String email, String facebookID, String firstName, String lastName, String gender, String ageRange, String newRandomID) {
        return login(context, "addFacebook", "email", email, "facebookID", facebookID, "firstName", firstName, "lastName", lastName,
                "gender", gender, "ageRange", ageRange, "newRandomID", newRandomID);
    }

    public static ForgotPasswordResultModel forgotPassword(Context context, String email) {
        ForgotPasswordResultModel model = new ForgotPasswordResultModel();
        ForgotPasswordParser.parse(model, post(context, model, "forgotPassword", "email", email));
        return model;
    }

    public static StatusModel updateUserEmail(Context context, String email) {
        return status(context, "updateUserEmail", "email", email);
    }

    public static StatusModel updateUserInfo(Context context, String address, String apartment, String zipcode, String phone, String birthDate) {
        SponsoredStatusModel model = new SponsoredStatusModel();
        JSONObject reply = post(context, model, "updateUserInfo", "address", address, "apartment", apartment,
                "zipcode", zipcode, "phone", phone, "birthDate", birthDate);
        SponsoredStatusParser.parse(model, reply);
        // The zip code's location, which the location gate and MainService fall back to.
        AddressParser.parse(new AddressModel(), reply);
        return model;
    }

    public static SettingsModel getAppSettings(Context context) {
        SettingsModel model = new SettingsModel();
        SettingsParser.parse(model, post(context, model, "getAppSettings"));
        return model;
    }

    public static StatusModel updateAppSettings(Context context, int nearbyFavoriteStores, int nearbyMalls, int hotDeals, int favoriteCoupons, int newCoupons) {
        return status(context, "updateAppSettings", "nearbyFavoriteStores", nearbyFavoriteStores, "nearbyMalls", nearbyMalls,
                "hotDeals", hotDeals, "favoriteCoupons", favoriteCoupons, "newCoupons", newCoupons);
    }

    public static StatusModel updateFavoriteChains(Context context, String addChainID, String removeChainID) {
        return status(context, "updateFavoriteChains", "addChainID", addChainID, "removeChainID", removeChainID);
    }

    /**
     * Without a search term and unless refresh is set, a saved list younger than
     * FAVORITE_CHAINS_MAX_AGE_MS is returned; a list fetched without a term is stamped and saved.
     */
    public static ChainsModel getFavoriteChains(Context context, double lat, double lng, String searchTerm, boolean refresh) {
        if (!refresh && TextUtils.isEmpty(searchTerm)) {
            FileInputStream file = null;
            try {
                file = context.openFileInput(FAVORITE_CHAINS_FILE);
                ObjectInputStream in = new ObjectInputStream(file);
                ChainsModel saved = (ChainsModel) in.readObject();
                in.close();
                if (System.currentTimeMillis() - saved.timeStamp < FAVORITE_CHAINS_MAX_AGE_MS) {
                    return saved;
                }
            } catch (Exception e) {
                // nothing saved yet
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        ChainsModel model = new ChainsModel();
        ChainsParser.parse(model, post(context, model, "getFavoriteChains", "lat", lat, "lng", lng, "searchTerm", searchTerm));
        if (model.errorCode == CommonModel.SUCCESS && TextUtils.isEmpty(searchTerm)) {
            model.timeStamp = System.currentTimeMillis();
            saveFavoriteChains(context, model);
        }
        return model;
    }

    /**
     * Keeps the chain rows (not the ad rows) in a private file with the list's time stamp, which
     * is set to now when the list has none.
     */
    public static void saveFavoriteChains(Context context, ChainsModel chainsModel) {
        ChainsModel kept = new ChainsModel();
        kept.timeStamp = chainsModel.timeStamp != 0 ? chainsModel.timeStamp : System.currentTimeMillis();
        for (ChainModel chain : chainsModel.chains) {
            if (chain.facebookNativeAdModel == null && chain.mopubOfferModel == null) {
                kept.chains.add(chain);
            }
        }
        FileOutputStream file = null;
        try {
            file = context.openFileOutput(FAVORITE_CHAINS_FILE, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(kept);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sends the pending votes and the queue already on the device; the votes are dropped once
     * the reply parsed.
     */
    public static OffersModel getClipOrSkip(Context context, double lat, double lng, float radius, int pageSize, ArrayList<OfferModel> currentQueue) {
        JSONArray voteUp = new JSONArray();
        JSONArray voteDown = new JSONArray();
        VoteManager.getVotes(voteUp, voteDown);
        OffersModel model = offers(context, "getClipOrSkip", "lat", lat, "lng", lng, "radius", radius, "pageSize", pageSize,
                "voteUp", voteUp, "voteDown", voteDown, "currentQueue", VoteManager.getDownloadedJSON(currentQueue));
        if (model.errorCode == CommonModel.SUCCESS) {
            VoteManager.removeVotes(context);
        }
        return model;
    }

    public static OffersModel getAllDeals(Context context, double lat, double lng, float radius, int pageSize, int page) {
        return offers(context, "getAllDeals", "lat", lat, "lng", lng, "radius", radius, "pageSize", pageSize, "page", page);
    }

    public static OffersModel getFavorites(Context context, int page) {
        return offers(context, "getFavorites", "page", page);
    }

    public static OffersModel getHistoricalAlerts(Context context) {
        return offers(context, "getHistoricalAlerts");
    }

    public static OffersModel getAlerts(Context context, double lat, double lng, double radius) {
        return offers(context, "getAlerts", "lat", lat, "lng", lng, "radius", radius);
    }

    public static OffersModel getInStoreDealsCoupon(Context context, String filter, int chainID, String storeID, long dealID) {
        return offers(context, "getInStoreDealsCoupon", "filter", filter, "chainID", chainID, "storeID", storeID, "dealID", dealID);
    }

    public static OffersModel getInStoreDealsCircular(Context context, String filter, int chainID, String storeID, String expirationDate) {
        return offers(context, "getInStoreDealsCircular", "filter", filter, "chainID", chainID, "storeID", storeID, "expirationDate", expirationDate);
    }

    public static OffersModel getInStoreDealsChain(Context context, String filter, int chainID, String storeID) {
        return offers(context, "getInStoreDealsChain", "filter", filter, "chainID", chainID, "storeID", storeID);
    }

    public static CouponModel getCoupon(Context context, long dealID, double lat, double lng) {
        CouponModel model = new CouponModel();
        CouponParser.parse(model, post(context, model, "getCoupon", "dealID", dealID, "lat", lat, "lng", lng));
        return model;
    }

    public static FlyerModel getFlyers(Context context, int chainID, String storeID, String expirationDate) {
        FlyerModel model = new FlyerModel();
        FlyerParser.parse(model, post(context, model, "getFlyers", "chainID", chainID, "storeID", storeID, "expirationDate", expirationDate));
        return model;
    }

    public static StoresModel getAlertStores(Context context, double lat, double lng, int radiusMiles) {
        StoresModel model = new StoresModel();
        StoresParser.parse(model, post(context, model, "getAlertStores", "lat", lat, "lng", lng, "radiusMiles", radiusMiles));
        return model;
    }

    public static StatusModel sendComment(Context context, String dealID, String chainID, String expDate, String text, String name) {
        return status(context, "sendComment", "dealID", dealID, "chainID", chainID, "expDate", expDate, "text", text, "name", name);
    }

    public static StatusModel sendUserPoints(Context context, int points) {
        return status(context, "sendUserPoints", "points", points);
    }

    public static StatusModel trackUserRounds(Context context, String roundType, int vote, int played, int roundNumber, String offerType, double value,
                                              int userPoints, long dealID, int totalPoints, int totalClips, int currentLevel, int swipesCompletedPercent) {
        return status(context, "trackUserRounds", "roundType", roundType, "vote", vote, "played", played, "roundNumber", roundNumber,
                "offerType", offerType, "value", value, "userPoints", userPoints, "dealID", dealID, "totalPoints", totalPoints,
                "totalClips", totalClips, "currentLevel", currentLevel, "swipesCompletedPercent", swipesCompletedPercent);
    }

    /**
     * The level that comes back becomes the cached level.
     */
    public static AppLevelModel getUserLevel(Context context, int level) {
        AppLevelModel model = new AppLevelModel();
        AppLevelParser.parse(model, post(context, model, "getUserLevel", "level", level));
        if (model.errorCode == CommonModel.SUCCESS) {
            CacheManager.storeAppModel(context, model);
        }
        return model;
    }

    public static UserRewardsModel getUserRewards(Context context) {
        UserRewardsModel model = new UserRewardsModel();
        UserRewardsParser.parse(model, post(context, model, "getUserRewards"));
        return model;
    }

    public static StatusModel sendUserReward(Context context, String type, int dollarValue, int points) {
        return status(context, "sendUserReward", "type", type, "dollarValue", dollarValue, "points", points);
    }

    public static LeaderboardModel getLeaderboard(Context context, String range, boolean friendsOnly) {
        LeaderboardModel model = new LeaderboardModel();
        LeaderboardParser.parse(model, post(context, model, "getLeaderboard", "range", range, "friendsOnly", friendsOnly));
        return model;
    }

    public static CodeResultModel checkSignUpCode(Context context, String code) {
        CodeResultModel model = new CodeResultModel();
        CodeResultParser.parse(model, post(context, model, "checkSignUpCode", "code", code));
        return model;
    }

    public static RedemptionResultModel redeemReferralCode(Context context, String code) {
        RedemptionResultModel model = new RedemptionResultModel();
        RedemptionResultParser.parse(model, post(context, model, "redeemReferralCode", "code", code));
        return model;
    }

    public static StatusModel referAFriend(Context context, int friendsCount) {
        return status(context, "referAFriend", "friendsCount", friendsCount);
    }

    public static StatusModel sendStorePhoto(Context context, String filePath, CustomMultiPartEntity.ProgressListener progressListener, long dealID, double lat, double lng, String title) {
        return upload(context, "sendStorePhoto", filePath, progressListener, "dealID", dealID, "lat", lat, "lng", lng, "title", title);
    }

    public static StatusModel sendReceiptPhoto(Context context, String filePath, CustomMultiPartEntity.ProgressListener progressListener, long dealID, String title) {
        return upload(context, "sendReceiptPhoto", filePath, progressListener, "dealID", dealID, "title", title);
    }

    public static boolean pflexImpression(Context context, String placementID, String offerID, String creativeID) {
        StatusModel model = status(context, "pflexImpression", "placementID", placementID, "offerID", offerID, "creativeID", creativeID);
        return model.errorCode == CommonModel.SUCCESS && StatusModel.SUCCESS_RESPONSE_TYPE.equals(model.responseType);
    }

    public static boolean pflexLeadCompletion(Context context, double lat, double lng, String firstName, String lastName, String email, String country,
                                              String creativeID, String offerID, String adDealID, String postalCode) {
        StatusModel model = status(context, "pflexLeadCompletion", "lat", lat, "lng", lng, "firstName", firstName, "lastName", lastName,
                "email", email, "country", country, "creativeID", creativeID, "offerID", offerID, "adDealID", adDealID, "postalCode", postalCode);
        return model.errorCode == CommonModel.SUCCESS && StatusModel.SUCCESS_RESPONSE_TYPE.equals(model.responseType);
    }

    /**
     * Keeps the server's status in key_app_status and shows the screen for 209, 211 and 212
     * (those switch methods post to the UI thread). A failed request (Integer.MIN_VALUE) says
     * nothing of the status and is not kept.
     */
    public static void handleHttpStatusCode(Context context, int status) {
        if (status == Integer.MIN_VALUE) {
            return;
        }
        CacheManager.putInt(CacheManager.SP_KEY_APP_STATUS, status, true);
        MainActivity mainActivity = MainActivity.sMainActivityInstance;
        if (mainActivity == null) {
            return;
        }
        if (status == CommonModel.HTTP_STATUS_CODE_UPDATE_APP) {
            mainActivity.switchToAppNeedsUpdatingFragment();
        } else if (status == CommonModel.HTTP_STATUS_CODE_USER_DISABLED) {
            mainActivity.switchToAccountDisabledFragment();
        } else if (status == CommonModel.HTTP_STATUS_CODE_USER_LOGGED_OUT) {
            mainActivity.switchToUserLoggedOutFragment();
        }
    }
}
