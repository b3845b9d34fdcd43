// Stand-in server (test stand-in, not the real service): the status stream (statuses, reshares, likes, timelines,
// comments, users, friendships, profile, explore); its lists answer bare JSON arrays.
package standin;

import static standin.Areas.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Shuo {
    static void register() {
        seed("statuses", "shuo_follows");
        Router.add("POST", "/shuo/v2/statuses", r -> {
            JsonObject st = Store.put("statuses", obj("user", me(r), "text", r.p("text", ""), "created_at", Store.now(), "likers", List.of(), "source", obj("title", "android", "href", "")));
            for (String k : new String[] {"object_kind", "action_props"}) if (r.p(k) != null) st.addProperty(k, r.p(k));
            if (r.p("attachments") != null) st.add("attachments", JsonParser.parseString(r.p("attachments")));
            String img = r.files.containsKey("image") ? Store.img("s" + s(st, "id") + ".png") : r.p("rec_image");
            if (img != null || r.p("rec_url") != null) st.add("attachments", Router.GSON.toJsonTree(List.of(obj("type", img != null && r.p("rec_url") == null ? "image" : "rec",
                    "title", r.p("rec_title", ""), "href", r.p("rec_url", ""), "description", r.p("rec_desc", ""),
                    "media", img == null ? List.of() : List.of(obj("type", "image", "src", img, "href", img))))));
            if (r.files.containsKey("image")) Store.images.put("s" + s(st, "id") + ".png", r.files.get("image"));
            return status(st, me(r));
        });
        Router.add("GET", "/shuo/v2/statuses/(\\d+)", r -> {
            JsonObject st = Store.get("statuses", r.g(1));
            String me = meOrEmpty(r), id = s(st, "id");
            if (r.p("pack") == null) return status(st, me);
            return obj("status", status(st, me), "reshare_users", users(reshares(id).stream().map(x -> s(x, "user")).toList(), me, r),
                    "like_users", users(st.getAsJsonArray("likers").asList().stream().map(JsonElement::getAsString).toList(), me, r),
                    "comments", arr(comments(id), c -> comment(c, me)));
        });
        Router.add("DELETE", "/shuo/v2/statuses/(\\d+)", r -> {
            String id = s(mine(r, "statuses", r.g(1), "user"), "id");
            Store.table("shuo_comments").values().removeIf(c -> s(c, "status").equals(id));
            return drop("statuses", id);
        });
        Router.add("POST", "/shuo/v2/statuses/(\\d+)/reshare", r -> status(Store.put("statuses", obj("user", me(r), "text", "",
                "created_at", Store.now(), "likers", List.of(), "reshared", s(Store.get("statuses", r.g(1)), "id"))), me(r)));
        Router.add("GET", "/shuo/v2/statuses/(\\d+)/reshare", r -> users(reshares(s(Store.get("statuses", r.g(1)), "id")).stream().map(x -> s(x, "user")).toList(), meOrEmpty(r), r));
        for (String m : new String[] {"POST", "DELETE"})
            Router.add(m, "/shuo/v2/statuses/(\\d+)/like", r -> status(set(Store.get("statuses", r.g(1)), "likers", me(r), m.equals("POST")), me(r)));
        Router.add("GET", "/shuo/v2/statuses/(\\d+)/like", r -> users(Store.get("statuses", r.g(1)).getAsJsonArray("likers").asList().stream()
                .map(JsonElement::getAsString).toList(), meOrEmpty(r), r));
        Router.add("GET", "/shuo/v2/statuses/home_timeline", r -> timeline(r, st -> s(st, "user").equals(me(r)) || follows(me(r), s(st, "user"))));
        Router.add("GET", "/shuo/v2/statuses/user_timeline(?:/([^/]+))?", r -> {
            String u = r.g(1) == null ? me(r) : s(Onlines.user(r.g(1)), "id");
            return timeline(r, st -> s(st, "user").equals(u));
        });
        Router.add("GET", "/shuo/v2/topics/", r -> {
            String q = "#" + need(r, "q") + "#";
            return timeline(r, st -> s(st, "text").contains(q));
        });

        Router.add("POST", "/shuo/v2/statuses/(\\d+)/comments", r -> comment(Store.put("shuo_comments", obj("status", s(Store.get("statuses", r.g(1)), "id"),
                "user", me(r), "text", need(r, "text"), "created_at", Store.now(), "source", "android")), me(r)));
        Router.add("GET", "/shuo/v2/statuses/(\\d+)/comments", r -> slice(r, comments(s(Store.get("statuses", r.g(1)), "id")), c -> comment(c, meOrEmpty(r))));
        Router.add("GET", "/shuo/v2/statuses/comment/(\\d+)", r -> comment(Store.get("shuo_comments", r.g(1)), meOrEmpty(r)));
        Router.add("DELETE", "/shuo/v2/statuses/comment/(\\d+)", r -> {
            JsonObject c = Store.get("shuo_comments", r.g(1));
            if (!comment(c, me(r)).get("can_delete").getAsBoolean()) throw new Router.Fail(403, 1000, "need_permission");
            return drop("shuo_comments", s(c, "id"));
        });

        Router.add("GET", "/shuo/v2/users/search/", r -> users(all("users", false, u -> contains(u, need(r, "q"), "uid", "name"))
                .stream().map(u -> s(u, "id")).toList(), meOrEmpty(r), r));
        Router.add("GET", "/shuo/v2/users/([^/]+)", r -> user(r.g(1), meOrEmpty(r)));
        Router.add("GET", "/shuo/v2/users/([^/]+)/description", r -> obj("description", s(Onlines.user(r.g(1)), "desc")));
        Router.add("GET", "/shuo/v2/users/([^/]+)/(following|followers|follow_in_common|following_followers_of)", r -> {
            String id = s(Onlines.user(r.g(1)), "id"), me = meOrEmpty(r);
            return users(all("users", false, u -> switch (r.g(2)) {
                case "following" -> follows(id, s(u, "id"));
                case "followers" -> follows(s(u, "id"), id);
                case "follow_in_common" -> follows(id, s(u, "id")) && follows(s(u, "id"), id);
                default -> follows(me, s(u, "id")) && follows(s(u, "id"), id);
            }).stream().map(u -> s(u, "id")).toList(), me, r);
        });
        Router.add("POST", "/shuo/v2/users/([^/]+)/block", r -> {
            String id = s(Onlines.user(r.g(1)), "id");
            set(set(f(me(r)), "blocking", id, true), "following", id, false);
            set(f(id), "following", me(r), false);
            return obj("r", 1);
        });
        Router.add("POST", "/shuo/v2/friendships/(create|destroy)", r -> {
            String id = s(Onlines.user(need(r, "user_id")), "id");
            if (has(f(id), "blocking", me(r))) throw new Router.Fail(403, 1000, "need_permission: blocked");
            set(f(me(r)), "following", id, r.g(1).equals("create"));
            return user(id, me(r));
        });
        Router.add("GET", "/shuo/v2/friendships/show", r -> {
            JsonObject src = Onlines.user(r.p("source_id") == null ? me(r) : r.p("source_id")), t = Onlines.user(need(r, "target_id"));
            boolean st = follows(s(src, "id"), s(t, "id")), ts = follows(s(t, "id"), s(src, "id"));
            return obj("source", obj("id", s(src, "id"), "screen_name", s(src, "name"), "following", st, "followed_by", ts),
                    "target", obj("id", s(t, "id"), "screen_name", s(t, "name"), "following", ts, "followed_by", st));
        });
        Router.add("POST", "/shuo/in/profile", r -> {
            JsonObject u = Store.get("users", me(r));
            for (String k : new String[] {"uid", "name", "desc"}) if (r.p(k) != null) u.addProperty(k, r.p(k));
            if (r.files.containsKey("image")) Store.images.put("u" + me(r) + ".png", r.files.get("image"));
            return user(me(r), me(r));
        });
        Router.add("GET", "/shuo/in/explores", r -> seed.get("explores"));
    }

    private static JsonObject f(String uid) {
        JsonObject o = Store.table("shuo_follows").get(uid);
        return o != null ? o : Store.put("shuo_follows", obj("id", uid, "following", List.of(), "blocking", List.of()));
    }

    private static boolean follows(String a, String b) { return !a.isEmpty() && has(f(a), "following", b); }

    private static JsonArray users(List<String> ids, String me, Req r) { return slice(r, ids, id -> user(id, me)); }

    private static JsonObject user(String idOrUid, String me) {
        JsonObject u = Onlines.user(idOrUid);
        String id = s(u, "id");
        return obj("id", id, "uid", s(u, "uid"), "screen_name", s(u, "name"), "description", s(u, "desc"), "city", s(u, "loc"),
                "created_at", s(u, "created"), "type", "user", "url", s(u, "alt"), "small_avatar", s(u, "avatar"), "large_avatar", s(u, "avatar"),
                "icon_avatar", s(u, "avatar"), "following_count", all("users", false, x -> follows(id, s(x, "id"))).size(),
                "followers_count", all("users", false, x -> follows(s(x, "id"), id)).size(),
                "statuses_count", all("statuses", false, st -> s(st, "user").equals(id)).size(), "logged_in", id.equals(me),
                "following", follows(me, id), "blocking", !me.isEmpty() && has(f(me), "blocking", id), "blocked", has(f(id), "blocking", me));
    }

    /** Statuses that pass f, newest first, after since_id and before until_id (each when given), paged. */
    private static JsonArray timeline(Req r, Predicate<JsonObject> f) {
        long since = r.i("since_id", 0), until = r.i("until_id", Integer.MAX_VALUE);
        String me = meOrEmpty(r);
        return slice(r, all("statuses", true, st -> f.test(st) && Long.parseLong(s(st, "id")) > since && Long.parseLong(s(st, "id")) < until), st -> status(st, me));
    }

    private static List<JsonObject> reshares(String id) { return all("statuses", false, st -> s(st, "reshared").equals(id)); }

    private static List<JsonObject> comments(String id) { return all("shuo_comments", false, c -> s(c, "status").equals(id)); }

    private static JsonObject status(JsonObject st, String me) {
        JsonObject v = st.deepCopy(), o = Store.table("statuses").get(s(st, "reshared"));
        String id = s(st, "id");
        v.remove("likers");
        v.add("user", user(s(st, "user"), me));
        v.addProperty("like_count", size(st, "likers"));
        v.addProperty("comments_count", comments(id).size());
        v.addProperty("reshared_count", reshares(id).size());
        v.addProperty("has_photo", st.has("attachments") && st.get("attachments").toString().contains("\"image\""));
        v.addProperty("can_reply", 1);
        v.addProperty("is_follow", follows(me, s(st, "user")));
        List<JsonObject> topics = new ArrayList<>();
        for (Matcher m = Pattern.compile("#([^#]+)#").matcher(s(st, "text")); m.find(); )
            topics.add(obj("indices", List.of(m.start(), m.end()), "text", m.group(1)));
        v.add("entities", obj("topics", topics, "urls", List.of(), "user_mentions", List.of()));
        if (o != null) v.add("reshared_status", status(o, me));
        return v;
    }

    private static JsonObject comment(JsonObject c, String me) {
        JsonObject v = c.deepCopy(), st = Store.table("statuses").get(s(c, "status"));
        v.add("user", user(s(c, "user"), me));
        v.add("status", status(st, me));
        v.addProperty("can_delete", me.equals(s(c, "user")) || me.equals(s(st, "user")));
        return v;
    }
}
