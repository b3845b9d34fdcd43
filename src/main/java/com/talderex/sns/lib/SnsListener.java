package com.talderex.sns.lib;

public interface SnsListener {

	/**
	 * Receives the raw result text of a sign-in, share or user request that succeeded.
	 */
	public abstract void onComplete(String rlt);

	/**
	 * A failure: the HTTP status of a refused share, user or image request (0 when no answer came),
	 * 0 when the token exchange fails or a local image is missing, or the sign-in page's load error.
	 */
	public abstract void onError(int code);
	
}
