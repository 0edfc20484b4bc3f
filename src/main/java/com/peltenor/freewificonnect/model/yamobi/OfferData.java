/*
 * Holds one app offer parsed from JSON by Gson, each field mapped from its snake_case key by
 * SerializedName and left at zero, false or null when the key is absent. Offers sort by payout,
 * highest first.
 */
package com.peltenor.freewificonnect.model.yamobi;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class OfferData implements Comparable<OfferData> {

    @SerializedName("offer_id")
    private long offerId = 0l;

    @SerializedName("app_name")
    private String appname = null;

    @SerializedName("app_id")
    private int appId = 0;

    @SerializedName("tracking_link")
    private String tracklink = null;

    @SerializedName("rating_average")
    private float ratings = 0;

    @SerializedName("icon")
    private String icon = null;

    @SerializedName("payout")
    private float payout = 0;

    @SerializedName("free")
    private boolean free = false;

    @SerializedName("pkg_name")
    private String packageName = null;

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getTracklink() {
        return tracklink;
    }

    public void setTracklink(String tracklink) {
        this.tracklink = tracklink;
    }

    public float getRatings() {
        return ratings;
    }

    public void setRatings(float ratings) {
        this.ratings = ratings;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public float getPayout() {
        return payout;
    }

    public void setPayout(float payout) {
        this.payout = payout;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean getFree(){
        return free;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sorts descending by payout: comparing 5.0 with 2.5 returns -1, putting the 5.0 offer first;
     * equal payouts return 0, so no other field breaks ties.
     */
    @Override
    public int compareTo(@NonNull OfferData another) {
        float anotherPayout = another.getPayout();

        // A NaN payout is neither less nor greater than any value, so it falls through to 0 and
        // counts as equal to every offer.
        if(payout < anotherPayout){
            return 1;
        }

        if(payout > anotherPayout){
            return -1;
        }

        return 0;
    }

}
