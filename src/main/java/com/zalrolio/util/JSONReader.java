/*
 * Recursive conversion from the org.json tree to java.util collections, so callers can walk a
 * server reply with casts instead of JSON calls.
 */
package com.zalrolio.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Turns JSON text into plain values: objects become HashMaps, arrays ArrayLists, JSON null
 * becomes null; null is returned for text that is no JSON.
 */
public class JSONReader {

	public Object read(String text) {
		if (text == null) {
			return null;
		}
		try {
			// nextValue reads only the first value, so text after it is ignored.
			return convert(new JSONTokener(text).nextValue());
		} catch (JSONException e) {
			return null;
		}
	}

	private Object convert(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			// A HashMap keeps no key order from the text.
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				// Nested values convert the same way; leaves stay as the tokenizer made them:
				// strings, booleans and boxed numbers.
				map.put(key, convert(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL is a single sentinel object, so it is compared by identity.
		return value == JSONObject.NULL ? null : value;
	}
}
