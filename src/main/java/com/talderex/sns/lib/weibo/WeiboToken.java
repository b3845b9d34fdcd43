/*
 * Holds a Sina Weibo OAuth2 token and keeps it in the private SharedPreferences file weibo_share.
 * parse reads the JSON answer of the code exchange, turns its relative expires_in into an absolute
 * time in milliseconds, and takes the uid. save writes the token, expiry, uid and refresh token.
 * load, run by the constructor, restores them.
 */
package com.talderex.sns.lib.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talderex.sns.lib.OAuth2Token;
import com.talderex.sns.util.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboToken extends OAuth2Token {
    
	/**
	 * The uid comes from the exchange answer or from storage; WeiboShare sends it when asking for
	 * the user's profile.
	 */
	private String uid;
    /**
     * These are the keys in the weibo_share file; renaming one leaves the value saved under the
     * old key unread.
     */
    private final String SP_SINA_REFRESH_TOKEN = "sina_refresh_token";
    private final String SP_SINA_SHARE_UID = "sina_uid";
    private final String SP_SINA_SHARE_EXPIRE = "sina_expire"; 
    private final String WeiboShareKey = "weibo_share";
    private final String SP_SINA_SHARE_ACCESS_TOKEN = "sina_accesstoken";

    /**
     * 用户微博的ID
     */
    public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
    /**
     * Constructor
     */
    public WeiboToken(Context context) {
        super();
        // load runs at once, so a new object already holds any earlier saved token.
        load(context);
    }
    @Override
    protected void parse(String rltJson) {
        try {
            JSONObject json = new JSONObject(rltJson);
            // The null fallback keeps a missing token null, and then save writes nothing.
            setAccessToken(json.optString("access_token", null));
            // optLong gives 0 when expires_in is absent, which makes the expiry equal to now.
            long  expiresIn = json.optLong("expires_in");
            long timeNow = System.currentTimeMillis();
            // Absolute expiry in milliseconds. For example, expires_in 3600 gives now + 3,600,000.
            long exp = timeNow + 1000 * expiresIn;
            Log.w("ggggg", Utility.getTimeJustDate(new Date(exp)));
            // The expiry is stored as a decimal string of epoch milliseconds, the same form load
            // later reads back.
            setExpireTime(exp + "");
            uid = json.optString("uid");
        } catch (JSONException e) {
            // Malformed JSON fails in the JSONObject constructor and leaves every field as it was,
            // so a later save rewrites the earlier token, if there was one.
            e.printStackTrace();
        }
    }
    
 
    @Override
    protected void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(WeiboShareKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
       
        if (getAccessToken() != null) {
            editor.putString(SP_SINA_SHARE_ACCESS_TOKEN, getAccessToken());
            editor.putString(SP_SINA_SHARE_EXPIRE, getExpireTime());
            editor.putString(SP_SINA_SHARE_UID, uid);
            // parse never sets the refresh token, so this writes whatever load read earlier.
            editor.putString(SP_SINA_REFRESH_TOKEN, getRefreshToken());
            // commit writes synchronously, and only when an access token exists.
            editor.commit();
        }
    }
    
    @Override
    protected void load(Context context) {
        // A null context leaves every field untouched.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(WeiboShareKey, Context.MODE_PRIVATE);
            setAccessToken(sp.getString(SP_SINA_SHARE_ACCESS_TOKEN, null));
            setExpireTime(sp.getString(SP_SINA_SHARE_EXPIRE, null));      
            
            setRefreshToken(sp.getString(SP_SINA_REFRESH_TOKEN, null));
            setUid(sp.getString(SP_SINA_SHARE_UID, null));
        }
    }
    
}
