/*
 * Converts statistics events to JSON and wraps them with app and device info into a byte payload.
 * arrayEventToJsonArray turns a StatEvent list into a JSONArray. Either getEventsBytes overload
 * then builds {"logs":[{"ai":…,"di":…,"ets":[…]}]} and encodes it as bytes. The String overload
 * parses ets as JSON array text rather than taking a ready JSONArray.
 */
package com.talderex.amonsul.utils;

import android.content.Context;

import com.talderex.amonsul.constant.AppInfo;
import com.talderex.amonsul.constant.DeviceInfo;
import com.talderex.amonsul.model.StatEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户事件数据工具类
 */
public class EventUtils {

    /**
     * 将事件转换为Json数组
     */
    public static JSONArray arrayEventToJsonArray(Context context, List<StatEvent> list) {
        // Created lazily, so an empty list returns null just like a null list.
        JSONArray array = null;
        if (list == null) return null;
        try {
            int nCount = list.size();
            for (int i = 0; i < nCount; i++) {
                StatEvent evt = list.get(i);
                JSONObject json = evt.toJson(context, false);
                if (array == null) {
                    array = new JSONArray();
                }
                // Index i keeps the JSON elements in the same order as the list.
                array.put(i, json);
            }
        } catch (JSONException e) {
            // 生成JSON对象异常
        }
        // If toJson throws partway, the elements converted so far are returned, or null if the
        // first one failed.
        return array;
    }

    /**
     * 将事件数据转换为字节
     * @param array JSONArray 包装的事件数据
     */
    public static byte[] getEventsBytes(Context context, JSONArray array) {
        byte[] bytes = null;
        try {
            // 获取app信息
            JSONObject ai = AppInfo.toJson(context);
            // 获取device信息
            JSONObject di = DeviceInfo.toJson(context);
            JSONObject json = new JSONObject();
            json.put("ai", ai);
            json.put("di", di);
            // If array is null, put removes the key, so the payload has no "ets" entry.
            json.put("ets", array);

            // 创建最终数据源
            JSONObject j = new JSONObject();
            JSONArray a = new JSONArray();
            a.put(json);
            j.put("logs", a);
            // getBytes uses the platform default charset; null is returned if any JSON step threw.
            bytes = j.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 将事件数据转换为字节
     * @param ets 用户事件数据
     */
    public static byte[] getEventsBytes(Context context, String ets) {
        byte[] bytes = null;
        try {
            // 获取app信息
            JSONObject ai = AppInfo.toJson(context);
            // 获取device信息
            JSONObject di = DeviceInfo.toJson(context);
            JSONObject json = new JSONObject();
            json.put("ai", ai);
            json.put("di", di);
            // ets must be JSON array text; anything else throws JSONException and the method
            // returns null.
            json.put("ets", new JSONArray(ets));

            // 创建最终数据源
            JSONObject j = new JSONObject();
            JSONArray a = new JSONArray();
            a.put(json);
            j.put("logs", a);
            bytes = j.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
