/*
 * Encodes text reversibly: its UTF-8 bytes are XORed with the MD5 digest of the key, and the
 * result is turned into Base64 text.
 */
package com.daldara.game.common.code.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * 以密钥的 MD5 为密钥流的可逆编码，结果为 Base64 文本；MD5Decode 还原
 */
public class MD5Encode {

	public String authEncode(String text, String key) {
		return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
	}

	static byte[] xor(byte[] data, String key) {
		try {
			byte[] stream = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i < data.length; i++) {
				// The 16-byte digest repeats, so index 16 uses stream[0] again; data is changed in
				// place and returned.
				data[i] ^= stream[i % stream.length];
			}
			return data;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
