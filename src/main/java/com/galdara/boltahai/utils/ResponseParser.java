package com.galdara.boltahai.utils;

import android.app.Activity;
import android.content.Context;

import com.galdara.boltahai.DealsFragment3;
import com.galdara.boltahai.RechargeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Reads the server's JSON answers and stores what later code reads: AppPrefs values, the static
 * lists of AppPrefs (filled in place, since adapters hold them) and fields of the caller. None of
 * the methods throws: a null or unreadable answer leaves status "" and stores nothing.
 */
public class ResponseParser {

    /**
     * The answer's "status": "1" ok, "0" failed with a message (stored with AppPrefs.setMessage),
     * "2" session expired (blocked user for the user details), "3" endpoint-specific.
     */
    public String status = "";

    /**
     * Sign-in answer. Stores every session value of the user object (see storeUser); on failure
     * only the message. Returns true when the sign-in succeeded.
     */
    public boolean parseLoginResponse(String response, Context context) {
        // Sign-in goes through the common parse, so a failed or unreadable answer gives false and
        // stores only the message, or nothing.
        parse(response, context);
        return status.equals("1");
    }

    /**
     * The common answer: status and message, and on success whatever user values it carries
     * (the user details carry them all; a payout may carry the new balance).
     */
    public void parse(String response, Context context) {
        try {
            AppPrefs prefs = new AppPrefs(context);
            // If the answer is not JSON, read throws before setting status, so status keeps its
            // earlier value ("" on a new parser).
            JSONObject answer = read(response, prefs);
            // A failed answer stores only its message; the stored user values stay untouched.
            if (status.equals("1")) {
                storeUser(answer, prefs);
            }
        } catch (Exception e) {
            // Exceptions are only logged. A wrongly typed user value stops storeUser at that key:
            // the values before it stay stored, later ones are not, and status stays "1".
            e.printStackTrace();
        }
    }

    // Picture upload and password change: status, message and, for the picture, "profileImage".
    public void parseUpdateResponse(String response, Activity activity) {
        parse(response, activity);
    }

    // PayPal e-mail change: status and message.
    public void parsePaypalResponse(String response, Activity activity) {
        parse(response, activity);
    }

    // Profile refresh: status, message and the profile values the settings screen shows.
    public void parseProfileResponse(String response, Activity activity) {
        parse(response, activity);
    }

    // Password reset: the message the caller shows.
    public void parseForgotPasswordResponse(String response, Activity activity) {
        parse(response, activity);
    }

    /**
     * Social tasks: refills AppPrefs.goalList in place from "response" [{id, title, details,
     * reward, iconUrl, shareText, shareUrl}].
     */
    public void parse(Activity activity, String response) {
        try {
            // read also stores the answer's message, whatever the status.
            JSONObject answer = read(response, new AppPrefs(activity));
            if (status.equals("1")) {
                JSONArray rows = answer.getJSONArray("response");
                // Cleared only after "response" was found, so a missing array keeps the old list.
                // A bad row midway leaves the list partly refilled.
                AppPrefs.goalList.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    AppItem2 task = new AppItem2();
                    // optString gives "" for a missing key, so every field is non-null.
                    task.id = row.optString("id");
                    task.title = row.optString("title");
                    task.details = row.optString("details");
                    task.reward = row.optString("reward");
                    task.iconUrl = row.optString("iconUrl");
                    task.shareText = row.optString("shareText");
                    task.shareUrl = row.optString("shareUrl");
                    AppPrefs.goalList.add(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tasks in progress: sets the fragment's status and message and refills its items in place,
     * one map per "response" entry with every key as text, except "retention_data", which stays a
     * JSONArray. Returns false when the answer could not be read.
     */
    public boolean parse(Activity activity, String response, DealsFragment3 fragment) {
        try {
            // This overload does not store the message in AppPrefs; it goes to the fragment only.
            JSONObject answer = new JSONObject(response);
            fragment.status = status = answer.optString("status");
            fragment.message = answer.optString("message");
            // Cleared whatever the status, so a failed answer or one without "response" leaves the
            // items empty.
            fragment.items.clear();
            JSONArray rows = answer.optJSONArray("response");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                LinkedHashMap<String, Object> item = new LinkedHashMap<String, Object>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = row.get(key);
                    // Numbers, booleans and nested objects become their text, e.g. 5 becomes "5",
                    // and a JSON null becomes "null".
                    item.put(key, value instanceof JSONArray ? value : String.valueOf(value));
                }
                fragment.items.add(item);
            }
            // True for any readable answer, also a failed one; callers check fragment.status.
            return true;
        } catch (Exception e) {
            // A throw after the clear leaves the items partly refilled.
            return false;
        }
    }

    // Earnings history: refills AppPrefs.appList in place from "response" [{date, type, value}].
    public void parseEarnings(String response, Activity activity) {
        try {
            JSONObject answer = read(response, new AppPrefs(activity));
            if (status.equals("1")) {
                // A missing "response" throws before the list is cleared, so the old history
                // stays.
                fillHistory(AppPrefs.appList, answer.getJSONArray("response"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payout history: refills AppPrefs.selectedAppList in place from "response" [{id, type,
     * app_name, mojo, date}].
     */
    public void parseRecharges(String response, Activity activity) {
        try {
            JSONObject answer = read(response, new AppPrefs(activity));
            if (status.equals("1")) {
                fillHistory(AppPrefs.selectedAppList, answer.getJSONArray("response"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offer list: refills AppPrefs.campaignList in place, one row per "response" entry {count,
     * title, subtitle, url}, and AppPrefs.sectionItems, row index to the offers listed under that
     * index in the "sections" object ({} when no row has any).
     */
    public void parseOffers(String response, Activity activity) {
        try {
            JSONObject answer = read(response, new AppPrefs(activity));
            if (status.equals("1")) {
                JSONArray rows = answer.getJSONArray("response");
                // Both are cleared before any row is read, so a failure later in the rows or
                // sections leaves them partly filled.
                AppPrefs.campaignList.clear();
                AppPrefs.sectionItems.clear();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    PageState page = new PageState();
                    page.count = row.optInt("count");
                    page.title = row.optString("title");
                    page.subtitle = row.optString("subtitle");
                    page.url = row.optString("url");
                    AppPrefs.campaignList.add(page);
                }
                // A missing "sections" throws here, after campaignList was refilled; sectionItems
                // then stays empty.
                JSONObject sections = answer.getJSONObject("sections");
                for (Iterator<String> keys = sections.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray offers = sections.getJSONArray(key);
                    ArrayList<OfferData> items = new ArrayList<OfferData>();
                    for (int i = 0; i < offers.length(); i++) {
                        items.add(readOffer(offers.getJSONObject(i)));
                    }
                    // Keys must be decimal row indexes, e.g. "2" becomes 2. A non-numeric key
                    // throws and ends the fill, keeping the sections put before it.
                    AppPrefs.sectionItems.put(Integer.valueOf(key), items);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Special campaign: returns 1 (open it; name, description, points, icon and link are stored,
     * and title, subtitle and message go to AppPrefs.pending*), 0 (show the stored message) or the
     * status itself (3 = already completed). A null or unreadable answer gives 0.
     */
    public int parseSpecialCamp(String response, Activity activity) {
        try {
            AppPrefs prefs = new AppPrefs(activity);
            JSONObject answer = read(response, prefs);
            if (status.equals("1")) {
                // Stored only for status "1"; any other status keeps the previous campaign values.
                prefs.setSpecialCamp(answer.optString("name"), answer.optString("description"),
                        answer.optString("points"), answer.optString("icon"), answer.optString("link"));
                AppPrefs.pendingTitle = answer.optString("title");
                AppPrefs.pendingSubtitle = answer.optString("subtitle");
                AppPrefs.pendingMessage = answer.optString("message");
            }
            // A status that is not a whole number, including "" from an answer without one, throws
            // and gives 0.
            return Integer.parseInt(status);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Payout options: refills the manager's countryCodes (name to code, in the answer's order)
     * from "countries" [{name, code}], AppPrefs.planMaps from "giftcards" and the manager's
     * giftCards from "products". Cards are [{name, country, imgUrl, value: [goal]}].
     */
    public void parseCountries(Context context, String response, RechargeManager manager) {
        try {
            JSONObject answer = read(response, new AppPrefs(context));
            if (status.equals("1")) {
                JSONArray countries = answer.getJSONArray("countries");
                // Cleared only after "countries" was found. A country without "name" or "code"
                // throws midway, and the card lists are then left as they were.
                manager.countryCodes.clear();
                for (int i = 0; i < countries.length(); i++) {
                    JSONObject country = countries.getJSONObject(i);
                    // A repeated name keeps its first place in the order but takes the later code.
                    manager.countryCodes.put(country.getString("name"), country.getString("code"));
                }
                // Each card list is cleared only when its array exists; a missing "giftcards"
                // stops before the products are touched.
                fillCards(AppPrefs.planMaps, answer.getJSONArray("giftcards"));
                fillCards(manager.giftCards, answer.getJSONArray("products"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets status and stores the message; throws on a null or non-JSON answer.
    private JSONObject read(String response, AppPrefs prefs) throws JSONException {
        // Throws before status is set, so an unreadable answer keeps the earlier status.
        JSONObject answer = new JSONObject(response);
        status = answer.optString("status");
        // Replaces the stored message every time, with "" when the answer has none.
        prefs.setMessage(answer.optString("message"));
        return answer;
    }

    /**
     * Stores each user value the answer carries. Sign-in wipes the stored values first, so its
     * answer must carry them all; nothing else sets most of them.
     */
    private static void storeUser(JSONObject user, AppPrefs prefs) throws JSONException {
        // Each key is stored only when present, so a partial answer keeps the other stored values.
        if (user.has("userId")) prefs.setUserId(user.getString("userId"));
        if (user.has("token")) prefs.setAccessToken(user.getString("token"));
        if (user.has("auth_token")) prefs.setAuthToken(user.getString("auth_token"));
        if (user.has("userName")) prefs.setUserName(user.getString("userName"));
        if (user.has("age")) prefs.setAge(user.getString("age"));
        if (user.has("mobile")) prefs.setUserMobileNum(user.getString("mobile"));
        if (user.has("profileImage")) prefs.setProfileImage(user.getString("profileImage"));
        if (user.has("balance")) prefs.setUserBalance(user.getString("balance"));
        // A value getInt cannot read as a number throws and stops storing at this key.
        if (user.has("rewards")) prefs.setRewards(user.getInt("rewards"));
        if (user.has("totalData")) prefs.setTotalData(user.getString("totalData"));
        if (user.has("referralReward")) prefs.setReferralReward(user.getString("referralReward"));
        if (user.has("referralCode")) prefs.setReferralCode(user.getString("referralCode"));
        if (user.has("currencyCode")) prefs.setCurrencyCode(user.getString("currencyCode"));
        if (user.has("minRecharge")) prefs.setMinRecharge(user.getInt("minRecharge"));
        // Stored as its JSON text, e.g. an array as "[...]".
        if (user.has("tabs")) prefs.setTabsArray(user.get("tabs").toString());
        if (user.has("tcUrl")) prefs.setTcUrl(user.getString("tcUrl"));
        if (user.has("ppUrl")) prefs.setPpUrl(user.getString("ppUrl"));
        if (user.has("about")) prefs.setAbout(user.getString("about"));
        // A value getBoolean cannot read as a boolean throws and stops storing at this key.
        if (user.has("referalUser")) prefs.setReferalUser(user.getBoolean("referalUser"));
        if (user.has("referer")) prefs.setReferer(user.getBoolean("referer"));
        if (user.has("passwordSet")) prefs.setPasswordSet(user.getBoolean("passwordSet"));
        if (user.has("payoutSecured")) prefs.setPayoutSecured(user.getBoolean("payoutSecured"));
        if (user.has("acharyaRecharge")) prefs.setAcharyaRechargeVisible(user.getBoolean("acharyaRecharge"));
        if (user.has("internationalRecharge")) prefs.setInternationalRechageVisible(user.getBoolean("internationalRecharge"));
        if (user.has("paypalEmail")) prefs.setPaypalEmail(user.getString("paypalEmail"));
        if (user.has("payoutVerificationType")) prefs.setPayoutVerificationType(user.getString("payoutVerificationType"));
        if (user.has("dataUsage")) prefs.setDataUsage(user.getString("dataUsage"));
        if (user.has("additionalCountry")) prefs.setAdditionalCountry(user.getString("additionalCountry"));
    }

    // Refills a history list in place; each row keeps the keys it has, the others are "".
    private static void fillHistory(ArrayList<AppItem> list, JSONArray rows) throws JSONException {
        list.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Argument order is id, type, app_name, mojo, value, date. Earnings rows leave id,
            // app_name and mojo "", payout rows leave value "".
            list.add(new AppItem(row.optString("id"), row.optString("type"), row.optString("app_name"),
                    row.optString("mojo"), row.optString("value"), row.optString("date")));
        }
    }

    // Refills a list of payout cards in place; each card's "value" becomes its PayoutGoal list.
    private static void fillCards(ArrayList<LinkedHashMap<String, Object>> cards, JSONArray rows) throws JSONException {
        cards.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Every card needs a "value" array; a card without one throws and leaves the list
            // filled up to the card before.
            JSONArray values = row.getJSONArray("value");
            ArrayList<PayoutGoal> goals = new ArrayList<PayoutGoal>();
            for (int j = 0; j < values.length(); j++) {
                JSONObject value = values.getJSONObject(j);
                PayoutGoal goal = new PayoutGoal();
                // optInt gives 0 for a missing or non-numeric value.
                goal.goalId = value.optInt("goalId");
                goal.amount = value.optInt("amount");
                goal.payType = value.optString("payType");
                goal.goalType = value.optString("goalType");
                goal.prefix = value.optString("prefix");
                goal.goalTitle = value.optString("goalTitle");
                goal.description = value.optString("description");
                goal.url = value.optString("url");
                goal.countries = value.optString("countries");
                goals.add(goal);
            }
            LinkedHashMap<String, Object> card = new LinkedHashMap<String, Object>();
            card.put("name", row.optString("name"));
            card.put("country", row.optString("country"));
            card.put("imgUrl", row.optString("imgUrl"));
            card.put("value", goals);
            cards.add(card);
        }
    }

    // An offer listed under a row, with the keys of the offer details answer (about.json).
    private static OfferData readOffer(JSONObject row) {
        OfferData offer = new OfferData();
        offer.campaignKey = row.optString("campaignKey");
        offer.packageName = row.optString("packageName");
        offer.appName = row.optString("appName");
        offer.appDesc = row.optString("appDesc");
        offer.imageUrl = row.optString("imageUrl");
        offer.reward = row.optString("reward");
        offer.totalReward = row.optString("totalReward");
        offer.clientTrackingUrl = row.optString("clientTrackingUrl");
        offer.category = row.optInt("category");
        // Read as a number: a missing or non-numeric value gives 0.
        offer.webLink = row.optInt("web_link");
        offer.timeOpenedApp = row.optInt("timeOpenedApp");
        // Only "1" sets retention; a number 1 reads as "1" too, and anything else gives false.
        offer.hasRetention = row.optString("retention").equals("1");
        offer.dialogText = row.optString("dialogText");
        offer.fileSize = row.optString("fileSize");
        offer.appInstallData = row.optString("app_install_data");
        offer.finalButtonText = row.optString("final_button_text");
        return offer;
    }
}
