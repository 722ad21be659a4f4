package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.json.ObjectMapper;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.c.b_2;
import org.c.c_2;

public class JsonUtils {
	
	public static Object bindData(Object resultObject, Class<?> clazz){
		
		String content = resultObject.toString();
		
		return ObjectMapper.bindModel(content, clazz);
	}
	
	public static List bindDataList(Object resultObject, Class<?> clazz){
		
		String content = resultObject.toString();
		
		return ObjectMapper.bindModelList(content, clazz);
	}
	
	public static String getValue(String jsObject, String key) {
		String result = null;
		if (jsObject != null && key != null &&
				jsObject.startsWith("{") && jsObject.endsWith("}")) {
			try {
				c_2 jsonObject = new c_2(jsObject);
				Iterator iterator = jsonObject.a();
				while (iterator.hasNext()) {
					String jsKey = iterator.next().toString();
					if (jsKey.equalsIgnoreCase(key)) {
						result = jsonObject.a(jsKey).toString();
						break;
					}
				}
			} catch (b_2 e) {
				LogDebugger.exception(e.getMessage());
			}
		}

		return result;
	}

	public static Map bindDataToModel(String jsondata) {
		return ObjectMapper.bindDataToMap(jsondata);
	}
}
