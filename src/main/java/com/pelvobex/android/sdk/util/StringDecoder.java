/*
 * Reverses StringEncoder's UTF-8 URL encoding, so a%26b+c decodes to a&b c.
 */
package com.pelvobex.android.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 读取StringEncoder保存的值
 */
public class StringDecoder {
	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
