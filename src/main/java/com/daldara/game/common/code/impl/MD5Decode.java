/*
 * Base64-decodes the text and runs MD5Encode.xor again with the same key, since XOR with one
 * keystream undoes itself.
 */
package com.daldara.game.common.code.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 还原 MD5Encode.authEncode 的结果
 */
public class MD5Decode {

	public String authcodeDecode(String text, String key) {
		return new String(MD5Encode.xor(Base64.getDecoder().decode(text), key), StandardCharsets.UTF_8);
	}
}
