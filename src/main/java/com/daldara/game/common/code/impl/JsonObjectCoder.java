/*
 * Parses text as a JSON object and copies its top-level members into a new HashMap, with values as
 * org.json returns them, so nested objects and arrays stay JSONObject and JSONArray; a parse error
 * is only logged.
 */
package com.daldara.game.common.code.impl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 文本转为 Map（org.json），数字保持为数字
 */
public class JsonObjectCoder {

	/** 不是 JSON 对象时返回空 Map；第二个参数保留，调用方传 null */
	public Map<String, Object> decode(String text, Object options) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(text);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				result.put(key, json.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
