package com.garvalor.uap.bq;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
