/*
 * Runs the launch-screen ad flow and keeps the cached ad data fresh. getInstance builds one
 * manager with a two-thread pool, the ad API client, the stats store and the image loader setup.
 * launchAd shows the default launch screen, schedules an auto close, and on a worker filters the
 * cached ads, posts a random one to the handler and requests new data once the sleep time has
 * passed. requestData fetches ads, prefetches their images, saves them, which also resets show
 * records, and uploads stored stats. AdHandler then either shows the chosen ad and closes after
 * its duration, or closes the default screen.
 */
package com.talderex.ad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.talderex.ad.model.AdLaunchRes;
import com.talderex.ad.utils.BaseInfoUtils;
import com.talderex.ad.utils.NetUtils;
import com.talderex.ad.utils.SharedPrefenrencesUtils;
import com.talderex.old.api.Api;
import com.talderex.api.JsonUtils;
import com.talderex.api.scope.DoubanAdApi;
import com.talderex.model.ad.AdStatResponse;
import com.talderex.model.ad.DoubanAds;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.StringReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import priberix.app.ExternalStorageUtils;
import priberix.old.io.FileCache;
import priberix.old.log.NLog;
import priberix.util.Utils;

public class DoubanAdManager {
	
	public static interface CallBack{
		void onCallBack(int ret,String responseStr);
	}
	
	private Context mContext;
	
	private DoubanAdApi mDoubanAdApi;
	
	private static DoubanAdManager mInstance;
	
	private AdHandler mHandler;
	
	private AdLaunchRes mAdLaunchRes;
	
	private LaunchController mLaunchController;
	
	private ThreadPoolExecutor mThreadPool;
	
	private AdDataFilter mAdDataFilter;
	
	private static final String TAG = DoubanAdManager.class.getName();
	
	/**
	 * Images are cached in memory and on disc; the disc copy is what AdDataFilter looks for.
	 */
	private static DisplayImageOptions mDisplayImageOption 
		= new DisplayImageOptions.Builder()
							.cacheInMemory()
							.cacheOnDisc()
							.bitmapConfig(Bitmap.Config.ARGB_8888)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.build();
	
	private static final int HANDLE_MSG_AUTO_CLOSE = 1;
	
	private static final int HANDLE_MSG_SHOW_AD = 2;
	
	
	private DoubanAdManager(Context context){
		mContext  = context;
		
		// Two workers serve filtering, requests and monitor reports together.
		mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);
		
		mAdDataFilter = new AdDataFilter(mContext);
		
		AdStatManager.getInstance().init(mContext);
		
		initDoubanAdApi();
		//------------ImageLoader------------
		ImageLoaderConfiguration config 
		= new ImageLoaderConfiguration.Builder(mContext)
		                              .threadPoolSize(5)
		                              .memoryCacheSize(Utils.getMemorySize(30))
		                              .tasksProcessingOrder(QueueProcessingType.FIFO)
		                              .discCache(
		                            		  new TotalSizeLimitedDiscCache(
		                            				  ExternalStorageUtils.getCacheDirectory(mContext, "images"), 
		                            				  new Md5FileNameGenerator(), 
		                            				  52428800 /* 50Mb */))
		                              .defaultDisplayImageOptions(mDisplayImageOption)
		                              .build();
		// The loader is set up only once per process; an existing setup is kept.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(config);
		}
	}
	
	private void initDoubanAdApi(){
		// The two empty strings are passed to the Api constructor as they stand.
		Api api = new Api(mContext,BaseInfoUtils.getApiKey(mContext),
									"","");
	    api.setUserAgent(BaseInfoUtils.getUserAgentInfo(mContext));
		mDoubanAdApi = new DoubanAdApi(api);
		// The display size is sent with requests.
		mDoubanAdApi.setHeigthWidth(com.talderex.ad.utils.Utils.getAppDisplayHeight(mContext), 
									com.talderex.ad.utils.Utils.getAppDisplayWidth(mContext));
	}

	public static synchronized DoubanAdManager getInstance(Context context){
		if(mInstance == null){
			mInstance = new DoubanAdManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Passing false rebuilds the normal client; true swaps in a fixed key and user agent.
	 */
	public void setDebug(boolean isDebug){
		if(isDebug){
			Api api = new Api(mContext,"YOUR_DEBUG_API_KEY",
					"","");
			api.setUserAgent("api-client/1.0.0 com.talderex.radio/1.0(1) Android/15 htc_asia_hk HTC One X");
			mDoubanAdApi = new DoubanAdApi(api);
			mDoubanAdApi.setHeigthWidth(com.talderex.ad.utils.Utils.getAppDisplayHeight(mContext), 
					com.talderex.ad.utils.Utils.getAppDisplayWidth(mContext));
			NLog.d(TAG, "set debug true");
		}else{
			initDoubanAdApi();
		}
	}
	
	public void setDefaultLaunchRes(int logoId,int bottomId,int backGround){
		mAdLaunchRes = new AdLaunchRes(logoId,bottomId, backGround);
	}
	
	public void setDefaultLaunchRes(int logoId,String bottomMsg,int backGround){
		mAdLaunchRes = new AdLaunchRes(logoId,0,backGround,bottomMsg);
	}
	
	/**
	 * Must be called on a thread with a Looper, because AdHandler binds to the calling thread.
	 * When a controller is mid-redirect it is reused and closes after 1 s instead of the usual 3
	 * s.
	 */
	public void launchAd(FragmentActivity activity,int containerId, Class nextActivity){
		if(mLaunchController != null && mLaunchController.isOnRedirect()){
			newHandlerAutoClose(1000);//can not wait 3s;
			mLaunchController.setOnRedirect(false);
		}else{
			mLaunchController = null;
			// Built before newHandlerAutoClose, which calls showDefault on it.
			mLaunchController = new LaunchController(activity,containerId,mAdLaunchRes, nextActivity);
			newHandlerAutoClose(3000);
			mThreadPool.execute(new Runnable(){
				@Override
				public void run() {
					try{
						// Only locally cached data is shown here; fresh data from checkDataRequest
						// is used on a later launch.
						DoubanAds dAds = mAdDataFilter.dataFilter(getLocalData());
						
						if(dAds != null){
							NLog.d(TAG, " after filter " + dAds.toString());
						}
						
						if(dAds != null && dAds.doubanAdList != null && dAds.doubanAdList.size() >0){
							//if some urgent message arive remove all prepared message;
							mHandler.removeCallbacksAndMessages(null);
							
							Message msg = new Message();
							msg.what = HANDLE_MSG_SHOW_AD;
							// The chosen ad rides on the message; the 1 s delay gives the launch
							// screen time to load.
							msg.obj = com.talderex.ad.utils.Utils.getRandomAd(dAds);
							mHandler.sendMessageDelayed(msg, 1000L);//逻辑加载需要时间
							NLog.d(TAG, "hanlder send show Ad " + msg.obj.toString());
						}
						// Runs even when nothing passed the filter, passing null sleep time data
						// if no cache exists.
						checkDataRequest(dAds,null);
					}catch(Exception e){
						e.printStackTrace();
					}
				 }
			});
		}
	}
	/**
	 * 不要依赖Launch的生命周期释放了
	 */
	public void onFinish(){
		// A controller in redirect is kept so the next launchAd can finish it quickly.
		if(mLaunchController != null && !mLaunchController.isOnRedirect()){
			mLaunchController = null;	
		}
		
		if(mHandler != null){
			// Pending show and close messages are dropped so nothing fires after finishing.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		
	}
	
	public void useLocalFakeData(){
		String fake_data = com.talderex.ad.utils.Utils.readAssetFile(mContext, "debug_fake_data");
		NLog.d(TAG, " use fake data " + fake_data);
		if(!TextUtils.isEmpty(fake_data)){
			//test fake data
			DoubanAds data = JsonUtils.getGson().fromJson(fake_data, DoubanAds.class);
			saveData(data);
		}
	}
	
	public DoubanAds getLocalData(){
		DoubanAds data = null;
		String json_data = FileCache.getString(mContext, "file_key_douban_ads");
		if(!TextUtils.isEmpty(json_data)){
			data =  JsonUtils.getGson().fromJson(new StringReader(json_data), DoubanAds.class);
		}
		return data;
	}
	
	private void checkDataRequest(DoubanAds doubanAds,CallBack cb){
		// The interval is in hours and defaults to 24, giving 24*60*60*1000 = 86,400,000 ms
		// between requests.
		int sleepTime = 24;
		if(doubanAds != null){
			sleepTime = doubanAds.sleepTime;
		}

		// A missing timestamp reads as 0, so the first launch always requests.
		long last_request_time = SharedPrefenrencesUtils.getLong(mContext, "sp_key_ad_last_request_time", 0L);
		if(System.currentTimeMillis() - last_request_time >  sleepTime*60*60*1000){
			requestData(cb);
		}
	}
	
	/**
	 * cb is called on the worker thread.
	 * @param cb
	 */
	public void requestData(final CallBack cb){
		if(com.talderex.ad.utils.Utils.isNetworkAvailable(mContext)){
			NLog.d(TAG, " requestData " + "Check");
			mThreadPool.execute(new Runnable(){
				@Override
				public void run() {
					// ImageLoader needs a Looper here; it is quit, not looped, so the worker serves the pool again.
					if(Looper.myLooper() == null){
						Looper.prepare();
					}
					try{
						String responseStr = "Error GET AD info";
						DoubanAds dbAds = mDoubanAdApi.requestDoubanAds();
						if(dbAds != null){
							responseStr = JsonUtils.getGson().toJson(dbAds);
							// Starts caching each ad image so a later filter pass finds it on
							// disc.
							downloadImage(dbAds);
						}
						if(cb != null){
							// The callback sees the JSON of the new ads, or the error text when
							// the request returned null.
							cb.onCallBack(0,responseStr);
						}
						
						// saveData ignores null, so a failed request keeps the previous cache.
						saveData(dbAds);
						
						if(dbAds != null){
							// The time is stored only on success, so a failed request is retried
							// at the next launch.
							SharedPrefenrencesUtils.putLong(mContext, "sp_key_ad_last_request_time", 
										System.currentTimeMillis());
						}
					
						// Stats are uploaded after every request attempt, on this same worker.
						reportStat();
					}catch(Exception e){
						e.printStackTrace();
					}
					Looper.myLooper().quit();
				}
			});
		}
	}
	
	/**
	 * Sends the URL on a worker; empty URLs and calls made while offline are dropped without a
	 * report.
	 */
	public void reportToMonitor(final String url){
		if(!TextUtils.isEmpty(url)){
			if(com.talderex.ad.utils.Utils.isNetworkAvailable(mContext)){
				mThreadPool.execute(new Runnable(){
					@Override
					public void run() {
						try {
							NetUtils.reportMonitorUrl(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
			}
		}
	}
	
	/**
	 * Called from the request worker. The sent stats are cleared only when the server answers 0, so
	 * a failed upload is sent again along with later events, and events recorded meanwhile stay.
	 */
	public boolean reportStat(){
		String adStatStr = AdStatManager.getInstance().getAdStat();
		NLog.d(TAG, " adStatStr: " + adStatStr);
		if(!TextUtils.isEmpty(adStatStr)){
			try {
				AdStatResponse res = mDoubanAdApi.reportAdStat(adStatStr);
				// A response code of 0 counts as accepted; any other code or an exception keeps
				// the stats.
				if(res != null && res.response ==0){
					NLog.d(TAG, " upload response ok delete local data");
					AdStatManager.getInstance().cleanStat(adStatStr);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public void saveData(DoubanAds dbAds){
		if(dbAds != null){
			NLog.d(TAG, " saveData ");
			//rebuild ad op record
			AdOpRecordManager.getInstance(mContext).rebuildOpRecord(dbAds);
			FileCache.delete(mContext, "file_key_douban_ads");
			FileCache.set(mContext, "file_key_douban_ads", JsonUtils.getGson().toJson(dbAds));
		}
	}
	
	private void downloadImage(DoubanAds dbAds){
		if(dbAds != null && dbAds.doubanAdList != null){
			for(DoubanAds.DoubanAd dbAd: dbAds.doubanAdList){
				// A null listener only fills the caches; nothing waits for completion.
				ImageLoader.getInstance().loadImage(dbAd.contentUrl, null);
			}
		}
	 }
	
	/**
	 * Replaces the handler reference without removing the old handler's queued messages, then
	 * shows the default screen and schedules its close.
	 */
	private void newHandlerAutoClose(int delayTime){
		if (mHandler != null){
			mHandler = null;
		}
		mHandler = new AdHandler();
		mLaunchController.showDefault();
		Message msg = new Message();
		msg.what = HANDLE_MSG_AUTO_CLOSE;
		mHandler.sendMessageDelayed(msg, delayTime);	
	}
	
	private class AdHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				// Null for the default close message, which carries no ad.
				DoubanAds.DoubanAd doubanAd = (DoubanAds.DoubanAd) msg.obj;
				switch (msg.what)
				{

				case HANDLE_MSG_SHOW_AD:
					if (mLaunchController != null && doubanAd != null)
					{
						try{
							NLog.d(TAG, " show douban Ad " + doubanAd.toString());
							mLaunchController.showAd(doubanAd);
							
							//send the auto close message after the ad's duration
							removeCallbacksAndMessages(null);
							Message m = new Message();
							m.what = HANDLE_MSG_AUTO_CLOSE;
							m.obj = msg.obj;
							// duration is read in milliseconds; the close message carries the same
							// ad.
							this.sendMessageDelayed(m, doubanAd.duration);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					break;
				case HANDLE_MSG_AUTO_CLOSE:
					if (mLaunchController != null){
						// Receives the shown ad, or null when the default screen times out.
						mLaunchController.autoClose(doubanAd);
					}
					break;
				default:
					if (mLaunchController != null){
						mLaunchController.autoClose(null);
					}
					break;	
				}
			}
		}
	}
}
