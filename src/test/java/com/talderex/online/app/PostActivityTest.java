/*
 * Uploads a photo picked from the gallery and checks it shows up in the user's uploads. A
 * logged-in user picks Gallery from the event's post menu, and PostActivity asks for content with
 * ACTION_GET_CONTENT. The test answers with a small PNG, types a description into the dialog that
 * follows and confirms. It then opens the OnlineActivity PostActivity starts and waits for its
 * photo list to load.
 */
package com.talderex.online.app;

import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.app.OnlineActivityTest.event;
import static com.talderex.online.app.OnlineActivityTest.next;
import static com.talderex.online.app.OnlineActivityTest.photo;
import static com.talderex.online.app.OnlineActivityTest.photos;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.talderex.TestRunner;
import com.talderex.online.AmazonApp;
import com.talderex.online.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

@RunWith(TestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Test
    public void uploadsAPhotoFromTheGalleryThenShowsTheUsersUploads() throws Exception {
        OnlineActivity o = event();
        // Logs in through the API directly, so no login dialog comes between the menu item and
        // PostActivity.
        AmazonApp.getApi(o).login("carol", "carol-pass");
        OnlineActivityTest.post(o).performIdentifierAction(R.id.gallery, 0);
        PostActivity p = Robolectric.buildActivity(PostActivity.class, next(o)).setup().get();
        // The first activity PostActivity starts is the content picker.
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(p.getCacheDir(), "puddle.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 48x32 PNG written to the cache dir serves as the picked file, returned below as a
            // file URI.
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The description prompt is the latest AlertDialog, and its view is the EditText filled in
        // next.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Puddle at dusk");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OnlineActivity mine = Robolectric.buildActivity(OnlineActivity.class, next(p)).setup().get();
        // The uploads list loads asynchronously, so the test waits for a count above zero before
        // checking titles.
        settle(() -> photos(mine).getPhotoCount() > 0);
        assertEquals("My uploads", mine.getTitle());
        assertEquals(1, photos(mine).getPhotoCount());
        assertEquals("Puddle at dusk", photo(mine, 0).desc);
        // The single upload must carry the typed description and the logged-in user's uid as
        // author.
        assertEquals("carol", photo(mine, 0).author.uid);
    }
}
