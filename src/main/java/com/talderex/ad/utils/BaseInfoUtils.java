/*
 * Builds descriptive strings about the client and reads the API key from the manifest.
 */
package com.talderex.ad.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 基础信息类
 */
public class BaseInfoUtils {
	public static String getClientInfo(Context context) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("d:").append("|");

		return sBuilder.toString();
	}

	public static String getUserAgentInfo(Context context) {
		StringBuilder infoStr = new StringBuilder();
		// Example result: "api-client/1.0.0 pkg/2.1(21) Android/19 brand model". If the package
		// lookup throws, the package part is skipped and the rest is still appended.
		infoStr.append("api-client/").append("1.0.0").append(" ");
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			infoStr.append(context.getPackageName()).append("/");
			infoStr.append(pInfo.versionName).append("(" + pInfo.versionCode + ")");
			infoStr.append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}

		infoStr.append("Android/").append(Build.VERSION.SDK_INT)
				.append(" ");
		infoStr.append(Build.BRAND).append(" ");
		infoStr.append(Build.MODEL);
		return infoStr.toString();
	}

	public static String getApiKey(Context context) {
		String apiKey ;
		try {
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Any exception, including a missing meta-data bundle, gives an empty string. A bundle
			// that lacks the key gives null from Bundle.getString.
			apiKey = appinfo.metaData.getString("Douban_Apikey");
		} catch (Exception e) {
			e.printStackTrace();
			apiKey = "";
		}

        return apiKey;
	}

}
