/*
 * Sends a bare GET and closes the stream unread; a malformed URL or a network failure reaches the
 * caller as an IOException.
 */
package com.talderex.ad.utils;

import java.io.IOException;
import java.net.URL;

public class NetUtils {

	/**
	 * Calls the ad's monitor URL with a GET; the answer is ignored.
	 */
	public static void reportMonitorUrl(String url) throws IOException {
		new URL(url).openStream().close();
	}
}
