/*
 * Signs in to the network through OAuth2, shares text with an optional image, and reads the user's
 * profile over its HTTP API. authorize shows the sign-in page in a ShareAuthDialog, trades the
 * returned code for a token and stores it in the DoubanToken. sendShare and getUserInfo then send
 * that token's access token or uid. Each request runs through AsyncHttpClient and reports to the
 * given SnsListener, and shares with an image URL pass through readImage first.
 */
package com.talderex.sns.lib.douban;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;
import com.talderex.sns.lib.SnsListener;
import com.talderex.sns.lib.SnsShare;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.old.api.http.RequestParams;

import java.io.InputStream;

public class DoubanShare extends SnsShare {
	private final String URL_DOUBAN_OAUTH2_ACCESS_AUTHORIZE = "https://www.talderex.com/service/auth2/auth";
	private final String URL_DOUBAN_OAUTH2_ACCESS_TOKEN = "https://www.talderex.com/service/auth2/token";
	private final String URL_OAUTH2_USER = "https://api.talderex.com/people/";
	private final String URL_OAUTH2_SHARE = "https://api.talderex.com/shuo/statuses/";
	/**
	 * Each constructor creates it from the stored preferences, so an earlier sign-in is found
	 * again after a restart.
	 */
	private DoubanToken token;
	
	/**
	 * Built on the first getInstance call with that call's context; contexts passed to later calls
	 * are not used.
	 */
	public static  DoubanShare instance  = null; 
	public DoubanShare(Context context) {
		super(context);
		if(token == null) token = new DoubanToken(context);
	}
	public DoubanShare(Context con, String appkey, String appsecret,
			String redirect) {
		super(con, appkey, appsecret, redirect);
		if(token == null) token = new DoubanToken(con);
	}

	public static  DoubanShare getInstance(Context con) {
		if(instance == null){
			instance = new DoubanShare(con);
		}
		return instance;
	}
	public DoubanToken getToken(){
		return token;
	}
	
	public void setToken(DoubanToken token) {
		this.token = token;
	}
	/**
	 * Authorized only when a token exists and it reports its access token as valid.
	 */
	@Override
	public boolean isAuthorized() {
		boolean authorized = false;
		if (token != null) {
			authorized = token.isValidateAccessToken();
		}
		return authorized;
	}
	
	@Override
	public boolean authorize(Activity act, final SnsListener snsListener) {
		RequestParams rp = new RequestParams();
		rp.put("client_id", this.getApp().getAppkey());
		rp.put("response_type", "code");
		rp.put("redirect_uri", this.getApp().getRedirectUrl());
		String authurl = URL_DOUBAN_OAUTH2_ACCESS_AUTHORIZE+"?"+rp.getParamString();
		// A dialog left from an earlier call is closed, so this call's activity and listener get one
		// of their own.
		dismissDialog();
		// dismissDialog has just cleared the field, so every call builds a new dialog.
		if(shareAuthDialog == null){			
			shareAuthDialog = new ShareAuthDialog(this, act ,authurl,new SnsListener() {
				public void onComplete(String rlt) {
					
					Log.w("result", "authorization redirect received");
					// The dialog hands over the redirect URL it caught, and that URL's code query
					// parameter is what the token request trades.
					Uri uri = Uri.parse(rlt);
					String code = uri.getQueryParameter("code");
					AsyncHttpClient ah = new AsyncHttpClient();
					RequestParams rp = new RequestParams();
					rp.put("client_id", getApp().getAppkey());
					rp.put("client_secret", getApp().getAppsecret());
					rp.put("redirect_uri", getApp().getRedirectUrl());
					rp.put("grant_type", "authorization_code");
					rp.put("code", code);
					// An authorization_code grant: the app key, the secret and the same redirect
					// as the authorize request, plus the code.
					ah.post(URL_DOUBAN_OAUTH2_ACCESS_TOKEN, rp, new AsyncHttpResponseHandler(){
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onSuccess(String content) {
							Log.w("onSuccess", "token response received");
							// Parse runs before save so that the new values are the ones written;
							// the caller hears of it only after the token is stored.
							token.parse(content);
							token.save(getContext());
							snsListener.onComplete(content);
							dismissDialog();
						}
						
						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							// A failed exchange reports 0, because this overload is given no
							// status.
							snsListener.onError(0);
							dismissDialog();
						}
					});
				}

				// The sign-in page failed to load: the caller hears of it and the dialog closes.
				public void onError(int code) {
					snsListener.onError(code);
					dismissDialog();
				}
			});
		}
		if(!shareAuthDialog.isShowing())
			shareAuthDialog.show();
		
		// Returns false whether or not the sign-in later succeeds; the outcome arrives only
		// through snsListener.
		return false;
	}

	@Override
	public void sendShare(String content,InputStream is, SnsListener listener) {
		ShareParameter sp = new ShareParameter.Builder(content).setInputStream(is).getShareParameter();
		sendShare(sp, listener);
	}
	
	@Override
	public void sendShare(String content, String imagePath,SnsListener listener) {
		ShareParameter sp = new ShareParameter.Builder(content).setImageUrl(imagePath).getShareParameter();
		sendShare(sp, listener);
	}

	/**
	 * An image given by URL or path is read first (readImage); the image part, the stream, is
	 * always sent as image/jpeg.
	 */
	public void sendShare(final ShareParameter sp,final SnsListener listener) {
		// readImage returns true when it takes over: it reads the image and calls back here with a
		// stream.
		if (readImage(sp, listener)) return;
		AsyncHttpClient ah = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("source", this.getApp().getAppkey());
		rp.put("text", sp.getContent());
		rp.put("alt", "json");
		// After readImage, an image URL always comes with a stream, so a part is added only when
		// there is a stream; the URL, if set, goes with it.
		if(sp.getImageStream() != null || sp.getImageUrl() != null){
			rp.put("image", sp.getImageStream(),sp.getImageUrl(),"image/jpeg");
		}
		// The share is authorized with the stored access token as a bearer token, and the app key
		// goes in as source.
		ah.addHeader("Authorization", "Bearer "+token.getAccessToken());
		ah.post(null, URL_OAUTH2_SHARE,rp, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				if(listener!=null){
					listener.onComplete(content);
				}
				Log.w("onSuccess", "content---"+content);
			}

			// Failures go to onError with the HTTP status (0 when no answer came).
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				if(listener!=null){
					listener.onError(statusCode);
				}
			}

		});
	}
	
	
	public void getUserInfo(final SnsListener listener) {
		AsyncHttpClient ah = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("alt", "json");
		rp.put("apikey", this.getApp().getAppkey());
		// The profile path ends with the uid saved at sign-in, so this relies on an authorize that
		// has completed.
		String distUrl = URL_OAUTH2_USER+token.getUid();
		ah.get(distUrl, rp,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				if(listener!=null){
					listener.onComplete(content);
				}
				Log.w("onSuccess", "content---"+content);
			}
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				if(listener!=null){
					listener.onError(statusCode);
				}
			}

		});
	}
	

	

}
