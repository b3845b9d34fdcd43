/*
 * Keeps process-wide app identity and session values in static fields and turns them into one JSON
 * object for reporting. The user id and token are set from outside and read back as given, with
 * the user id starting as an empty string. Manifest metadata, version name and app name are looked
 * up through AppInfoUtils on first use and cached. Network type and device location are fetched
 * fresh on every call. toJson gathers all of these, filling missing text with fallback strings and
 * letting a bound position override the device's location.
 */
package com.talderex.amonsul.constant;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.talderex.amonsul.utils.AppInfoUtils;
import com.talderex.amonsul.utils.LocationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares one set of values, and the
 * constructor creates nothing of use.
 */
public class AppInfo {
    private static String mUserid = "";
    private static String mUtoken = "";

    private static double mLat = 0;
    private static double mLng = 0;

    /**
     * The metadata fields below act as lazy caches: an empty string means "not looked up yet", and
     * a lookup that yields null or "" leaves the field empty, so the next call queries again.
     */
    private static String mApiKey = "";
    private static String mProductName = "";
    private static String mAppVersionName = "";
    private static String mAppName = "";
    private static String mAppChannel = "";

    public AppInfo() {
    }

    public static void setUserId(String userid){
        mUserid = userid;
    }

    public static void setToken(String tk){
        mUtoken = tk;
    }

    public static String getUserId(){
        return mUserid;
    }

    public static String getToken(){
        return mUtoken;
    }

    public static String getApikey(Context context) {
        if (TextUtils.isEmpty(mApiKey)) {
            mApiKey = AppInfoUtils.getAppMetaData(context, "Douban_Apikey");
        }
        return mApiKey;
    }

    public static String getProductName(Context context) {
        if (TextUtils.isEmpty(mProductName)) {
            mProductName = AppInfoUtils.getAppMetaData(context, "Douban_Appname");
        }
        return mProductName;
    }

    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(mAppVersionName)) {
            mAppVersionName = AppInfoUtils.getAppVersionName(context);
        }
        return mAppVersionName;
    }

    public static String getAppName(Context context) {
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = AppInfoUtils.getAppName(context);
        }
        return mAppName;
    }

    public static String getNet(Context context) {
        return AppInfoUtils.getAppNet(context);
    }

    /**
     * Returns a fixed version string; the context is not used.
     */
    public static String getSDKVersion(Context context) {
        return "2.1.0";
    }

    /**
     * Only positive coordinates are later used by toJson, and only while a device location is
     * available.
     */
    public static void bindLocation(double lat, double lng) {
        mLat = lat;
        mLng = lng;
    }

    public static String getAppChannel(Context context) {
        if (TextUtils.isEmpty(mAppChannel)) {
            mAppChannel = AppInfoUtils.getAppMetaData(context, "Douban_Channel");
        }
        return mAppChannel;
    }

    public static Location getAppLocation(Context context) {
        return new LocationHelper(context).getLocation();
    }

    /**
     * Returns the object built so far even if a put fails partway, so callers may get a partial
     * object, or null only if construction itself failed.
     */
    public static JSONObject toJson(Context context) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            String net = getNet(context);
            if (TextUtils.isEmpty(net))
                net = "Unknown";
            obj.put("net", net);
            String channel = getAppChannel(context);
            if (TextUtils.isEmpty(channel))
                channel = "Unknown";
            obj.put("ch", channel);
            String appName = getAppName(context);
            if (TextUtils.isEmpty(appName))
                appName = "unknown";
            obj.put("apn", appName);
            // A new LocationHelper is made on every call, so nothing about the location is cached
            // here.
            Location loc = getAppLocation(context);
            double finalLat = 0;
            double finalLng = 0;
            // With no device location both coordinates stay 0, even if bindLocation was called;
            // with one, a bound value wins only when above zero, e.g. a bound latitude of -33.9 is
            // ignored and the device's latitude is kept.
            if (loc != null) {
                finalLat = loc.getLatitude();
                finalLng = loc.getLongitude();
                if (mLat > 0) {
                    finalLat = mLat;
                }
                if (mLng > 0) {
                    finalLng = mLng;
                }
            }
            obj.put("lng", finalLng);
            obj.put("lat", finalLat);
            // Android's JSONObject drops a key when put with null, so after setUserId(null) the
            // "ui" key is absent rather than empty.
            obj.put("ui", mUserid);
            obj.put("sv", getSDKVersion(context));
            obj.put("vc", getAppVersionName(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
