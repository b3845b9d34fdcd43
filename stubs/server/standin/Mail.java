// Stand-in server (test stand-in, not the real service): doumail, and feedback (help.talderex.com and the group one).
package standin;

import static standin.Areas.*;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class Mail {
    static void register() {
        seed("doumails");
        Router.add("GET", "/v2/doumail/(\\d+)", r -> {
            JsonObject d = mail(r, r.g(1));
            if (!"true".equals(r.p("keep-unread")) && s(d, "receiver").equals(me(r))) d.addProperty("status", "R");
            return view(d);
        });
        Router.add("GET", "/v2/doumail/(inbox|outbox|inbox/unread)", r -> r.page(all("doumails", true, d -> s(d, r.g(1).equals("outbox")
                ? "sender" : "receiver").equals(me(r)) && (!r.g(1).endsWith("unread") || s(d, "status").equals("U"))), "mails", Mail::view));
        Router.add("PUT", "/v2/doumail/(\\d+)", r -> view(read(r, r.g(1))));
        Router.add("PUT", "/v2/doumail/read", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (String id : need(r, "ids").split(",")) if (!id.isBlank()) l.add(read(r, id));
            return r.page(l, "mails", Mail::view);
        });
        Router.add("DELETE", "/v2/doumail/(\\d+)", r -> drop("doumails", s(mail(r, r.g(1)), "id")));
        Router.add("POST", "/v2/doumail/delete", r -> {
            for (String id : need(r, "ids").split(",")) if (!id.isBlank()) drop("doumails", s(mail(r, id), "id"));
            return null;
        });
        Router.add("POST", "/v2/doumails", r -> view(Store.put("doumails", obj("sender", me(r), "receiver", s(Onlines.user(need(r, "receiver_id")), "id"),
                "title", need(r, "title"), "content", need(r, "content"), "published", Store.now(), "status", "U"))));
        Router.add("help.talderex.com", "POST", "/help/api/questions", r -> Store.put("questions",
                obj("user", r.p("user", ""), "title", r.p("title", ""), "content", need(r, "content"), "qtype", r.i("qtype", 0), "version", r.p("version", ""))));
        Router.add("POST", "/v2/group/feedback", r -> Store.put("group_feedback", obj("user", meOrEmpty(r), "summary", need(r, "summary"),
                "app_version", r.p("app_version", ""), "phone_version", r.p("phone_version", ""), "network", r.p("network", ""))));
    }

    /** The token's user's mail (sent or received); another's: 403 with code 1000. */
    private static JsonObject mail(Req r, String id) {
        JsonObject d = Store.get("doumails", id);
        if (!me(r).equals(s(d, "sender")) && !me(r).equals(s(d, "receiver"))) throw new Router.Fail(403, 1000, "need_permission");
        return d;
    }

    private static JsonObject read(Req r, String id) {
        JsonObject d = mine(r, "doumails", id, "receiver");
        d.addProperty("status", "R");
        return d;
    }

    private static JsonObject view(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.add("sender", Onlines.user(s(d, "sender")));
        v.add("receiver", Onlines.user(s(d, "receiver")));
        return v;
    }
}
