/*
 * Copies ad-network and offer settings from string resources into the private preference file
 * "MojoData" each time an instance is constructed, so after construction the stored values match
 * the resources of the running build. The offer link and two web URLs go to AppPrefs instead, the
 * offer link after its {sub_id} placeholder is filled in. Each setter commits at once through one
 * shared editor, and the getters read back the stored string or an empty string when the key was
 * never written.
 */
package com.galdara.boltahai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdara.boltahai.R;

public class AdConfig {
    private SharedPreferences prefs;
    /**
     * One editor reused by every setter; each commit writes whatever is pending on it, not only
     * the key just put.
     */
    private SharedPreferences.Editor prefsEditor;

    public AdConfig(Context context){
        prefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Built here only to store the offer and web URLs and to read the user id for the offer
        // link.
        AppPrefs appPrefs = new AppPrefs(context);

        setSponsorAppId(context.getString(R.string.sponsor_appid));
        setSponsorSecurityToken(context.getString(R.string.sponsor_security_token));

        setAdColonyAppId(context.getString(R.string.adcolony_appid));
        setAdColonyZoneId(context.getString(R.string.adcolony_zoneid));

        setTokenAdsAppId(context.getString(R.string.tokenads_appid));
        setTokenAdsSecretKey(context.getString(R.string.tokenads_secret_key));

        setRadiumOneAppId(context.getString(R.string.radiumone_appid));

        // The sub_id placeholder becomes the user id, a dash and the clone number; for example
        // user id 42 and clone number 7 give sub_id 42-7. Every occurrence of the literal text
        // {sub_id} is replaced.
        appPrefs.setOfferUrl(
                context.getString(R.string.everbadge_url)
                        .replace("{sub_id}", appPrefs.getUserId() + "-" +
                                context.getString(R.string.mojo_clone_number)));

        setAarkiPlacementId(context.getString(R.string.aarki_placementid));
        setAarkiSecretKey(context.getString(R.string.aarki_secretkey));

        setSupersonicAppId(context.getString(R.string.supersonic_appid));

        appPrefs.setAdworksUrl(context.getString(R.string.adworks_url));
        appPrefs.setAdscendMediaUrl(context.getString(R.string.adscendmedia_url));

        setPersonalHash(context.getString(R.string.personal_hashkey));

        setWoobiAppId(context.getString(R.string.woobi_appid));

        setNativexAppId(context.getString(R.string.nativex_appid));
    }


    public String getSponsorAppId() {
        // Returns an empty string when the key is absent.
        return prefs.getString("SPONSOR_APP_ID", "");
    }

    public void setSponsorAppId(String sponsorAppId) {
        // commit() writes synchronously and returns only after the value is saved, so a read right
        // after this call sees it.
        prefsEditor.putString("SPONSOR_APP_ID", sponsorAppId).commit();
    }

    public void setSponsorSecurityToken(String securityToken){
        prefsEditor.putString("SPONSOR_SECURITY_TOKEN",securityToken).commit();
    }

    public String getAarkiSecretKey() {
        return prefs.getString("aarkiSecretKey", "");
    }

    public void setAarkiSecretKey(String aarkiSecretKey) {
        prefsEditor.putString("aarkiSecretKey",aarkiSecretKey).commit();
    }

    public String getAarkiPlacementId() {
        return prefs.getString("aarkiPlacementId", "");
    }

    public void setAarkiPlacementId(String aarkiPlacementId) {
        prefsEditor.putString("aarkiPlacementId",aarkiPlacementId).commit();
    }

    public void setTokenAdsSecretKey(String tokenAdsSecretKey) {
        prefsEditor.putString("TokenAdsSecretKey", tokenAdsSecretKey).commit();
    }

    public void setTokenAdsAppId(String tokenAdsId){
        prefsEditor.putString("TokenAdsAppId",tokenAdsId).commit();
    }

    public void setRadiumOneAppId(String radiumOneAppId){
        prefsEditor.putString("RadiumOneAppId", radiumOneAppId).commit();
    }

    public void setAdColonyAppId(String appId) {
        // Stored under the bare keys APP_ID and ZONE_ID, so readers must use exactly these
        // strings; renaming a key here leaves earlier values stranded under the old one.
        prefsEditor.putString("APP_ID", appId).commit();
    }

    public void setAdColonyZoneId(String zoneId) {
        prefsEditor.putString("ZONE_ID", zoneId).commit();
    }

    public void setSupersonicAppId(String supersonicAppId) {
        prefsEditor.putString("supersonicAppId",supersonicAppId).commit();
    }

    public String getWoobiAppId() {
        return prefs.getString("woobiAppId", "");
    }

    public void setWoobiAppId(String woobiId) {
        prefsEditor.putString("woobiAppId",woobiId).commit();
    }

    public String getNativexAppId() {
        return prefs.getString("nativexAppId", "");
    }

    public void setNativexAppId(String nativeId) {
        prefsEditor.putString("nativexAppId",nativeId).commit();
    }

    public String getPersonalHash() {
        return prefs.getString("personalHash", "");
    }

    public void setPersonalHash(String personalHash) {
        prefsEditor.putString("personalHash",personalHash).commit();
    }
}
