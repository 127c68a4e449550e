/*
 * Turns text into its MD5 digest, written as 32 lowercase hex digits, two per byte.
 */
package com.seldevan.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名工具
 */
public final class SignatureUtil {

	/** 密码的 MD5, 32 位小写十六进制 */
	public static String convertMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf undoes sign extension. Byte 0xAB is -85, >> 4 gives -6, and &
				// 0xf leaves 0xA, so the pair printed is "ab".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// Both exceptions are wrapped as unchecked, since the platform always provides MD5 and
			// UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
