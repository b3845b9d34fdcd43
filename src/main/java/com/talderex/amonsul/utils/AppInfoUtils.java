/*
 * Static helpers that read the running app's package data through PackageManager and its current
 * network type through ConnectivityManager. Each method catches any exception, prints its stack
 * trace and returns its default value rather than throwing. getAppNet calls hasPermission first,
 * so it returns null without touching the connectivity service when ACCESS_NETWORK_STATE is not
 * granted.
 */
package com.talderex.amonsul.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App信息获取类
 */
public class AppInfoUtils {
    /**
     * 检查用户是否授权.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Stays false when the package manager is null or checkPermission throws.
        boolean hasPermission = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null)
                hasPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission,
                        context.getPackageName()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasPermission;
    }

    /**
     * 获取App配置文件的meta数据.
     */
    public static String getAppMetaData(Context context, String name) {
        // If the app has no meta-data bundle, dereferencing ai.metaData throws and the caught
        // exception leaves this empty string; a missing key instead makes getString return null.
        String value = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = ai.metaData.getString(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getAppName(Context context) {
        // This is the package name, not a display label; it is empty only if getPackageName
        // throws.
        String package_name = "";
        try {
            package_name = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return package_name;
    }

    /**
     * 获取应用版本号.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Null and empty version names both map to "", so a found package never yields null
            // here.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取当前网络类型.
     */
    public static String getAppNet(Context mContext) {
        // Null means no permission, no active network, or a thrown exception.
        String netType = null;
        try {
            if (!hasPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE))
                return null;
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo == null) return null;
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else {
                // Non-Wi-Fi networks report their extra info string, which may itself be null.
                netType = networkInfo.getExtraInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netType;
    }

}
