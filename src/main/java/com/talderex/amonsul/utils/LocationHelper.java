/*
 * Picks the newest last known location among the enabled providers without asking for a new fix.
 */
package com.talderex.amonsul.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's newest last known fix over the enabled providers, or null.
 */
public class LocationHelper {
    private final Context mContext;

    public LocationHelper(Context context) {
        mContext = context;
    }

    public Location getLocation() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; a fix replaces best only when it is
            // strictly newer, e.g. a network fix timed 200 beats a gps fix timed 100.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (Exception e) {
            // A failure such as a SecurityException without location permission still returns
            // whatever was found before it, possibly null.
            e.printStackTrace();
        }
        return best;
    }
}
