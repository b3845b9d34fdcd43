/*
 * Base for each network's sharing client: it keeps the Context, an SNSAppInfo with the app key,
 * secret and redirect, and the open sign-in dialog. Subclasses do the sign-in, share and user
 * requests and report back through an SnsListener. readImage lets a subclass turn an image URL or
 * path into a stream and then reenter its own sendShare. dismissDialog closes and forgets the
 * dialog so that authorize can open a new one.
 */
package com.talderex.sns.lib;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.http.Header;

public abstract class SnsShare {
	private Context context;
	private SNSAppInfo app;
	protected ShareAuthDialog shareAuthDialog;
	
	/**
	 * Leaves app null, so getApp and getRedirect need setCosumeInfo or setApp first; resetRedirect
	 * creates an app itself.
	 */
	public SnsShare(Context context) {
		this.context = context;
	}
	public SnsShare(Context con,String appkey,String appsecret,String redirect) {
		this.context = con;
		this.app = new SNSAppInfo();
		app.setAppkey(appkey);
		app.setAppsecret(appsecret);
		app.setRedirectUrl(redirect);
	}
	
	public SNSAppInfo getApp() {
		return app;
	}

	public void setCosumeInfo(String appkey,String appsecret,String redirect){
		app = new SNSAppInfo();
		app.setAppkey(appkey);
		app.setAppsecret(appsecret);
		app.setRedirectUrl(redirect);
	}
	
	
	public void setApp(SNSAppInfo app) {
		this.app = app;
	}
	public void resetRedirect(String redirect){
		if(app == null) app = new SNSAppInfo();
		app.setRedirectUrl(redirect);
	}

	public String getRedirect(){
		return app.getRedirectUrl(); 
	}
	
	public Context getContext() {
		return context;
	}

	public abstract boolean authorize(Activity act,SnsListener listener);
	
	
	public abstract void sendShare(ShareParameter sp,SnsListener listener);
	
	public abstract void sendShare(String content,String imagePath,SnsListener listener);
	
	public abstract void sendShare(String content, InputStream is, SnsListener listener);
	
	public abstract void getUserInfo(SnsListener listener);

	/**
	 * Defaults for subclasses without a token: never authorized, and nothing to clear.
	 */
	public boolean isAuthorized() {
		return false;
	}
	public void clearToken(){};

	/**
	 * For the networks that upload their pictures: an image given by its URL (or a local path) and no
	 * stream is read first, and sp's text and image URL are then shared again with it as the stream.
	 * False when sp has a stream or no image, so the caller goes on with its own request.
	 */
	protected boolean readImage(final ShareParameter sp, final SnsListener listener) {
		// Once the image is a stream this returns false, so the reentrant sendShare call below
		// goes on to its upload instead of coming back here again.
		if (sp.getImageStream() != null || sp.getImageUrl() == null) return false;
		// Only the content and the image URL are carried into the rebuilt parameter.
		final ShareParameter.Builder b = new ShareParameter.Builder(sp.getContent()).setImageUrl(sp.getImageUrl());
		// Anything not starting with http, such as a local path, is opened as a file, and the
		// share is resent at once with that stream.
		if (!sp.getImageUrl().startsWith("http")) {
			try {
				sendShare(b.setInputStream(new FileInputStream(sp.getImageUrl())).getShareParameter(), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) listener.onError(0);
			}
			return true;
		}
		// An http URL is downloaded first; the share is then resent from the response body, or the
		// listener gets the HTTP status.
		new AsyncHttpClient().get(sp.getImageUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				sendShare(b.setInputStream(new ByteArrayInputStream(body)).getShareParameter(), listener);
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				if (listener != null) listener.onError(statusCode);
			}
		});
		return true;
	}
	
	public void dismissDialog() {
		// onBack closes the dialog before the field is cleared, so the next authorize builds a new
		// one.
		if(shareAuthDialog!=null) {
			shareAuthDialog.onBack();
			shareAuthDialog = null;
		}
	}
	
	
}
