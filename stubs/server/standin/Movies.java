// Stand-in server (test stand-in, not the real service): movies, cinemas and schedules, coupons, orders and
// tickets, the movie app's extras; payment requests are a plain stand-in that answers for the order and leaves it unpaid.
package standin;

import static standin.Areas.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

final class Movies {
    static void register() {
        seed("movies", "cinemas", "schedules", "coupon_codes");
        Router.add("GET", "/v2/movie/(nowplaying|coming)", r -> {
            boolean now = r.g(1).equals("nowplaying");
            return entries(r, all("movies", false, m -> now == s(m, "pubdate").compareTo(Store.now()) <= 0
                    && (!now || !shows(r, x -> s(x, "movie").equals(s(m, "id"))).isEmpty())), Movies::movie);
        });
        Router.add("GET", "/v2/movie/subject/([^/]+)/tags", r -> {
            JsonArray t = Store.get("movies", r.g(1)).getAsJsonArray("tags");
            return obj("id", r.g(1), "tags", t.asList().subList(0, Math.min(t.size(), r.i("count", 20))));
        });
        Router.add("GET", "/v2/movie/subject/([^/]+)/details", r -> {
            JsonObject m = movie(Store.get("movies", r.g(1))), im = m.remove("images").getAsJsonObject();
            m.add("images", arr(List.of("large", "medium", "small"), im::get));
            m.addProperty("trailer_view_uri", "https://www.talderex.com/movie/trailer/" + s(m, "trailer") + "/");
            return m;
        });
        Router.add("GET", "/v2/movie/trailer/([^/]+)/details", r -> {
            if (all("movies", false, m -> s(m, "trailer").equals(r.g(1))).isEmpty()) throw new Router.Fail(404, 1006, "target_not_found");
            return obj("mp4_url", Store.img("trailer/" + r.g(1) + ".mp4"));
        });
        Router.add("GET", "/v2/movie/subject/([^/]+)/schedule", r -> {
            String mid = s(Store.get("movies", r.g(1)), "id");
            return entries(r, shows(r, x -> s(x, "movie").equals(mid)), Movies::show);
        });
        Router.add("GET", "/v2/movie/cinema/([^/]+)/schedule", r -> {
            String cid = s(Store.get("cinemas", r.g(1)), "id");
            return entries(r, shows(r, x -> s(x, "cinema").equals(cid) && (r.p("sid") == null || s(x, "movie").equals(r.p("sid")))), Movies::show);
        });
        Router.add("GET", "/v2/movie/subject/([^/]+)/(schedule_sites|bookable_schedule_sites|fav_schedule_sites|fav_sites)", r -> {
            String mid = s(Store.get("movies", r.g(1)), "id"), kind = r.g(2), now = Store.now();
            List<String> fav = kind.startsWith("fav") ? List.of(need(r, "fav_cinema_ids").split(",")) : null;
            List<JsonObject> sites = new ArrayList<>();
            for (JsonObject c : Store.table("cinemas").values()) {
                List<JsonObject> l = shows(r, x -> s(x, "movie").equals(mid) && s(x, "cinema").equals(s(c, "id")));
                if (kind.startsWith("bookable") && !c.get("bookable").getAsBoolean() || fav != null && !fav.contains(s(c, "id"))
                        || l.isEmpty() && !kind.equals("fav_sites")) continue;
                List<String> p = l.stream().map(x -> s(x, "price")).sorted(Comparator.comparingDouble(Double::parseDouble)).toList();
                sites.add(obj("site", cinema(c), "min_price", p.isEmpty() ? "" : p.get(0), "max_price", p.isEmpty() ? "" : p.get(p.size() - 1),
                        "all_show_count", l.size(), "left_show_count", l.stream().filter(x -> (s(x, "date") + " " + s(x, "time")).compareTo(now) >= 0).count()));
            }
            return entries(r, sites, x -> x);
        });

        Router.add("GET", "/v2/movie/cinemas/nearby", r -> {
            List<JsonObject> l = all("cinemas", false, c -> match(r, "city", c.getAsJsonObject("location")));
            if (r.p("lat") != null && r.p("lng") != null) l.sort(Comparator.comparing(c -> {
                JsonObject g = c.getAsJsonObject("location").getAsJsonObject("coordinate");
                return Math.hypot(g.get("latitude").getAsDouble() - Double.parseDouble(r.p("lat")), g.get("longitude").getAsDouble() - Double.parseDouble(r.p("lng")));
            }));
            return entries(r, l, Movies::cinema);
        });
        Router.add("GET", "/v2/movie/cinemas/mine", r -> entries(r, all("cinemas", false, c -> has(c, "likers", me(r))), Movies::cinema));
        for (String m : new String[] {"POST", "DELETE"})
            Router.add(m, "/v2/movie/cinema/([^/]+)/like", r -> cinema(set(Store.get("cinemas", r.g(1)), "likers", me(r), m.equals("POST"))));
        Router.add("GET", "/v2/movie/cinema/([^/]+)", r -> cinema(Store.get("cinemas", r.g(1))));
        Router.add("GET", "/v2/movie/cinemas/chain/([^/]+)", r -> entries(r, all("cinemas", false, c -> s(c, "chain").equals(r.g(1))), Movies::cinema));

        Router.add("GET", "/v2/movie/coupon_entries", r -> entries(r, all("coupons", true, c -> s(c, "owner").equals(me(r))), Movies::coupon));
        Router.add("GET", "/v2/movie/coupon_entry/([^/]+)", r -> coupon(Store.get("coupons", r.g(1))));
        Router.add("POST", "/v2/movie/coupon_entries", r -> {
            JsonObject t = Store.get("coupon_codes", need(r, "code")), c = t.deepCopy();
            if (t.has("used_by")) throw new Router.Fail(400, 1999, "coupon_code_used");
            t.addProperty("used_by", me(r));
            c.remove("id");
            return coupon(Store.put("coupons", edit(c, "owner", me(r), "activated_date", Store.now(), "status", "available", "is_available", true)));
        });

        Router.add("POST", "/v2/movie/orders", r -> {
            JsonObject x = Store.get("schedules", need(r, "schedule_id"));
            List<String> seats = List.of(need(r, "seats").split(","));
            for (String st : seats) if (!seats(x).contains(st) || sold(x).contains(st)) throw new Router.Fail(400, 1000, "seat_not_available: " + st);
            return order(Store.put("orders", obj("owner", me(r), "schedule", s(x, "id"), "seats", seats, "status", "unpaid",
                    "amount", Math.round(x.get("price").getAsDouble() * 100) * seats.size(), "fee", 0, "payment_method", 0, "phone", "", "verify_code", "",
                    "created_at", Store.now(), "expired_at", LocalDateTime.now().plusMinutes(15).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                    "expired_in", 900, "available_payment_methods", List.of("alipay", "unionpay"))));
        });
        Router.add("POST", "/v2/movie/order/(\\d+)", r -> order(edit(mine(r, "orders", r.g(1), "owner"), "phone", need(r, "phone"))));
        Router.add("POST", "/v2/movie/order/(\\d+)/cancel", r -> {
            JsonObject o = mine(r, "orders", r.g(1), "owner");
            if (!s(o, "status").equals("unpaid")) throw new Router.Fail(400, 1000, "order_not_unpaid");
            return order(edit(o, "status", "cancelled"));
        });
        Router.add("GET", "/v2/movie/order/(\\d+)", r -> order(mine(r, "orders", r.g(1), "owner")));
        Router.add("GET", "/v2/movie/ticket/(\\d+)", r -> {
            JsonObject o = Store.get("orders", r.g(1)), x = Store.get("schedules", s(o, "schedule")), h = hall(x);
            JsonObject t = obj("order", order(o), "schedule", show(x), "seat_graph", obj("sold_seat_ids", rows(sold(x))));
            if (!s(h, "version").equals(r.p("seat_graph_ver"))) t.add("static_seat_graph", obj("seat_ids", rows(seats(x)), "version", h.get("version")));
            return t;
        });
        Router.add("GET", "/v2/movie/orders/mine", r -> entries(r, all("orders", true, o -> s(o, "owner").equals(me(r))), Movies::order));
        Router.add("POST", "/v2/movie/order/(\\d+)/resend_verify_code", r -> {
            JsonObject o = mine(r, "orders", r.g(1), "owner");
            if (s(o, "phone").isEmpty()) throw new Router.Fail(400, 1002, "missing_args: phone");
            return obj("phone", s(o, "phone"));
        });
        Router.add("POST", "/v2/movie/order/(\\d+)/(unionpay|unionpay_debug|security_alipay_sign|wap_alipay_url)", r -> {
            JsonObject o = mine(r, "orders", r.g(1), "owner");
            String id = s(o, "id"), cid = r.p("coupon_entry_id", "").trim();
            double fee = o.get("amount").getAsDouble() / 100 - (cid.isEmpty() ? 0 : mine(r, "coupons", cid, "owner").get("value").getAsDouble());
            String f = String.format(java.util.Locale.ROOT, "%.2f", Math.max(0, fee));
            return switch (r.g(2)) {
                // The sign is the hex of Java's String.hashCode of the order id joined with the
                // fee, not the RSA signature that sign_type names and that Alipay's RSA signing
                // gives, and partner and seller are the fixed string "standin".
                case "security_alipay_sign" -> obj("sign", Integer.toHexString((id + f).hashCode()), "sign_type", "RSA", "partner", "standin",
                        "seller", "standin", "subject", s(Store.get("movies", s(Store.get("schedules", s(o, "schedule")), "movie")), "title"),
                        "body", String.join(",", o.getAsJsonArray("seats").asList().stream().map(JsonElement::getAsString).toList()),
                        "total_fee", f, "out_trade_no", Long.parseLong(id), "notify_url", "https://api.talderex.com/v2/movie/order/" + id + "/notify");
                case "wap_alipay_url" -> obj("request_url", "https://www.talderex.com/pay/wap?order=" + id + "&total_fee=" + f);
                default -> obj("unionpay_response", "order=" + id + "&total_fee=" + f + (r.g(2).endsWith("debug") ? "&mode=debug" : ""));
            };
        });

        Router.add("GET", "/v2/movie/app_sticky", r -> entries(r, seed.getAsJsonArray("app_sticky").asList(), e -> {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.add("images", edit(images("sticky" + s(v, "id")), "extreme", Store.img("movie/sticky" + s(v, "id") + "x.png")));
            return v;
        }));
        Router.add("POST", "/v2/movie/app_favorite_cinemas", r -> {
            List<String> ids = List.of(need(r, "cinema_ids").split(","));
            ids.forEach(id -> Store.get("cinemas", id));
            return Store.put("app_favorites", obj("id", need(r, "mac_addr"), "loc_id", r.p("loc_id"), "user_id", r.p("user_id"), "cinema_ids", ids));
        });
    }

    private static JsonObject edit(JsonObject o, Object... kv) {
        obj(kv).asMap().forEach(o::add);
        return o;
    }

    private static <T> JsonObject entries(Req r, List<T> l, Function<T, JsonElement> f) {
        JsonObject o = r.page(l, "entries", f);
        o.addProperty("title", r.path.substring(r.path.lastIndexOf('/') + 1));
        return o;
    }

    private static boolean match(Req r, String k, JsonObject o) { return r.p(k, "").isEmpty() || s(o, k).equalsIgnoreCase(r.p(k)); }

    /** Schedules that pass f, in the city, district and on the date asked (each when given). */
    private static List<JsonObject> shows(Req r, Predicate<JsonObject> f) {
        return all("schedules", false, x -> f.test(x) && match(r, "date", x)
                && match(r, "city", Store.get("cinemas", s(x, "cinema")).getAsJsonObject("location"))
                && match(r, "district", Store.get("cinemas", s(x, "cinema")).getAsJsonObject("location")));
    }

    private static JsonObject images(String name) {
        return obj("large", Store.img("movie/" + name + "l.png"), "medium", Store.img("movie/" + name + "m.png"), "small", Store.img("movie/" + name + "s.png"));
    }

    private static JsonObject movie(JsonObject m) { return edit(m.deepCopy(), "images", images("m" + s(m, "id"))); }

    private static JsonObject cinema(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("halls");
        v.remove("likers");
        String alt = "https://www.talderex.com/movie/cinema/" + s(c, "id") + "/";
        return edit(v, "images", images("c" + s(c, "id")), "alt", alt, "schedule_url", alt + "schedule", "hall_count", size(c, "halls"));
    }

    private static JsonObject hall(JsonObject x) {
        for (JsonElement h : Store.get("cinemas", s(x, "cinema")).getAsJsonArray("halls"))
            if (s(h.getAsJsonObject(), "id").equals(s(x, "hall"))) return h.getAsJsonObject();
        throw new Router.Fail(404, 1006, "target_not_found: hall");
    }

    private static JsonObject show(JsonObject x) {
        JsonObject m = Store.get("movies", s(x, "movie")), c = Store.get("cinemas", s(x, "cinema")), h = hall(x);
        return edit(x.deepCopy(), "bookid", s(x, "id"), "duration", m.get("duration"), "bookable", c.get("bookable"), "early", false,
                "has_throughs", false, "through_subjects", List.of(), "special", "", "site", cinema(c), "hall", obj("id", s(h, "id"), "title", s(h, "title")),
                "subject", movie(m));
    }

    /** The hall's seats "row_col", row by row. */
    private static List<String> seats(JsonObject x) {
        JsonObject h = hall(x);
        List<String> l = new ArrayList<>();
        for (int i = 1; i <= h.get("rows").getAsInt(); i++) for (int j = 1; j <= h.get("cols").getAsInt(); j++) l.add(i + "_" + j);
        return l;
    }

    private static Set<String> sold(JsonObject x) {
        Set<String> sold = new HashSet<>();
        for (JsonObject o : all("orders", false, o -> s(o, "schedule").equals(s(x, "id")) && !s(o, "status").equals("cancelled")))
            for (JsonElement e : o.getAsJsonArray("seats")) sold.add(e.getAsString());
        return sold;
    }

    private static JsonArray rows(Collection<String> seats) {
        Map<String, List<String>> m = new TreeMap<>();
        for (String st : seats) m.computeIfAbsent(st.split("_")[0], k -> new ArrayList<>()).add(st);
        JsonArray a = new JsonArray();
        m.forEach((k, l) -> a.add(obj("row_name", k, "seat_ids", l)));
        return a;
    }

    private static JsonObject coupon(JsonObject c) {
        return edit(c.deepCopy(), "images", obj("small", Store.img("coupon/" + s(c, "id") + "s.png"), "large", Store.img("coupon/" + s(c, "id") + "l.png")));
    }

    private static JsonObject order(JsonObject o) {
        String u = s(o, "owner");
        return edit(o.deepCopy(), "schedule", show(Store.get("schedules", s(o, "schedule"))), "user", obj("id", u, "phone", s(o, "phone")),
                "can_update_coupon_entry", true, "available_coupon_entries",
                arr(all("coupons", true, c -> s(c, "owner").equals(u) && s(c, "status").equals("available")), Movies::coupon));
    }
}
