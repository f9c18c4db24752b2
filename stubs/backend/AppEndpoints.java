// Stand-in for the app's backend, the server behind com.welrinia.networking.ServerInterface: one
// context per call, answered from an in-memory store seeded from seed.json (chains, stores,
// coupons, weekly ads, levels, a few users), in the reply shapes com.welrinia.networking.parserJSON
// reads. Requests are form-encoded POSTs with userID and randomPK; the two photo uploads are
// multipart (a "json" part and an "image" part) and the photos are kept as files.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AppEndpoints
{
    private static final String[] PATHS = {"getUser", "emailLogin", "emailSignUp", "addFacebook", "forgotPassword",
            "updateUserEmail", "updateUserInfo", "getAppSettings", "updateAppSettings", "updateFavoriteChains",
            "getFavoriteChains", "getClipOrSkip", "getAllDeals", "getFavorites", "getHistoricalAlerts", "getAlerts",
            "getInStoreDealsCoupon", "getInStoreDealsCircular", "getInStoreDealsChain", "getCoupon", "getFlyers",
            "getAlertStores", "sendComment", "sendUserPoints", "trackUserRounds", "getUserLevel", "getUserRewards",
            "sendUserReward", "getLeaderboard", "checkSignUpCode", "redeemReferralCode", "referAFriend", "sendStorePhoto",
            "sendReceiptPhoto", "pflexImpression", "pflexLeadCompletion"};
    // Calls that move the device to an account, or need none: not checked against the device.
    private static final List<String> SIGN_IN = List.of("emailLogin", "emailSignUp", "addFacebook", "forgotPassword");
    private static final String[] SETTINGS = {"nearbyFavoriteStores", "nearbyMalls", "newCoupons", "hotDeals", "favoriteCoupons"};
    private static final int INSTALLATION_POINTS = 500;
    private static final int FAVORITES_PAGE_SIZE = 20;
    private static final int VOTES_PER_BONUS_ROUND = 50;
    private static final long DAY_MS = 24L * 3600 * 1000;

    private JsonObject mDb;
    private final Random mRandom = new Random();
    private final Map<String, int[]> mImageSizes = new HashMap<>();
    private final File mUploads = new File(System.getProperty("backend.uploads",
            new File(System.getProperty("java.io.tmpdir"), "welrinia-uploads").getPath()));

    static void register(HttpServer server) throws IOException
    {
        AppEndpoints app = new AppEndpoints();
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // The seed's images (coupons, offers, weekly ad pages, store logos) are paths on this server, one picture for each kind.
        app.mDb = JsonParser.parseString(new String(AppEndpoints.class.getResourceAsStream("/backend/seed.json").readAllBytes(),
                StandardCharsets.UTF_8).replace("\"/", "\"" + base + "/")).getAsJsonObject();
        for (String path : PATHS)
        {
            server.createContext("/" + path, exchange -> app.handle(exchange, path));
        }
        for (String kind : new String[]{"coupon", "deal", "ad", "logo"})
        {
            byte[] png = AppEndpoints.class.getResourceAsStream("/backend/" + kind + ".png").readAllBytes();
            ByteBuffer header = ByteBuffer.wrap(png, 16, 8);
            app.mImageSizes.put(kind, new int[]{header.getInt(), header.getInt()});
            server.createContext("/" + kind + "/", exchange -> {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            });
        }
    }

    /** The kind of picture a URL on this server names: the first part of its path ("deal", "ad"...). */
    private static String kind(String url)
    {
        return url.replaceAll("^https?://[^/]+/([^/]+)/.*", "$1");
    }

    private void handle(HttpExchange exchange, String path) throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = Objects.toString(exchange.getRequestHeaders().getFirst("Content-Type"), "");
        int[] status = {200};
        JsonObject reply;
        try
        {
            Map<String, String> p = type.startsWith("multipart/") ? multipart(body, type) : form(new String(body, StandardCharsets.UTF_8));
            synchronized (this)
            {
                reply = answer(path, p, status);
            }
        }
        catch (Exception e)
        {
            status[0] = 400;
            reply = status(e.toString());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status[0], out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonObject answer(String path, Map<String, String> p, int[] status) throws IOException
    {
        JsonObject u = find("userID", s(p, "userID"));
        if (path.equals("getUser") && u == null)
        {
            u = find("randomPK", s(p, "randomID"));
            if (u == null)
                u = newUser(s(p, "randomID"));
        }
        if (!SIGN_IN.contains(path))
        {
            if (u == null)
                return error(status, 212, "Signed in on another device.");
            // The account's status comes as a 2xx code with the call answered as usual.
            status[0] = !str(u, "randomPK").equals(s(p, "randomPK")) ? 212 : u.has("disabled") ? 211 : u.has("updateRequired") ? 209 : 200;
        }
        double lat = dbl(p, "lat"), lng = dbl(p, "lng");
        JsonObject r = status(null);
        switch (path)
        {
            case "getUser" -> {
                u.addProperty("gcmRegistrationId", s(p, "gcmRegistrationId"));
                r.addProperty("userID", num(u, "userID"));
                for (String k : new String[]{"email", "firstName", "lastName"})
                    if (u.has(k))
                        r.addProperty(k, str(u, k));
                r.addProperty("serverDatetime", LocalDateTime.now().withNano(0).toString());
                r.addProperty("appLevels", mDb.getAsJsonArray("levels").size());
            }
            case "emailLogin" -> {
                JsonObject a = find("email", s(p, "email"));
                String result = !validEmail(s(p, "email")) ? "invalidEmail" : a == null ? "notRegistered"
                        : !a.has("password") || !str(a, "password").equals(s(p, "password")) ? "registeredWrongPassword" : "success";
                r.addProperty("loginResult", result);
                if (result.equals("success"))
                    u = signIn(a, p, r);
            }
            case "emailSignUp" -> {
                JsonObject a = find("email", s(p, "email"));
                String result = !validEmail(s(p, "email")) || s(p, "password").isEmpty() ? "invalidEmail" : a == null ? "success"
                        : str(a, "password").equals(s(p, "password")) ? "registeredMatching" : "registeredWrongPassword";
                if (a == null && result.equals("success"))
                {
                    // The device's own account, while it has no e-mail or Facebook yet, becomes the new one.
                    a = u != null && !u.has("email") && !u.has("facebookID") ? u : newUser(null);
                    for (String k : new String[]{"email", "password", "firstName", "lastName"})
                        a.addProperty(k, s(p, k));
                }
                r.addProperty("signUpResult", result);
                if (result.equals("success") || result.equals("registeredMatching"))
                    u = signIn(a, p, r);
            }
            case "addFacebook" -> {
                if (s(p, "facebookID").isEmpty())
                {
                    r = status("No Facebook id.");
                    break;
                }
                JsonObject a = find("facebookID", s(p, "facebookID"));
                if (a == null)
                    a = find("email", s(p, "email"));
                if (a == null)
                    a = u != null && !u.has("email") && !u.has("facebookID") ? u : newUser(null);
                for (String k : new String[]{"facebookID", "firstName", "lastName", "ageRange"})
                    if (!s(p, k).isEmpty())
                        a.addProperty(k, s(p, k));
                if (!s(p, "gender").isEmpty())
                    a.addProperty("gender", s(p, "gender").toLowerCase().startsWith("m") ? "M" : "F");
                if (validEmail(s(p, "email")) && !a.has("email"))
                    a.addProperty("email", s(p, "email"));
                u = signIn(a, p, r);
            }
            case "forgotPassword" -> {
                JsonObject a = find("email", s(p, "email"));
                r.addProperty("emailLinkResult", a == null ? "no" : !a.has("password") ? "facebookLogin" : "success");
                if (a != null)
                    a.addProperty("passwordResetSent", System.currentTimeMillis());
            }
            case "updateUserEmail" -> {
                JsonObject a = find("email", s(p, "email"));
                r = status(!validEmail(s(p, "email")) ? "Not a valid email address." : a != null && a != u ? "This email is already registered." : null);
                if (!r.has("errors"))
                    u.addProperty("email", s(p, "email"));
            }
            case "updateUserInfo" -> {
                String phone = s(p, "phone").replaceAll("\\D", "");
                r = status(!s(p, "zipcode").matches("\\d{5}") ? "Not a valid zip code." : phone.length() != 10 ? "Not a valid phone number."
                        : s(p, "address").isEmpty() || s(p, "birthDate").isEmpty() ? "Address and birth date are needed." : null);
                if (r.has("errors"))
                    break;
                String[][] fields = {{"address", "address"}, {"address2", "apartment"}, {"zip", "zipcode"}, {"dob", "birthDate"}};
                for (String[] f : fields)
                    u.addProperty(f[0], s(p, f[1]));
                u.addProperty("phone", phone);
                r.addProperty("address", s(p, "address"));
                // The zip code's city, state and location, where the seed knows the zip code.
                if (mDb.getAsJsonObject("zipcodes").has(s(p, "zipcode")))
                    r.add("location", mDb.getAsJsonObject("zipcodes").get(s(p, "zipcode")));
                if (!s(p, "apartment").isEmpty())
                {
                    r.addProperty("address2", s(p, "apartment"));
                    r.addProperty("address2Type", "Apt");
                }
            }
            case "getAppSettings" -> r.add("appUserSettings", settings(u));
            case "updateAppSettings" -> {
                for (String k : SETTINGS)
                    settings(u).addProperty(k, Integer.parseInt(s(p, k)));
            }
            case "updateFavoriteChains" -> {
                String add = s(p, "addChainID"), remove = s(p, "removeChainID");
                if (chain(Integer.parseInt(add.isEmpty() ? remove : add)) == null)
                    r = status("Unknown store.");
                else if (add.isEmpty())
                    obj(u, "favoriteChains").remove(remove);
                else
                    obj(u, "favoriteChains").addProperty(add, 1);
            }
            case "getFavoriteChains" -> {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : mDb.getAsJsonArray("chains"))
                {
                    JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                    List<JsonObject> stores = stores(lat, lng, Double.MAX_VALUE, num(c, "chainID"), null);
                    if (stores.isEmpty() || !str(c, "storeName").toLowerCase().contains(s(p, "searchTerm").toLowerCase()))
                        continue;
                    int deals = couponsAt(stores.get(0)).size(), coupons = 0;
                    for (JsonObject store : stores)
                        coupons += couponsAt(store).size();
                    int flyers = flyer(num(c, "chainID")) != null ? 1 : 0;
                    row.addProperty("favorite", obj(u, "favoriteChains").has("" + num(c, "chainID")) ? 1 : 0);
                    row.addProperty("chainID", num(c, "chainID"));
                    row.addProperty("storeID", str(stores.get(0), "storeID"));
                    row.addProperty("dealCount", deals);
                    row.addProperty("couponCount", coupons);
                    row.addProperty("totalDealCount", coupons + flyers);
                    row.addProperty("storeName", str(c, "storeName"));
                    row.addProperty("storeLogo", str(c, "storeLogo"));
                    row.addProperty("dealsAvailable", deals > 0 ? 1 : 0);
                    row.addProperty("flyersAvailable", flyers);
                    rows.add(row);
                }
                rows.sort(Comparator.comparingInt((JsonObject row) -> -num(row, "favorite")).thenComparing(row -> str(row, "storeName")));
                r.add("chains", array(rows));
            }
            case "getClipOrSkip" -> {
                // Pending votes first, then a page of coupons near the point that are neither voted on nor queued
                // (the deck's cards are coupons: ClipOrSkipFragment has no swipe branch for a weekly ad).
                JsonObject votes = obj(u, "votes");
                for (String dir : new String[]{"voteUp", "voteDown"})
                    for (JsonElement v : JsonParser.parseString(s(p, dir, "[]")).getAsJsonArray())
                        votes.addProperty(key(v.getAsJsonObject()), dir.equals("voteUp") ? 1 : -1);
                Set<String> skip = new HashSet<>(votes.keySet());
                for (JsonElement q : JsonParser.parseString(s(p, "currentQueue", "[]")).getAsJsonArray())
                    skip.add(key(q.getAsJsonObject()));
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject o : offers(stores(lat, lng, dbl(p, "radius"), 0, null), u).values())
                    if (o.has("dealID") && !skip.contains(key(o)) && page.size() < num(p, "pageSize"))
                        page.add(o);
                putOffers(r, page);
                r.add("clipOrSkipSettings", mDb.get("clipOrSkipSettings"));
                int round = votes.size() / VOTES_PER_BONUS_ROUND;
                if (round > 0 && !page.isEmpty())
                {
                    JsonObject bonus = new JsonObject();
                    bonus.addProperty("order", Math.min(5, page.size()));
                    bonus.addProperty("bonusValues", "5,10,10,15,20,25,30,50,75,100");
                    bonus.addProperty("round", round);
                    r.add("clipOrSkipBonusRound", bonus);
                }
            }
            case "getAllDeals" -> putOffers(r, page(new ArrayList<>(offers(stores(lat, lng, dbl(p, "radius"), 0, null), u).values()),
                    num(p, "page"), num(p, "pageSize")));
            case "getFavorites" -> {
                List<JsonObject> favorites = new ArrayList<>();
                for (JsonObject o : offers(stores(0, 0, Double.MAX_VALUE, 0, null), u).values())
                    if (num(o, "userVote") == 1)
                        favorites.add(o);
                putOffers(r, page(favorites, num(p, "page"), FAVORITES_PAGE_SIZE));
            }
            case "getHistoricalAlerts" -> {
                List<JsonObject> alerts = new ArrayList<>();
                for (JsonObject o : offers(stores(0, 0, Double.MAX_VALUE, 0, null), u).values())
                    if (obj(u, "alerts").has(key(o)))
                    {
                        o.addProperty("daysSaved", (System.currentTimeMillis() - obj(u, "alerts").get(key(o)).getAsLong()) / DAY_MS);
                        alerts.add(o);
                    }
                putOffers(r, alerts);
            }
            case "getAlerts" -> {
                List<JsonObject> alerts = new ArrayList<>(offers(stores(lat, lng, dbl(p, "radius"), 0, u), u).values());
                for (JsonObject o : alerts)
                    obj(u, "alerts").addProperty(key(o), System.currentTimeMillis());
                putOffers(r, alerts);
            }
            case "getInStoreDealsCoupon", "getInStoreDealsCircular", "getInStoreDealsChain" -> {
                JsonObject store = store(s(p, "storeID"), num(p, "chainID"));
                if (store == null)
                {
                    r = status("Unknown store.");
                    break;
                }
                // The offer the page was opened from comes first.
                String chosen = path.endsWith("Coupon") ? "d" + s(p, "dealID") : path.endsWith("Circular") ? "f" + s(p, "chainID") + "/" + s(p, "expirationDate") : "";
                List<JsonObject> list = offersAt(store, u);
                list.sort(Comparator.comparing((JsonObject o) -> !key(o).equals(chosen)));
                for (int i = 0; i < list.size(); i++)
                    list.get(i).addProperty("order", i);
                putOffers(r, list);
            }
            case "getCoupon" -> {
                for (JsonObject store : stores(0, 0, Double.MAX_VALUE, 0, null))
                    for (JsonObject o : offersAt(store, u))
                        if (key(o).equals("d" + s(p, "dealID")))
                            r.add("coupon", o);
                if (!r.has("coupon"))
                    r = status("Unknown deal.");
            }
            case "getFlyers" -> {
                JsonObject store = store(s(p, "storeID"), num(p, "chainID")), flyer = flyer(num(p, "chainID"));
                if (store == null || flyer == null)
                {
                    r = status("No weekly ad.");
                    break;
                }
                JsonObject f = new JsonObject();
                String key = "f" + num(store, "chainID") + "/" + date(num(flyer, "days"));
                JsonArray pages = flyer.getAsJsonArray("pages");
                f.addProperty("storeNm", str(chain(num(store, "chainID")), "storeName"));
                f.addProperty("chainID", num(store, "chainID"));
                f.addProperty("strAlias", str(store, "storeAlias"));
                f.add("lat", store.get("lat"));
                f.add("lng", store.get("lng"));
                f.addProperty("cpqRank", 0);
                f.addProperty("voteUp", votes(key, 1));
                f.addProperty("voteDown", votes(key, -1));
                f.addProperty("numFlyerPages", pages.size());
                f.addProperty("dealsAvailable", couponsAt(store).isEmpty() ? 0 : 1);
                for (int i = 1; i <= pages.size(); i++)
                {
                    f.add("flyerPage" + i, pages.get(i - 1));
                    f.addProperty("flyerPageVote" + i, num(obj(u, "votes"), key + "/" + i));
                }
                r.add("store", f);
            }
            case "getAlertStores" -> {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject store : stores(lat, lng, dbl(p, "radiusMiles"), 0, u))
                {
                    JsonObject o = store.deepCopy();
                    o.addProperty("storeName", str(chain(num(store, "chainID")), "storeName"));
                    list.add(o);
                }
                r.add("stores", array(list));
            }
            case "sendComment" -> {
                if (s(p, "text").trim().isEmpty())
                {
                    r = status("The comment is empty.");
                    break;
                }
                JsonObject c = new JsonObject();
                c.addProperty("userID", num(u, "userID"));
                c.addProperty("name", s(p, "name").isEmpty() ? str(u, "firstName") : s(p, "name"));
                c.addProperty("text", s(p, "text"));
                arr(obj(mDb, "comments"), s(p, "dealID").isEmpty() ? "f" + s(p, "chainID") + "/" + s(p, "expDate") : "d" + s(p, "dealID")).add(c);
            }
            case "sendUserPoints" -> u.addProperty("points", Integer.parseInt(s(p, "points")));
            case "trackUserRounds" -> {
                JsonObject round = new JsonObject();
                round.addProperty("roundType", s(p, "roundType"));
                round.addProperty("offerType", s(p, "offerType"));
                round.addProperty("userPoints", Integer.parseInt(s(p, "userPoints")));
                round.addProperty("roundNumber", Integer.parseInt(s(p, "roundNumber")));
                round.addProperty("time", System.currentTimeMillis());
                arr(u, "rounds").add(round);
                u.addProperty("points", Integer.parseInt(s(p, "totalPoints")));
                if (num(p, "currentLevel") > 0)
                    u.addProperty("level", num(p, "currentLevel"));
            }
            case "getUserLevel" -> {
                r.add("appLevel", level(num(p, "level")));
                u.add("level", r.getAsJsonObject("appLevel").get("currentLevel"));
            }
            case "getUserRewards" -> r.add("userRewards", arr(u, "rewards"));
            case "sendUserReward" -> {
                int points = Integer.parseInt(s(p, "points"));
                if (points <= 0 || num(u, "points") - usedPoints(u) < points)
                {
                    r = status("Not enough points.");
                    break;
                }
                JsonObject reward = new JsonObject();
                reward.addProperty("type", s(p, "type"));
                reward.addProperty("dollarValue", "$" + s(p, "dollarValue"));
                reward.addProperty("points", points);
                reward.addProperty("date", LocalDate.now().toString());
                reward.addProperty("status", "pending");
                arr(u, "rewards").add(reward);
            }
            case "getLeaderboard" -> {
                long since = s(p, "range").equals("today") ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        : s(p, "range").equals("week") ? System.currentTimeMillis() - 7 * DAY_MS : -1;
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : mDb.getAsJsonArray("users"))
                {
                    JsonObject o = e.getAsJsonObject(), row = new JsonObject();
                    boolean friend = o == u || num(o, "referrer") == num(u, "userID") || num(u, "referrer") == num(o, "userID");
                    if (!o.has("firstName") || (s(p, "friendsOnly").equals("true") && !friend))
                        continue;
                    int points = since < 0 ? num(o, "points") : 0;
                    for (JsonElement round : arr(o, "rounds"))
                        if (since >= 0 && num(round.getAsJsonObject(), "time") >= since)
                            points += num(round.getAsJsonObject(), "userPoints");
                    row.addProperty("facebookID", str(o, "facebookID"));
                    row.addProperty("name", (str(o, "firstName") + " " + str(o, "lastName")).trim());
                    row.addProperty("points", points);
                    rows.add(row);
                }
                rows.sort(Comparator.comparingInt((JsonObject row) -> -num(row, "points")));
                JsonObject board = new JsonObject();
                board.add("clipOrSkip", array(rows.subList(0, Math.min(50, rows.size()))));
                r.add("leaderboard", board);
            }
            case "checkSignUpCode" -> {
                JsonObject owner = find("referralCode", s(p, "code"));
                r.addProperty("codeResult", owner == null || owner == u ? "invalid" : u.has("redeemedCode") ? "redeemed" : "valid");
            }
            case "redeemReferralCode" -> {
                JsonObject owner = find("referralCode", s(p, "code"));
                String result = owner == null || owner == u ? "failed" : u.has("redeemedCode") ? "registered" : "success";
                if (result.equals("success"))
                {
                    u.addProperty("redeemedCode", s(p, "code"));
                    u.addProperty("referrer", num(owner, "userID"));
                }
                r.addProperty("redemptionResult", result);
            }
            case "referAFriend" -> u.addProperty("invitedFriends", num(u, "invitedFriends") + Integer.parseInt(s(p, "friendsCount")));
            case "sendStorePhoto", "sendReceiptPhoto" -> {
                byte[] image = s(p, "image").getBytes(StandardCharsets.ISO_8859_1);
                if (image.length == 0)
                {
                    r = status("No photo.");
                    break;
                }
                JsonObject upload = new JsonObject();
                for (String k : new String[]{"dealID", "title", "lat", "lng"})
                    upload.addProperty(k, s(p, k));
                File file = new File(mUploads, path + "-" + num(u, "userID") + "-" + s(p, "dealID") + "-" + arr(u, "uploads").size() + ".jpg");
                mUploads.mkdirs();
                Files.write(file.toPath(), image);
                upload.addProperty("file", file.getPath());
                arr(u, "uploads").add(upload);
            }
            case "pflexImpression" -> {
                if (s(p, "offerID").isEmpty())
                    r = status("No offer.");
                else
                    arr(mDb, "impressions").add(new Gson().toJsonTree(p));
            }
            case "pflexLeadCompletion" -> {
                if (!validEmail(s(p, "email")) || s(p, "firstName").isEmpty() || s(p, "lastName").isEmpty())
                    r = status("Name and email are needed.");
                else
                    arr(mDb, "leads").add(new Gson().toJsonTree(p));
            }
            default -> throw new IllegalArgumentException(path);
        }
        if (!path.equals("updateUserInfo"))
            r.add("appUserReferralPoints", referralPoints(u));
        return r;
    }

    /** Moves the device to the account and adds the account block of a login reply. */
    private JsonObject signIn(JsonObject a, Map<String, String> p, JsonObject r)
    {
        a.addProperty("randomPK", s(p, "newRandomID"));
        // One snapshot per round category and provider: points summed, highest round number.
        Map<String, int[]> sums = new LinkedHashMap<>();
        for (JsonElement e : arr(a, "rounds"))
        {
            JsonObject round = e.getAsJsonObject();
            String category = str(round, "roundType").equals("clips") ? "voting" : str(round, "roundType");
            int[] sum = sums.computeIfAbsent(category + "/" + (str(round, "offerType").isEmpty() ? "none" : str(round, "offerType")), k -> new int[2]);
            sum[0] += num(round, "userPoints");
            sum[1] = Math.max(sum[1], num(round, "roundNumber"));
        }
        if (usedPoints(a) > 0)
            sums.put("used/none", new int[]{usedPoints(a), 0});
        JsonArray snapshots = new JsonArray();
        for (Map.Entry<String, int[]> sum : sums.entrySet())
        {
            JsonObject o = new JsonObject();
            o.addProperty("category", sum.getKey().split("/")[0]);
            o.addProperty("provider", sum.getKey().split("/")[1]);
            o.addProperty("points", sum.getValue()[0]);
            o.addProperty("roundNumber", sum.getValue()[1]);
            snapshots.add(o);
        }
        JsonObject account = new JsonObject();
        account.add("appUserPointsSnapshots", snapshots);
        account.add("appLevel", level(num(a, "level")));
        account.addProperty("userID", num(a, "userID"));
        for (String k : new String[]{"firstName", "lastName", "referralCode"})
            account.addProperty(k, str(a, k));
        for (String k : new String[]{"address", "address2", "city", "state", "zip", "dob", "gender", "phone"})
            if (a.has(k))
                account.addProperty(k, str(a, k));
        r.addProperty("responseType", "Success");
        r.add("lastAppDeviceAccount", account);
        return a;
    }

    /** Level n (kept within the seeded levels) with a fresh slot machine draw. */
    private JsonObject level(int n)
    {
        JsonArray levels = mDb.getAsJsonArray("levels");
        n = Math.max(1, Math.min(n, levels.size()));
        JsonObject seed = levels.get(n - 1).getAsJsonObject(), o = new JsonObject(), slot = new JsonObject();
        JsonObject points = seed.getAsJsonObject("points"), multipliers = seed.getAsJsonObject("multipliers");
        List<String> symbols = new ArrayList<>(points.keySet());
        String[] reels = new String[3];
        int prize = 0;
        for (int i = 0; i < 3; i++)
        {
            reels[i] = symbols.get(mRandom.nextInt(symbols.size()));
            prize += num(points, reels[i]);
        }
        if (reels[0].equals(reels[1]) && reels[1].equals(reels[2]))
            prize *= num(multipliers, "triple");
        else if (reels[0].equals(reels[1]) || reels[1].equals(reels[2]) || reels[0].equals(reels[2]))
            prize *= num(multipliers, "double");
        slot.add("points", points);
        slot.add("multipliers", multipliers);
        slot.addProperty("prize", Math.min(prize, num(seed, "maxPrizeThisLevel")));
        slot.addProperty("output", String.join(",", reels));
        slot.add("maxPrizeThisLevel", seed.get("maxPrizeThisLevel"));
        slot.add("maxPrizeNextLevel", seed.get("maxPrizeNextLevel"));
        o.addProperty("currentLevel", n);
        o.addProperty("atLastLevel", n == levels.size() ? 1 : 0);
        o.addProperty("completedSwipesPercent", 0);
        o.add("swipesRequired", seed.get("swipesRequired"));
        o.addProperty("swipesGranted", 0);
        o.add("appSlotMachine", slot);
        return o;
    }

    /** Stores within radius miles, nearest first; of one chain when chainID is not 0; for alertsFor, those of its favourite chains. */
    private List<JsonObject> stores(double lat, double lng, double radius, int chainID, JsonObject alertsFor)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : mDb.getAsJsonArray("stores"))
        {
            JsonObject s = e.getAsJsonObject();
            if (miles(s, lat, lng) <= radius && (chainID == 0 || num(s, "chainID") == chainID) && (alertsFor == null
                    || (num(settings(alertsFor), "nearbyFavoriteStores") == 1 && obj(alertsFor, "favoriteChains").has("" + num(s, "chainID")))))
                out.add(s);
        }
        out.sort(Comparator.comparingDouble((JsonObject s) -> miles(s, lat, lng)));
        return out;
    }

    private Map<String, JsonObject> offers(List<JsonObject> stores, JsonObject u)
    {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject store : stores)
            for (JsonObject o : offersAt(store, u))
                out.putIfAbsent(key(o), o);
        return out;
    }

    /** A store's coupons and its chain's weekly ad, as reply items with votes and comments. */
    private List<JsonObject> offersAt(JsonObject store, JsonObject u)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : couponsAt(store))
            out.add(item(c.deepCopy(), store, "expirationDate", num(c, "days"), u));
        JsonObject flyer = flyer(num(store, "chainID"));
        if (flyer != null)
        {
            JsonObject f = new JsonObject();
            f.add("imageURL", flyer.getAsJsonArray("pages").get(0));
            out.add(item(f, store, "expDate", num(flyer, "days"), u));
        }
        return out;
    }

    private JsonObject item(JsonObject o, JsonObject store, String dateKey, int days, JsonObject u)
    {
        JsonObject chain = chain(num(store, "chainID"));
        o.add("storeID", store.get("storeID"));
        o.add("storeAlias", store.get("storeAlias"));
        o.add("chainID", store.get("chainID"));
        // A sponsored offer names its sponsor; the rest are the chain's.
        for (String k : new String[]{"storeName", "storeLogo", "storeURL"})
            if (!o.has(k))
                o.add(k, chain.get(k));
        // The picture's size too: the deal grids lay their cells out from it.
        JsonObject image = new JsonObject();
        image.add("url", o.get("imageURL"));
        image.addProperty("width", mImageSizes.get(kind(str(o, "imageURL")))[0]);
        image.addProperty("height", mImageSizes.get(kind(str(o, "imageURL")))[1]);
        o.add("image", image);
        o.addProperty(dateKey, date(days));
        o.addProperty("daysLeft", days);
        String key = key(o);
        int up = votes(key, 1), down = votes(key, -1);
        o.addProperty("voteUp", up);
        o.addProperty("voteDown", down);
        o.addProperty("voteUpPercent", up + down == 0 ? 0 : 100.0 * up / (up + down));
        o.addProperty("voteDownPercent", up + down == 0 ? 0 : 100.0 * down / (up + down));
        o.addProperty("userVote", num(obj(u, "votes"), key));
        o.add("comments", arr(obj(mDb, "comments"), key).deepCopy());
        return o;
    }

    private List<JsonObject> couponsAt(JsonObject store)
    {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : mDb.getAsJsonArray("coupons"))
            if (str(e.getAsJsonObject(), "storeID").equals(str(store, "storeID")))
                out.add(e.getAsJsonObject());
        return out;
    }

    /** The key of a coupon (dealID), a weekly ad (chain and end date) or one of its pages, as votes, queue and offers carry them. */
    private static String key(JsonObject o)
    {
        return o.has("dealID") ? "d" + o.get("dealID").getAsLong()
                : "f" + o.get("chainID").getAsInt() + "/" + str(o, "expDate") + (o.has("page") ? "/" + o.get("page").getAsInt() : "");
    }

    private int votes(String key, int vote)
    {
        int count = 0;
        for (JsonElement e : mDb.getAsJsonArray("users"))
            if (num(obj(e.getAsJsonObject(), "votes"), key) == vote)
                count++;
        return count;
    }

    private static void putOffers(JsonObject r, List<JsonObject> offers)
    {
        List<JsonObject> coupons = new ArrayList<>(), flyers = new ArrayList<>();
        for (JsonObject o : offers)
            (o.has("dealID") ? coupons : flyers).add(o);
        r.add("coupons", array(coupons));
        r.add("flyers", array(flyers));
    }

    private static List<JsonObject> page(List<JsonObject> list, int page, int size)
    {
        int from = Math.min(list.size(), Math.max(0, page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Friends who redeemed the user's code: 500 points each at installation, and a tenth of their points. */
    private JsonObject referralPoints(JsonObject u)
    {
        int friends = 0, earned = 0;
        for (JsonElement e : mDb.getAsJsonArray("users"))
            if (u != null && num(e.getAsJsonObject(), "referrer") == num(u, "userID"))
            {
                friends++;
                earned += num(e.getAsJsonObject(), "points") / 10;
            }
        JsonObject o = new JsonObject();
        o.addProperty("installationPoints", friends * INSTALLATION_POINTS);
        o.addProperty("earnedPoints", earned);
        o.addProperty("referredFriends", friends);
        return o;
    }

    private int usedPoints(JsonObject u)
    {
        int used = 0;
        for (JsonElement reward : arr(u, "rewards"))
            used += num(reward.getAsJsonObject(), "points");
        return used;
    }

    private JsonObject newUser(String randomPK)
    {
        JsonObject u = new JsonObject();
        int id = 1;
        for (JsonElement e : mDb.getAsJsonArray("users"))
            id = Math.max(id, num(e.getAsJsonObject(), "userID") + 1);
        String code;
        do
            code = String.format("%06X", mRandom.nextInt(0x1000000));
        while (find("referralCode", code) != null);
        u.addProperty("userID", id);
        u.addProperty("randomPK", randomPK);
        u.addProperty("referralCode", code);
        u.addProperty("level", 1);
        mDb.getAsJsonArray("users").add(u);
        return u;
    }

    private JsonObject find(String key, String value)
    {
        for (JsonElement e : mDb.getAsJsonArray("users"))
            if (!value.isEmpty() && str(e.getAsJsonObject(), key).equalsIgnoreCase(value))
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject chain(int chainID)
    {
        return byInt("chains", "chainID", chainID);
    }

    private JsonObject flyer(int chainID)
    {
        return byInt("flyers", "chainID", chainID);
    }

    private JsonObject byInt(String table, String key, int value)
    {
        for (JsonElement e : mDb.getAsJsonArray(table))
            if (num(e.getAsJsonObject(), key) == value)
                return e.getAsJsonObject();
        return null;
    }

    private JsonObject store(String storeID, int chainID)
    {
        for (JsonElement e : mDb.getAsJsonArray("stores"))
            if (str(e.getAsJsonObject(), "storeID").equals(storeID))
                return e.getAsJsonObject();
        List<JsonObject> stores = stores(0, 0, Double.MAX_VALUE, chainID, null);
        return stores.isEmpty() ? null : stores.get(0);
    }

    private static JsonObject settings(JsonObject u)
    {
        JsonObject settings = obj(u, "settings");
        for (String k : SETTINGS)
            if (!settings.has(k))
                settings.addProperty(k, 1);
        return settings;
    }

    private static double miles(JsonObject store, double lat, double lng)
    {
        double dLat = Math.toRadians(store.get("lat").getAsDouble() - lat), dLng = Math.toRadians(store.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(store.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    private static String date(int days)
    {
        return LocalDate.now().plusDays(days).toString();
    }

    private static boolean validEmail(String email)
    {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JsonObject status(String error)
    {
        JsonObject r = new JsonObject();
        r.addProperty("responseType", error == null ? "Success" : "Error");
        if (error != null)
        {
            JsonArray errors = new JsonArray();
            errors.add(error);
            r.add("errors", errors);
        }
        return r;
    }

    private static JsonObject error(int[] status, int code, String message)
    {
        status[0] = code;
        return status(message);
    }

    private static JsonArray array(List<JsonObject> list)
    {
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject obj(JsonObject o, String key)
    {
        if (!o.has(key))
            o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject o, String key)
    {
        if (!o.has(key))
            o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key)
    {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key)
    {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String s(Map<String, String> p, String key)
    {
        return s(p, key, "");
    }

    private static String s(Map<String, String> p, String key, String fallback)
    {
        return Objects.toString(p.get(key), fallback);
    }

    private static int num(Map<String, String> p, String key)
    {
        return s(p, key).isEmpty() ? 0 : Integer.parseInt(s(p, key));
    }

    private static double dbl(Map<String, String> p, String key)
    {
        return s(p, key).isEmpty() ? 0 : Double.parseDouble(s(p, key));
    }

    private static Map<String, String> form(String body)
    {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** The "json" part's fields become parameters; any other part is kept whole under its name. */
    private static Map<String, String> multipart(byte[] body, String type)
    {
        Map<String, String> p = new HashMap<>();
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary)))
        {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start < 0 || !name.find() || name.start() > start)
                continue;
            String content = part.substring(start + 4, part.length() - 2);
            if (name.group(1).equals("json"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(content).getAsJsonObject().entrySet())
                    p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            else
                p.put(name.group(1), content);
        }
        return p;
    }
}
