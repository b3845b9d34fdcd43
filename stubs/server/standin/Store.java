// Stand-in server (test stand-in, not the real service): the shared in-memory store, seeded from seed.json.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

public final class Store {
    /** The project directory (stubs/ and target/ are under it). */
    public static final File BASE = base();
    /** The seed data: stubs/server/standin/seed.json; an area may keep its own key in it. */
    public static final JsonObject seed = read("stubs/server/standin/seed.json");
    /** Access token -> user id; refresh tokens and codes -> user id. */
    public static final Map<String, String> tokens = new HashMap<>(), refresh = new HashMap<>(), codes = new HashMap<>();
    /** Stored images by name, served at img(name); unknown names get the placeholder. */
    public static final Map<String, byte[]> images = new HashMap<>();
    public static final byte[] PNG = png();
    /**
     * The records live only in this JVM's memory and start again from the seed on every run,
     * unlike the real services, whose data persists.
     */
    private static final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private static final AtomicLong ids = new AtomicLong(100000);

    /** A table of records by id, in insertion order ("users" holds the seed's users). */
    public static synchronized Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Adds o under its "id" (a new one if it has none) and returns it. */
    public static JsonObject put(String table, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", id());
        table(table).put(o.get("id").getAsString(), o);
        return o;
    }

    /** The record, or 404 with code 1006. */
    public static JsonObject get(String table, String id) {
        JsonObject o = table(table).get(id);
        if (o == null) throw new Router.Fail(404, 1006, "target_not_found: " + table + " " + id);
        return o;
    }

    public static String id() { return Long.toString(ids.incrementAndGet()); }

    public static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** The URL the server serves image name at. */
    public static String img(String name) { return "http://img.talderex.com/img/" + name; }

    public static JsonObject read(String rel) {
        try {
            return JsonParser.parseString(Files.readString(new File(BASE, rel).toPath())).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static File base() {
        try {
            File f = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; f != null; f = f.getParentFile()) if (new File(f, "stubs/hosts").isFile()) return f;
        } catch (Exception e) {
        }
        return new File("").getAbsoluteFile();
    }

    private static byte[] png() {
        try {
            BufferedImage b = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) b.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? 0x8899aa : 0xccddee);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(b, "png", o);
            return o.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
