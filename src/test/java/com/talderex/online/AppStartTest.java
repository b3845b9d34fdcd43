/*
 * Drives the app's launch under Robolectric against the StandIn server. launch and home follow
 * Welcome to the Home activity it starts, settle pumps the main looper until a condition holds,
 * and list, texts and screen walk the view tree. launchAd waits until the first launch's ads and
 * their images are cached before starting Welcome again. The test prints screens, writes
 * screenshots, then forces an ad fetch and checks what the server received.
 */
package com.talderex.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talderex.TestRunner;
import com.talderex.ad.core.AdStatManager;
import com.talderex.ad.core.DoubanAdManager;
import com.talderex.ad.view.BaseFragment;
import com.talderex.ad.view.CommercailFragment;
import com.talderex.ad.view.DefaultFragment;
import com.talderex.model.ad.DoubanAds;
import com.talderex.online.app.Home;
import com.talderex.online.app.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

/**
 * Starts the app in Robolectric as its launcher would: Welcome, then Home with the day list from the
 * stand-in server; it prints what the screen shows and writes a screenshot (the README's start command).
 * A second launch shows the ad the first fetched (target/ad.png), then Home; it prints what the stand-in holds.
 */
@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** Runs the main looper, with the background threads, until the condition holds (20 s at most). */
    public static void settle(BooleanSupplier done) {
        // The deadline is 20000 ms from now; the condition is checked first, so one that already
        // holds returns without idling.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the main looper by 100 ms, running the tasks due; the 20 ms sleep gives
            // background threads time between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is wrapped unchecked so that settle declares no checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    /** The first list on screen that holds rows beyond its header and footer, or null. */
    public static ListView list(View v) {
        // Lists that are hidden, have no adapter, or have a count of 2 or less are passed over, so
        // callers wait until real rows arrive.
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 2) {
            return (ListView) v;
        }
        // Depth-first over children in index order; the first match wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Welcome, its splash, then Home showing the day list. */
    public static Home launch() {
        return home(Robolectric.buildActivity(Welcome.class).setup().get());
    }

    /** Home showing the day list, once the splash of welcome hands over to it. */
    public static Home home(Welcome welcome) {
        // A one-slot array lets the lambda store the Intent it polls for, since a lambda can
        // capture only effectively final locals.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        // Home is built from exactly the Intent Welcome started, as a real launch would.
        Home home = Robolectric.buildActivity(Home.class, next[0]).setup().get();
        // Returns only once a list with rows is on screen, that is, once the day list has loaded.
        settle(() -> list(home.getWindow().getDecorView()) != null);
        return home;
    }

    /** The fragment Welcome's splash shows: the default one or an ad. */
    public static Fragment splash(Welcome welcome) {
        return welcome.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A later launch, once the ads and images an earlier one fetched are cached: Welcome showing an ad. */
    public static ActivityController<Welcome> launchAd() {
        settle(() -> {
            DoubanAds ads = DoubanAdManager.getInstance(RuntimeEnvironment.getApplication()).getLocalData();
            // Waits for the locally stored ad data and for every ad's content image to be in the
            // image loader's disc cache.
            return ads != null && ads.doubanAdList.stream().allMatch(a -> ImageLoader.getInstance().getDiscCache().get(a.contentUrl).exists());
        });
        ActivityController<Welcome> c = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = c.get();
        // The splash must be an ad fragment rather than the default one, with a drawable in its
        // image view; which view id is checked depends on whether it is a CommercailFragment.
        settle(() -> splash(welcome) instanceof BaseFragment && !(splash(welcome) instanceof DefaultFragment)
                && ((ImageView) welcome.findViewById(splash(welcome) instanceof CommercailFragment
                ? com.talderex.ad.R.id.frag_com_splash_screen : com.talderex.ad.R.id.frag_pro_main)).getDrawable() != null);
        still(welcome.getWindow().getDecorView());
        return c;
    }

    /** Ends the view animations (the splash's fades), which Robolectric, drawing no frames, never runs. */
    private static void still(View v) {
        // clearAnimation drops the view's animation; clearDisappearingChildren drops children kept
        // only for a removal animation.
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).clearDisappearingChildren();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                still(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** What the stand-in server answers to a GET of path on api.talderex.com (what its ad and usage routes keep). */
    public static String standIn(String path) {
        // IO failures are rethrown unchecked, so callers inside settle's lambda need no try.
        try (InputStream in = new URL("http://api.talderex.com" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The texts on screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getTitle() + "]\n");
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A hidden view and all its children are skipped, and empty TextViews add no line.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; under the NATIVE graphics mode, draw
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the output directory first, so a new target path works.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startsWelcomeThenHomeWithTheDayList() throws Exception {
        Home home = launch();
        String screen = screen(home);
        System.out.print(screen);
        assertTrue(screen.contains("Today"));
        // The path comes from the screenshot system property and defaults to target/screen.png;
        // the ad screenshot goes beside it as ad.png.
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        screenshot(home, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        // This second launch finds what the first one cached, so Welcome shows an ad splash.
        Welcome again = launchAd().get();
        System.out.print("[ad: " + splash(again).getClass().getSimpleName() + "]\n" + screen(again));
        png = new File(png.getParentFile(), "ad.png");
        screenshot(again, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        // home() follows the Intent the ad splash starts, showing that the ad hands over to Home.
        home = home(again);
        screen = screen(home);
        System.out.print(screen);
        assertTrue(screen.contains("Today"));
        // The ad statistics go out with the next fetch of the ads (a day later): fetch now.
        String stats = AdStatManager.getInstance().getAdStat();
        DoubanAdManager.getInstance(home).requestData(null);
        // The statistics string is read before the fetch, and substring(1, length-1) cuts its
        // outer characters, so for "[a,b]" the wait looks for "a,b" in what the server stored.
        settle(() -> standIn("/v2/ads/stat").contains(stats.substring(1, stats.length() - 1)));
        System.out.println("stand-in holds ad statistics: " + standIn("/v2/ads/stat"));
        System.out.println("stand-in counts monitor hits by ad: " + standIn("/ads/monitor"));
        JsonArray events = new JsonArray();
        // Each usage upload is an object whose logs array holds, in its first entry, an ets array;
        // all of these are merged into one array for printing.
        for (JsonElement u : JsonParser.parseString(standIn("/v2/stat/events")).getAsJsonArray()) {
            events.addAll(u.getAsJsonObject().getAsJsonArray("logs").get(0).getAsJsonObject().getAsJsonArray("ets"));
        }
        System.out.println("stand-in holds usage events: " + events);
    }
}
