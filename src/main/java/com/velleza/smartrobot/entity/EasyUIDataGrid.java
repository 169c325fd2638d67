package com.velleza.smartrobot.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表数据（EasyUI DataGrid 格式：{"total":总条数,"rows":[本页数据]}）
 */
public class EasyUIDataGrid<T> {
	public int total;// 总条数
	public List<T> rows = new ArrayList<T>();// 本页数据

	/**
	 * 从云端返回的 {"total":..,"rows":[..]} 读取总条数及本页数据，rows 的元素按 clazz 解析
	 */
	public void setValue(JSONObject jsonObject, Class<T> clazz) {
		rows = new ArrayList<T>();
		if (jsonObject == null) {
			total = 0;
			return;
		}
		total = jsonObject.optInt("total");
		JSONArray array = jsonObject.optJSONArray("rows");
		if (array == null) {
			return;
		}
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JsonArray items = new JsonParser().parse(array.toString()).getAsJsonArray();
		for (JsonElement item : items) {
			rows.add(gson.fromJson(item, clazz));
		}
	}

	public List<T> getRows() {
		return rows;
	}
}
