/*
 * Maps one showing: scalar details such as price, date and time, nested Cinema, Hall and Movie
 * objects, and a "through_subjects" list reachable by position through item(). Missing nested
 * objects become null, strings become "", ints 0 and booleans false. toString prints the list part
 * from super first, then each of the fifteen own fields in declaration order.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Schedule extends JList {

    public String price;
    public Cinema site;
    public Hall hall;
    public boolean early;
    public boolean bookable;
    public String date;
    public int duration;
    public String id;
    public String bookid;
    public Movie subject;
    public boolean has_throughs;
    public String language;
    public String version;
    public String time;
    public String special;

    public Schedule() {}

    public Schedule(JSONObject data) {
        super(data);

        // items comes from the argument's "through_subjects". When that key is absent, items is
        // null and item() throws NullPointerException. has_throughs is read separately and does
        // not guard this.
        this.items = data.optJSONArray("through_subjects");

        this.price = this.data.optString("price", "");

        // Each local variable shadows a field of the same name, which is why the assignments go
        // through this.
        JSONObject site = this.data.optJSONObject("site");
        this.site = site != null ? new Cinema(site) : null;

        JSONObject hall = this.data.optJSONObject("hall");
        this.hall = hall != null ? new Hall(hall) : null;

        this.early = this.data.optBoolean("early", false);

        this.bookable = this.data.optBoolean("bookable", false);

        this.date = this.data.optString("date", "");

        this.duration = this.data.optInt("duration", 0);

        this.id = this.data.optString("id", "");

        this.bookid = this.data.optString("bookid", "");

        // "subject" maps to a Movie, the same type that item() returns for through entries.
        JSONObject subject = this.data.optJSONObject("subject");
        this.subject = subject != null ? new Movie(subject) : null;

        this.has_throughs = this.data.optBoolean("has_throughs", false);

        this.language = this.data.optString("language", "");

        this.version = this.data.optString("version", "");

        this.time = this.data.optString("time", "");

        this.special = this.data.optString("special", "");
    }

    /**
     * The element is wrapped anew on each call, so two calls at the same position return distinct
     * Movie objects over the same JSON.
     */
    public Movie item(int position) {
        return new Movie(items.optJSONObject(position));
    }

    /**
     * Absent nested parts print as "Cinema=[null]", "Hall=[null]" and "Movie=[null]". Present ones
     * embed their own "> ... <" text inside the brackets.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Schedule");

        builder.append(" : ");

        builder.append(super.toString());

        builder.append("price=");
        builder.append(price);
        builder.append(", ");

        builder.append("Cinema=");
        builder.append("[");
        builder.append(site != null ? site.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("Hall=");
        builder.append("[");
        builder.append(hall != null ? hall.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("early=");
        builder.append(early);
        builder.append(", ");

        builder.append("bookable=");
        builder.append(bookable);
        builder.append(", ");

        builder.append("date=");
        builder.append(date);
        builder.append(", ");

        builder.append("duration=");
        builder.append(duration);
        builder.append(", ");

        builder.append("id=");
        builder.append(id);
        builder.append(", ");

        builder.append("bookid=");
        builder.append(bookid);
        builder.append(", ");

        builder.append("Movie=");
        builder.append("[");
        builder.append(subject != null ? subject.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("has_throughs=");
        builder.append(has_throughs);
        builder.append(", ");

        builder.append("language=");
        builder.append(language);
        builder.append(", ");

        builder.append("version=");
        builder.append(version);
        builder.append(", ");

        builder.append("time=");
        builder.append(time);
        builder.append(", ");

        builder.append("special=");
        builder.append(special);

        builder.append(" <");

        return builder.toString();
    }
}
