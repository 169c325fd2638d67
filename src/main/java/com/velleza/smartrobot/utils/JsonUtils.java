package com.velleza.smartrobot.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * JSON（Gson）与反射相关的小工具
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** 把基本类型数组装箱后转为 JSON 数组，见 {@link #boxArray(Object, Class, boolean)} */
    public static String toJson(byte[] data, Class<?> type, boolean unsigned) {
        return toJson(boxArray(data, type, unsigned));
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) {
        return json == null ? null : GSON.fromJson(json.toString(), type);
    }

    /**
     * 解析 JSON 数组为集合，例如 fromJson(json, ArrayList.class, Item.class) 得到 ArrayList&lt;Item&gt;
     */
    public static <C> C fromJson(String json, Class<C> collectionType, Class<?> elementType) {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, TypeToken.getParameterized(collectionType, elementType).getType());
    }

    /**
     * 基本类型数组（int[]、byte[] 等）装箱为对象数组
     *
     * @param type     装箱后的元素类型
     * @param unsigned 为 true 时按无符号数取值（byte 得到 0~255 的 Integer）
     */
    public static Object[] boxArray(Object array, Class<?> type, boolean unsigned) {
        if (array == null) {
            return null;
        }
        int length = Array.getLength(array);
        Object[] result = (Object[]) Array.newInstance(unsigned ? Integer.class : type, length);
        for (int i = 0; i < length; i++) {
            Object value = Array.get(array, i);
            if (unsigned) {
                value = value instanceof Byte ? ((Byte) value) & 0xFF : ((Number) value).intValue();
            }
            result[i] = value;
        }
        return result;
    }

    /** 数组转字符串，如 [a, b, c]；数组为 null 时返回 null */
    public static String arrayToString(String[] array) {
        return array == null ? null : Arrays.toString(array);
    }

    /** 属性名对应的访问方法名，如 ("name", "set") 得到 setName */
    public static String toAccessorName(String fieldName, String prefix) {
        if (fieldName == null || fieldName.isEmpty()) {
            return prefix;
        }
        return prefix + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
    }

    public static boolean hasMethod(Method[] methods, String methodName) {
        if (methods == null) {
            return false;
        }
        for (Method method : methods) {
            if (method.getName().equals(methodName)) {
                return true;
            }
        }
        return false;
    }
}
