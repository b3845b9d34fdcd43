/*
 * Tests the statistics uploader end to end: events raised through MobileStat are read back from
 * the server's record of uploads it received. uploads keeps only entries after a starting count
 * that name the app class or contain "event log", which login and logout events both match, so
 * uploads from other code are ignored. The first test logs in, binds the session user, raises four
 * events and checks which user each upload carries. The second checks that an upload still arrives
 * without the phone state permission.
 */
package com.talderex.amonsul;

import static com.talderex.online.AppStartTest.settle;
import static com.talderex.online.AppStartTest.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talderex.TestRunner;
import com.talderex.old.model.Session;
import com.talderex.online.AmazonApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Usage statistics uploaded to the stand-in, with the user bound by login until logout. */
@RunWith(TestRunner.class)
public class MobileStatTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** This test's uploads since the first n: the stand-in's user of the token, the user in the app info, then each event's type, name and user. */
    private static List<String> uploads(int n) {
        JsonArray all = JsonParser.parseString(standIn("/v2/stat/events")).getAsJsonArray();
        List<String> l = new ArrayList<>();
        for (JsonElement e : all.asList().subList(n, all.size())) {
            // Only the first log of each upload is read, with its app-info user and its events.
            JsonObject log = e.getAsJsonObject().getAsJsonArray("logs").get(0).getAsJsonObject();
            StringBuilder sb = new StringBuilder(e.getAsJsonObject().get("bearer_user").getAsString() + "|" + log.getAsJsonObject("ai").get("ui").getAsString());
            for (JsonElement et : log.getAsJsonArray("ets")) {
                JsonObject o = et.getAsJsonObject();
                sb.append("|").append(o.get("et").getAsString()).append(" ").append(o.get("en").getAsString()).append(" ").append(o.get("ui").getAsString());
            }
            // indexOf above 0 is enough, because the text always starts with the two user fields
            // and a bar, so a match is never at 0.
            if (sb.indexOf(AmazonApp.class.getName()) > 0 || sb.indexOf("event log") > 0) l.add(sb.toString());
        }
        return l;
    }

    @Test
    public void uploadsEventsWithTheBoundUserUntilLogout() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(AmazonApp.getApi(c).login("alice", "alice-pass"));
        Session s = Session.get(c);
        // Counting the uploads already there lets uploads(n) skip those from earlier tests and the
        // login.
        int n = JsonParser.parseString(standIn("/v2/stat/events")).getAsJsonArray().size();
        MobileStat.onBind(c, Long.toString(s.userId), s.accessToken);
        MobileStat.onResume(c);
        MobileStat.onEvent(c, "login");
        settle(() -> uploads(n).size() == 2);
        MobileStat.onEvent(c, "logout");
        // Unbinding after the logout event and before pause means logout still carries user 1001
        // while pause carries none.
        MobileStat.unBind(c);
        MobileStat.onPause(c);
        settle(() -> uploads(n).size() == 4);
        String app = AmazonApp.class.getName();
        List<String> l = uploads(n);
        assertEquals(List.of("1001|1001|resume " + app + " 1001", "1001|1001|event login 1001"), l.subList(0, 2));
        // Only the event part of the logout upload is checked; its leading user fields are left
        // open.
        assertTrue(l.get(2).endsWith("|event logout 1001"));
        // After unBind the pause upload has an empty bearer user, an empty app-info user and an
        // empty event user.
        assertEquals("||pause " + app + " ", l.get(3));
    }

    @Test
    public void uploadsWithoutThePhoneStatePermission() {
        Context c = RuntimeEnvironment.getApplication();
        // Denies READ_PHONE_STATE; one upload must still arrive.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        int n = JsonParser.parseString(standIn("/v2/stat/events")).getAsJsonArray().size();
        MobileStat.onEvent(c, "logout");
        settle(() -> uploads(n).size() == 1);
    }
}
