// Stand-in server (test stand-in, not the real service): one request, its parameters, uploads and user.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {
    public final HttpExchange x;
    public final String method, host, path;
    /** The raw body; query, form and multipart text fields; multipart files by field name. */
    public final byte[] body;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public Matcher m;
    /** Status and content type of a successful answer. */
    public int status = 200;
    public String type = "image/png";

    Req(HttpExchange x) throws Exception {
        this.x = x;
        method = x.getRequestMethod();
        String h = x.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = x.getRequestURI().getPath();
        body = x.getRequestBody().readAllBytes();
        form(x.getRequestURI().getRawQuery());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) multipart(("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        else if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            params.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private void multipart(byte[] bound) {
        int at = find(body, bound, 0);
        while (at >= 0) {
            int start = at + bound.length + 2, head = find(body, "\r\n\r\n".getBytes(), start);
            int next = find(body, bound, start);
            if (head < 0 || next < 0) break;
            String hs = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] v = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(hs);
            if (n.find()) {
                if (hs.contains("filename=") || hs.toLowerCase().contains("octet-stream")) files.put(n.group(1), v);
                else params.put(n.group(1), new String(v, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int find(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Path group i of the route's regex. */
    public String g(int i) { return m.group(i); }

    public String p(String k) { return params.get(k); }

    public String p(String k, String def) { String v = params.get(k); return v == null || v.isEmpty() ? def : v; }

    public int i(String k, int def) {
        try { return Integer.parseInt(params.get(k)); } catch (Exception e) { return def; }
    }

    /** The user of the Bearer token, or null. */
    public JsonObject userOrNull() {
        String a = x.getRequestHeaders().getFirst("Authorization");
        String uid = a != null && a.startsWith("Bearer ") ? Store.tokens.get(a.substring(7).trim()) : null;
        return uid == null ? null : Store.table("users").get(uid);
    }

    /** The user of the Bearer token; none or unknown: 401 with code 103. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Router.Fail(401, 103, "invalid_access_token");
        return u;
    }

    /** A page of all by start/count (default 20): {"start","count" (items sent),"total",key:[f(item)]}. */
    public <T> JsonObject page(List<T> all, String key, Function<T, JsonElement> f) {
        int start = Math.max(0, i("start", 0)), count = Math.max(0, i("count", 20));
        JsonArray a = new JsonArray();
        for (int k = start; k < Math.min(all.size(), start + count); k++) a.add(f.apply(all.get(k)));
        JsonObject o = new JsonObject();
        o.addProperty("start", start);
        o.addProperty("count", a.size());
        o.addProperty("total", all.size());
        o.add(key, a);
        return o;
    }
}
