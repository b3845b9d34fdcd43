package com.talderex.ad;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
