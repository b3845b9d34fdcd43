// Stand-in server (test stand-in, not the real services): the five sharing networks' sign-in, shares and user.
// Sign-in has no page: the seed's first user signs in at once (the product's own sign-in is OAuth.java's).
package standin;

import static standin.Areas.*;

import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SnsRoutes {
    /** The networks' access tokens and codes -> user id. */
    private static final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();

    static void register() {
        for (String[] a : new String[][] {{"graph.renren.com", "/oauth/authorize"}, {"api.weibo.com", "/oauth2/authorize"},
                {"open.t.qq.com", "/cgi-bin/oauth2/authorize"}, {"api.kaixin001.com", "/oauth2/authorize"}})
            Router.add(a[0], "GET", a[1], r -> {
                // The authorize request's client_id and state are never read, and state is not
                // sent back, unlike OAuth 2.0 servers, which check the client and return state.
                String to = need(r, "redirect_uri"), uid = s(Store.table("users").values().iterator().next(), "id");
                if ("token".equals(r.p("response_type"))) {
                    StringBuilder f = new StringBuilder();
                    grant(uid).entrySet().forEach(e -> f.append(f.length() == 0 ? "#" : "&").append(e.getKey()).append('=').append(e.getValue().getAsString()));
                    to += f;
                } else {
                    String c = Store.token();
                    codes.put(c, uid);
                    to += (to.contains("?") ? "&" : "?") + "code=" + c;
                }
                r.x.getResponseHeaders().set("Location", to);
                r.status = 302;
                return null;
            });
        for (String h : new String[] {"api.weibo.com", "api.kaixin001.com"})
            Router.add(h, "POST", "/oauth2/access_token", r -> {
                // Only the code is checked, and client_id, client_secret and redirect_uri are
                // ignored, whereas OAuth 2.0 token endpoints authenticate the client.
                String uid = codes.remove(need(r, "code"));
                if (uid == null) throw new Router.Fail(400, 21325, "invalid_grant");
                return grant(uid);
            });
        for (String[] a : new String[][] {{"api.renren.com", "/restserver.do"}, {"api.weibo.com", "/2/statuses/(update|upload_url_text)\\.json"},
                {"upload.api.weibo.com", "/2/statuses/upload\\.json"}, {"open.t.qq.com", "/api/t/add(_pic)?"},
                {"api.kaixin001.com", "/records/add\\.json"}, {"api.talderex.com", "/shuo/statuses/"}})
            Router.add(a[0], "POST", a[1], weibo(r -> "users.getInfo".equals(r.p("method")) ? List.of(Onlines.user(who(r))) : share(r)));
        for (String[] a : new String[][] {{"api.weibo.com", "/2/users/show\\.json"}, {"open.t.qq.com", "/api/user/info"},
                {"api.kaixin001.com", "/users/me\\.json"}, {"api.talderex.com", "/people/([^/]+)"}})
            Router.add(a[0], "GET", a[1], r -> Onlines.user(r.m.groupCount() > 0 ? r.g(1) : who(r)));
    }

    /** h, whose failures Weibo's hosts answer as Weibo does: {"error","error_code"}. */
    private static Router.Handler weibo(Router.Handler h) {
        return r -> {
            try {
                return h.handle(r);
            } catch (Router.Fail f) {
                if (!r.host.endsWith("weibo.com")) throw f;
                r.status = f.status;
                return obj("error", f.getMessage(), "error_code", f.code);
            }
        };
    }

    /** A new token for uid, in the fields the networks' token answers use. */
    private static JsonObject grant(String uid) {
        String t = Store.token();
        tokens.put(t, uid);
        return obj("access_token", t, "expires_in", 7200, "refresh_token", Store.token(), "uid", uid, "openid", uid, "openkey", Store.token());
    }

    /** The user of the access_token field (or of the Bearer token); unknown: 401. */
    private static String who(Req r) {
        // Tokens here never lapse despite expires_in 7200, unlike the networks, which refuse an
        // expired access token.
        String uid = r.p("access_token") == null ? me(r) : tokens.get(r.p("access_token"));
        if (uid == null) throw new Router.Fail(401, 21327, "invalid_access_token");
        return uid;
    }

    /** Stores the share (its fields, the user, each uploaded file as a served image) and answers it. */
    private static JsonObject share(Req r) {
        JsonObject o = obj("user", who(r), "host", r.host, "path", r.path);
        r.params.forEach((k, v) -> { if (!k.equals("access_token")) o.addProperty(k, v); });
        r.files.forEach((k, v) -> {
            String name = "sns" + Store.id() + ".png";
            Store.images.put(name, v);
            o.addProperty(k, Store.img(name));
        });
        return Store.put("sns_shares", o);
    }
}
