/*
 * Maps an id and a phone from a JSON object, each "" when absent. Both are printed as "> User :
 * id=..., phone=... <", and Order nests this output inside brackets.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class User extends JData {

    public String id;
    public String phone;

    public User() {}

    public User(JSONObject data) {
        super(data);

        this.id = this.data.optString("id", "");

        this.phone = this.data.optString("phone", "");
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> User : ");

        builder.append("id=");
        builder.append(id);
        builder.append(", ");

        builder.append("phone=");
        builder.append(phone);

        builder.append(" <");

        return builder.toString();
    }
}
