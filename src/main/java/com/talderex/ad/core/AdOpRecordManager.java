/*
 * Keeps a per-ad record of how often each ad was shown, held in a map from ad id to record and
 * mirrored as a JSON list in FileCache. The single instance loads the stored list when it is first
 * created. Each recorded show rewrites the whole list. rebuildOpRecord replaces all records with
 * fresh ones when a new ad set is saved.
 */
package com.talderex.ad.core;

import android.content.Context;

import com.talderex.ad.model.AdOpRecord;
import com.talderex.api.JsonUtils;
import com.talderex.model.ad.DoubanAds;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import priberix.old.io.FileCache;
import priberix.old.log.NLog;

public class AdOpRecordManager{
	
	public static final String TAG = AdOpRecordManager.class.getName();
	
	public static final String KEY_AD_OP_RECORD = "key_ad_op_record";
	
	public static final String AD_OP_ACTION_SHOW = "ad_op_action_show";
	
	private static AdOpRecordManager mInstance;
	
	/**
	 * Static and set by whichever caller creates the instance first; later calls to getInstance
	 * ignore their context.
	 */
	private static Context mContext;
	
	private HashMap<Integer, AdOpRecord> mAdOpRecordMap;
	
	
	private AdOpRecordManager(Context context){
		mContext = context;

		mAdOpRecordMap = new HashMap<Integer, AdOpRecord>();
		
		loadRecord();
	}

	public static synchronized AdOpRecordManager getInstance(Context context){
		if(mInstance == null){
			mInstance = new AdOpRecordManager(context);
		}
		return mInstance;
	}
	
	/**
	 * Creates a record for an unseen id, but only the show action increments and persists; any
	 * other action leaves the new record in memory only.
	 */
	public void adOpRecord(int adId,String opAction){
		AdOpRecord adOpRecord = mAdOpRecordMap.get(Integer.valueOf(adId));
        if (adOpRecord == null){
            adOpRecord = new AdOpRecord(adId);
            mAdOpRecordMap.put(Integer.valueOf(adId), adOpRecord);
        }
        if (AD_OP_ACTION_SHOW.equals(opAction)){
            adOpRecord.showTimePlus();
            updateRecord();
        }	
	}
	
    public AdOpRecord getAdOpRecord(int adId){
        return mAdOpRecordMap.get(Integer.valueOf(adId));
    }
    
    public void rebuildOpRecord(DoubanAds doubanAds){
        if (doubanAds != null){
            List<DoubanAds.DoubanAd> adList = doubanAds.doubanAdList;
            List<AdOpRecord> adOpList = new ArrayList<AdOpRecord>();
            
            // Every ad in the new set gets a fresh record, so show counts start over and records
            // for ads no longer listed disappear.
            for(DoubanAds.DoubanAd  dbAd: adList){
                AdOpRecord adOpRecord = new AdOpRecord(dbAd.id);
                adOpList.add(adOpRecord);
            }
            
            if(adOpList != null){
            		// The old file is removed, the fresh list written and then read back, so the
            		// map and the file match afterwards.
            		clean();
            		Type AdOpType = new TypeToken<List<AdOpRecord>>() { }.getType();
            		FileCache.set(mContext, KEY_AD_OP_RECORD, JsonUtils.getGson().toJson(adOpList, AdOpType));
            		loadRecord();
            }
        }
    }
    
    public void clean(){
    		FileCache.delete(mContext, KEY_AD_OP_RECORD);
    }
    
    private void loadRecord(){
    		String jsonStr = FileCache.getString(mContext, KEY_AD_OP_RECORD);
    		NLog.d(TAG, "loadRecordInfo:" + jsonStr);
    		Type AdOpType = new TypeToken<List<AdOpRecord>>() { }.getType();

       	List<AdOpRecord> adOpList = JsonUtils.getGson().fromJson(jsonStr, AdOpType);
       	
       	HashMap<Integer, AdOpRecord> map = new HashMap<Integer, AdOpRecord>();
       	// A missing or empty stored string parses to null and leaves the map empty.
       	if (adOpList != null){
    	        for (AdOpRecord adOpRecord: adOpList){
    	            map.put(Integer.valueOf(adOpRecord.getAdId()), adOpRecord);
    	        }
        }
    	    // The map is swapped in whole rather than edited, so readers see either the old or the
    	    // new set.
    	    mAdOpRecordMap = map;
       }
    	 
    /**
     * Writes the full current map as a JSON list, overwriting the stored one.
     */
    private void updateRecord(){
        List<AdOpRecord> adOpList = new ArrayList<AdOpRecord>();
        for (AdOpRecord adOpRecord : mAdOpRecordMap.values())
        {
            adOpList.add(adOpRecord);
        }          
        Type AdOpType = new TypeToken<List<AdOpRecord>>() { }.getType();
    		FileCache.set(mContext, KEY_AD_OP_RECORD, JsonUtils.getGson().toJson(adOpList, AdOpType));
    }

}
