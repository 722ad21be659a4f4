/*
 * Reads JSON from files or streams and converts org.json trees into plain Java collections. toMap
 * and toList recurse through toJavaValue, which turns nested objects into HashMaps, arrays into
 * ArrayLists and JSONObject.NULL into null, and passes other values through unchanged. Read and
 * parse failures are logged through the shared EXLogger.
 */
package com.huawei.deviceCloud.microKernel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {
	
	/**
     * 获取 JSON 解析的日志类
     */
    private static final EXLogger logger = EXLogger.getInstance();

    /**
     * Converts one JSON value recursively. For example, {"a":[1,{"b":null}]} becomes a map from a
     * to a list holding 1 and a map from b to null.
     */
    private static Object toJavaValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            value = null;
        } else if (value instanceof JSONObject) {
            value = toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            value = toList((JSONArray) value);
        }
        return value;
    }
	
	/**
	 * 获取 JSON 对象
	 * 
	 * @param file JSON 文件
	 * @return 返回 JSON 对象
	 */
	public static JSONObject getJsonFromFile(File file) {
		// A missing file yields an empty object, but a file that exists and fails to read or parse
		// yields null from inputStream2Json.
		JSONObject jsonResult = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			jsonResult = inputStream2Json(fileInputStream);
		} catch (FileNotFoundException exception) {
			logger.e("File not exists", exception);
			try {
				jsonResult = new JSONObject("{}");
			} catch (JSONException e) {
			}
		}

		return jsonResult;
	}
    
    
    /**
     * 从JSON对象里获取Map
     * @param jsonObject JSON对象
     * @param key 需要获取的键
     * @return 返回Map
     * @throws JSONException 
     */
    @SuppressWarnings({ "rawtypes" })
    public static Map getMap(JSONObject jsonObject, String key) throws JSONException {
        // Throws JSONException when the key is absent or its value is not an object.
        JSONObject result = jsonObject.getJSONObject(key);
        return toMap(result);
    }
    
    /**
     * 输入流转换成JSON对象
     * 
     * @param inStream 输入流
     * @return 返回JSON对象，解析失败时返回null
     */
    public static JSONObject inputStream2Json(InputStream inStream) {
        // Reads the stream as UTF-8 line by line and rejoins the lines with newlines before
        // parsing. Any failure, including malformed JSON, is logged and returns null. The finally
        // block closes the passed stream on success and failure alike.
        BufferedReader reader;

        StringBuilder strBuilder = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inStream,
                    "UTF-8"));
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line).append("\n");
            }
            JSONObject json = new JSONObject(strBuilder.toString());
            return json;
        } catch (Exception e) {
            logger.e("Fail to parse json file", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }
    
    /**
     *  判断一个JSON对象是否为空
     * @param json 需要判断的JSON 对象
     * @return 是否为空
     */
    public static boolean isEmptyObject(JSONObject json) {
        // Both a null object and one with no keys count as empty, since names() returns null for
        // an object with no keys.
        if (json == null || json.names() == null) {
            return true;
        }

        return false;
    }
    
    /**
     * 将JSON数组转化为一个List
     *
     * @param array JSON数组
     * @return 转换得到的List
     * @throws JSONException 获取JSONArray对象中的值异常
     */
    public static List toList(JSONArray array) throws JSONException {
        // Keeps the array's element order; nested arrays and objects are converted depth-first.
        List result = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            result.add(toJavaValue(array.get(i)));
        }
        return result;
    }
    
    /**
     * 通过迭代器将JSONObject对象转化为一个Map
     * @param object JSON对象
     * @return 返回Map
     * @throws JSONException 获取JSONObject对象中的值时异常
     */   
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map toMap(JSONObject object) throws JSONException {
        // A HashMap does not keep the JSON key order.
        Map result = new HashMap();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            result.put(key, toJavaValue(object.get(key)));
        }
        return result;
    }
	
	
}
