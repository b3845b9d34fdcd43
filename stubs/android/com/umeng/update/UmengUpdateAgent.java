// Stand-in for Umeng's update SDK (not served here): it only records the calls in CALLS.
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UmengUpdateAgent {
    /** The class name of each context that asked for an update check. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Nothing is checked or shown, unlike the real agent, which looks for an update and prompts.
     */
    public static void update(Context context) {
        CALLS.add(context.getClass().getSimpleName());
    }
}
