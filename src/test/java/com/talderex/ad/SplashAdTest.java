/*
 * Drives the launch screen through several app starts and checks which splash shows, where its
 * buttons lead and which statistics are recorded. The ad list comes from the server started in
 * server(). Each test first lets a launch fetch that list, then only() narrows the cached ads to
 * one type so the next launchAd() shows a known ad. Static singletons survive between tests, so
 * newProcess() clears the ad manager before each one. stats() reads the recorded actions back in
 * order. The launch helpers and settle come from AppStartTest.
 */
package com.talderex.ad;

import static com.talderex.online.AppStartTest.home;
import static com.talderex.online.AppStartTest.launch;
import static com.talderex.online.AppStartTest.launchAd;
import static com.talderex.online.AppStartTest.screen;
import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.AppStartTest.splash;
import static com.talderex.online.AppStartTest.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talderex.TestRunner;
import com.talderex.ad.core.AdOpRecordManager;
import com.talderex.ad.core.AdStatManager;
import com.talderex.ad.core.DoubanAdManager;
import com.talderex.ad.utils.SharedPrefenrencesUtils;
import com.talderex.ad.view.DefaultFragment;
import com.talderex.api.JsonUtils;
import com.talderex.api.scope.DoubanAdApi;
import com.talderex.model.ad.AdStatResponse;
import com.talderex.old.api.Api;
import com.talderex.old.api.ApiError;
import com.talderex.model.ad.DoubanAds;
import com.talderex.online.app.Home;
import com.talderex.online.app.Welcome;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

/** The splash ad from the app's start (Welcome) and its statistics, against the stand-in's ad service. */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** A new app process: Robolectric keeps static singletons across tests, so the ad manager starts anew. */
    @Before
    public void newProcess() throws Exception {
        // mInstance is private and static, so reflection must open it, and null is passed as the
        // target because the field belongs to no object.
        Field f = DoubanAdManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Once the first launch's fetch is done, caches only the stand-in's ads of type. */
    private void only(String type) {
        // The preference defaults to 0, so a value above zero means the first fetch has run before
        // the cache is replaced.
        settle(() -> SharedPrefenrencesUtils.getLong(app, "sp_key_ad_last_request_time", 0) > 0);
        // Parses the server's splash response with the app's own Gson settings into the model the
        // manager saves.
        DoubanAds ads = JsonUtils.getGson().fromJson(standIn("/v2/ads/splash"), DoubanAds.class);
        // removeIf needs a mutable list, and Gson fills a List field with an ArrayList.
        ads.doubanAdList.removeIf(a -> !a.type.equals(type));
        DoubanAdManager.getInstance(app).saveData(ads);
    }

    /** The ad statistics kept on the device, as "id action". */
    private static List<String> stats() {
        List<String> l = new ArrayList<>();
        // getAdStat is parsed as a JSON array, and each entry's id and action are joined so a
        // whole sequence can be compared with one assert.
        for (JsonElement e : JsonParser.parseString(AdStatManager.getInstance().getAdStat()).getAsJsonArray()) {
            l.add(e.getAsJsonObject().get("id").getAsString() + " " + e.getAsJsonObject().get("action").getAsString());
        }
        return l;
    }

    @Test
    public void showsTheDefaultSplashFirstThenAdsThatOpenTheirLinkOrClose() {
        // The very first setup must show DefaultFragment before any ad is cached.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertTrue(splash(welcome) instanceof DefaultFragment);
        home(welcome);
        only("promote");
        ActivityController<Welcome> c = launchAd();
        assertTrue(screen(c.get()).contains("Get the Radio app"));
        // Closing the promoted ad leads on to Home and is recorded as "2 closed".
        c.get().findViewById(R.id.close_view).performClick();
        assertEquals(Home.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause();
        c = launchAd();
        // The download area opens ad 2's link.
        c.get().findViewById(R.id.frag_pro_download_layout).performClick();
        assertEquals("http://www.talderex.com/ads/2", shadowOf(c.get()).getNextStartedActivity().getDataString());
        // Pause then resume returns from the link, after which the screen goes on to Home.
        home(c.pause().resume().get());
        only("commercial");
        c = launchAd();
        c.get().findViewById(R.id.frag_com_splash_screen).performClick();
        assertEquals("http://www.talderex.com/ads/1", shadowOf(c.get()).getNextStartedActivity().getDataString());
        // Back from the link, Welcome goes on to Home.
        home(c.pause().resume().get());
        // The list traces the steps in order: ad 2 shown then closed, ad 2 shown then clicked, ad
        // 1 shown then clicked.
        assertEquals(List.of("2 impression", "2 closed", "2 impression", "2 clicked", "1 impression", "1 clicked"), stats());
        // Only the one commercial launch counts toward ad 1's show record today.
        assertEquals(1, AdOpRecordManager.getInstance(app).getAdOpRecord(1).getOneDayShowTimes());
    }

    @Test
    public void aRecreatedSplashGoesOnToHome() {
        // Recreating the activity, as on a configuration change, must still end at Home for both
        // ad types.
        launch();
        only("commercial");
        home(launchAd().recreate().get());
        only("promote");
        home(launchAd().recreate().get());
    }

    @Test
    public void reportsAdStatsWithTheNextFetchAndCallsTheMonitorUrl() throws Exception {
        launch();
        only("commercial");
        // Snapshot of the monitor hits, so the wait below ends only after this launch has called
        // the ad's monitor URL.
        String hits = standIn("/ads/monitor");
        home(launchAd().get());
        settle(() -> !standIn("/ads/monitor").equals(hits));
        String kept = AdStatManager.getInstance().getAdStat();
        // With no click, the ad's second record is auto_closed.
        assertEquals(List.of("1 impression", "1 auto_closed"), stats());
        // A day later the launch fetches the ads again and reports the statistics; response 0 clears them.
        SharedPrefenrencesUtils.putLong(app, "sp_key_ad_last_request_time", System.currentTimeMillis() - 86400001L);
        // A click recorded while the upload runs is kept for the next one.
        Field f = DoubanAdManager.class.getDeclaredField("mDoubanAdApi");
        // The manager's API is private. It is swapped after the first launch has built the manager
        // and before the launch that uploads.
        f.setAccessible(true);
        DoubanAdApi real = (DoubanAdApi) f.get(DoubanAdManager.getInstance(app));
        // Both overrides hand on to the real API, so fetch and upload still reach the server. The
        // Api passed to the constructor only satisfies it.
        f.set(DoubanAdManager.getInstance(app), new DoubanAdApi(new Api(app, "key", "", "")) {
            @Override
            public DoubanAds requestDoubanAds() throws ApiError, IOException, JSONException {
                return real.requestDoubanAds();
            }

            @Override
            public AdStatResponse reportAdStat(String json) throws ApiError, IOException, JSONException {
                // The stats to send are already in json when this click is recorded, so the click
                // can't be part of this upload.
                AdStatManager.getInstance().statClicked(1);
                return real.reportAdStat(json);
            }
        });
        // The last request is now over a day old (86400001 ms is one day plus one ms), so this
        // launch fetches again and reports.
        launch();
        // kept is a JSON array. Dropping its brackets leaves the bare entries, which can then be
        // found inside the larger text the server logged.
        String sent = kept.substring(1, kept.length() - 1);
        // Waits until the server holds the sent entries and the device no longer does.
        // String.valueOf keeps contains from throwing if getAdStat gives null.
        settle(() -> standIn("/v2/ads/stat").contains(sent) && !String.valueOf(AdStatManager.getInstance().getAdStat()).contains(sent));
        // The click recorded during the upload survived the clearing.
        assertTrue(stats().contains("1 clicked"));
    }
}
