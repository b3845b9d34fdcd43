// Stand-in server (test stand-in, not the real service): events (onlines), their photos and comments,
// notifications and users, on api.talderex.com. Seeds 30 events from seed.json's base records.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class Onlines {
    static final String[] FORM = {"title", "desc", "begin_time", "end_time", "related_url"};

    static void register() {
        seed();
        Router.add("GET", "/v2/onlines", r -> {
            String now = Store.now(), week = time(System.currentTimeMillis() - 7 * 86400000L), cate = r.p("cate", "latest");
            List<JsonObject> l = onlines(o -> cate.equals("latest") || s(o, "end_time").compareTo(cate.equals("day") ? now : week) >= 0
                    && s(o, "begin_time").compareTo(now) <= 0);
            if (cate.equals("latest")) Collections.reverse(l);
            else l.sort(Comparator.comparing((JsonObject o) -> -hot(o)).thenComparing(o -> s(o, "begin_time"), Comparator.reverseOrder()));
            return list(r, l, null);
        });
        Router.add("POST", "/v2/onlines", r -> {
            JsonObject u = r.user(), o = new JsonObject();
            if (r.p("title", "").isBlank()) throw new Router.Fail(400, 1002, "missing_args: title");
            edit(r, o);
            o.addProperty("created", Store.now());
            o.addProperty("owner", s(u, "id"));
            o.add("participants", ids(s(u, "id")));
            o.add("likers", new JsonArray());
            Store.put("onlines", o);
            album(o);
            return online(o, u, r);
        });
        Router.add("GET", "/v2/online/(\\d+)", r -> online(Store.get("onlines", r.g(1)), r.userOrNull(), r));
        Router.add("PUT", "/v2/online/(\\d+)", r -> online(edit(r, mine(r, "onlines", "owner")), r.user(), r));
        Router.add("DELETE", "/v2/online/(\\d+)", r -> {
            JsonObject o = mine(r, "onlines", "owner");
            Store.table("onlines").remove(s(o, "id"));
            Store.table("albums").remove(s(o, "album_id"));
            Store.table("photos").values().removeIf(p -> s(p, "album_id").equals(s(o, "album_id")));
            return null;
        });
        Router.add("GET", "/v2/online/(\\d+)/participants", r -> r.page(new ArrayList<>(
                Store.get("onlines", r.g(1)).getAsJsonArray("participants").asList()), "users", e -> user(e.getAsString())));
        member("participants", "/participants");
        member("likers", "/like");
        Router.add("GET", "/v2/online/(\\d+)/(mine_)?photos", r -> {
            JsonObject o = Store.get("onlines", r.g(1)), v = r.g(2) == null ? r.userOrNull() : r.user();
            List<JsonObject> l = photos(s(o, "album_id"), v == null || r.g(2) == null ? null : s(v, "id"));
            if ("vote".equals(r.p("sortby"))) l.sort(Comparator.comparing(p -> -p.getAsJsonArray("likers").size()));
            if ("asc".equals(r.p("order"))) Collections.reverse(l);
            JsonObject page = r.page(l, "photos", p -> photo(p, v));
            page.addProperty("order", r.p("order", "desc"));
            page.addProperty("sortby", r.p("sortby", "time"));
            return page;
        });
        Router.add("POST", "/v2/online/(\\d+)/photos", r -> upload(r, s(Store.get("onlines", r.g(1)), "album_id")));
        Router.add("POST", "/v2/album/(\\d+)", r -> upload(r, r.g(1)));
        Router.add("GET", "/v2/online/user_participated/([^/]+)", r -> {
            String uid = s(user(r.g(1)), "id"), now = Store.now();
            List<JsonObject> l = onlines(o -> has(o, "participants", uid) && (r.p("exclude_expired") == null || s(o, "end_time").compareTo(now) >= 0));
            l.sort(Comparator.comparing((JsonObject o) -> s(o, "begin_time")).reversed());
            return list(r, l, uid);
        });
        Router.add("GET", "/v2/online/user_created/([^/]+)/owned", r -> {
            String uid = s(user(r.g(1)), "id");
            List<JsonObject> l = onlines(o -> s(o, "owner").equals(uid));
            Collections.reverse(l);
            return list(r, l, uid);
        });
        Router.add("GET", "/v2/photo/(\\d+)", r -> photo(Store.get("photos", r.g(1)), r.userOrNull()));
        Router.add("PUT", "/v2/photo/(\\d+)", r -> {
            JsonObject p = mine(r, "photos", "author");
            p.addProperty("desc", r.p("desc", ""));
            return photo(p, r.user());
        });
        Router.add("DELETE", "/v2/photo/(\\d+)", r -> {
            Store.table("photos").remove(s(mine(r, "photos", "author"), "id"));
            return null;
        });
        Router.add("POST", "/v2/photo/(\\d+)/like", r -> like(r, true));
        Router.add("DELETE", "/v2/photo/(\\d+)/like", r -> like(r, false));
        Router.add("GET", "/v2/photo/(\\d+)/comments", r -> {
            String pid = s(Store.get("photos", r.g(1)), "id");
            return r.page(comments(pid), "comments", Onlines::comment);
        });
        Router.add("POST", "/v2/photo/(\\d+)/comments", r -> {
            JsonObject p = Store.get("photos", r.g(1)), u = r.user();
            if (r.p("content", "").isBlank()) throw new Router.Fail(400, 1002, "missing_args: content");
            return comment(comment(p, s(u, "id"), r.p("content"), Store.now()));
        });
        Router.add("DELETE", "/v2/photo/(\\d+)/comment/(\\d+)", r -> {
            JsonObject c = Store.get("comments", r.g(2)), u = r.user();
            if (!s(c, "photo").equals(r.g(1))) throw new Router.Fail(404, 1006, "target_not_found");
            if (!s(u, "id").equals(s(c, "author")) && !s(u, "id").equals(s(Store.get("photos", r.g(1)), "author")))
                throw new Router.Fail(403, 1000, "need_permission");
            Store.table("comments").remove(r.g(2));
            return null;
        });
        Router.add("GET", "/v2/notifications?", r -> {
            String uid = s(r.user(), "id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : Store.table("notifications").values())
                if (s(n, "user").equals(uid) && !n.get("read").getAsBoolean()) l.add(0, n);
            r.params.putIfAbsent("count", Integer.toString(l.size()));
            JsonObject o = r.page(l, "notifications", n -> {
                JsonObject v = n.deepCopy();
                v.remove("user");
                v.remove("read");
                return v;
            });
            o.add("num", o.get("count"));
            return o;
        });
        Router.add("POST", "/v2/notification/read", r -> {
            String uid = s(r.user(), "id");
            Set<String> read = new HashSet<>(List.of((r.p("notification_ids", "") + "_" + r.p("reply_notify_ids", "")).split("_")));
            for (JsonObject n : Store.table("notifications").values())
                if (s(n, "user").equals(uid) && read.contains(s(n, "id"))) n.addProperty("read", true);
            return null;
        });
        Router.add("GET", "/v2/user/([^/]+)", r -> user(r.g(1).equals("~me") ? s(r.user(), "id") : r.g(1)));
    }

    /** POST/DELETE /v2/online/{id}{suffix}: adds/removes the token's user to/from the event's array. */
    private static void member(String key, String suffix) {
        for (String m : new String[] {"POST", "DELETE"}) Router.add(m, "/v2/online/(\\d+)" + suffix, r -> {
            JsonObject o = Store.get("onlines", r.g(1));
            JsonPrimitive u = new JsonPrimitive(s(r.user(), "id"));
            o.getAsJsonArray(key).remove(u);
            if (m.equals("POST")) o.getAsJsonArray(key).add(u);
            return online(o, r.user(), r);
        });
    }

    private static Object like(Req r, boolean add) {
        JsonObject p = Store.get("photos", r.g(1));
        JsonPrimitive u = new JsonPrimitive(s(r.user(), "id"));
        p.getAsJsonArray("likers").remove(u);
        if (add) p.getAsJsonArray("likers").add(u);
        return photo(p, r.user());
    }

    private static JsonObject upload(Req r, String albumId) {
        JsonObject a = Store.get("albums", albumId), u = r.user();
        byte[] img = r.files.get("image");
        if (img == null || img.length == 0) throw new Router.Fail(400, 1002, "missing_args: image");
        JsonObject p = addPhoto(albumId, s(u, "id"), r.p("desc", ""), Store.now());
        Store.images.put("p" + s(p, "id") + ".png", img);
        if (a.has("online")) {
            JsonArray parts = Store.get("onlines", s(a, "online")).getAsJsonArray("participants");
            if (!parts.contains(new JsonPrimitive(s(u, "id")))) parts.add(s(u, "id"));
        }
        return photo(p, u);
    }

    /** The record of table r.g(1), if the token's user is its ownerKey; else 403 with code 1000. */
    private static JsonObject mine(Req r, String table, String ownerKey) {
        JsonObject o = Store.get(table, r.g(1));
        if (!s(o, ownerKey).equals(s(r.user(), "id"))) throw new Router.Fail(403, 1000, "need_permission");
        return o;
    }

    /** Gives a stored event the album that holds its photos. */
    private static void album(JsonObject o) {
        JsonObject a = new JsonObject();
        a.addProperty("title", s(o, "title"));
        a.addProperty("owner", s(o, "owner"));
        a.addProperty("online", s(o, "id"));
        a.addProperty("created", s(o, "created"));
        o.addProperty("album_id", s(Store.put("albums", a), "id"));
    }

    private static JsonObject edit(Req r, JsonObject o) {
        for (String k : FORM) o.addProperty(k, r.p(k, o.has(k) ? s(o, k) : ""));
        JsonArray tags = new JsonArray();
        for (String t : r.p("tags", "").split("[\\s,]+")) if (!t.isEmpty()) tags.add(t);
        o.add("tags", tags);
        return o;
    }

    private static JsonObject list(Req r, List<JsonObject> l, String uid) {
        // a token it does not know (expired): 401 with code 103
        JsonObject v = r.x.getRequestHeaders().containsKey("Authorization") ? r.user() : r.userOrNull(), o = r.page(l, "onlines", e -> online(e, v, r));
        if (uid != null) o.add("user", user(uid));
        return o;
    }

    static JsonObject online(JsonObject o, JsonObject viewer, Req r) {
        JsonObject v = o.deepCopy();
        String id = s(o, "id"), me = viewer == null ? "" : s(viewer, "id");
        List<JsonObject> ps = photos(s(o, "album_id"), null);
        v.remove("participants");
        v.remove("likers");
        v.addProperty("alt", "http://www.talderex.com/online/" + id + "/");
        v.addProperty("shuo_topic", "");
        v.addProperty("group_id", "");
        v.addProperty("participant_count", o.getAsJsonArray("participants").size());
        v.addProperty("photo_count", ps.size());
        v.addProperty("liked_count", o.getAsJsonArray("likers").size());
        v.addProperty("recs_count", 0);
        for (String k : new String[] {"icon", "thumb", "cover", "image"})
            v.addProperty(k, Store.img(k + "/" + (ps.isEmpty() ? "o" + id : "p" + s(ps.get(0), "id")) + ".png"));
        v.add("owner", user(s(o, "owner")));
        v.addProperty("liked", has(o, "likers", me));
        v.addProperty("participated", has(o, "participants", me));
        List<JsonObject> shown = r.p("uploaded") != null && viewer != null ? photos(s(o, "album_id"), me) : ps;
        JsonArray urls = new JsonArray();
        for (int i = 0; i < Math.min(shown.size(), r.i("photo_count", 4)); i++)
            urls.add(Store.img(r.p("photo_cate", "thumb") + "/p" + s(shown.get(i), "id") + ".png"));
        v.add("photos", urls);
        return v;
    }

    static JsonObject photo(JsonObject p, JsonObject viewer) {
        JsonObject v = p.deepCopy(), a = Store.get("albums", s(p, "album_id")), sizes = new JsonObject();
        String id = s(p, "id");
        List<JsonObject> all = photos(s(p, "album_id"), null);
        int pos = all.indexOf(p);
        v.remove("likers");
        v.addProperty("alt", "https://www.talderex.com/photos/photo/" + id + "/");
        v.addProperty("privacy", "public");
        v.addProperty("recs_count", 0);
        v.addProperty("liked_count", p.getAsJsonArray("likers").size());
        v.addProperty("comments_count", comments(id).size());
        for (String k : new String[] {"icon", "thumb", "cover", "image"}) {
            v.addProperty(k, Store.img(k + "/p" + id + ".png"));
            JsonArray wh = new JsonArray();
            wh.add(64);
            wh.add(64);
            sizes.add(k, wh);
        }
        v.add("sizes", sizes);
        v.addProperty("position", pos);
        v.addProperty("prev_photo", pos > 0 ? s(all.get(pos - 1), "id") : "");
        v.addProperty("next_photo", pos >= 0 && pos + 1 < all.size() ? s(all.get(pos + 1), "id") : "");
        v.addProperty("liked", viewer != null && has(p, "likers", s(viewer, "id")));
        v.addProperty("album_title", s(a, "title"));
        v.add("author", user(s(p, "author")));
        return v;
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.add("author", user(s(c, "author")));
        return v;
    }

    /** A user by id or uid, without password and email. */
    static JsonObject user(String idOrUid) {
        for (JsonObject u : Store.table("users").values()) {
            if (s(u, "id").equals(idOrUid) || s(u, "uid").equals(idOrUid)) {
                JsonObject v = u.deepCopy();
                v.remove("password");
                v.remove("email");
                v.addProperty("alt", "https://www.talderex.com/people/" + s(u, "uid") + "/");
                v.addProperty("avatar", Store.img("u" + s(u, "id") + ".png"));
                v.addProperty("status", "");
                v.addProperty("loc_name", s(u, "loc"));
                return v;
            }
        }
        throw new Router.Fail(404, 1006, "target_not_found: user " + idOrUid);
    }

    private static List<JsonObject> onlines(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>(Store.table("onlines").values());
        l.removeIf(f.negate());
        return l;
    }

    /** The album's photos, newest first; only the author's when author is set. */
    private static List<JsonObject> photos(String albumId, String author) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : Store.table("photos").values())
            if (s(p, "album_id").equals(albumId) && (author == null || s(p, "author").equals(author))) l.add(0, p);
        return l;
    }

    private static List<JsonObject> comments(String photoId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : Store.table("comments").values()) if (s(c, "photo").equals(photoId)) l.add(c);
        return l;
    }

    private static int hot(JsonObject o) {
        return o.getAsJsonArray("participants").size() + photos(s(o, "album_id"), null).size();
    }

    private static JsonObject addPhoto(String albumId, String author, String desc, String created) {
        JsonObject p = new JsonObject();
        p.addProperty("album_id", albumId);
        p.addProperty("author", author);
        p.addProperty("desc", desc);
        p.addProperty("created", created);
        p.add("likers", new JsonArray());
        return Store.put("photos", p);
    }

    /** Adds a comment; the photo's author gets a "notification", earlier commenters a "reply" one. */
    private static JsonObject comment(JsonObject p, String uid, String content, String time) {
        JsonObject c = new JsonObject();
        c.addProperty("photo", s(p, "id"));
        c.addProperty("author", uid);
        c.addProperty("content", content);
        c.addProperty("created", time);
        Set<String> told = new HashSet<>(Set.of(uid));
        if (told.add(s(p, "author"))) notify(s(p, "author"), "notification", p, time);
        for (JsonObject e : comments(s(p, "id"))) if (told.add(s(e, "author"))) notify(s(e, "author"), "reply", p, time);
        return Store.put("comments", c);
    }

    private static void notify(String user, String cate, JsonObject p, String time) {
        for (JsonObject n : Store.table("notifications").values()) {
            if (s(n, "user").equals(user) && s(n, "cate").equals(cate) && s(n, "target_id").equals(s(p, "id")) && !n.get("read").getAsBoolean()) {
                n.addProperty("count", n.get("count").getAsInt() + 1);
                n.addProperty("time", time);
                return;
            }
        }
        JsonObject n = new JsonObject(), a = Store.get("albums", s(p, "album_id"));
        n.addProperty("user", user);
        n.addProperty("cate", cate);
        n.addProperty("type", "comment");
        n.addProperty("target_id", s(p, "id"));
        n.addProperty("target_type", "photo");
        n.addProperty("target_title", s(p, "desc"));
        n.addProperty("target_icon", Store.img("icon/p" + s(p, "id") + ".png"));
        n.addProperty("container_id", a.has("online") ? s(a, "online") : s(a, "id"));
        n.addProperty("container_title", s(a, "title"));
        n.addProperty("time", time);
        n.addProperty("count", 1);
        n.addProperty("read", false);
        Store.put("notifications", n);
    }

    /** 30 events from seed.json's base records: event k began k*12+6 hours ago and lasts 7 to 11 days. */
    private static void seed() {
        JsonObject sd = Store.seed;
        List<JsonElement> base = sd.getAsJsonArray("onlines").asList(), users = sd.getAsJsonArray("users").asList();
        List<JsonElement> descs = sd.getAsJsonArray("photo_descs").asList(), texts = sd.getAsJsonArray("comments").asList();
        long now = System.currentTimeMillis(), h = 3600000L;
        for (int k = 29; k >= 0; k--) {
            JsonObject b = base.get(k % base.size()).getAsJsonObject(), o = b.deepCopy();
            long begin = now - (k * 12 + 6) * h;
            if (k >= base.size()) o.addProperty("title", s(b, "title") + " #" + (k / base.size() + 1));
            o.addProperty("created", time(begin - 24 * h));
            o.addProperty("begin_time", time(begin));
            o.addProperty("end_time", time(begin + (7 + k % 5) * 24 * h));
            o.add("participants", ids(s(b, "owner")));
            o.add("likers", new JsonArray());
            Store.put("onlines", o);
            album(o);
            for (int j = 0; j < 2 + k % 5; j++) {
                String author = s(users.get((k + j) % users.size()).getAsJsonObject(), "id");
                JsonObject p = addPhoto(s(o, "album_id"), author, descs.get((k + j) % descs.size()).getAsString(), time(begin + j * 600000L));
                if (!has(o, "participants", author)) o.getAsJsonArray("participants").add(author);
                if ((k + j) % 3 == 0) p.getAsJsonArray("likers").add(s(users.get((k * j + 1) % users.size()).getAsJsonObject(), "id"));
                if (j % 2 == 0) comment(p, s(users.get((k + j + 1) % users.size()).getAsJsonObject(), "id"),
                        texts.get((k + j) % texts.size()).getAsString(), time(begin + j * 600000L + 300000L));
            }
        }
        // Event 900, ended 14 days ago so in no list (opened by its URL): 40 photos by its owner Dave for
        // paging, every 7th liked by Alice, the newest with Dave's comment.
        JsonObject o = base.get(3).getAsJsonObject().deepCopy();
        o.addProperty("id", "900");
        o.addProperty("title", s(o, "title") + " (archive)");
        o.addProperty("created", time(now - 20 * 24 * h));
        o.addProperty("begin_time", time(now - 19 * 24 * h));
        o.addProperty("end_time", time(now - 14 * 24 * h));
        o.add("participants", ids("1004"));
        o.add("likers", new JsonArray());
        Store.put("onlines", o);
        album(o);
        for (int j = 0; j < 40; j++) {
            JsonObject p = addPhoto(s(o, "album_id"), "1004", descs.get(j % descs.size()).getAsString(), time(now - (19 * 24 - j) * h));
            if (j % 7 == 0) p.getAsJsonArray("likers").add("1001");
            if (j == 39) comment(p, "1004", texts.get(0).getAsString(), s(p, "created"));
        }
    }

    private static JsonArray ids(String id) {
        JsonArray a = new JsonArray();
        a.add(id);
        return a;
    }

    private static boolean has(JsonObject o, String key, String id) { return o.getAsJsonArray(key).contains(new JsonPrimitive(id)); }

    static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
}
