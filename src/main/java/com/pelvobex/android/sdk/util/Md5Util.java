/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 uppercase hex digits.
 */
package com.pelvobex.android.sdk.util;

import java.security.MessageDigest;

public class Md5Util {
	/**
	 * UTF-8字节的MD5, 大写十六进制
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns a negative byte such as -1 into 255, so it prints as FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
