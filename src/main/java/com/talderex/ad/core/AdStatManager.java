/*
 * Records ad events (impression, click, close, auto close) as a JSON list in FileCache for later
 * upload. init must supply a context before any event is recorded. Each event reads the stored
 * list, appends a new entry with the ad id, the current time in milliseconds and the action, and
 * writes the list back. cleanStat(String) removes only the entries an upload sent.
 */
package com.talderex.ad.core;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.ad.model.AdStat;
import com.talderex.api.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import priberix.old.io.FileCache;

public class AdStatManager {
	
	public static final String TAG = AdStatManager.class.getName();
	
	private static AdStatManager mInstance;
	
	private Context mContext;
	
	private static final String ADSTAT_FILE_KEY = "ad_stat_file_key"; 
	
	private AdStatManager(){
		
	}
	
	public static synchronized AdStatManager getInstance(){
		if(mInstance == null){
			mInstance = new AdStatManager();
		}
		return mInstance;
	}
	
	public void init(Context context){
		mContext = context;
	}
	
	public void statImpress(int id){
		statAction(id,"impression");
	}
	
	public void statClicked(int id){
		statAction(id,"clicked");
	}
	
	public void statClosed(int id){
		statAction(id,"closed");
	}
	
	public void statAutoClose(int id){
		statAction(id,"auto_closed");
	}
	
	/**
	 * Synchronized so that two events cannot read the same list and lose one another's append.
	 */
	private synchronized void statAction(int id,String action){
		AdStat adStat = new AdStat(String.valueOf(id),String.valueOf(System.currentTimeMillis()),action);
		String adStatStr = getAdStat();
		List<AdStat> adStatList;
		
		Type adStatListType = new TypeToken<List<AdStat>>() { }.getType();
		if(TextUtils.isEmpty(adStatStr)){
			adStatList = new ArrayList<AdStat>();
		}else {
			adStatList = JsonUtils.getGson().fromJson(adStatStr,adStatListType);
		}
		adStatList.add(adStat);
		// The old file is deleted before the longer list is written.
		cleanStat();
		FileCache.set(mContext, ADSTAT_FILE_KEY, JsonUtils.getGson().toJson(adStatList, adStatListType));
	}
	
	public void cleanStat(){
		FileCache.delete(mContext, ADSTAT_FILE_KEY);
	}
	
	/**
	 * Drops the events that an upload sent, the first of the list; events recorded since stay.
	 */
	public synchronized void cleanStat(String sent){
		Type adStatListType = new TypeToken<List<AdStat>>() { }.getType();
		List<AdStat> adStatList = JsonUtils.getGson().fromJson(getAdStat(), adStatListType);
		// Only the number of sent entries is used; with 5 stored and 3 sent, the last 2 are kept.
		int count = ((List<?>) JsonUtils.getGson().fromJson(sent, adStatListType)).size();
		cleanStat();
		// When nothing was recorded since the upload, the file stays deleted.
		if(adStatList.size() > count){
			FileCache.set(mContext, ADSTAT_FILE_KEY, JsonUtils.getGson().toJson(adStatList.subList(count, adStatList.size()), adStatListType));
		}
	}
	
	public String getAdStat(){
		return FileCache.getString(mContext, ADSTAT_FILE_KEY);
	}
}
