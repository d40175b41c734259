/*
 * Base64-encodes the UTF-8 bytes of a string; for example, abc gives YWJj.
 */
package com.pelvobex.android.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 帐号与密码在请求中的编码(Base64, UTF-8)
 */
public class CipherUtils {
	public static String encrypt(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
