/*
 * Bridges to ObjectMapper for binding JSON text to models, lists or maps, and adds a
 * case-insensitive lookup of one key in a JSON object string.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.json.ObjectMapper;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * The JSON text is resultObject.toString(), so a null resultObject throws
	 * NullPointerException.
	 */
	public static Object bindData(Object resultObject, Class<?> clazz){
		
		String content = resultObject.toString();
		
		return ObjectMapper.bindModel(content, clazz);
	}
	
	public static List bindDataList(Object resultObject, Class<?> clazz){
		
		String content = resultObject.toString();
		
		return ObjectMapper.bindModelList(content, clazz);
	}
	
	/**
	 * Parses only text that starts with "{" and ends with "}", and returns the first key that
	 * matches ignoring case. Values come back through toString, so {"_T":5} with key "_t" gives
	 * "5". Nested objects come back as JSON text, and parse errors are logged and give null.
	 */
	public static String getValue(String jsObject, String key) {
		String result = null;
		if (jsObject != null && key != null &&
				jsObject.startsWith("{") && jsObject.endsWith("}")) {
			try {
				JSONObject jsonObject = new JSONObject(jsObject);
				Iterator iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String jsKey = iterator.next().toString();
					if (jsKey.equalsIgnoreCase(key)) {
						result = jsonObject.get(jsKey).toString();
						break;
					}
				}
			} catch (JSONException e) {
				LogDebugger.exception(e.getMessage());
			}
		}

		return result;
	}

	public static Map bindDataToModel(String jsondata) {
		return ObjectMapper.bindDataToMap(jsondata);
	}
}
