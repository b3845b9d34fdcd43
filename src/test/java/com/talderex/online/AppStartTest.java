package com.talderex.online;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talderex.TestRunner;
import com.talderex.online.app.Home;
import com.talderex.online.app.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIn;

/**
 * Starts the app in Robolectric as its launcher would: Welcome, then Home with the day list from the
 * stand-in server; it prints what the screen shows and writes a screenshot (the README's start command).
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
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first list on screen that holds rows beyond its header and footer, or null. */
    public static ListView list(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 2) {
            return (ListView) v;
        }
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
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        Home home = Robolectric.buildActivity(Home.class, next[0]).setup().get();
        settle(() -> list(home.getWindow().getDecorView()) != null);
        return home;
    }

    /** The texts on screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getTitle() + "]\n");
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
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
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        screenshot(home, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
