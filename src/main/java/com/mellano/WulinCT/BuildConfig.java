package com.mellano.WulinCT;

/**
 * 标记是否为Debug模式
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
