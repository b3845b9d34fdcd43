/*
 * Reads device identifiers, hardware, locale and display details from Android system services and
 * packs them into one JSON object. A combined string of telephony id, ANDROID_ID, serial and Wi-Fi
 * MAC is the source of two derived identifiers: a digest string and a numeric hash. Most readers
 * swallow failures and return null, and toJson replaces each null with a fixed fallback under a
 * short key. Telephony reads first check READ_PHONE_STATE through AppInfoUtils, so without that
 * permission they yield null. No state is kept between calls; every value is read again each time.
 */
package com.talderex.amonsul.constant;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talderex.amonsul.utils.AppInfoUtils;
import com.talderex.amonsul.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Calls the hidden static Build.getString by reflection with the "ro.serialno" property name;
     * any of the four caught exceptions leaves the result as "", while other runtime exceptions
     * still propagate.
     */
    public static String getDeviceSerial() {
        String serial = "";
        try {
            Class clz = Class.forName("android.os.Build");
            Class para = Class.forName("java.lang.String");
            Method method = clz.getDeclaredMethod("getString", para);
            if (!method.isAccessible())
                method.setAccessible(true);
            serial = (String) method.invoke(new Build(), "ro.serialno");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return serial;
    }

    /**
     * Joins the telephony device id, ANDROID_ID, serial and Wi-Fi MAC with no separator. A null
     * id (also one not readable without READ_PHONE_STATE), ANDROID_ID, Build.SERIAL or MAC becomes "". Both derived ids hash this string, so
     * reordering or changing any part changes them.
     */
    public static String generateDeviceInfo(Context context) {

        String deviceId = getDeviceId(context);
        if (null == deviceId) {
            deviceId = "";
        }
        String android_id = Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (null == android_id) {
            android_id = "";
        }
        String serial_id;
        // Build.SERIAL is only read from GINGERBREAD on; older versions go through the reflective
        // lookup instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            serial_id = Build.SERIAL;
            if (null == serial_id) {
                serial_id = "";
            }
        } else {
            serial_id = getDeviceSerial();
        }
        String macAddress = "";
        // getSystemService may return null for WIFI_SERVICE on devices without Wi-Fi, and that
        // case is not checked before getConnectionInfo is called.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
            if (null == macAddress) {
                macAddress = "";
            }
        }
        return deviceId + android_id + serial_id + macAddress;
    }

    /**
     * Returns whatever Utils.getMD5String yields for the combined string, or null if it throws;
     * identical inputs give identical results.
     */
    public static String generateUUID(Context context) {
        String uuid = null;
        String deviceInfo = generateDeviceInfo(context);
        try {
            uuid = Utils.getMD5String(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * String.hashCode is an int widened to long, so the result stays within the int range and can
     * be negative.
     */
    public static long generateHashUUID(Context context) {
        String deviceInfo = generateDeviceInfo(context);
        return deviceInfo.hashCode();
    }

    /**
     * Returns null in three cases: no telephony service, the permission check fails, or the read
     * throws.
     */
    public static String getDeviceId(Context context) {
        String ret = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            ret = null;
        else
            try {
                if (AppInfoUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    ret = telephonyManager.getDeviceId();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return ret;
    }

    public static String getDevice(Context context) {
        return Build.MODEL;
    }

    /**
     * Follows the same null rules as getDeviceId, returning the network operator's display name
     * instead.
     */
    public static String getCarrier(Context context) {
        String ret = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            ret = null;
        else
            try {
                if (AppInfoUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                    ret = telephonyManager.getNetworkOperatorName();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        return ret;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Settings.System.getConfiguration fills the fresh Configuration from system settings; if that
     * leaves no locale, the JVM default locale is used instead. Any exception gives null.
     */
    public static String getCountry(Context context) {
        String ret = null;
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            if (config != null)
                if (config.locale != null) {
                    ret = config.locale.getCountry();
                } else {
                    Locale locale = Locale.getDefault();
                    ret = locale.getCountry();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Shares getCountry's locale lookup and fallback, returning the language code instead.
     */
    public static String getLanguage(Context context) {
        String ret = null;
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            if (config != null)
                if (config.locale != null) {
                    ret = config.locale.getLanguage();
                } else {
                    Locale locale = Locale.getDefault();
                    ret = locale.getLanguage();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the whole-hour raw UTC offset as text; integer division truncates toward zero, so
     * +5:30 (19,800,000 ms) gives "5" and -3:30 (-12,600,000 ms) gives "-3". Raw offset excludes
     * daylight saving. Calendar.getInstance takes the default time zone whatever the locale, so
     * the locale only picks the path. When the time zone is missing it returns "8", and an
     * exception returns null.
     */
    public static String getTimeZome(Context context) {
        String ret = null;
        try {
            Configuration config = new Configuration();
            Settings.System.getConfiguration(context.getContentResolver(), config);
            if (config != null && config.locale != null) {
                Calendar c = Calendar.getInstance(config.locale);
                if (c != null) {
                    TimeZone zone = c.getTimeZone();
                    if (zone != null) {
                        // 60 * 60 * 1000 is milliseconds per hour.
                        ret = "" + zone.getRawOffset() / (60 * 60 * 1000);
                    } else
                        ret = "8";
                }
            } else {
                Locale locale = Locale.getDefault();
                Calendar c = Calendar.getInstance(locale);
                if (c != null) {
                    TimeZone zone = c.getTimeZone();
                    if (zone != null) {
                        ret = "" + zone.getRawOffset() / (60 * 60 * 1000);
                    } else
                        ret = "8";
                } else
                    ret = "8";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Produces text like "1080 x 1920" from the default display's metrics, or null if any step
     * throws.
     */
    public static String getResolution(Context context) {
        String ret = null;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            ret = String.valueOf(dm.widthPixels) + " x " + String.valueOf(dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Like AppInfo.toJson, a JSONException leaves a partly filled object that is still returned.
     */
    public static JSONObject toJson(Context context) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            String temp;

            // generateUUID and generateHashUUID each rebuild the combined device string, so the
            // system sources are read twice per call.
            temp = generateUUID(context);
            if (temp != null)
                obj.put("did", temp);
            else
                obj.put("did", "unknown");

            // String.valueOf on a long always gives a string, so "dido" always holds the hash.
            temp = String.valueOf(generateHashUUID(context));
            if (temp != null)
                obj.put("dido", temp);
            else
                obj.put("dido", "unknown");

            temp = getDevice(context);
            if (temp != null)
                obj.put("dv", temp);
            else
                obj.put("dv", "unknown");

            temp = getCarrier(context);
            if (temp != null)
                obj.put("cr", temp);
            else
                obj.put("cr", "unknown");

            // The fallbacks differ per key: "8" for the time zone, "CH" for the country and "sz"
            // for the language, while other keys fall back to "unknown".
            temp = getTimeZome(context);
            if (temp != null)
                obj.put("tz", temp);
            else
                obj.put("tz", "8");

            temp = getCountry(context);
            if (temp != null)
                obj.put("cn", temp);
            else
                obj.put("cn", "CH");

            temp = getLanguage(context);
            if (temp != null)
                obj.put("lu", temp);
            else
                obj.put("lu", "sz");

            temp = getOsVersion(context);
            if (temp != null)
                obj.put("osv", temp);
            else
                obj.put("osv", "unknown");

            temp = getResolution(context);
            if (temp != null)
                obj.put("rt", temp);
            else
                obj.put("rt", "unknown");

            // The "os" key is fixed to "android" rather than read from the device.
            obj.put("os", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
