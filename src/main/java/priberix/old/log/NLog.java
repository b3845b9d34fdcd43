/*
 * Thin wrapper that passes debug messages straight to Android's Log.d.
 */
package priberix.old.log;

import android.util.Log;

/**
 * Debug log of the app and its libraries.
 */
public class NLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
