/*
 * Keeps the Renren access token and its expiry. parse reads them from the query of the
 * authorization redirect, and save writes them to the private renren_share preferences. The
 * constructor loads the saved values. There is no refresh token, so only two keys are stored.
 */
package com.talderex.sns.lib.renren;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talderex.sns.lib.OAuth2Token;

public class RenrenToken extends OAuth2Token {

    private final String SP_RENREN_SHARE_EXPIRE = "renren_expire";
    private final String RenrenShareKey = "renren_share";
    private final String SP_RENREN_SHARE_ACCESS_TOKEN = "renren_accesstoken";

    public RenrenToken(Context context) {
        load(context);
    }

    @Override
    protected void parse(String redirect) {
        // A missing query parameter comes back null, so a redirect without access_token leaves the
        // token null and the following save writes nothing.
        Uri uri = Uri.parse(redirect);

        setAccessToken(uri.getQueryParameter("access_token"));

        setExpireTime(uri.getQueryParameter("expires_in"));

    }

    @Override
    protected void save(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(RenrenShareKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Writes only when a token exists; both keys are committed together and synchronously.
        if (getAccessToken() != null) {

            editor.putString(SP_RENREN_SHARE_ACCESS_TOKEN, getAccessToken());
            editor.putString(SP_RENREN_SHARE_EXPIRE, getExpireTime());
            editor.commit();
        }

    }

    @Override
    protected void load(Context context) {
        // With a null context nothing is read and the fields keep their defaults.
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(RenrenShareKey, Context.MODE_PRIVATE);
            setAccessToken(preferences.getString(SP_RENREN_SHARE_ACCESS_TOKEN, null));
            setExpireTime(preferences.getString(SP_RENREN_SHARE_EXPIRE, null));
        }

    }

}
