/*
 * Gson model of one ad event for the stat report; all three fields are exposed strings, so the
 * time is sent as quoted text.
 */
package com.talderex.ad.model;

import com.google.gson.annotations.Expose;

/**
 * One ad event as reported to the ad server: ad id, time in ms and action.
 */
public class AdStat {
    @Expose
    private String id;
    @Expose
    private String time;
    @Expose
    private String action;

    public AdStat(String id, String time, String action) {
        this.id = id;
        this.time = time;
        this.action = action;
    }
}
