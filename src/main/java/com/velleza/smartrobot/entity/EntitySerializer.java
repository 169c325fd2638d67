package com.velleza.smartrobot.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.Collection;

/**
 * 实体序列化：把实体集合转成 JSON 数组（toString() 即 JSON 文本），用于在云端保存
 */
public class EntitySerializer {

	public static JsonArray serializeCollect(Collection<?> entities) {
		JsonArray array = new JsonArray();
		if (entities == null) {
			return array;
		}
		Gson gson = new Gson();
		for (Object entity : entities) {
			array.add(gson.toJsonTree(entity));
		}
		return array;
	}
}
