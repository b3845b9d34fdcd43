/*
 * Holds a Tencent Weibo OAuth2 token and keeps it in the private SharedPreferences file
 * tencent_share. parse fills it from the redirect URL, whose query carries the token, expiry,
 * openid and openkey. save writes those four values, and load, run by the constructor, reads them
 * back. The access token and expiry live in OAuth2Token; openid and openkey live here.
 */
package com.talderex.sns.lib.tencent;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.talderex.sns.lib.OAuth2Token;

public class TencentToken  extends OAuth2Token {
    
    /**
     * These are the preference file name and one key per stored value; renaming any of them leaves
     * tokens saved under the old name unread.
     */
    private static final String TencentShareKey = "tencent_share";
    private static final String SP_TENCENT_SHARE_ACCESS_TOKEN = "tencent_accesstoken";
    private static final String SP_TENCENT_SHARE_EXPIRE = "tencent_expire";
    private static final String SP_TENCENT_SHARE_OPENID = "tencent_openid";
    private static final String SP_TENCENT_SHARE_OPENKEY = "tencent_openkey";

    /**
     * 授权用户的 openid
     */
    private String openId;
    
    /**
     * Constructor
     */
    public TencentToken(Context context) {
        // load runs at once, so a new token starts with whatever an earlier save stored.
        super();
        load(context);
    }
    
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openid) {
        this.openId = openid;
    }
    
 
    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }
    
    /**
     * 授权用户的 openkey
     */
    private String openKey;

    @Override
    protected void parse(String redirect) {
        // Example: a redirect ending ?access_token=a&expires_in=7200&openid=o&openkey=k sets those
        // four fields, and a missing parameter becomes null. expires_in is kept as the raw query
        // string, not turned into an absolute time as WeiboToken does.
        Uri uri = Uri.parse(redirect);
        setAccessToken(uri.getQueryParameter("access_token"));
        setExpireTime(uri.getQueryParameter("expires_in"));
        this.openId = uri.getQueryParameter("openid");
        this.openKey = uri.getQueryParameter("openkey");
    }

    @Override
    protected void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TencentShareKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
       
        // Nothing is written without an access token, so a failed parse leaves earlier saved
        // values in place; commit writes synchronously.
        if (getAccessToken() != null) {
            editor.putString(SP_TENCENT_SHARE_ACCESS_TOKEN, getAccessToken());
            editor.putString(SP_TENCENT_SHARE_EXPIRE, getExpireTime());
            editor.putString(SP_TENCENT_SHARE_OPENID, getOpenId());
            editor.putString(SP_TENCENT_SHARE_OPENKEY, getOpenKey());
            editor.commit();
        }
    }
    
    @Override
    protected void load(Context context) {
        // A null context leaves the fields untouched.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(TencentShareKey, Context.MODE_PRIVATE);
            setAccessToken(sp.getString(SP_TENCENT_SHARE_ACCESS_TOKEN, null));
            setExpireTime(sp.getString(SP_TENCENT_SHARE_EXPIRE, null));  
            setOpenId(sp.getString(SP_TENCENT_SHARE_OPENID, null));
            setOpenKey(sp.getString(SP_TENCENT_SHARE_OPENKEY, null));
        }
    }
    
}
