/*
 * Wraps three Android SharedPreferences files behind typed getters and setters, and also holds
 * static in-memory lists and strings that every part of the app reads through the class. Most
 * values live in the "MojoData" file and are written through one shared editor. Login-related
 * values such as the server base address, email, mobile number and payout verification type live
 * in "Login". Notification count, saved user data, server version and the review and force-update
 * flags live in "LoginImp". The constructor reads two font multipliers from resources and rewrites
 * every default endpoint path on each construction. Endpoint getters return only the relative
 * path, except getTaskWallUrl, which joins it to the base address, and getters fall back to a
 * fixed default (mostly "", 0 or false) when nothing is stored.
 */
package com.galdara.boltahai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.galdara.boltahai.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Each instance opens its own handles to the three files, but the values live in those files, so
 * separate instances read and write the same data; the static fields below are shared outright.
 */
public class AppPrefs {

    /**
     * Handle to the "MojoData" file, which most getters read; resetPrefs replaces it together with
     * the editor.
     */
    private SharedPreferences prefs;
    /**
     * Handle to the "Login" file; its setters open a fresh editor for every write instead of
     * sharing one.
     */
    private SharedPreferences loginPrefs;
    /**
     * Handle to the "LoginImp" file, which resetPrefs leaves untouched.
     */
    private SharedPreferences loginImpPrefs;
    /**
     * One editor over prefs, reused by most MojoData setters; each put is followed at once by
     * apply, so no change sits waiting for a later call.
     */
    private SharedPreferences.Editor editor;
    /**
     * Static and therefore shared by all instances; these stay null until some code assigns them.
     */
    public static String pendingMessage;
    public static String pendingTitle;
    public static String pendingSubtitle;
    public static ArrayList<AppItem> appList = new ArrayList<AppItem>();
    /**
     * addSelectedApp appends here without checking for duplicates, so adding the same item twice
     * leaves two entries.
     */
    public static ArrayList<AppItem> selectedAppList = new ArrayList<AppItem>();
    /**
     * Rows of string key/value pairs; LinkedHashMap keeps each row's keys in the order they were
     * put.
     */
    public static ArrayList<LinkedHashMap<String, String>> rowMaps = new ArrayList<LinkedHashMap<String, String>>();

    public static ArrayList<PageState> campaignList = new ArrayList<>();

    /**
     * Keyed by an integer section index and iterated in insertion order; the wildcard lets each
     * section hold a list of a different element type.
     */
    public static LinkedHashMap<Integer, ArrayList<?>> sectionItems = new LinkedHashMap<Integer, ArrayList<?>>();
    public static ArrayList<RewardItem> rewardList = new ArrayList<RewardItem>();
    public static ArrayList<AppItem2> goalList = new ArrayList<AppItem2>();
    public static ArrayList<LinkedHashMap<String, Object>> historyMaps = new ArrayList<LinkedHashMap<String, Object>>();
    public static ArrayList<LinkedHashMap<String, Object>> planMaps = new ArrayList<LinkedHashMap<String, Object>>();
    public static ArrayList<Object> extraItems = new ArrayList<Object>();
    /**
     * Exactly three titles, so any index used with this array must be 0, 1 or 2.
     */
    public static String[] sectionTitles = new String[]{"Our Selected Apps", "Install apps, Play games and Watch videos", "Watch videos"};
    public static String activeLabel = "Active : ";
    /**
     * Static default that is replaced by the support_url resource every time an AppPrefs is
     * constructed.
     */
    public static String supportUrl = "http://app.example/support";
    /**
     * Both multipliers are 0 until the constructor parses them; fontMultiplier2 is the fallback
     * getFontMult2 returns when "FontMult2" was never stored.
     */
    float fontMultiplier = 0.0F;
    float fontMultiplier2 = 0.0F;
    /**
     * Instance default that the constructor overwrites from the profile_image_base_url resource.
     */
    public String profileImageBaseUrl = "http://uploads.example/uploads/profile/";
    private Context context;

    public AppPrefs(Context context) {
        this.context = context;
        // Float.parseFloat throws NumberFormatException if the resource is not a number, which
        // aborts construction; a resource of "1.5" gives 1.5F.
        fontMultiplier = Float.parseFloat(context.getResources().getString(R.string.font_multiplier));
        fontMultiplier2 = Float.parseFloat(context.getResources().getString(R.string.font_multiplier2));
        // MODE_PRIVATE keeps each file readable only by this app; the same names must be used
        // everywhere these files are opened.
        prefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        loginPrefs = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        loginImpPrefs = context.getSharedPreferences("LoginImp", Context.MODE_PRIVATE);
        // Created before the endpoint setters below run, because most of them write through this
        // editor and would fail on a null editor.
        editor = prefs.edit();
        // Store the default endpoint paths
        setEmailStatusUrl("mojo/check_email.json");
        // Each call applies on its own, so every construction overwrites whatever path was stored
        // under these keys; a later setLoginUrl value lasts only until the next AppPrefs is built.
        setBaseToken("mojo/request_token.json");
        setLoginUrl("mojo/login.json");
        setSignUpUrl("mojo/signup.json");
        setChangePicUrl("mojo/change_picture.json");
        setUpdateNameUrl("mojo/update_profile.json");
        setPasswordUpdateUrl("mojo/passwordUpdate.json");
        setOfferwallMasterUrl("mojo/offerwall_master.json");
        setForgotPwUrl("mojo/forgotPass.json");
        setVersionCheckUrl("mojo/version.json");
        setUserGoalDataUrl("mojo/userData.json");
        setHelpUrl("mojo/faq.json");
        setPackageListUrl("mojo/checkcamp.json");
        setMojoClickOfferwall("mojo/click_app_list.json");
        setRegisterDeviceUrl("mojo/registerDevice.json");
        setCompletedTaskUrl("mojo/changeStatus.json");
        setGetjarUpdate("mojo/getjar.json");
        setOtherApiUpdate("mojo/otherReward.json");
        setCampHistUrl("mojo/complete_details.json");
        setGoalSetUrl("mojo/goalSetting.json");
        setGoalList("mojo/goalData.json");
        setAboutUrl("mojo/about.json");
        // The same relative path is also stored under "rechargeMobileUrl" further down, so both
        // getters return it.
        setPayoutUrl("mojo/payout.json");
        setPayoutOtpUrl("mojo/payout_otp.json");
        setGiftcardOtpUrl("mojo/giftcard_otp.json");
        setPayoutHistoryUrl("mojo/payout_detail.json");
        setUpdateMobileUrl("mojo/mobile_update.json");
        setUpdateMobileOtpUrl("mojo/mobile_otp.json");
        setUpdateEmailUrl("mojo/paypalEmail_update.json");
        setOfferWallUrl("mojo/offerWallView.json");
        // Unlike the other paths, this one is an HTML page ending in "uid=", so whatever is
        // appended to it becomes the uid query value.
        setTaskWallUrl("mojo/taskwall.html?uid=");
        setLeaderboardUrl("mojo/leaderboard.json");
        setSignout("mojo/logout.json");
        setSocialEarningUrl("mojo/social_media.json");
        setSocialUserUrl("mojo/user_social.json");
        setSocialShareUrl("mojo/socialPost.json");
        setSocialListUrl("mojo/social_share.json");
        setCouponUrl("mojo/mojoCoupon.json");
        setStartUrl("mojo/appInstallStart.json");
        setClickStartUrl("mojo/click_app.json");
        setSecurePwdUrl("mojo/isSecure.json");
        setFeatureTask("mojo/feature_app.json");
        setGiftPayoutUrl("mojo/dealsPayout.json");
        setPayoutMainUrl("mojo/payout_option.json");
        setRechargeMobileUrl("mojo/payout.json");
        setRechargeOperatorUrl("mojo/rechargePage.json");
        setRechargeAmountUrl("mojo/operator_value.json");
        // This setter and the next write to the "Login" file rather than "MojoData", next to the
        // base address.
        setAppSecurityUrl("mojo/check_update.json");
        setAppDetailsUrl("mojo/app_details.json");
        // The server address, from the base_url resource (it must end in "/"). Stored on every
        // construction because the "Login" file is cleared on the way back to the login screen.
        setBaseUrl(context.getString(R.string.base_url));
        // The support page and the picture address come from resources too (server_urls.xml).
        supportUrl = context.getString(R.string.support_url);
        profileImageBaseUrl = context.getString(R.string.profile_image_base_url);
        // The retention and earning setters that follow use a fresh prefs.edit() each time instead
        // of the shared editor; both routes end in the same "MojoData" file.
        setCompletedRetentionUrl("mojo/retention_history.json");
        setInProgressRetentionUrl("mojo/retention_pending_camp.json");
        setRetentionCheckListUrl("mojo/retention_camp.json");
        setRetentionUpdateListUrl("mojo/hit_retention.json");
        setRetentionManualUrl("mojo/check_retention.json");
        setEarningPendingUrl("mojo/inProgress.json");
        setEarningCheckUrl("mojo/check_local.json");
        setEarningTryAgainUrl("mojo/delete_camp.json");
        setReferralUrl("mojo/shareReferral.json");
        setMobileConfirmationUrl("mojo/dmob.json");
        setMessageUrl("mojo/messages.json");
        setMissingMojoUrl("mojo/missing_mojo.json");
        setMissingRechargeUrl("mojo/missing_recharge.json");
        setShopUrl("mojo/shop_data.json");
        setContentUrl("mojo/content_data.json");
        setFreeDataUrl("mojo/data_offers.json");
        setDataHistoryUrl("mojo/data_history.json");
        setStartFreeDataUrl("mojo/start_data.json");
        setSendDataUrl("mojo/data_hit.json");
        setDataRechargePlanUrl("mojo/data_plan.json");
        setRedeemDataUrl("mojo/data_redeem.json");
        // Built from the external storage root on every construction, so the stored path follows
        // the device's current storage directory.
        setPictureFilePath(Environment.getExternalStorageDirectory() + "/profilePic.jpg");
    }

    /**
     * Static, so it can be called without an instance; before any AppPrefs is constructed it
     * returns the declared default, afterwards the last resource value loaded.
     */
    public static String getSupportUrl() {
        return supportUrl;
    }

    /**
     * This setter and the other private endpoint setters are called only from the constructor, so
     * their keys always hold the defaults written there.
     */
    private void setShopUrl(String url) {
        editor.putString("ShopUrl", url).apply();
    }

    private void setFreeDataUrl(String url) {
        editor.putString("FreeDataUrl", url).apply();
    }

    private void setStartFreeDataUrl(String url) {
        editor.putString("StartFreeDataUrl", url).apply();
    }

    private void setSendDataUrl(String url) {
        editor.putString("SendDataUrl", url).apply();
    }

    private void setDataHistoryUrl(String url) {
        editor.putString("DataHistoryUrl", url).apply();
    }

    private void setDataRechargePlanUrl(String url) {
        editor.putString("DataRechargePlanUrl", url).apply();
    }

    private void setRedeemDataUrl(String url) {
        editor.putString("RedeemDataUrl", url).apply();
    }

    public String getRegisterDeviceUrl() {
        // Like the other string getters, this returns "" when the key has never been written, so
        // callers get an empty path rather than null.
        return prefs.getString("REGISTER_DEVICE_URL", "");
    }

    public void setSelStatus(String status) {
        // The "Sel_" keys describe the currently selected campaign (status, package, category,
        // time, reward, tracking URL, id); each is written on its own, so readers can see a mix of
        // old and new values between calls.
        editor.putString("Sel_status", status).apply();
    }

    public String getCompletedTaskUrl() {
        return prefs.getString("COMPLETED_TASK_URL", "");
    }

    public void setSelPackageName(String packageName) {
        editor.putString("Sel_packageName", packageName).apply();
    }

    public String getOfferWallUrl() {
        return prefs.getString("OfferWallUrl", "");
    }

    public void setGoogleAdvertisementId(String id) {
        editor.putString("googleAdvertisementId", id).apply();
    }

    public String getSelStatus() {
        return prefs.getString("Sel_status", "");
    }

    public void setPackageListUrl(String url) {
        editor.putString("PACKAGE_LIST_URL", url).apply();
    }

    public int getSelPackageCat() {
        // Returns 0 when unset; SharedPreferences throws ClassCastException if this key was ever
        // written with a non-int type.
        return prefs.getInt("Sel_packageCat", 0);
    }

    public void setMojoClickOfferwall(String url) {
        editor.putString("mojoClickOfferwall", url).apply();
    }

    // Where a tap on an offer row is reported.
    public String getMojoClickOfferwall() {
        return prefs.getString("mojoClickOfferwall", "");
    }

    private void setTaskWallUrl(String url) {
        editor.putString("TaskWallUrl", url).apply();
    }

    /**
     * Unlike the endpoint getters this returns a whole URL, base included, because TaskFragment
     * loads it in a WebView as it is after appending "userId-clone".
     */
    public String getTaskWallUrl() {
        // With a base address ending in "/" the result is that base, then
        // "mojo/taskwall.html?uid="; if no base is stored the result is just the relative path.
        return getBaseUrl() + prefs.getString("TaskWallUrl", "");
    }

    /**
     * The special campaign that ResponseParser.parseSpecialCamp stores and TaskFragment opens:
     * its name, description, points, icon URL and link.
     */
    public void setSpecialCamp(String name, String description, String points, String icon, String link) {
        // One chained editor and a single apply write all five values together; a null value
        // passed to putString removes that key, so its getter then returns "".
        editor.putString("SpecialCampName", name).putString("SpecialCampDescription", description)
                .putString("SpecialCampPoints", points).putString("SpecialCampIcon", icon)
                .putString("SpecialCampLink", link).apply();
    }

    public String getSpecialCampName() {
        return prefs.getString("SpecialCampName", "");
    }

    public String getSpecialCampDescription() {
        return prefs.getString("SpecialCampDescription", "");
    }

    public String getSpecialCampPoints() {
        return prefs.getString("SpecialCampPoints", "");
    }

    public String getSpecialCampIcon() {
        return prefs.getString("SpecialCampIcon", "");
    }

    public String getSpecialCampLink() {
        return prefs.getString("SpecialCampLink", "");
    }

    public void setHelpUrl(String url) {
        editor.putString("HELP_URL", url).apply();
    }

    public boolean isChecking() {
        // Defaults to false until setChecking stores a value; setTracking and isTracking work the
        // same way for "Tracking".
        return prefs.getBoolean("Checking", false);
    }

    public void setLevelName(String name) {
        editor.putString("Level_name", name).apply();
    }

    public boolean isTracking() {
        return prefs.getBoolean("Tracking", false);
    }

    public String getSelPackageName() {
        return prefs.getString("Sel_packageName", "");
    }

    public void setReferralReward(String reward) {
        editor.putString("referralReward", reward).apply();
    }

    public int getSelPackageTime() {
        return prefs.getInt("Sel_packageTime", 0);
    }

    public void setTotalData(String data) {
        editor.putString("TotalData", data).apply();
    }

    public String getGoogleAdvertisementId() {
        return prefs.getString("googleAdvertisementId", "");
    }

    public void setCurrentCountry(String country) {
        editor.putString("currentCountry", country).apply();
    }

    public float getFontMult2() {
        // The second argument is the resource-parsed multiplier, so an unset key yields the
        // resource value rather than 0.
        return prefs.getFloat("FontMult2", fontMultiplier2);
    }

    public void setPaymentType(String type) {
        editor.putString("PaymentType", type).apply();
    }

    public float getDeductTotalReward() {
        // Returns 0.0F when unset; the value is stored as a float, so reading it through getInt or
        // getString would throw.
        return prefs.getFloat("deductTotalReward", 0.0F);
    }

    public void setIconUrl(String url) {
        editor.putString("Icon_url", url).apply();
    }

    public String getReferralReward() {
        return prefs.getString("referralReward", "");
    }

    public void setUserGoalDataUrl(String url) {
        editor.putString("USER_GOAL_DATA_URL", url).apply();
    }

    public String getTotalData() {
        // Defaults to "0" rather than "", so a caller that parses the default as a number gets
        // zero instead of a parse error.
        return prefs.getString("TotalData", "0");
    }

    public void setLeaderboardUrl(String url) {
        editor.putString("LeaderboardUrl", url).apply();
    }

    public int getMinRecharge() {
        return prefs.getInt("MinRecharge", 0);
    }

    public void setSignout(String url) {
        editor.putString("signout", url).apply();
    }

    public int getNotificationCount() {
        // Kept in "LoginImp", not "MojoData", so resetPrefs does not affect it.
        return loginImpPrefs.getInt("notificationCount", 0);
    }

    public void setVersionCheckUrl(String url) {
        editor.putString("VERSION_CHECK_URL", url).apply();
    }

    public int getSelectedGoalId() {
        return prefs.getInt("selectedGoalId", 0);
    }

    public void setOfferwallMasterUrl(String url) {
        editor.putString("offerwallMasterUrl", url).apply();
    }

    public String getUserGoalDataUrl() {
        return prefs.getString("USER_GOAL_DATA_URL", "");
    }

    public void setSocialEarningUrl(String url) {
        editor.putString("socialEarningUrl", url).apply();
    }

    public String getOfferwallMasterUrl() {
        return prefs.getString("offerwallMasterUrl", "");
    }

    public void setSocialUserUrl(String url) {
        editor.putString("socialUserUrl", url).apply();
    }

    public String getSocialUserUrl() {
        return prefs.getString("socialUserUrl", "");
    }

    public void setSocialShareUrl(String url) {
        editor.putString("socialShareUrl", url).apply();
    }

    public String getSocialShareUrl() {
        return prefs.getString("socialShareUrl", "");
    }

    public void setSocialListUrl(String url) {
        editor.putString("socialListUrl", url).apply();
    }

    public String getSocialListUrl() {
        return prefs.getString("socialListUrl", "");
    }

    public void setCouponUrl(String url) {
        editor.putString("couponUrl", url).apply();
    }

    public String getCouponUrl() {
        return prefs.getString("couponUrl", "");
    }

    public void setStartUrl(String url) {
        editor.putString("startUrl", url).apply();
    }

    public String getClickStartUrl() {
        return prefs.getString("clickStartUrl", "");
    }

    public void setClickStartUrl(String url) {
        editor.putString("clickStartUrl", url).apply();
    }

    public String getForgotPwUrl() {
        return prefs.getString("FORGOT_PW_URL", "");
    }

    public void setForgotPwUrl(String url) {
        editor.putString("FORGOT_PW_URL", url).apply();
    }

    public String getSecurePwdUrl() {
        return prefs.getString("securePwdUrl", "");
    }

    public void setSecurePwdUrl(String url) {
        editor.putString("securePwdUrl", url).apply();
    }

    public void setSelCampReward(float campReward) {
        editor.putFloat("Sel_campReward", campReward).apply();
    }

    public void setSelPackageCat(int packageCat) {
        editor.putInt("Sel_packageCat", packageCat).apply();
    }

    public void resetPrefs(Context context) {
        // Re-opens only "MojoData" with the given context and makes a new editor for it; the Login
        // and LoginImp handles stay as they were.
        prefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void addSelectedApp(AppItem app) {
        // Adds to the shared static list, so every instance sees the new item; nothing here
        // synchronises access.
        selectedAppList.add(app);
    }

    public void setReferalUser(Boolean isReferal) {
        // The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
        editor.putBoolean("referalUser", isReferal).apply();
    }

    public void setLoginKey(String loginkey) {
        editor.putString("loginKey", loginkey).apply();
    }

    public void setChecking(boolean Checking) {
        editor.putBoolean("Checking", Checking).apply();
    }

    public String getEarnedReferrals() {
        return prefs.getString("earnedReferrals", "");
    }

    public void setRechargeMobileUrl(String url) {
        editor.putString("rechargeMobileUrl", url).apply();
    }

    public String getInactiveFriend() {
        return prefs.getString("inactiveFriend", "");
    }

    public void setRechargeOperatorUrl(String url) {
        editor.putString("rechargeOperatorUrl", url).apply();
    }

    public String getProfileImage() {
        return prefs.getString("ProfileImage", "");
    }

    public void setRechargeAmountUrl(String url) {
        editor.putString("rechargeAmountUrl", url).apply();
    }

    public String getMessage() {
        return prefs.getString("Message", "");
    }

    public void setMobileConfirmationUrl(String url) {
        editor.putString("mobileConfirmationUrl", url).apply();
    }

    public String getPayoutMainUrl() {
        return prefs.getString("payoutMainUrl", "");
    }

    public void setMessageUrl(String url) {
        editor.putString("messageUrl", url).apply();
    }

    public String getRechargeMobileUrl() {
        return prefs.getString("rechargeMobileUrl", "");
    }

    public void setBaseUrl(String url) {
        // Stored in the "Login" file through a fresh editor, not in "MojoData".
        loginPrefs.edit().putString("BASE_URL", url).apply();
    }

    public String getRechargeOperatorUrl() {
        return prefs.getString("rechargeOperatorUrl", "");
    }

    public void setReferralUrl(String url) {
        editor.putString("referralUrl", url).apply();
    }

    public String getRechargeAmountUrl() {
        return prefs.getString("rechargeAmountUrl", "");
    }

    public void setEmail(String email) {
        loginPrefs.edit().putString("email", email).apply();
    }

    public String getMobileConfirmationUrl() {
        return prefs.getString("mobileConfirmationUrl", "");
    }

    public void setUserMobileNum(String userMobileNum) {
        loginPrefs.edit().putString("userMobileNum", userMobileNum).apply();
    }

    public String getBaseUrl() {
        // Returns "" when no base address is stored.
        return loginPrefs.getString("BASE_URL", "");
    }

    public void setAppSecurityUrl(String url) {
        loginPrefs.edit().putString("AppSecurityUrl", url).apply();
    }

    public String getReferralUrl() {
        return prefs.getString("referralUrl", "");
    }

    public void setAppDetailsUrl(String url) {
        loginPrefs.edit().putString("AppDetailsUrl", url).apply();
    }

    public String getEmail() {
        return loginPrefs.getString("email", "");
    }

    public void setCompletedRetentionUrl(String url) {
        // Uses its own prefs.edit() instead of the shared editor; the value still lands in
        // "MojoData" and is readable through prefs at once after apply.
        prefs.edit().putString("completedRetentionUrl", url).apply();
    }

    public String getUserMobileNum() {
        return loginPrefs.getString("userMobileNum", "");
    }

    public void setRetentionManualUrl(String url) {
        prefs.edit().putString("retentionManualUrl", url).apply();
    }

    public String getAppSecurityUrl() {
        return loginPrefs.getString("AppSecurityUrl", "");
    }

    public void setEarningPendingUrl(String url) {
        prefs.edit().putString("earningPendingUrl", url).apply();
    }

    public String getAppDetailsUrl() {
        return loginPrefs.getString("AppDetailsUrl", "");
    }

    public void setEarningCheckUrl(String url) {
        prefs.edit().putString("earningCheckUrl", url).apply();
    }

    public String getRetentionManualUrl() {
        return prefs.getString("retentionManualUrl", "");
    }

    public void setEarningTryAgainUrl(String url) {
        prefs.edit().putString("earningTryAgainUrl", url).apply();
    }

    public String getEarningPendingUrl() {
        return prefs.getString("earningPendingUrl", "");
    }

    public void setRetentionUpdateListUrl(String url) {
        prefs.edit().putString("retentionUpdateListUrl", url).apply();
    }

    public String getEarningCheckUrl() {
        return prefs.getString("earningCheckUrl", "");
    }

    public void setRetentionCheckListUrl(String url) {
        prefs.edit().putString("retentionCheckListUrl", url).apply();
    }

    public String getEarningTryAgainUrl() {
        return prefs.getString("earningTryAgainUrl", "");
    }

    public void setInProgressRetentionUrl(String url) {
        prefs.edit().putString("inProgressRetentionUrl", url).apply();
    }

    public String getRetentionUpdateListUrl() {
        return prefs.getString("retentionUpdateListUrl", "");
    }

    public void setMRupeeMobNum(String MRupeemobnum) {
        editor.putString("MRupeeMobNum", MRupeemobnum).apply();
    }

    public String getRetentionCheckListUrl() {
        return prefs.getString("retentionCheckListUrl", "");
    }

    public void setPaypalEmail(String PaypalEmail) {
        editor.putString("PaypalEmail", PaypalEmail).apply();
    }

    public String getMRupeeMobNum() {
        return prefs.getString("MRupeeMobNum", "");
    }

    public void setEmailStatusUrl(String url) {
        editor.putString("emailStatusUrl", url).apply();
    }

    public String getPaypalEmail() {
        return prefs.getString("PaypalEmail", "");
    }

    public void setLoginUrl(String url) {
        editor.putString("LOGIN_URL", url).apply();
    }

    public String getLoginUrl() {
        return prefs.getString("LOGIN_URL", "");
    }

    public void setBaseToken(String url) {
        editor.putString("BaseToken", url).apply();
    }

    public String getBaseToken() {
        return prefs.getString("BaseToken", "");
    }

    public void setOfferUrl(String url) {
        editor.putString("OfferUrl", url).apply();
    }

    public String getOfferUrl() {
        return prefs.getString("OfferUrl", "");
    }

    public void setAccessToken(String token) {
        editor.putString("AccessToken", token).apply();
    }

    public String getUpdateNameUrl() {
        return prefs.getString("UPDATE_NAME_URL", "");
    }

    public void setUpdateNameUrl(String url) {
        editor.putString("UPDATE_NAME_URL", url).apply();
    }

    public String getPasswordUpdateUrl() {
        return prefs.getString("PASSWORD_UPDATE_URL", "");
    }

    public void setPasswordUpdateUrl(String url) {
        editor.putString("PASSWORD_UPDATE_URL", url).apply();
    }

    public String getChangePicUrl() {
        return prefs.getString("CHANGE_PIC_URL", "");
    }

    public void setChangePicUrl(String url) {
        editor.putString("CHANGE_PIC_URL", url).apply();
    }

    public String getPictureFilePath() {
        return prefs.getString("PICTURE_FILE_PATH", "");
    }

    public void setPictureFilePath(String path) {
        editor.putString("PICTURE_FILE_PATH", path).apply();
    }

    public int getRewards() {
        return prefs.getInt("Rewards", 0);
    }

    public void setUserBalance(String balance) {
        editor.putString("UserBalance", balance).apply();
    }

    public String getUserBalance() {
        return prefs.getString("UserBalance", "");
    }

    public void setUserId(String id) {
        editor.putString("UserId", id).apply();
    }

    public String getUserId() {
        return prefs.getString("UserId", "");
    }

    public void setPayoutMobileNum(String mobile) {
        // The payout mobile number goes to "LoginImp", while the matching payout mobile id goes to
        // "MojoData", so the pair is split across two files.
        loginImpPrefs.edit().putString("payoutMobileNum", mobile).apply();
    }

    public Boolean getReferalUser() {
        // Read as a primitive boolean and autoboxed, so this never returns null; an unset key
        // gives false.
        return prefs.getBoolean("referalUser", false);
    }

    public void setPayoutMobileId(String mobileId) {
        editor.putString("PayoutMobileId", mobileId).apply();
    }

    public String getPayoutMobileNum() {
        return loginImpPrefs.getString("payoutMobileNum", "");
    }

    public void setPayoutEmailId(String emailId) {
        editor.putString("payoutEmailId", emailId).apply();
    }

    public String getPayoutMobileId() {
        return prefs.getString("PayoutMobileId", "");
    }

    public void setPayoutEmailUserId(String userId) {
        editor.putString("payoutEmailUserId", userId).apply();
    }

    public String getPayoutEmailId() {
        return prefs.getString("payoutEmailId", "");
    }

    public void setUserName(String name) {
        editor.putString("UserName", name).apply();
    }

    public String getPayoutEmailUserId() {
        return prefs.getString("payoutEmailUserId", "");
    }

    public void setAge(String age) {
        editor.putString("age", age).apply();
    }

    public String getUserName() {
        return prefs.getString("UserName", "");
    }

    public void setTabsArray(String tabsArray) {
        editor.putString("TabsArray", tabsArray).apply();
    }

    public String getAge() {
        return prefs.getString("age", "");
    }

    public void setCurrencyCode(String code) {
        editor.putString("CurrencyCode", code).apply();
    }

    public void setDataUsage(String data) {
        editor.putString("DataUsage", data).apply();
    }

    public boolean isReferer() {
        return prefs.getBoolean("referer", false);
    }

    public void setShareUrl(String url) {
        editor.putString("ShareUrl", url).apply();
    }

    public boolean isPayoutSecured() {
        return prefs.getBoolean("payoutSecured", false);
    }

    public void setShareText(String text) {
        editor.putString("ShareText", text).apply();
    }

    public boolean isPasswordSet() {
        return prefs.getBoolean("passwordSet", false);
    }

    public void setFriendReferred(String text) {
        editor.putString("friendReferred", text).apply();
    }

    public boolean isAcharyaRechargeVisible() {
        return prefs.getBoolean("isAcharyaRechargeVisible", false);
    }

    public void setEarnedReferrals(String text) {
        editor.putString("earnedReferrals", text).apply();
    }

    public boolean isInternationalRechageVisible() {
        return prefs.getBoolean("internationalRechageVisible", false);
    }

    public String getTabsArray() {
        // Defaults to "[]", so a caller that parses the result as JSON gets an empty array instead
        // of an error.
        return prefs.getString("TabsArray", "[]");
    }

    public void setInactiveFriend(String text) {
        editor.putString("inactiveFriend", text).apply();
    }

    public void setProfileImage(String image) {
        editor.putString("ProfileImage", image).apply();
    }

    public boolean isReviewGiven() {
        return loginImpPrefs.getBoolean("isReviewGiven", false);
    }

    public String getCurrencyCode() {
        return prefs.getString("CurrencyCode", "");
    }

    public void setMessage(String message) {
        editor.putString("Message", message).apply();
    }

    public String getDataUsage() {
        return prefs.getString("DataUsage", "");
    }

    public void setSignUpUrl(String signUpUrl) {
        editor.putString("SIGN_UP_URL", signUpUrl).apply();
    }

    public String getShareUrl() {
        return prefs.getString("ShareUrl", "");
    }

    public void setFeatureTask(String text) {
        editor.putString("featureTask", text).apply();
    }

    public String getShareText() {
        return prefs.getString("ShareText", "");
    }

    public void setGiftPayoutUrl(String url) {
        editor.putString("giftPayoutUrl", url).apply();
    }

    public String getFriendReferred() {
        return prefs.getString("friendReferred", "");
    }

    public void setPayoutMainUrl(String url) {
        editor.putString("payoutMainUrl", url).apply();
    }

    public String getLoginKey() {
        return prefs.getString("loginKey", "");
    }

    public void setDeductTotalReward(float DeductTotalReward) {
        editor.putFloat("deductTotalReward", DeductTotalReward).apply();
    }

    public void setSelPackageTime(int packageTime) {
        editor.putInt("Sel_packageTime", packageTime).apply();
    }

    public void setReferralCode(String code) {
        editor.putString("ReferralCode", code).apply();
    }

    public void setTracking(boolean Tracking) {
        editor.putBoolean("Tracking", Tracking).apply();
    }

    public String getAccessToken() {
        return prefs.getString("AccessToken", "");
    }

    public void setAuthToken(String token) {
        editor.putString("AuthToken", token).apply();
    }

    public String getAuthToken() {
        return prefs.getString("AuthToken", "");
    }

    // Blank values are ignored
    public void setPayoutVerificationType(String type) {
        // A null, "" or "   " value leaves the stored type as it was; "1" is stored as is,
        // untrimmed.
        if (type != null && type.trim().length() > 0) {
            loginPrefs.edit().putString("payoutVerificationType", type).apply();
        }
    }

    public String getPayoutVerificationType() {
        // Defaults to "0" in the "Login" file when no non-blank type has ever been stored.
        return loginPrefs.getString("payoutVerificationType", "0");
    }

    public void setAdditionalCountry(String country) {
        loginPrefs.edit().putString("additionalCountry", country).apply();
    }

    public String getAdditionalCountry() {
        return loginPrefs.getString("additionalCountry", "");
    }

    public void setLocalCountry(String country) {
        editor.putString("localCountry", country).apply();
    }

    public String getLocalCountry() {
        return prefs.getString("localCountry", "");
    }

    public void setAdworksUrl(String url) {
        editor.putString("adworksUrl", url).apply();
    }

    public String getAdworksUrl() {
        return prefs.getString("adworksUrl", "");
    }

    public void setAdscendMediaUrl(String url) {
        editor.putString("adscendMediaUrl", url).apply();
    }

    public String getAdscendMediaUrl() {
        return prefs.getString("adscendMediaUrl", "");
    }

    public void setNotification(String notification) {
        loginImpPrefs.edit().putString("notification", notification).apply();
    }

    public int getServerVersion() {
        return loginImpPrefs.getInt("ServerVersion", 0);
    }

    public void setSavedUserId(String userId) {
        loginImpPrefs.edit().putString("savedUserId", userId).apply();
    }

    public void setSavedData(String data) {
        loginImpPrefs.edit().putString("savedData", data).apply();
    }

    public boolean isForceUpdate() {
        return loginImpPrefs.getBoolean("isForceUpdate", false);
    }

    public String getNotification() {
        return loginImpPrefs.getString("notification", "");
    }

    public String getSavedUserId() {
        return loginImpPrefs.getString("savedUserId", "");
    }

    public String getSavedData() {
        // Defaults to "[]" in the "LoginImp" file, so an unset value reads as an empty JSON array.
        return loginImpPrefs.getString("savedData", "[]");
    }

    public String getReferralCode() {
        return prefs.getString("ReferralCode", "");
    }

    public void setPendingBalance(int amt) {
        editor.putInt("PendingBalance", amt).apply();
    }

    public void setPayoutUrl(String url) {
        editor.putString("PAYOUT_URL", url).apply();
    }

    public void setReferer(boolean referer) {
        editor.putBoolean("referer", referer).apply();
    }

    public String getPayoutUrl() {
        return prefs.getString("PAYOUT_URL", "");
    }

    public void setBonus(int bonus) {
        editor.putInt("Bonus", bonus).apply();
    }

    public void setPayoutOtpUrl(String url) {
        editor.putString("PayoutOtpUrl", url).apply();
    }

    public void setPayoutSecured(boolean secured) {
        editor.putBoolean("payoutSecured", secured).apply();
    }

    public String getPayoutOtpUrl() {
        return prefs.getString("PayoutOtpUrl", "");
    }

    public void setTotalRewards(int rewards) {
        editor.putInt("TotalRewards", rewards).apply();
    }

    public void setGiftcardOtpUrl(String url) {
        editor.putString("GiftcardOtpUrl", url).apply();
    }

    public void setPasswordSet(boolean passwordSet) {
        editor.putBoolean("passwordSet", passwordSet).apply();
    }

    public String getGiftcardOtpUrl() {
        return prefs.getString("GiftcardOtpUrl", "");
    }

    public void setTotalBalance(int bal) {
        editor.putInt("TotalBalance", bal).apply();
    }

    public void setMissingMojoUrl(String url) {
        editor.putString("missingMojoUrl", url).apply();
    }

    public void setRechargeVisible(boolean visible) {
        editor.putBoolean("isRechargeVisible", visible).apply();
    }

    public String getMissingMojoUrl() {
        return prefs.getString("missingMojoUrl", "");
    }

    public void setTotalPayout(int payout) {
        editor.putInt("TotalPayout", payout).apply();
    }

    public void setMissingRechargeUrl(String url) {
        editor.putString("missingRechargeUrl", url).apply();
    }

    public void setAcharyaRechargeVisible(boolean visible) {
        editor.putBoolean("isAcharyaRechargeVisible", visible).apply();
    }

    public String getMissingRechargeUrl() {
        return prefs.getString("missingRechargeUrl", "");
    }

    public void setNoOfPayouts(int payouts) {
        editor.putInt("NoOfPayouts", payouts).apply();
    }

    public void setContentUrl(String url) {
        editor.putString("ContentUrl", url).apply();
    }

    public void setInternationalRechageVisible(boolean visible) {
        editor.putBoolean("internationalRechageVisible", visible).apply();
    }

    public String getShopUrl() {
        return prefs.getString("ShopUrl", "");
    }

    public void setLevelId(int id) {
        editor.putInt("Level_id", id).apply();
    }

    public void setPayoutHistoryUrl(String url) {
        editor.putString("PAYOUT_HISTORY_URL", url).apply();
    }

    public void setReviewGiven(boolean reviewGiven) {
        loginImpPrefs.edit().putBoolean("isReviewGiven", reviewGiven).apply();
    }

    public String getContentUrl() {
        return prefs.getString("ContentUrl", "");
    }

    public void setLevelPoint(int point) {
        editor.putInt("Level_point", point).apply();
    }

    public void setUpdateMobileUrl(String url) {
        editor.putString("UpdateMobileUrl", url).apply();
    }

    public void setForceUpdate(boolean forceUpdate) {
        loginImpPrefs.edit().putBoolean("isForceUpdate", forceUpdate).apply();
    }

    public String getFreeDataUrl() {
        return prefs.getString("FreeDataUrl", "");
    }

    public void setReferralIncome(int income) {
        editor.putInt("ReferralIncome", income).apply();
    }

    public void setUpdateMobileOtpUrl(String url) {
        editor.putString("UpdateMobileOtpUrl", url).apply();
    }

    public String getStartFreeDataUrl() {
        return prefs.getString("StartFreeDataUrl", "");
    }

    public void setMinRecharge(int minRecharge) {
        editor.putInt("MinRecharge", minRecharge).apply();
    }

    public void setUpdateEmailUrl(String url) {
        // The key spells "URL" in capitals and must match the key used by getUpdateEmailUrl
        // exactly; a change to one needs the same change to the other.
        editor.putString("UpdateEmailURL", url).apply();
    }

    public String getSendDataUrl() {
        return prefs.getString("SendDataUrl", "");
    }

    public void setNotificationCount(int count) {
        loginImpPrefs.edit().putInt("notificationCount", count).apply();
    }

    public void setAbout(String about) {
        editor.putString("About", about).apply();
    }

    public String getDataRechargePlanUrl() {
        return prefs.getString("DataRechargePlanUrl", "");
    }

    public void setTotalReferrals(int referrals) {
        editor.putInt("Total_referrals", referrals).apply();
    }

    public void setPpUrl(String url) {
        editor.putString("PpUrl", url).apply();
    }

    public String getRedeemDataUrl() {
        return prefs.getString("RedeemDataUrl", "");
    }

    public void setActiveReferrals(int activeReferrals) {
        editor.putInt("Active_referrals", activeReferrals).apply();
    }

    public void setTcUrl(String url) {
        editor.putString("TcUrl", url).apply();
    }

    public String getDataHistoryUrl() {
        return prefs.getString("DataHistoryUrl", "");
    }

    public void setGoalId(int id) {
        editor.putInt("GoalId", id).apply();
    }

    public void setAboutUrl(String url) {
        editor.putString("ABOUT_URL", url).apply();
    }

    public String getPayoutHistoryUrl() {
        return prefs.getString("PAYOUT_HISTORY_URL", "");
    }

    public void setGoalMoney(int money) {
        editor.putInt("GoalMoney", money).apply();
    }

    public void setGoalList(String url) {
        editor.putString("GOAL_LIST", url).apply();
    }

    public String getUpdateEmailUrl() {
        return prefs.getString("UpdateEmailURL", "");
    }

    public void setGoalReward(int reward) {
        editor.putInt("GoalReward", reward).apply();
    }

    public void setGoalSetUrl(String url) {
        editor.putString("GOAL_SET_URL", url).apply();
    }

    public String getAbout() {
        return prefs.getString("About", "");
    }

    public void setSelectedGoalId(int id) {
        editor.putInt("selectedGoalId", id).apply();
    }

    public void setCampHistUrl(String url) {
        editor.putString("CAMP_HIST_URL", url).apply();
    }

    public String getPpUrl() {
        return prefs.getString("PpUrl", "");
    }

    public void setRewards(int rewards) {
        // Stored as an int under "Rewards", which getRewards reads back with a default of 0.
        editor.putInt("Rewards", rewards).apply();
    }

    public void setOtherApiUpdate(String url) {
        editor.putString("OTHER_API_UPDATE", url).apply();
    }

    public String getTcUrl() {
        return prefs.getString("TcUrl", "");
    }

    public void setServerVersion(int version) {
        // Kept in "LoginImp" with the force-update flag; getServerVersion returns 0 until this is
        // called.
        loginImpPrefs.edit().putInt("ServerVersion", version).apply();
    }

    public void setGetjarUpdate(String url) {
        editor.putString("GETJAR_UPDATE", url).apply();
    }

    public String getAboutUrl() {
        return prefs.getString("ABOUT_URL", "");
    }

    public void setSelTrackingUrl(String trackingUrl) {
        editor.putString("Sel_trackingUrl", trackingUrl).apply();
    }

    public String getCampHistUrl() {
        return prefs.getString("CAMP_HIST_URL", "");
    }

    public void setSelCampId(String campId) {
        editor.putString("Sel_campId", campId).apply();
    }

    public float getSelCampReward() {
        // Stored with putFloat, so it must be read as a float; it defaults to 0.0F.
        return prefs.getFloat("Sel_campReward", 0.0F);
    }

    public void setRegisterDeviceUrl(String url) {
        editor.putString("REGISTER_DEVICE_URL", url).apply();
    }

    public String getSelTrackingUrl() {
        return prefs.getString("Sel_trackingUrl", "");
    }

    public void setCompletedTaskUrl(String url) {
        editor.putString("COMPLETED_TASK_URL", url).apply();
    }

    public String getSelCampId() {
        return prefs.getString("Sel_campId", "");
    }

    public void setOfferWallUrl(String url) {
        // Same key that getOfferWallUrl reads; the constructor resets it to its default path on
        // every construction.
        editor.putString("OfferWallUrl", url).apply();
    }
}
