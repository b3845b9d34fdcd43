// Stand-in server (test stand-in, not the real service): groups, their topics and comments, topic and
// reference-comment notifications, read-later lists.
package standin;

import static standin.Areas.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

final class Groups {
    static void register() {
        seed("groups", "topics", "group_comments");
        Router.add("GET", "/v2/group/(\\d+)/", r -> group(Store.get("groups", r.g(1)), r));
        Router.add("GET", "/v2/group/(\\d+)/related", r -> {
            JsonObject g = Store.get("groups", r.g(1));
            return groups(r, o -> o != g && o.getAsJsonArray("tags").asList().stream().anyMatch(g.getAsJsonArray("tags")::contains));
        });
        Router.add("GET", "/v2/group/guess/", r -> groups(r, g -> !has(g, "members", meOrEmpty(r))));
        Router.add("GET", "/v2/group/group_search", r -> groups(r, g -> contains(g, need(r, "q"), "name", "desc")));
        Router.add("GET", "/v2/group/tags", r -> {
            Set<JsonElement> tags = new LinkedHashSet<>();
            for (JsonObject g : Store.table("groups").values()) tags.addAll(g.getAsJsonArray("tags").asList());
            JsonObject o = r.page(List.copyOf(tags), "tags", t -> t);
            o.addProperty("title", "tags");
            return o;
        });
        Router.add("GET", "/v2/group/tag_groups", r -> groups(r, g -> has(g, "tags", need(r, "q"))));
        Router.add("GET", "/v2/group/people/([^/]+)/(joined|managed)_groups", r -> {
            String uid = s(Onlines.user(r.g(1)), "id");
            return groups(r, g -> has(g, r.g(2).equals("joined") ? "members" : "admins", uid));
        });
        Router.add("GET", "/v2/group/(\\d+)/members", r -> {
            JsonObject g = Store.get("groups", r.g(1)), o = r.page(g.getAsJsonArray("members").asList(), "members", u -> Onlines.user(u.getAsString()));
            o.addProperty("title", s(g, "name"));
            return o;
        });
        Router.add("POST", "/v2/group/(\\d+)/join", r -> {
            JsonObject g = Store.get("groups", r.g(1));
            boolean quit = "quit".equals(r.p("type"));
            if (!quit && has(g, "banned", me(r))) return obj("error", "banned");
            if (!quit && "R".equals(s(g, "join_type")) && r.p("reason", "").isBlank()) return obj("error", "need_reason");
            set(g, "members", me(r), !quit);
            return obj("error", "");
        });
        Router.add("GET", "/v2/group/delete_reasons", r -> seed.get("delete_reasons"));

        Router.add("GET", "/v2/group/topic/(\\d+)/", r -> topic(Store.get("topics", r.g(1))));
        Router.add("GET", "/v2/group/my_replied_topics", r -> topics(r, t -> all("group_comments", false,
                c -> s(c, "topic").equals(s(t, "id")) && s(c, "author").equals(me(r))).size() > 0));
        Router.add("GET", "/v2/group/(\\d+)/topics", r -> {
            String gid = s(Store.get("groups", r.g(1)), "id");
            return topics(r, t -> s(t, "group").equals(gid));
        });
        Router.add("GET", "/v2/group/my_topics", r -> topics(r, t -> s(t, "author").equals(me(r))));
        Router.add("GET", "/v2/group/(user|guess)_topics", r -> topics(r, t -> has(Store.get("groups", s(t, "group")), "members", me(r)) == r.g(1).equals("user")));
        Router.add("GET", "/v2/group/hot_topics", r -> {
            List<JsonObject> l = all("topics", true, t -> true);
            l.sort(Comparator.comparing(t -> -comments(t, false).size()));
            return page(r, l);
        });
        Router.add("GET", "/v2/group/topic_search", r -> topics(r, t -> contains(t, need(r, "q"), "title", "content")));
        Router.add("POST", "/v2/group/(\\d+)/post", r -> {
            JsonObject g = Store.get("groups", r.g(1));
            if (has(g, "banned", me(r))) throw new Router.Fail(403, 1000, "need_permission: banned");
            JsonObject t = obj("group", s(g, "id"), "author", me(r), "created", Store.now(), "n_notifications", 0);
            if (r.files.containsKey("file")) {
                Store.images.put("topic" + Store.put("topics", t).get("id").getAsString() + ".png", r.files.get("file"));
                set(t, "photos", Store.img("topic" + s(t, "id") + ".png"), true);
            }
            return single(Store.put("topics", edit(r, t)));
        });
        Router.add("POST", "/v2/group/topic/(\\d+)/edit", r -> single(edit(r, mine(r, "topics", r.g(1), "author"))));
        Router.add("POST", "/v2/group/topic/(\\d+)/(delete|delete_and_ban_author)", r -> {
            JsonObject t = Store.get("topics", r.g(1)), g = Store.get("groups", s(t, "group"));
            boolean ban = r.g(2).endsWith("author");
            if (!has(g, "admins", me(r)) && (ban || !me(r).equals(s(t, "author")))) throw new Router.Fail(403, 1000, "need_permission");
            if (ban) set(set(g, "members", s(t, "author"), false), "banned", s(t, "author"), true);
            Store.table("group_comments").values().removeIf(c -> s(c, "topic").equals(s(t, "id")));
            return drop("topics", s(t, "id"));
        });

        Router.add("POST", "/v2/group/topic/(\\d+)/add_comment", r -> {
            JsonObject t = Store.get("topics", r.g(1)), q = r.p("comment_id", "").isEmpty() ? null : Store.get("group_comments", r.p("comment_id"));
            JsonObject c = Store.put("group_comments", obj("topic", s(t, "id"), "author", me(r), "text", need(r, "content"), "time", Store.now()));
            if (q != null) c.addProperty("quote", s(q, "id"));
            if (!me(r).equals(s(t, "author"))) t.addProperty("n_notifications", t.get("n_notifications").getAsInt() + 1);
            if (q != null && !me(r).equals(s(q, "author"))) Store.put("group_notis", obj("user", s(q, "author"), "topic", s(t, "id"), "comment", s(c, "id")));
            return comment(c);
        });
        Router.add("GET", "/v2/group/topic/(\\d+)/(op_)?comments", r -> {
            JsonObject o = r.page(comments(Store.get("topics", r.g(1)), r.g(2) != null), "comments", Groups::comment);
            o.addProperty("title", "comments");
            return o;
        });
        Router.add("POST", "/v2/group/topic/(\\d+)/delete_comment", r -> {
            JsonObject t = Store.get("topics", r.g(1)), c = Store.get("group_comments", need(r, "comment_id"));
            if (!s(c, "topic").equals(s(t, "id"))) throw new Router.Fail(404, 1006, "target_not_found");
            if (!me(r).equals(s(c, "author")) && !me(r).equals(s(t, "author")) && !has(Store.get("groups", s(t, "group")), "admins", me(r)))
                throw new Router.Fail(403, 1000, "need_permission");
            return drop("group_comments", s(c, "id"));
        });
        Router.add("GET", "/v2/group/notification/ref_comment", r -> r.page(all("group_notis", true, n -> s(n, "user").equals(me(r))),
                "notifications", n -> obj("id", s(n, "id"), "topic", topic(Store.get("topics", s(n, "topic"))),
                        "comment", comment(Store.get("group_comments", s(n, "comment"))))));
        Router.add("GET", "/v2/group/notification/get_topic_noti_count", r ->
                obj("count", all("topics", false, t -> s(t, "author").equals(me(r))).stream().mapToInt(t -> t.get("n_notifications").getAsInt()).sum()));
        Router.add("POST", "/v2/group/notification/clear_topic_noti", r -> {
            mine(r, "topics", need(r, "topic_id"), "author").addProperty("n_notifications", 0);
            return null;
        });
        Router.add("POST", "/v2/group/notification/clear_ref_notis", r -> {
            for (String id : r.p("noti_ids", "").split(",")) if (!id.isBlank()) drop("group_notis", s(mine(r, "group_notis", id, "user"), "id"));
            return null;
        });
        Router.add("GET", "/v2/group/get_read_later", r -> {
            JsonObject l = later(r);
            return obj("topic_ids", l.get("topic_ids"), "total", size(l, "topic_ids"));
        });
        for (String m : new String[] {"add", "delete"}) Router.add("POST", "/v2/group/" + m + "_read_later",
                r -> set(later(r), "topic_ids", s(Store.get("topics", need(r, "topic_id")), "id"), m.equals("add")));
    }

    private static JsonObject later(Req r) {
        JsonObject l = Store.table("read_later").get(me(r));
        return l != null ? l : Store.put("read_later", obj("id", me(r), "topic_ids", List.of()));
    }

    private static JsonObject groups(Req r, Predicate<JsonObject> f) {
        JsonObject o = r.page(all("groups", false, f), "groups", g -> group(g, r));
        o.addProperty("title", "groups");
        return o;
    }

    private static JsonObject group(JsonObject g, Req r) {
        JsonObject v = g.deepCopy(), o = r == null ? new JsonObject() : r.page(g.getAsJsonArray("admins").asList(), "admins", u -> Onlines.user(u.getAsString()));
        String id = s(g, "id"), me = r == null ? "" : meOrEmpty(r);
        for (String k : new String[] {"members", "banned", "admins", "tags"}) v.remove(k);
        v.add("owner", Onlines.user(s(g, "owner")));
        v.addProperty("member_count", size(g, "members"));
        v.addProperty("avatar", Store.img("g" + id + ".png"));
        v.addProperty("is_member", has(g, "members", me));
        v.addProperty("member_role", has(g, "admins", me) ? "admin" : has(g, "members", me) ? "member" : "");
        v.addProperty("n_topic", all("topics", false, t -> s(t, "group").equals(id)).size());
        o.asMap().forEach(v::add);
        return v;
    }

    private static JsonObject topics(Req r, Predicate<JsonObject> f) { return page(r, all("topics", true, f)); }

    private static JsonObject page(Req r, List<JsonObject> l) {
        JsonObject o = r.page(l, "topics", Groups::topic);
        o.addProperty("title", "topics");
        return o;
    }

    private static JsonObject single(JsonObject t) { return obj("topic", topic(t), "title", s(t, "title")); }

    private static JsonObject topic(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.add("author", Onlines.user(s(t, "author")));
        v.add("group", group(Store.get("groups", s(t, "group")), null));
        v.addProperty("alt", "https://www.talderex.com/group/topic/" + s(t, "id") + "/");
        v.addProperty("comments_count", comments(t, false).size());
        v.addProperty("has_photo", size(t, "photos") > 0);
        return v;
    }

    private static List<JsonObject> comments(JsonObject t, boolean op) {
        return all("group_comments", false, c -> s(c, "topic").equals(s(t, "id")) && (!op || s(c, "author").equals(s(t, "author"))));
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject v = c.deepCopy(), q = Store.table("group_comments").get(s(c, "quote"));
        v.add("author", Onlines.user(s(c, "author")));
        if (q != null) v.add("quote_comment", comment(q));
        return v;
    }
}
