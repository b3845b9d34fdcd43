/*
 * Holds the OAuth2 access token, its expiry, the refresh token and the user id. parse fills them
 * from the token endpoint's JSON, and save and load keep them in a private SharedPreferences file.
 * The constructor loads at once, so a new instance carries whatever the last save wrote.
 */
package com.talderex.sns.lib.douban;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderex.sns.lib.OAuth2Token;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubanToken extends OAuth2Token {

	private static final String SP_DOUBAN_SHARE_ACCESS_TOKEN = "douban_accesstoken";
	private static final String SP_DOUBAN_SHARE_REFRESH_TOKEN = "douban_refreshtoken";
	private static final String SP_DOUBAN_SHARE_EXPIRE = "douban_expire";
	private static final String SP_DOUBAN_SHARE_USERID = "douban_userid";
	private static final String DoubanShareKey  = "douban_share";
	
	private String uid;
	
	public DoubanToken(Context context) {
		this.load(context);
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	protected void parse(String rltJson) {
		try {
			JSONObject rlt = new JSONObject(rltJson);
			// A missing access_token gives null, which save then skips; the other fields fall back
			// to an empty string.
			this.setAccessToken(rlt.optString("access_token", null));
			this.setExpireTime(rlt.optString("expires_in"));
			this.setUid(rlt.optString("douban_user_id"));
			this.setRefreshToken(rlt.optString("refresh_token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void save(Context context) {
		SharedPreferences sp  = context.getSharedPreferences(DoubanShareKey, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Nothing is written without an access token, so a reply without one cannot erase a stored
		// sign-in.
		if(this.getAccessToken()!=null){
			edit.putString(SP_DOUBAN_SHARE_ACCESS_TOKEN, this.getAccessToken());
			edit.putString(SP_DOUBAN_SHARE_EXPIRE, this.getExpireTime());
			edit.putString(SP_DOUBAN_SHARE_USERID, this.getUid());
			edit.putString(SP_DOUBAN_SHARE_REFRESH_TOKEN, this.getRefreshToken());
			edit.commit();
		}
	}

	@Override
	protected void load(Context context) {
		// With no context the fields stay null, as if the user had never signed in.
		if(context ==null) return;
		SharedPreferences sp  = context.getSharedPreferences(DoubanShareKey, Context.MODE_PRIVATE);
		this.setAccessToken(sp.getString(SP_DOUBAN_SHARE_ACCESS_TOKEN, null));
		this.setExpireTime(sp.getString(SP_DOUBAN_SHARE_EXPIRE, null));
		this.setRefreshToken(sp.getString(SP_DOUBAN_SHARE_REFRESH_TOKEN, null));
		this.setUid(sp.getString(SP_DOUBAN_SHARE_USERID, null));
	}
	
	

}
