/*
 * Holds static helpers for the ad module: picking an ad at random, checking installed packages,
 * reading asset text, checking network state and type, checking permissions, and reading display
 * size. Most helpers catch exceptions and return a fallback value instead of throwing.
 */
package com.talderex.ad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.talderex.model.ad.DoubanAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

public class Utils {

    private static String TAG = Utils.class.getSimpleName();

	/**
	 * Picks an ad uniformly at random from the list. It returns null when the container is null or
	 * the list is empty.
	 */
	public static DoubanAds.DoubanAd getRandomAd( DoubanAds doubanAds ) {
		DoubanAds.DoubanAd ad = null ;
		if( doubanAds != null){
			List<DoubanAds.DoubanAd> list = doubanAds.doubanAdList;
			if( list.size() != 0 ){
				Random random = new Random();
				ad = list.get( random.nextInt( list.size() ) );
			}
		}
		return ad;
	}

	/**
	 * 判断应用是否安装
	 */
	public static boolean appIsInstall(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		// The lookup throws NameNotFoundException for a package that is not installed, and only
		// that case yields false.
		try {
			packageManager.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

    /**
     * 读取本地Assets里面的文本文件
     */
    public static String readAssetFile(Context context, String fileName) {
        String inputText = "";
        try {
            InputStream input = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuffer buffer =  new StringBuffer();
            String mLine = reader.readLine();
            // Line breaks are dropped, so an asset containing "a\nb" returns "ab". Any failure
            // returns "", or whatever text was read so far is lost, because inputText is assigned
            // only after a complete read.
            for (; mLine != null; mLine = reader.readLine()) {
                buffer.append(mLine);
            }

            reader.close();
            inputText = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputText;
    }

    /**
     * 判断网络是否有效
     */
    public final static boolean isNetworkAvailable(Context ctx) {
        // Starts as true, so a missing ACCESS_NETWORK_STATE permission or any exception reports
        // the network as available. Only a checked lack of an active, available network returns
        // false.
        boolean result = true;
        try {
            if (hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE")) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                result = (activeNetworkInfo != null) && activeNetworkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    /**
     * 获取网络类型
     */
    public static int getAppNetType(Context ctx) {
        // The codes are not ordered by speed: 2G maps to 3 and 3G maps to 2.
        int UNKNOWN = 0;
        int WIFI = 1;
        int MOBILE_3G = 2;
        int MOBILE_2G = 3;
        int OTHER = 4;

        int result = UNKNOWN;
        try {
            // With no permission or no active network, the result is OTHER (4), not UNKNOWN.
            if (!hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE")) {
                return OTHER;
            }
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo == null) {
                return OTHER;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = WIFI;
            } else {
                //手机网络
                int subTyp = netInfo.getSubtype();
                // Mobile subtypes outside the two listed groups, such as LTE, fall through to
                // OTHER (4). An exception thrown before any assignment leaves UNKNOWN (0).
                if (subTyp == TelephonyManager.NETWORK_TYPE_GPRS || subTyp == TelephonyManager.NETWORK_TYPE_CDMA
                        || subTyp == TelephonyManager.NETWORK_TYPE_1xRTT || subTyp == TelephonyManager.NETWORK_TYPE_EDGE) {
                    result = MOBILE_2G;
                } else if (subTyp == TelephonyManager.NETWORK_TYPE_EVDO_0 || subTyp == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subTyp == TelephonyManager.NETWORK_TYPE_UMTS || subTyp == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subTyp == TelephonyManager.NETWORK_TYPE_HSPA || subTyp == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subTyp == TelephonyManager.NETWORK_TYPE_HSUPA) {
                    result = MOBILE_3G;
                } else {
                    result = OTHER;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean hasPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        // Checks the permission as granted to this app's own package name, not to the caller.
        return packageManager.checkPermission(permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取应用窗口的高度
     */
    public static int getAppDisplayHeight(Context context) {
        // Both size helpers read the resources' display metrics in pixels, which follow the
        // current orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取应用窗口的宽度
     */
    public static int getAppDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

}
