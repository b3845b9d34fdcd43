// Stand-in server (test stand-in, not the real service): events' discussions and their comments, and albums.
package standin;

import static standin.Areas.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Discussions {
    static void register() {
        List<JsonObject> ons = List.copyOf(Store.table("onlines").values());
        for (JsonObject d : seed.getAsJsonArray("discussions").asList().stream().map(e -> e.getAsJsonObject().deepCopy()).toList()) {
            d.addProperty("online", s(ons.get(d.get("online").getAsInt()), "id"));
            Store.put("discussions", d);
        }
        seed("discussion_comments");
        Router.add("GET", "/v2/online/(\\d+)/discussions", r -> {
            String on = s(Store.get("onlines", r.g(1)), "id");
            return r.page(all("discussions", true, d -> s(d, "online").equals(on)), "discussions", Discussions::discussion);
        });
        Router.add("POST", "/v2/online/(\\d+)/discussions", r -> discussion(Store.put("discussions", edit(r,
                obj("online", s(Store.get("onlines", r.g(1)), "id"), "author", me(r), "created", Store.now())))));
        Router.add("GET", "/v2/discussion/(\\d+)", r -> discussion(Store.get("discussions", r.g(1))));
        Router.add("PUT", "/v2/discussion/(\\d+)", r -> discussion(edit(r, mine(r, "discussions", r.g(1), "author"))));
        Router.add("DELETE", "/v2/discussion/(\\d+)", r -> drop("discussions", s(mine(r, "discussions", r.g(1), "author"), "id")));
        Router.add("GET", "/v2/discussion/(\\d+)/comments", r -> r.page(comments(s(Store.get("discussions", r.g(1)), "id")), "comments", Discussions::comment));
        Router.add("POST", "/v2/discussion/(\\d+)/comments", r -> comment(Store.put("discussion_comments", obj("discussion",
                s(Store.get("discussions", r.g(1)), "id"), "author", me(r), "content", need(r, "content"), "created", Store.now()))));
        Router.add("DELETE", "/v2/discussion/(\\d+)/comment/(\\d+)", r -> {
            JsonObject c = Store.get("discussion_comments", r.g(2)), d = Store.get("discussions", r.g(1));
            if (!s(c, "discussion").equals(r.g(1))) throw new Router.Fail(404, 1006, "target_not_found");
            if (!me(r).equals(s(c, "author")) && !me(r).equals(s(d, "author"))) throw new Router.Fail(403, 1000, "need_permission");
            return drop("discussion_comments", r.g(2));
        });

        Router.add("POST", "/v2/albums", r -> album(Store.put("albums", editAlbum(r, obj("owner", me(r), "created", Store.now()))), r));
        Router.add("GET", "/v2/album/(\\d+)", r -> album(Store.get("albums", r.g(1)), r));
        Router.add("PUT", "/v2/album/(\\d+)", r -> album(editAlbum(r, mine(r, "albums", r.g(1), "owner")), r));
        Router.add("DELETE", "/v2/album/(\\d+)", r -> {
            String id = s(mine(r, "albums", r.g(1), "owner"), "id");
            Store.table("photos").values().removeIf(p -> s(p, "album_id").equals(id));
            return drop("albums", id);
        });
        for (String m : new String[] {"POST", "DELETE"})
            Router.add(m, "/v2/album/(\\d+)/like", r -> album(set(Store.get("albums", r.g(1)), "likers", me(r), m.equals("POST")), r));
        Router.add("GET", "/v2/album/(\\d+)/photos", r -> {
            JsonObject a = Store.get("albums", r.g(1)), v = r.userOrNull();
            List<JsonObject> l = photos(s(a, "id"));
            if ("vote".equals(r.p("sortby"))) l.sort(Comparator.comparing(p -> -size(p, "likers")));
            if ("asc".equals(r.p("order"))) Collections.reverse(l);
            JsonObject page = r.page(l, "photos", p -> Onlines.photo(p, v));
            page.addProperty("order", r.p("order", "desc"));
            page.addProperty("sortby", r.p("sortby", "time"));
            page.add("album", album(a, r));
            return page;
        });
        Router.add("GET", "/v2/album/user_(created|liked)/([^/]+)(/liked)?", r -> {
            String uid = s(Onlines.user(r.g(2)), "id");
            JsonObject page = r.page(all("albums", true, a -> r.g(1).equals("created") ? s(a, "owner").equals(uid) : has(a, "likers", uid)),
                    "albums", a -> album(a, r));
            page.add("user", Onlines.user(uid));
            return page;
        });
    }

    private static JsonObject discussion(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.addProperty("alt", "https://www.talderex.com/online/" + s(d, "online") + "/discussion/" + s(d, "id") + "/");
        v.addProperty("comments_count", comments(s(d, "id")).size());
        v.add("author", Onlines.user(s(d, "author")));
        return v;
    }

    private static JsonObject comment(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.add("author", Onlines.user(s(c, "author")));
        return v;
    }

    private static List<JsonObject> comments(String id) {
        return all("discussion_comments", false, c -> s(c, "discussion").equals(id));
    }

    private static JsonObject editAlbum(Req r, JsonObject a) {
        a.addProperty("title", need(r, "title"));
        for (String k : new String[] {"desc", "order", "privacy"}) a.addProperty(k, r.p(k, k.equals("privacy") ? "public" : ""));
        a.addProperty("updated", Store.now());
        return a;
    }

    private static List<JsonObject> photos(String albumId) {
        return all("photos", true, p -> s(p, "album_id").equals(albumId));
    }

    private static JsonObject album(JsonObject a, Req r) {
        JsonObject v = a.deepCopy(), sizes = new JsonObject();
        String id = s(a, "id");
        List<JsonObject> ps = photos(id);
        v.remove("likers");
        v.addProperty("alt", "https://www.talderex.com/photos/album/" + id + "/");
        v.addProperty("size", ps.size());
        v.addProperty("recs_count", 0);
        v.addProperty("liked_count", size(a, "likers"));
        v.addProperty("liked", has(a, "likers", meOrEmpty(r)));
        for (String k : new String[] {"icon", "thumb", "cover", "image"}) {
            v.addProperty(k, Store.img(k + "/" + (ps.isEmpty() ? "a" + id : "p" + s(ps.get(0), "id")) + ".png"));
            JsonArray wh = new JsonArray();
            wh.add(64);
            wh.add(64);
            sizes.add(k, wh);
        }
        v.add("sizes", sizes);
        v.add("author", Onlines.user(s(a, "owner")));
        return v;
    }
}
