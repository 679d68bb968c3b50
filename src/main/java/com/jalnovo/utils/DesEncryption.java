/*
 * Encrypts UTF-8 text with DES and renders the resulting bytes as hex.
 */
package com.jalnovo.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 */
public class DesEncryption {

	// DES/CBC/PKCS5Padding, 密钥和IV都取key的UTF-8字节的前8个(不足补0)
	public static byte[] encrypt(String data, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
		// With PKCS5 padding, the output is the input byte length rounded up to a multiple of 8,
		// plus a full extra block when the input is already aligned.
		return cipher.doFinal(data.getBytes("UTF-8"));
	}

	/** 转成大写十六进制字符串 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two uppercase digits, so -1 becomes "FF" and 10 becomes "0A".
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
