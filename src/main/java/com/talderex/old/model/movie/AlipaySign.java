/*
 * Holds the fields of a payment signing response read once from a JSON object in the constructor
 * into public fields, with toString listing every field in a single line.
 */
package com.talderex.old.model.movie;

import com.talderex.old.model.JData;

import org.json.JSONObject;

public class AlipaySign extends JData {

    public String sign;
    public String subject;
    public String total_fee;
    public String sign_type;
    public String notify_url;
    public String partner;
    public long out_trade_no;
    public String seller;
    public String body;

    public AlipaySign() {}

    public AlipaySign(JSONObject json) {
        super(json);

        // Every string field falls back to an empty string when its key is absent, so callers get
        // "" rather than null for missing values.
        sign = data.optString("sign", "");
        subject = data.optString("subject", "");
        total_fee = data.optString("total_fee", "");
        sign_type = data.optString("sign_type", "");
        notify_url = data.optString("notify_url", "");
        partner = data.optString("partner", "");
        // out_trade_no is read as a long and becomes 0 when absent or unparsable, so 0 cannot be
        // told apart from a missing number.
        out_trade_no = data.optLong("out_trade_no", 0);
        seller = data.optString("seller", "");
        body = data.optString("body", "");
    }

    @Override
    public String toString() {
        return "> AlipaySign : sign=" + sign
                + ", subject=" + subject
                + ", total_fee=" + total_fee
                + ", sign_type=" + sign_type
                + ", notify_url=" + notify_url
                + ", partner=" + partner
                + ", out_trade_no=" + out_trade_no
                + ", seller=" + seller
                + ", body=" + body + " <";
    }
}
