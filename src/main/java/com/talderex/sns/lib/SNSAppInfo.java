/*
 * Plain holder for one app's sign-in settings: each getter returns what its setter last stored,
 * every field is null until set, and no value is checked.
 */
package com.talderex.sns.lib;

/**
 * A network app's key, secret and the redirect URL its sign-in returns to.
 */
public class SNSAppInfo {
	private String appkey;
	private String appsecret;
	private String redirectUrl;

	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getAppsecret() {
		return appsecret;
	}
	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
}
