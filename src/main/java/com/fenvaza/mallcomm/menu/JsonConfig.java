/*
 * Wraps the JSON object of an API result so flags and string lists can be read by key. Keys may be
 * strings, enum constants (by name) or any object's toString.
 */
package com.fenvaza.mallcomm.menu;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JsonConfig {
	private JSONObject json;

	public JsonConfig(ApiResult<?> result) {
		if (result.isSuccess() && result.getResultObject() != null) {
			this.json = result.getResultObject();
		} else {
			json = new JSONObject();
		}
	}

	private static String keyToString(Object key) {
		if (key instanceof String) {
			return (String) key;
		} else if (key instanceof Enum<?>) {
			return ((Enum) key).name();
		} else {
			return key.toString();
		}
	}

	public boolean getBoolean(Object... key) {
		JSONObject current = json;
		// Every key but the last names a nested object, so getBoolean("a", "b") reads key "b"
		// inside object "a". At least one key is needed, or key[key.length - 1] throws.
		for (int i = 0, lastIndex = key.length - 1; i < lastIndex; i++) {
			String k = keyToString(key[i]);
			current = JsonApiClient.optJsonObject(current, k);
		}

		String lastKey = keyToString(key[key.length -1]);
		return JsonApiClient.optBoolean(current, lastKey);
	}

	public List<String> getStringList(Object key) {
		String k = keyToString(key);
		return JsonApiClient.optStringList(json, k, Collections.<String>emptyList());
	}
}
