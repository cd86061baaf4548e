/*
 * Delegates to the platform encoder; for example, the bytes of "ab" give "YWI=".
 */
package com.l99.wwere.common;

/**
 * Base64 encoding for the Basic auth header that HttpUtils.uploadRequest sends: the standard
 * alphabet with padding and no line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
