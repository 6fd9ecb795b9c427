/*
 * Hashes UTF-8 text with a named digest algorithm and returns lowercase hex.
 */
package com.garbedor.expiredfoodcommon.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class SHAUtil {

	/**
	 * 按给定算法（如 SHA-512）计算 UTF-8 文本的摘要，返回小写十六进制
	 */
	public static String SHA(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff turns a signed byte into 0-255, so each byte gives exactly two hex
				// digits: -1 becomes "ff". SHA-512 yields 128 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown algorithm name comes out as IllegalArgumentException wrapping the
			// original exception.
			throw new IllegalArgumentException(e);
		}
	}
}
