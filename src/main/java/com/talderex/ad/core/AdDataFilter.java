/*
 * Decides which cached ads may be shown right now. dataFilter runs every ad through isValidAd and
 * returns a new ad set holding only the ads that pass, with the same show flag and sleep time.
 * isValidAd joins the individual checks with short-circuit AND, so later checks run only while
 * earlier ones pass. The checks read the network type, the clock, per-ad show counts from
 * AdOpRecordManager, the image loader's disc cache and the installed packages. Download checking
 * is on by default and can be switched off.
 */
package com.talderex.ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.model.AdOpRecord;
import com.talderex.ad.utils.Utils;
import com.talderex.model.ad.AppInfo;
import com.talderex.model.ad.DoubanAds;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import priberix.old.log.NLog;

public class AdDataFilter{
	
	private static String TAG = AdDataFilter.class.getName();

	private boolean mCheckDownload;
	
	private Context mContext;
	
	public AdDataFilter(Context context){
		mContext = context;
		mCheckDownload = true;
	}
	
	public void setCheckDownload(boolean check){
		mCheckDownload = check;
	}

	/**
	 * Returns null, not an empty set, when the input is null or its show flag is 0.
	 */
	public DoubanAds dataFilter(DoubanAds dbAds){
		DoubanAds filterAds = null;
		if(dbAds != null && dbAds.show != 0){
			List<DoubanAds.DoubanAd> dbAdList = new ArrayList<DoubanAds.DoubanAd>();
			for(DoubanAds.DoubanAd dbAd: dbAds.doubanAdList){
				if(isValidAd(dbAd)){
					dbAdList.add(dbAd);
				}else{
					NLog.d(TAG, " invalid Ad " + dbAd.toString());
				}
			}
			
			filterAds = new DoubanAds();
			filterAds.show = dbAds.show;
			filterAds.sleepTime = dbAds.sleepTime;
			filterAds.doubanAdList = dbAdList;
		}
		return filterAds;
	}
	
	public boolean isValidAd(DoubanAds.DoubanAd dbAd){
		boolean ret = true;
		// The network condition is tested first, then the time window, then the daily show limit.
		ret = ret && checkNetWorkCondition(dbAd.connType)
				  && checkTimeSpan(dbAd.timeSpan)
				  && checkLocalAdOp(dbAd)
				  ;
		if(mCheckDownload){
			ret = ret && checkResDownload(dbAd);
		}
		
		// Only ads of type "promote" have their app info checked.
		if("promote".equals(dbAd.type)){
			ret = ret && checkAppInfo(dbAd.appInfo);
		}
		return ret;
	}
	
	public boolean checkResDownload(DoubanAds.DoubanAd dbAd){
		boolean ret = false;
		if(dbAd != null){
			// The cache file exists only after requestData prefetched the image, so an ad whose
			// image is not yet on disc is rejected.
			File downloadFile = ImageLoader.getInstance().getDiscCache().get(dbAd.contentUrl);
			if(downloadFile != null && downloadFile.exists()){
				ret = true;
			}else{
				NLog.d(TAG, " doubanAd res not download " + dbAd.id);
			}
		}
		return ret;
	}
	
	public boolean checkNetWorkCondition(String netWorkCondition){
		boolean ret = true;
		// A null or unknown condition string matches no branch and rejects the ad; only
		// "all_condition" skips the network lookup entirely.
		if(!"all_condition".equals(netWorkCondition)){
			int curConnType = Utils.getAppNetType(mContext);
			if("wifi_connected".equals(netWorkCondition)){
				if(1 != curConnType){
					ret = false;
				}
			}else if("connected".equals(netWorkCondition)){
				if(1 == curConnType
					|| 3 == curConnType   
					|| 2 == curConnType){
					ret = true;
				}else{
					ret = false;
				}
			}else if("fast_connected".equals(netWorkCondition)){
				if(2 == curConnType 
					|| 1 == curConnType){
					ret = true;
				}else{
					ret = false;
				}
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	public boolean checkTimeSpan(DoubanAds.TimeSpan timeSpan){
		boolean ret = true;
		if(timeSpan != null){
			// Start and end strings must match this pattern exactly; a parse failure is caught
			// below and leaves the ad valid, and a bad start string also skips the end check.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z 'CST'");
			Date start = new Date();
			Date end = new Date();
			try {
				Date now = new Date(System.currentTimeMillis());
				if(timeSpan.startTime != null){
					start = formatter.parse(timeSpan.startTime);
					
					if(now.before(start)){
						//should not show yet;
						ret = false;
						NLog.d(TAG, "start date not come " + start.toString() + " now " + now.toString());
						return ret;
					}
				}
				
				if(timeSpan.endTime != null){
					end = formatter.parse(timeSpan.endTime);
				
					if(now.after(end)){///time out
						ret = false;
						NLog.d(TAG, " end date is over " + end.toString() + " now " + now.toString());
						return ret;
					}
				}		
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public boolean checkLocalAdOp(DoubanAds.DoubanAd dbAd){
		boolean ret = true;
		AdOpRecord adOpRecord = AdOpRecordManager.getInstance(mContext).getAdOpRecord(dbAd.id);
		// An ad without a record has not been shown yet.
		int showTime = adOpRecord == null ? 0 : adOpRecord.getOneDayShowTimes();
		// A maxPerDay of 0 or less means no limit; with maxPerDay 3 and 3 recorded shows the ad is
		// rejected.
		if(dbAd.maxPerDay > 0 && dbAd.maxPerDay <= showTime){
			ret = false;
		}
		return ret;
	}
	
	public boolean checkAppInfo(AppInfo aInfo){
		
		boolean ret = true;
		if(aInfo == null){
			return ret;
		}
		
		//forcePromte 时候不需要再配置本地包名
		if(aInfo.forcePromte == 1){//need force promote
			return ret;
		}
		
		if(!TextUtils.isEmpty(aInfo.pkgName)){
			// An ad promoting an app the device already has is rejected.
			ret = !Utils.appIsInstall(mContext, aInfo.pkgName);
		}
		
		return ret;
	}

}
