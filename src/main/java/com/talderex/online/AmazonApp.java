/*
 * Application class that sets up the image loader's memory cache and size-capped disc cache at
 * start-up and lazily builds the one Api that the app's screens share. The static helpers reach
 * the application through any context, so the manifest must name this class as the application or
 * the cast in getApi fails. The other helpers are small conveniences: a short toast, an SD card
 * check and a login check against the saved Session.
 */
package com.talderex.online;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talderex.amonsul.constant.DeviceInfo;
import com.talderex.old.api.Api;
import com.talderex.old.model.Session;
import com.talderex.online.control.OnlineManager;

import priberix.app.ExternalStorageUtils;
import priberix.util.Utils;

/**
 * Sets up the image loader and hands out the app's shared Api.
 */
public class AmazonApp extends Application {
	private static final String API_KEY = "online-key";
	private static final String API_SECRET = "online-secret";
	private static final String REDIRECT_URL = "http://www.talderex.com/online/";

	private Api api;

	@Override
	public void onCreate() {
		super.onCreate();
		// Images are cached in memory and on disc (50 MB), where saving and sharing find them.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize(Utils.getMemorySize(30))
				.discCache(new TotalSizeLimitedDiscCache(ExternalStorageUtils.getCacheDirectory(this, "images"),
						new Md5FileNameGenerator(), 52428800))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build())
				.build());
	}

	/**
	 * One Api per application, with the device id as udid.
	 */
	public static synchronized Api getApi(Context context) {
		AmazonApp app = (AmazonApp) context.getApplicationContext();
		// Being synchronized stops two threads from each building an Api; the udid is set before
		// the Api is handed out.
		if (app.api == null) {
			app.api = new Api(app, API_KEY, API_SECRET, REDIRECT_URL);
			app.api.setUdid(DeviceInfo.getDeviceId(app));
		}
		return app.api;
	}

	/**
	 * Builds a new OnlineManager on every call; nothing is cached here.
	 */
	public static OnlineManager getOnlineManager(Context context) {
		return new OnlineManager(context);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The file caches live on the SD card only while it is mounted.
	 */
	public static boolean isCacheAvail() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Logged in means a Session can be loaded for this context.
	 */
	public static boolean isLogin(Context context) {
		return Session.get(context) != null;
	}
}
