// Stand-in server (test stand-in, not the real service): helpers of the library's other areas, and their
// seed data (library.json).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

final class Areas {
    static final JsonObject seed = Store.read("stubs/server/standin/library.json");

    /** Puts the records of library.json's key into the table of that name. */
    static void seed(String... keys) {
        for (String k : keys) for (JsonElement e : seed.getAsJsonArray(k)) Store.put(k, e.getAsJsonObject().deepCopy());
    }

    /** The records of table that pass f; newest (last added) first when newest. */
    static List<JsonObject> all(String table, boolean newest, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>(Store.table(table).values());
        l.removeIf(f.negate());
        if (newest) Collections.reverse(l);
        return l;
    }

    /** The field, or 400 with code 1002 when missing or blank. */
    static String need(Req r, String k) {
        if (r.p(k, "").isBlank()) throw new Router.Fail(400, 1002, "missing_args: " + k);
        return r.p(k);
    }

    /** The record, if the token's user is its ownerKey; else 403 with code 1000. */
    static JsonObject mine(Req r, String table, String id, String ownerKey) {
        JsonObject o = Store.get(table, id);
        if (!s(o, ownerKey).equals(me(r))) throw new Router.Fail(403, 1000, "need_permission");
        return o;
    }

    static String me(Req r) { return s(r.user(), "id"); }

    static String meOrEmpty(Req r) { return r.userOrNull() == null ? "" : me(r); }

    static Object drop(String table, String id) {
        Store.table(table).remove(id);
        return null;
    }

    /** {k1: v1, k2: v2, ...}, values as Gson writes them. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], Router.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static <T> JsonArray arr(List<T> l, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : l) a.add(f.apply(t));
        return a;
    }

    /** A page of l as a bare JSON array, by start and count (default 20). */
    static <T> JsonArray slice(Req r, List<T> l, Function<T, JsonElement> f) {
        int start = Math.min(l.size(), Math.max(0, r.i("start", 0)));
        return arr(l.subList(start, Math.min(l.size(), start + Math.max(0, r.i("count", 20)))), f);
    }

    static boolean has(JsonObject o, String key, String v) {
        return o.has(key) && o.getAsJsonArray(key).contains(new JsonPrimitive(v));
    }

    /** Adds v to (or removes it from) the array o[key], made when missing. */
    static JsonObject set(JsonObject o, String key, String v, boolean add) {
        if (!o.has(key)) o.add(key, new JsonArray());
        o.getAsJsonArray(key).remove(new JsonPrimitive(v));
        if (add) o.getAsJsonArray(key).add(v);
        return o;
    }

    static int size(JsonObject o, String key) { return o.has(key) ? o.getAsJsonArray(key).size() : 0; }

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static boolean contains(JsonObject o, String q, String... keys) {
        for (String k : keys) if (s(o, k).toLowerCase().contains(q.toLowerCase())) return true;
        return false;
    }

    /** Sets a titled record's title (required), content and updated time from the form. */
    static JsonObject edit(Req r, JsonObject d) {
        d.addProperty("title", need(r, "title"));
        d.addProperty("content", r.p("content", ""));
        d.addProperty("updated", Store.now());
        return d;
    }
}
