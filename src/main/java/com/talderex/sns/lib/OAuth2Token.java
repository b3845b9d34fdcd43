/*
 * Holds one network's access token, expiry and refresh token as strings; subclasses fill them in
 * parse and persist them with save and load. clearToken empties all three in memory only.
 */
package com.talderex.sns.lib;

import android.content.Context;

/**
 * Base of the networks' tokens: each parses its network's answer, saves and loads it.
 */
public abstract class OAuth2Token {
	private String accessToken;
	private String expireTime;
	private String refreshToken;

	protected abstract void parse(String rlt);
	protected abstract void save(Context context);
	protected abstract void load(Context context);

	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getExpireTime() {
		return expireTime;
	}
	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	/**
	 * A token is needed; an expiry that is an absolute time in ms (Weibo) must lie ahead, while
	 * the raw expires_in seconds the others keep cannot be dated.
	 */
	public boolean isValidateAccessToken() {
		// A null or non-numeric expiry fails to parse and stays 0, which counts as undatable, so
		// only the token itself is checked then.
		long exp = 0;
		try {
			exp = Long.parseLong(expireTime);
		} catch (NumberFormatException e) {
		}
		// e.g. "7200" is below 10^12 and passes; a value at or above 10^12 must be later than the
		// current time in ms.
		return accessToken != null && accessToken.length() > 0
				&& (exp < 1000000000000L || exp > System.currentTimeMillis());
	}

	public void clearToken() {
		accessToken = null;
		expireTime = null;
		refreshToken = null;
	}
}
