// Stand-in server (test stand-in, not the real service): OAuth2 on www.talderex.com, tokens for the seed's users.
package standin;

import com.google.gson.JsonObject;
import java.util.Map;

final class OAuth {
    static void register() {
        // Stand-in for the login page: username/password (or a Bearer token) -> 302 to redirect_uri?code=...
        Router.add("*", "/service/auth2/auth", r -> {
            JsonObject u = r.p("username") == null ? r.user() : login(r.p("username"), r.p("password"));
            String code = Store.token();
            Store.codes.put(code, u.get("id").getAsString());
            String to = r.p("redirect_uri", "http://localhost/");
            r.x.getResponseHeaders().set("Location", to + (to.contains("?") ? "&" : "?") + "code=" + code);
            r.status = 302;
            return null;
        });
        // No client_id or client_secret is read, and an authorization code is taken without
        // checking the redirect_uri it was issued for, while the OAuth 2.0 standard has the token
        // endpoint authenticate confidential clients and require that redirect_uri to match.
        Router.add("POST", "/service/auth2/token", r -> {
            String g = String.valueOf(r.p("grant_type"));
            String uid = switch (g) {
                case "password" -> login(r.p("username"), r.p("password")).get("id").getAsString();
                case "authorization_code" -> take(Store.codes, r.p("code"), 118, "invalid_authorization_code");
                case "refresh_token" -> take(Store.refresh, r.p("refresh_token"), 119, "invalid_refresh_token");
                default -> throw new Router.Fail(400, 114, "unsupported_grant_type: " + g);
            };
            JsonObject u = Store.get("users", uid), o = new JsonObject();
            String access = Store.token(), refresh = Store.token();
            Store.tokens.put(access, uid);
            Store.refresh.put(refresh, uid);
            o.addProperty("access_token", access);
            o.addProperty("refresh_token", refresh);
            o.addProperty("expires_in", 604800);
            o.addProperty("douban_user_id", Long.parseLong(uid));
            o.addProperty("douban_user_name", u.get("name").getAsString());
            return o;
        });
    }

    /** The user whose uid, name or email is username and whose password matches; else 400 with code 120. */
    static JsonObject login(String username, String password) {
        for (JsonObject u : Store.table("users").values()) {
            if (u.get("password").getAsString().equals(password) && (username.equals(u.get("uid").getAsString())
                    || username.equals(u.get("name").getAsString()) || username.equals(u.get("email").getAsString()))) return u;
        }
        throw new Router.Fail(400, 120, "username_password_mismatch");
    }

    private static String take(Map<String, String> m, String key, int code, String msg) {
        String uid = key == null ? null : m.remove(key);
        if (uid == null) throw new Router.Fail(400, code, msg);
        return uid;
    }
}
