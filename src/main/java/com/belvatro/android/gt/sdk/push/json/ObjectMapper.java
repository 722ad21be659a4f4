/*
 * Turns JSON text into objects by reflection. bind instantiates the class through its no-argument
 * constructor. It walks the class and its superclasses and sets each non-static String, int, long
 * or boolean field from the JSON key matching its name in any case. Other field types are skipped,
 * and any failure makes the public method return null.
 */
package com.belvatro.android.gt.sdk.push.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 与模型之间的绑定：按字段名（不分大小写）赋值
 */
public class ObjectMapper {

	/**
	 * Returns null on malformed JSON or when the class cannot be created without arguments.
	 */
	public static Object bindModel(String content, Class<?> clazz) {
		try {
			return bind(new JSONObject(content), clazz);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * One bad element makes the whole result null rather than a partial list.
	 */
	public static List bindModelList(String content, Class<?> clazz) {
		List<Object> list = new ArrayList<Object>();
		try {
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				list.add(bind(array.getJSONObject(i), clazz));
			}
		} catch (Exception e) {
			return null;
		}
		return list;
	}

	/**
	 * Values go through optString, so {"a":{"b":1}} maps "a" to "{\"b\":1}". Text that is not a
	 * JSON object returns null.
	 */
	public static Map bindDataToMap(String content) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(content);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
			return null;
		}
		return map;
	}

	private static Object bind(JSONObject json, Class<?> clazz) throws Exception {
		Object model = clazz.newInstance();
		// Fields declared in superclasses are bound as well. A name declared in both a subclass
		// and its superclass is set in both.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				String key = findKey(json, field.getName());
				// Missing keys and JSON nulls leave the field at its default.
				if (key == null || json.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				if (type == String.class) {
					// optString converts numbers, so 5 becomes "5". optInt on non-numeric text
					// gives 0.
					field.set(model, json.optString(key));
				} else if (type == int.class || type == Integer.class) {
					field.set(model, json.optInt(key));
				} else if (type == long.class || type == Long.class) {
					field.set(model, json.optLong(key));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(model, json.optBoolean(key));
				}
			}
		}
		return model;
	}

	/**
	 * Linear scan for each field. If two keys differ only in case, whichever the iterator yields
	 * first wins.
	 */
	private static String findKey(JSONObject json, String name) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}
}
