package com.talderex.sns.lib;

public interface SnsListener {

	/**
	 * Receives the raw result text; DoubanShare also delivers request failures here.
	 */
	public abstract void onComplete(String rlt);

	/**
	 * DoubanShare passes 0 when the token exchange fails.
	 */
	public abstract void onError(int code);
	
}
