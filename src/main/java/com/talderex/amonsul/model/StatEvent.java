/*
 * Captures one usage event and turns it into the JSON object that MobileStat stores and uploads,
 * using short keys. The time and user id are fixed when the object is built on the caller's
 * thread, not when it is serialized.
 */
package com.talderex.amonsul.model;

import android.content.Context;

import com.talderex.amonsul.constant.AppInfo;
import com.talderex.amonsul.constant.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One usage event: its type (resume, pause or event), its name (the page's class or the event id),
 * when it happened and the user bound then.
 */
public class StatEvent {
    private final String mType;
    private final String mName;
    private final long mTime = System.currentTimeMillis();
    /**
     * Read from AppInfo at construction, so an event made before unBind keeps the old id even when
     * it is uploaded later; after unBind it is an empty string.
     */
    private final String mUserId = AppInfo.getUserId();

    public StatEvent(String type, String name) {
        mType = type;
        mName = name;
    }

    /**
     * withInfo puts the app and device info in the event too; EventUtils passes false, as it puts
     * them beside the event list.
     */
    public JSONObject toJson(Context context, boolean withInfo) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("et", mType);
        obj.put("en", mName);
        obj.put("ts", mTime);
        obj.put("ui", mUserId);
        if (withInfo) {
            obj.put("ai", AppInfo.toJson(context));
            obj.put("di", DeviceInfo.toJson(context));
        }
        return obj;
    }
}
