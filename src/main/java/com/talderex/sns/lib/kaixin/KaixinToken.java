/*
 * Keeps the Kaixin OAuth2 access token, expiry and refresh token. parse fills them from the
 * access-token endpoint's JSON reply, and save writes them to the private kaixin_share
 * preferences. The constructor loads the saved values, so a new object starts with the last
 * committed token. KaixinShare calls parse and then save after each successful exchange.
 */
package com.talderex.sns.lib.kaixin;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.sns.lib.OAuth2Token;

import org.json.JSONException;
import org.json.JSONObject;

public class KaixinToken extends OAuth2Token {

    /**
     * Key names for the preference file and for the three stored strings.
     */
    private static final String SP_KAIXIN_SHARE_REFRESH_TOKEN = "kaixin_refreshtoken";
    private static final String KaixinShareKey = "kaixin_share";
    private static final String SP_KAIXIN_SHARE_ACCESS_TOKEN = "kaixin_accesstoken";
    private static final String SP_KAIXIN_SHARE_EXPIRE = "kaixin_expire";

    public KaixinToken(Context context) {
        load(context);
    }

    @Override
    protected void parse(String json) {
        // the token endpoint answers with a JSON object
        try {
            JSONObject jobj = new JSONObject(json);
            // A reply without a token leaves it null, so save does not overwrite the stored one.
            setAccessToken(jobj.optString("access_token", null));
            // optString without a default gives an empty string for a missing key, so of the three
            // fields only the access token can end up null.
            setExpireTime(jobj.optString("expires_in"));
            setRefreshToken(jobj.optString("refresh_token"));
        } catch (JSONException e) {
            // A reply that is not JSON is only logged. The fields keep their earlier values, and a
            // following save writes those again.
            e.printStackTrace();
        }

    }

    @Override
    protected void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(KaixinShareKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Nothing is written when there is no access token; otherwise all three keys are written
        // together and committed synchronously.
        if (getAccessToken() != null) {

            editor.putString(SP_KAIXIN_SHARE_ACCESS_TOKEN, getAccessToken());
            editor.putString(SP_KAIXIN_SHARE_EXPIRE, getExpireTime());
            editor.putString(SP_KAIXIN_SHARE_REFRESH_TOKEN, getRefreshToken());
            editor.commit();
        }

    }

    @Override
    protected void load(Context context) {
        // With a null context nothing is read and the fields keep their defaults.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(KaixinShareKey, Context.MODE_PRIVATE);
            // Missing keys read as null, so an empty store yields a null access token.
            setAccessToken(preferences.getString(SP_KAIXIN_SHARE_ACCESS_TOKEN, null));
            setExpireTime(preferences.getString(SP_KAIXIN_SHARE_EXPIRE, null));
            setRefreshToken(preferences.getString(SP_KAIXIN_SHARE_REFRESH_TOKEN, null));
        }

    }

}
