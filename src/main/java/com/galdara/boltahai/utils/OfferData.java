package com.galdara.boltahai.utils;

/**
 * One app offer as the offer screen shows it. Strings start empty, never null, because the offer
 * screen trims and measures them even on offers built with only a few fields.
 */
public class OfferData {
    public String campaignKey = "";
    public String packageName = "";
    public String appName = "";
    public String appDesc = "";
    public String imageUrl = "";
    public String reward = "";
    public String totalReward = "";
    public String clientTrackingUrl = "";
    public String pageUrl = "";
    public String shareText = "";
    public String retentionText = "";
    public String dialogText = "";
    public String fileSize = "";
    public String appInstallData = "";
    public String buttonText = "";
    public String finalButtonText = "";
    public String title = "";
    public String subtitle = "";
    public String message = "";
    /**
     * The numbers and flags start at 0 and false, so an offer built with few fields has category 0
     * and every flag off.
     */
    public int category;
    public int webLink;
    public int timeOpenedApp;
    public boolean hasRetention;
    public boolean hasRetentionData;
    public boolean special;
    public boolean fromDeals;
    public boolean needsVerify;
}
