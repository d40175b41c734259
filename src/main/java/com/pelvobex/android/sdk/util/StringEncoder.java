/*
 * URL-encodes a string as UTF-8 before it is stored, so a&b c becomes a%26b+c; StringDecoder
 * reverses this.
 */
package com.pelvobex.android.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 保存到配置文件前的URL编码
 */
public class StringEncoder {
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
