/*
 * Gson target for the splash ad list; only @Expose fields are read, so every field here must keep
 * the annotation to be filled. Each DoubanAd carries what showing, timing and linking one ad
 * needs, and its time window stays as raw strings that nothing in this class parses.
 */
package com.talderex.model.ad;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The splash ad list as the ad server sends it and as it is cached; the JSON keys are the field
 * names. show 0 turns ads off; sleepTime is the hours between fetches.
 */
public class DoubanAds {
    @Expose
    public int show;
    @Expose
    public int sleepTime;
    /**
     * Null when the reply has no list key, so readers need a null check before iterating.
     */
    @Expose
    public List<DoubanAd> doubanAdList;

    /**
     * type is "commercial" or "promote"; background is "#RRGGBB"; duration is in ms; maxPerDay of 0
     * or less means no limit.
     */
    public static class DoubanAd {
        @Expose
        public int id;
        @Expose
        public String type;
        @Expose
        public String redirectUrl;
        @Expose
        public String contentUrl;
        @Expose
        public String background;
        @Expose
        public int clickable;
        @Expose
        public String adMonitorUrl;
        @Expose
        public AppInfo appInfo;
        @Expose
        public String connType;
        @Expose
        public TimeSpan timeSpan;
        @Expose
        public int maxPerDay;
        @Expose
        public int duration;
    }

    /**
     * Times as "yyyy-MM-dd HH:mm:ss Z 'CST'", e.g. "2014-05-01 00:00:00 +0800 CST".
     */
    public static class TimeSpan {
        @Expose
        public String startTime;
        @Expose
        public String endTime;
    }
}
