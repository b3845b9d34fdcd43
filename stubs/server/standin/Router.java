// Stand-in server (test stand-in for the outside hosts, not the real service): routes requests to the areas' handlers.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Router {
    /** Answers a request: a JsonElement/Map/List (sent as JSON, null as {}), or byte[] (sent as r.type). */
    public interface Handler { Object handle(Req r) throws Exception; }

    /** Thrown by a handler: answered with this status and {"code":code,"msg":msg}. */
    public static class Fail extends RuntimeException {
        public final int status, code;
        public Fail(int status, int code, String msg) { super(msg); this.status = status; this.code = code; }
    }

    private record Route(String host, String method, Pattern path, Handler h) {}
    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    static final Gson GSON = new Gson();

    /** method "*" takes any method; regex matches the whole path (groups: r.g(1)...), on every host. */
    public static void add(String method, String regex, Handler h) { add(null, method, regex, h); }

    /** Same, for one host only; host routes are tried before the any-host ones added earlier. */
    public static void add(String host, String method, String regex, Handler h) {
        Route r = new Route(host, method, Pattern.compile(regex), h);
        if (host == null) routes.add(r); else routes.add(0, r);
    }

    static void handle(HttpExchange x) {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(x);
            Object o = null;
            synchronized (Router.class) {
                Route hit = null;
                for (Route rt : routes) {
                    Matcher m = rt.path.matcher(r.path);
                    if ((rt.host == null || rt.host.equalsIgnoreCase(r.host)) && m.matches()
                            && (rt.method.equals("*") || rt.method.equals(r.method))) { hit = rt; r.m = m; break; }
                }
                if (hit == null) throw new Fail(404, 1001, "uri_not_found: " + r.method + " " + r.path);
                o = hit.h.handle(r);
                // Written under the lock too: a handler may answer with data that other requests change.
                if (o instanceof byte[] b) { out = b; type = r.type; }
                else out = (o == null ? "{}" : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            }
            status = r.status;
        } catch (Fail f) {
            status = f.status;
            out = err(f.code, f.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
            status = 500;
            out = err(999, String.valueOf(t));
        }
        try (x) {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            x.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] err(int code, String msg) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }
}
