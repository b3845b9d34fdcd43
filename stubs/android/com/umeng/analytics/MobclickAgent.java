// Stand-in for Umeng's analytics SDK (not served here): it only records the calls in CALLS.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    /** Calls in order, e.g. "onResume Home", "onEvent logout". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void onError(Context context) {
        CALLS.add("onError " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        CALLS.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        CALLS.add("onPause " + context.getClass().getSimpleName());
    }

    /**
     * The context is ignored here, while the real agent uses it to send the event.
     */
    public static void onEvent(Context context, String event) {
        CALLS.add("onEvent " + event);
    }
}
