/*
 * Unit tests of AdDataFilter's checks, fed hand-built ads and device state instead of a fetch. ad
 * builds one ad. ads wraps ads in a list and rebuilds the show records from that list, and network
 * sets the connection Robolectric reports. Each check is called on its own, and dataFilter is also
 * run as a whole with the download check turned off.
 */
package com.talderex.ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talderex.TestRunner;
import com.talderex.model.ad.AppInfo;
import com.talderex.model.ad.DoubanAds;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The filter's rules that decide whether a cached ad shows. */
@RunWith(TestRunner.class)
public class AdDataFilterTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a fresh filter on the shared
     * application.
     */
    private final AdDataFilter filter = new AdDataFilter(app);

    private static DoubanAds.DoubanAd ad(int id, String connType) {
        DoubanAds.DoubanAd ad = new DoubanAds.DoubanAd();
        ad.id = id;
        ad.type = "commercial";
        ad.connType = connType;
        // nanoTime makes each content URL unique, so a file cached by an earlier test can't make
        // checkResDownload pass too early.
        ad.contentUrl = "http://img.talderex.com/img/filter" + id + "-" + System.nanoTime() + ".png";
        return ad;
    }

    /** Ads as fetched: their show records start anew. */
    private static DoubanAds ads(int show, DoubanAds.DoubanAd... list) {
        DoubanAds ads = new DoubanAds();
        ads.show = show;
        ads.doubanAdList = new ArrayList<>(List.of(list));
        AdOpRecordManager.getInstance(RuntimeEnvironment.getApplication()).rebuildOpRecord(ads);
        return ads;
    }

    private void network(int type, int subtype) {
        // Sets a connected active network of the given type and subtype, and the fourth argument
        // marks it available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void showZeroTurnsAdsOffElseOnlyValidAdsStay() {
        // Turned off so these ads need no image files, since anAdWaitsUntilItsImageIsOnDisc covers
        // that check.
        filter.setCheckDownload(false);
        DoubanAds.DoubanAd valid = ad(901, "all_condition");
        // show 0 gives null whatever the ads are. With show 1 the "never" ad is dropped and only
        // the valid one remains.
        assertNull(filter.dataFilter(ads(0, valid, ad(902, "never"))));
        assertEquals(List.of(valid), filter.dataFilter(ads(1, valid, ad(902, "never"))).doubanAdList);
    }

    @Test
    public void theConnectionTypeMustMatch() {
        // EDGE passes "connected" but not "fast_connected", HSPA passes "fast_connected", and only
        // Wi-Fi passes "wifi_connected". "never" fails even on Wi-Fi.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(filter.checkNetWorkCondition("all_condition"));
        assertTrue(filter.checkNetWorkCondition("connected"));
        assertFalse(filter.checkNetWorkCondition("fast_connected"));
        assertFalse(filter.checkNetWorkCondition("wifi_connected"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertTrue(filter.checkNetWorkCondition("fast_connected"));
        assertFalse(filter.checkNetWorkCondition("wifi_connected"));
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(filter.checkNetWorkCondition("wifi_connected"));
        assertFalse(filter.checkNetWorkCondition("never"));
    }

    @Test
    public void nowMustBeInTheTimeSpan() {
        DoubanAds.TimeSpan span = new DoubanAds.TimeSpan();
        // Times carry an offset and a zone name. A past start with no end is inside the span, a
        // past end is outside, and a future start is outside even with no end.
        span.startTime = "2014-05-01 00:00:00 +0800 CST";
        assertTrue(filter.checkTimeSpan(span));
        span.endTime = "2014-05-31 23:59:59 +0800 CST";
        assertFalse(filter.checkTimeSpan(span));
        span.endTime = null;
        span.startTime = "2099-05-01 00:00:00 +0800 CST";
        assertFalse(filter.checkTimeSpan(span));
    }

    @Test
    public void maxPerDayLimitsTheShowsOfADay() {
        DoubanAds.DoubanAd ad = ad(903, "all_condition");
        ad.maxPerDay = 2;
        // Only the side effect is wanted: the records now contain ad 903 with zero shows.
        ads(1, ad);
        // An ad whose show record is lost counts as not shown yet.
        DoubanAds.DoubanAd unrecorded = ad(905, "all_condition");
        unrecorded.maxPerDay = 2;
        // Ad 905 was never in a rebuilt list, so it has no record and still passes.
        assertTrue(filter.checkLocalAdOp(unrecorded));
        AdOpRecordManager.getInstance(app).adOpRecord(903, AdOpRecordManager.AD_OP_ACTION_SHOW);
        // After one show of the two allowed, the ad still passes.
        assertTrue(filter.checkLocalAdOp(ad));
        AdOpRecordManager.getInstance(app).adOpRecord(903, AdOpRecordManager.AD_OP_ACTION_SHOW);
        // The second show reaches maxPerDay 2, so the ad now fails.
        assertFalse(filter.checkLocalAdOp(ad));
        ad.maxPerDay = 0;
        // maxPerDay 0 lifts the limit even after two shows.
        assertTrue(filter.checkLocalAdOp(ad));
    }

    @Test
    public void anAdWaitsUntilItsImageIsOnDisc() throws Exception {
        DoubanAds.DoubanAd ad = ad(904, "all_condition");
        // The URL is new, so nothing is cached for it yet.
        assertFalse(filter.checkResDownload(ad));
        // Asks the disc cache which file it uses for this URL and writes one byte there. Any file
        // present is enough for checkResDownload to pass.
        File file = ImageLoader.getInstance().getDiscCache().get(ad.contentUrl);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        assertTrue(filter.checkResDownload(ad));
    }

    @Test
    public void aPromotedAppAlreadyInstalledIsSkippedUnlessForced() {
        AppInfo info = new AppInfo();
        info.pkgName = "com.talderex.radio";
        // An app that isn't installed passes, an installed one is skipped, and forcePromte 1 shows
        // it anyway.
        assertTrue(filter.checkAppInfo(info));
        PackageInfo p = new PackageInfo();
        p.packageName = info.pkgName;
        shadowOf(app.getPackageManager()).installPackage(p);
        assertFalse(filter.checkAppInfo(info));
        info.forcePromte = 1;
        assertTrue(filter.checkAppInfo(info));
    }
}
