/*
 * Wraps a list of orders: "entries" backs item(), which builds a new Order on each call, and title
 * and total are read from the same object.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JList;

import org.json.JSONObject;

public class Orders extends JList {

    public String title;
    public String total;

    public Orders() {}

    public Orders(JSONObject data) {
        super(data);

        // Taken from the argument. A missing "entries" leaves items null, and item() then throws
        // NullPointerException.
        this.items = data.optJSONArray("entries");

        this.title = this.data.optString("title", "");

        // total is kept as text here, so a numeric 12 reads as "12" through optString. This
        // differs from the int total in Movies.
        this.total = this.data.optString("total", "");
    }

    public Order item(int position) {
        return new Order(items.optJSONObject(position));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Orders : ");

        builder.append(super.toString());

        builder.append("title=");
        builder.append(title);
        builder.append(", ");

        builder.append("total=");
        builder.append(total);

        builder.append(" <");

        return builder.toString();
    }
}
