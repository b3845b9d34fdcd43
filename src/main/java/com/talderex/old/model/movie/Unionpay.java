/*
 * Keeps the "unionpay_response" value as a single string, "" when absent, and echoes it in
 * toString. The string is not parsed here.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class Unionpay extends JData {

    public String unionpay_response;

    public Unionpay() {}

    public Unionpay(JSONObject data) {
        super(data);

        this.unionpay_response = this.data.optString("unionpay_response", "");
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("> Unionpay : ");

        builder.append("unionpay_response=");
        builder.append(unionpay_response);

        builder.append(" <");

        return builder.toString();
    }
}
