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

import org.c.a_2;
import org.c.b_2;
import org.c.c_2;

public class Json {
	
	/**
     * 获取 JSON 解析的日志类
     */
    private static final EXLogger logger = EXLogger.getInstance();

    private static Object toJavaValue(Object value) throws b_2 {
        if (value == c_2.a) {
            value = null;
        } else if (value instanceof c_2) {
            value = toMap((c_2) value);
        } else if (value instanceof a_2) {
            value = toList((a_2) value);
        }
        return value;
    }
	
	/**
	 * 获取 JSON 对象
	 * 
	 * @param file JSON 文件
	 * @return 返回 JSON 对象
	 */
	public static c_2 getJsonFromFile(File file) {
		c_2 jsonResult = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			jsonResult = inputStream2Json(fileInputStream);
		} catch (FileNotFoundException exception) {
			logger.e("File not exists", exception);
			try {
				jsonResult = new c_2("{}");
			} catch (b_2 e) {
			}
		}

		return jsonResult;
	}
    
    
    /**
     * 从JSON对象里获取Map
     * @param jsonObject JSON对象
     * @param key 需要获取的键
     * @return 返回Map
     * @throws b_2 
     */
    @SuppressWarnings({ "rawtypes" })
    public static Map getMap(c_2 jsonObject, String key) throws b_2 {
        c_2 result = jsonObject.e(key);
        return toMap(result);
    }
    
    /**
     * 输入流转换成JSON对象
     * 
     * @param inStream 输入流
     * @return 返回JSON对象，解析失败时返回null
     */
    public static c_2 inputStream2Json(InputStream inStream) {
        BufferedReader reader;

        StringBuilder strBuilder = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inStream,
                    "UTF-8"));
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line).append("\n");
            }
            c_2 json = new c_2(strBuilder.toString());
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
    public static boolean isEmptyObject(c_2 json) {
        if (json == null || json.c() == null) {
            return true;
        }

        return false;
    }
    
    /**
     * 将JSON数组转化为一个List
     *
     * @param array JSON数组
     * @return 转换得到的List
     * @throws b_2 获取JSONArray对象中的值异常
     */
    public static List toList(a_2 array) throws b_2 {
        List result = new ArrayList();
        for (int i = 0; i < array.a(); i++) {
            result.add(toJavaValue(array.a(i)));
        }
        return result;
    }
    
    /**
     * 通过迭代器将JSONObject对象转化为一个Map
     * @param object JSON对象
     * @return 返回Map
     * @throws b_2 获取JSONObject对象中的值时异常
     */   
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map toMap(c_2 object) throws b_2 {
        Map result = new HashMap();
        Iterator campaign = object.a();
        while (campaign.hasNext()) {
            String key = (String) campaign.next();
            result.put(key, toJavaValue(object.a(key)));
        }
        return result;
    }
	
	
}
