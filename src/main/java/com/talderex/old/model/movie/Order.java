/*
 * Turns an order JSON object into typed fields, building nested Schedule, User and Coupon objects
 * from sub-objects and copying string arrays element by element. Scalars fall back to 0 or "" when
 * their key is absent, the one boolean falls back to true, and nested objects and arrays fall back
 * to null. toString writes the scalar fields in declaration order up to verify_code, with the
 * schedule and user rendered inside brackets.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends JData {

    public int amount;
    public String[] available_payment_methods;
    public String created_at;
    public String expired_at;
    public int expired_in;
    public int fee;
    public String id;
    public int payment_method;
    public String phone;
    public Schedule schedule;
    public String[] seats;
    public String status;
    public User user;
    public String verify_code;
    public boolean can_update_coupon_entry;
    public Coupon coupon_entry;
    public Coupon[] available_coupon_entries;

    public Order() {}

    public Order(JSONObject data) {
        super(data);

        this.amount = this.data.optInt("amount", 0);

        // The copy starts with a null check, so a missing key leaves the field null. Because the
        // array is sized before the loop, a JSONException from getString leaves the remaining
        // slots null while construction carries on.
        JSONArray temp_available_payment_methods = this.data.optJSONArray("available_payment_methods");
        if (temp_available_payment_methods != null) {
            available_payment_methods = new String[temp_available_payment_methods.length()];
            try {
                for (int i = 0; i < temp_available_payment_methods.length(); i++) {
                    available_payment_methods[i] = temp_available_payment_methods.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.created_at = this.data.optString("created_at", "");

        this.expired_at = this.data.optString("expired_at", "");

        // expired_in reads as 0 both when the key is missing and when its value is not numeric, so
        // 0 alone does not show whether the key was sent.
        this.expired_in = this.data.optInt("expired_in", 0);

        this.fee = this.data.optInt("fee", 0);

        this.id = this.data.optString("id", "");

        this.payment_method = this.data.optInt("payment_method", 0);

        this.phone = this.data.optString("phone", "");

        // The local variable shadows the field, so this.schedule is needed to assign the field. A
        // missing or non-object "schedule" leaves it null.
        JSONObject schedule = this.data.optJSONObject("schedule");
        this.schedule = schedule != null ? new Schedule(schedule) : null;

        JSONArray temp_seats = this.data.optJSONArray("seats");
        if (temp_seats != null) {
            seats = new String[temp_seats.length()];
            try {
                for (int i = 0; i < temp_seats.length(); i++) {
                    seats[i] = temp_seats.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.status = this.data.optString("status", "");

        // Same pattern as schedule: the User is built only when "user" holds an object.
        JSONObject user = this.data.optJSONObject("user");
        this.user = user != null ? new User(user) : null;

        this.verify_code = this.data.optString("verify_code", "");

        // The default is true, so an order that omits the flag reads as allowing coupon changes.
        this.can_update_coupon_entry = this.data.optBoolean("can_update_coupon_entry", true);

        // Same effect as the ternaries above: coupon_entry is null unless "coupon_entry" holds an
        // object.
        JSONObject temp_coupon_entry = this.data.optJSONObject("coupon_entry");
        if (temp_coupon_entry != null) {
            coupon_entry = new Coupon(temp_coupon_entry);
        } else {
            coupon_entry = null;
        }
        JSONArray temp_available_coupon_entries = this.data.optJSONArray("available_coupon_entries");
        // There is no try block here because optJSONObject does not throw. A non-object element
        // hands null to the Coupon constructor.
        if (temp_available_coupon_entries != null) {
            available_coupon_entries = new Coupon[temp_available_coupon_entries.length()];
            for (int i = 0; i < temp_available_coupon_entries.length(); i++) {
                available_coupon_entries[i] = new Coupon(temp_available_coupon_entries.optJSONObject(i));
            }
        }
    }

    /**
     * A typical output starts "> Order : amount=100, available_payment_methods, created_at=...".
     * The two string arrays appear only as labels.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Order");

        builder.append(" : ");

        builder.append("amount=");
        builder.append(amount);
        builder.append(", ");

        builder.append("available_payment_methods");
        builder.append(", ");

        builder.append("created_at=");
        builder.append(created_at);
        builder.append(", ");

        builder.append("expired_at=");
        builder.append(expired_at);
        builder.append(", ");

        builder.append("expired_in=");
        builder.append(expired_in);
        builder.append(", ");

        builder.append("fee=");
        builder.append(fee);
        builder.append(", ");

        builder.append("id=");
        builder.append(id);
        builder.append(", ");

        builder.append("payment_method=");
        builder.append(payment_method);
        builder.append(", ");

        builder.append("phone=");
        builder.append(phone);
        builder.append(", ");

        // Nested output is wrapped in brackets, so a present schedule shows as "Schedule=[>
        // Schedule : ... <]", and an absent one as "Schedule=[null]".
        builder.append("Schedule=");
        builder.append("[");
        builder.append(schedule != null ? schedule.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("seats");
        builder.append(", ");

        builder.append("status=");
        builder.append(status);
        builder.append(", ");

        builder.append("User=");
        builder.append("[");
        builder.append(user != null ? user.toString() : "null");
        builder.append("]");
        builder.append(", ");

        builder.append("verify_code=");
        builder.append(verify_code);

        builder.append(" <");

        return builder.toString();
    }
}
