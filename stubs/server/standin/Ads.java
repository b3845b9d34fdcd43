// Stand-in server (test stand-in, not the real service): the splash ads (seed.json's "ads") and their images,
// ad statistics, the ads' monitor URL and the usage-event upload; it keeps what it receives, readable back by GET.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

final class Ads {
    static final JsonArray stats = new JsonArray(), events = new JsonArray();
    static final Map<String, Integer> monitor = new TreeMap<>();

    static void register() throws Exception {
        JsonObject ads = Store.seed.getAsJsonObject("ads");
        for (JsonElement e : ads.getAsJsonArray("doubanAdList")) {
            JsonObject a = e.getAsJsonObject();
            Store.images.put(a.get("contentUrl").getAsString().replaceFirst(".*/", ""), banner(Integer.parseInt(a.get("background").getAsString().substring(1), 16)));
        }
        Router.add("GET", "/v2/ads/splash", r -> ads);
        Router.add("POST", "/v2/ads/stat", r -> {
            stats.addAll(JsonParser.parseString(r.p("data", "[]")).getAsJsonArray());
            JsonObject o = new JsonObject();
            o.addProperty("response", 0);
            return o;
        });
        Router.add("GET", "/v2/ads/stat", r -> stats);
        Router.add("GET", "/ads/monitor/(\\w+)", r -> {
            monitor.merge(r.g(1), 1, Integer::sum);
            return null;
        });
        Router.add("GET", "/ads/monitor", r -> monitor);
        Router.add("POST", "/v2/stat/events", r -> {
            JsonObject o = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject u = r.userOrNull();
            o.addProperty("bearer_user", u == null ? "" : u.get("id").getAsString());
            events.add(o);
            return null;
        });
        Router.add("GET", "/v2/stat/events", r -> events);
    }

    /** A 320x480 PNG in the ad's colour with a white frame and band. */
    private static byte[] banner(int rgb) throws Exception {
        BufferedImage b = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 320; x++) b.setRGB(x, y, x < 12 || y < 12 || x > 307 || y > 467 || Math.abs(y - 240 - (x - 160) / 2) < 24 ? 0xffffff : rgb);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(b, "png", o);
        return o.toByteArray();
    }
}
