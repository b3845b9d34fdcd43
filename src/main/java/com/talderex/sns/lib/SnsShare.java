package com.talderex.sns.lib;

import android.app.Activity;
import android.content.Context;

import com.talderex.sns.ShareAuthDialog;
import com.talderex.sns.ShareParameter;

import java.io.InputStream;

public abstract class SnsShare {
	private Context context;
	/**
	 * Stays null after the one-argument constructor until setApp, setCosumeInfo or resetRedirect
	 * runs; getApp callers then get null.
	 */
	private SNSAppInfo app;
	protected ShareAuthDialog shareAuthDialog;
	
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
	/**
	 * Keeps the existing app key and secret and creates an empty app only when none exists.
	 */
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
	 * Subclasses that never override this always report false.
	 */
	public boolean isAuthorized() {
		return false;
	}
	public void clearToken(){};
	
	/**
	 * Clearing the field makes the next authorize build a fresh dialog.
	 */
	public void dismissDialog() {
		if(shareAuthDialog!=null) {
			shareAuthDialog.onBack();
			shareAuthDialog = null;
		}
	}
	
	
}
