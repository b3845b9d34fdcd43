/*
 * Counts how often one ad has been shown, both in total and within a 24-hour window starting at
 * mDayTime. Gson serializes it through the exposed fields. The window restarts when a show or a
 * read happens at least 86,400,000 ms away from its start, in either direction, because Math.abs
 * is used.
 */
package com.talderex.ad.model;

import com.talderex.old.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 操作记录单元
 */
public class AdOpRecord extends JData {
    @Expose
    @SerializedName("ad_id")
    private int mAdId;
    @Expose
    @SerializedName("show_times")
    private int mShowTimes;
    @Expose
    @SerializedName("one_day_show_times")
    private int mOneDayShowTimes;
    @Expose
    @SerializedName("day_time")
    private long mDayTime;

    /**
     * The private no-argument constructor lets Gson build instances during deserialization.
     */
    private AdOpRecord() {

    }

    public AdOpRecord(int adId) {
        mAdId = adId;
        mShowTimes = 0;
        mOneDayShowTimes = 0;
        mDayTime = System.currentTimeMillis();
    }

    public int getAdId() {
        return mAdId;
    }

    /**
     * 记录新增的展示次数
     */
    public void showTimePlus() {
        mShowTimes++;
        long curTime = System.currentTimeMillis();
        // Example: with mDayTime = 0 and a show at 90,000,000 ms, the gap is past 86,400,000 ms,
        // so the window restarts at the current time and the daily count becomes 1. The total
        // count still increases.
        if(Math.abs(curTime - mDayTime) < 24 * 60 * 60 * 1000) {        // 24小时内计算
            mOneDayShowTimes++;
        }else {
            resetOneDayTime();                                          // 超过24小时，重新开始计数
            mOneDayShowTimes = 1;
        }
    }

    /**
     * 获取当天的展示次数
     */
    public int getOneDayShowTimes() {
        long curTime = System.currentTimeMillis();
        // Reading the count can reset it, so this getter changes state once the window has
        // expired.
        if(Math.abs(curTime - mDayTime) >= 24 * 60 * 60 * 1000) {
            resetOneDayTime();
        }
        return mOneDayShowTimes;
    }

    private void resetOneDayTime() {
        mOneDayShowTimes = 0;
        mDayTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "AdId:" + mAdId + "\tShowTimes:" + mShowTimes
                + "\tOneDayShowTimes:" + mOneDayShowTimes
                + "\tDayTime:" + mDayTime + "\n";
    }



}
