/*
 * Holds one set of ad settings as a mutable, serializable value object: ad unit identifiers for
 * two ad networks, two integer enable flags, and two more strings for privacy and more-apps
 * values. An object is built either empty, with every string empty and both flags 0, or filled at
 * once through the twelve-argument constructor. Fields are then read or changed one by one through
 * plain getters and setters, with no checks and no shared state.
 */
package app.adconfig;

import java.io.Serializable;

public class AdConfig implements Serializable {
    private String adMobAppID = "";
    private String adMobInter = "";
    private String adMobBanner = "";
    private String adMobNative = "";
    private String fbInter = "";
    private String fbBanner = "";
    private String fbNative = "";
    private String fbNativeBanner = "";
    private String privacy = "";
    private String moreapps = "";
    /**
     * The flags are ints rather than booleans. Both start at 0, and the setters accept any int, so
     * callers decide which values count as enabled.
     */
    private int isfbEnable = 0;
    private int isAdmobEnable = 0;

    // Default constructor
    public AdConfig() {
    }

    // Parameterized constructor
    public AdConfig(String adMobAppID, String adMobInter, String adMobBanner, String adMobNative,
                    String fbInter, String fbBanner, String fbNative, String fbNativeBanner,
                    int isfbEnable, int isAdmobEnable, String privacy, String moreapps) {
        // Arguments are stored as given, with no null or format checks. The two int flags come
        // before privacy and moreapps in the parameter list, unlike the field order, so it is easy
        // to pass the strings in the wrong positions without noticing.
        this.adMobAppID = adMobAppID;
        this.adMobInter = adMobInter;
        this.adMobBanner = adMobBanner;
        this.adMobNative = adMobNative;
        this.fbInter = fbInter;
        this.fbBanner = fbBanner;
        this.fbNative = fbNative;
        this.fbNativeBanner = fbNativeBanner;
        this.isfbEnable = isfbEnable;
        this.isAdmobEnable = isAdmobEnable;
        this.privacy = privacy;
        this.moreapps = moreapps;
    }

    // Getters and Setters
    public String getAdMobAppID() {
        return adMobAppID;
    }

    /**
     * Like the constructor, each setter stores any value, including null. A null can therefore
     * replace an empty-string default and be handed back by the matching getter.
     */
    public void setAdMobAppID(String adMobAppID) {
        this.adMobAppID = adMobAppID;
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public void setAdMobInter(String adMobInter) {
        this.adMobInter = adMobInter;
    }

    public String getAdMobBanner() {
        return adMobBanner;
    }

    public void setAdMobBanner(String adMobBanner) {
        this.adMobBanner = adMobBanner;
    }

    public String getAdMobNative() {
        return adMobNative;
    }

    public void setAdMobNative(String adMobNative) {
        this.adMobNative = adMobNative;
    }

    public String getFbInter() {
        return fbInter;
    }

    public void setFbInter(String fbInter) {
        this.fbInter = fbInter;
    }

    public String getFbBanner() {
        return fbBanner;
    }

    public void setFbBanner(String fbBanner) {
        this.fbBanner = fbBanner;
    }

    public String getFbNative() {
        return fbNative;
    }

    public void setFbNative(String fbNative) {
        this.fbNative = fbNative;
    }

    public String getFbNativeBanner() {
        return fbNativeBanner;
    }

    public void setFbNativeBanner(String fbNativeBanner) {
        this.fbNativeBanner = fbNativeBanner;
    }

    public int getIsfbEnable() {
        return isfbEnable;
    }

    public void setIsfbEnable(int isfbEnable) {
        this.isfbEnable = isfbEnable;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getMoreapps() {
        return moreapps;
    }

    public void setMoreapps(String moreapps) {
        this.moreapps = moreapps;
    }
}
