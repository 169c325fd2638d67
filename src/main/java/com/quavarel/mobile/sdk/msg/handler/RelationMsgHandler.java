/*
 * Keeps the in-memory device-relation and time-trigger-relation caches in step with sync pushes.
 * registerSyncHandler hooks dispatchSync onto PushMsgDispatcher under the "cr.sync" key, and
 * dispatchSync routes on the message's "cmd" string to one private handler per operation. Each
 * handler reads the "cmd_content" object, builds a DevRelation or TimeRelation from it, and
 * upserts or removes entries through DevRelationCache or TimeRelationCache. Each handler catches
 * its own JSONException and logs it, so a malformed message stops at the field that failed.
 */
package com.quavarel.mobile.sdk.msg.handler;

import com.quavarel.mobile.sdk.conn.PushMsgDispatcher;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.relation.DevRelation;
import com.quavarel.mobile.sdk.relation.DevRelationCache;
import com.quavarel.mobile.sdk.relation.TimeRelation;
import com.quavarel.mobile.sdk.relation.TimeRelationCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联关系相关消息处理
 * 
 */
public class RelationMsgHandler {

	/**
	 * Registers an anonymous callback that forwards every message received under the "cr.sync" key
	 * to dispatchSync.
	 */
	public static void registerSyncHandler() {
		// 注册处理 设备关联关系同步、时间触发关联关系同步 消息处理器
		PushMsgDispatcher.registerMsgHandler2("cr.sync", new MsgCallback() {
			@Override
			public void onMessage(JSONObject json) {
				dispatchSync(json);
			}

		});
	}
		
	public static void dispatchSync(JSONObject json) {

		AppLog.debug("RelationMsgHandler", "relationDevSync() 同步json="+json);
		try {
			// A missing "cmd" key throws here and is only logged. A cmd matching none of the eight
			// strings below is ignored without any log. "cr.*" commands act on device relations
			// and "tcr.*" commands act on time relations.
			String cmd = json.getString("cmd");
			if (cmd.equals("cr.add")) {
				addRelation(json);
			} else if (cmd.equals("cr.update")) {
				updateRelation(json);
			} else if (cmd.equals("cr.del")) {
				deleteRelation(json);
			} else if (cmd.equals("cr.bulkupd")) {
				bulkUpdateRelations(json);
			} else if (cmd.equals("tcr.add")) {
				addTimeRelation(json);
			} else if (cmd.equals("tcr.update")) {
				updateTimeRelation(json);
			} else if (cmd.equals("tcr.del")) {
				deleteTimeRelation(json);
			} else if (cmd.equals("tcr.bulkdel")) {
				bulkDeleteTimeRelations(json);
			}
		} catch (JSONException e) {
			AppLog.error("RelationMsgHandler", e);
		}
	}

	/**
	 * Every field is read from cmd_content before the cache is touched, so any absent field throws
	 * before upsert and nothing is stored.
	 */
	private static void addRelation(JSONObject json) {
		try {
			DevRelation relation = new DevRelation();
			JSONObject content = json.getJSONObject("cmd_content");
			relation.dev_id = content.getString("dev_id");
			relation.dev_addr = content.getString("dev_addr");
			relation.dev_type = content.getInt("dev_type");
			relation.dev_channel = content.getInt("dev_channel");
			relation.uc_cate = content.getInt("uc_cate");
			relation.uc_id = content.getString("uc_id");
			relation.uc_addr = content.getString("uc_addr");
			// uc_type arrives as a string: "12" becomes 12, while "" skips parsing and leaves the
			// field at DevRelation's default.
			String str = content.getString("uc_type");
			if (str != null && !str.equals("")) {
				relation.uc_type = Integer.parseInt(str);
			}
			relation.uc_name = content.getString("uc_name");
			relation.uc_ct = content.getString("uc_ct");
			relation.uc_cf = content.getString("uc_cf");
			relation.uc_cm = content.getString("uc_cm");
			relation.uc_scene_id = content.getString("uc_scene_id");
			relation.uc_scene_name = content.getString("uc_scene_name");
			// Same rule as uc_type: an empty uc_scene_type leaves the field at its default instead
			// of failing in parseInt.
			str = content.getString("uc_scene_type");
			if (str != null && !str.equals("")) {
				relation.uc_scene_type = Integer.parseInt(str);
			}
			relation.param = content.getString("param");
			
			// Add and update both end in this same upsert call, so "cr.add" and "cr.update" have
			// the same effect on the cache.
			DevRelationCache.upsert(relation);
		} catch (JSONException e) {
			AppLog.error("cr_add() 添加关联设备的关联关系到内存失败  json:" + json, e);
		}
	}

	/**
	 * Parses exactly the fields addRelation parses, so a change to the relation field list has to
	 * be made in both methods.
	 */
	private static void updateRelation(JSONObject json) {
		try {
			DevRelation relation = new DevRelation();
			JSONObject content = json.getJSONObject("cmd_content");
			relation.dev_id = content.getString("dev_id");
			relation.dev_addr = content.getString("dev_addr");
			relation.dev_type = content.getInt("dev_type");
			relation.dev_channel = content.getInt("dev_channel");
			relation.uc_cate = content.getInt("uc_cate");
			relation.uc_id = content.getString("uc_id");
			relation.uc_addr = content.getString("uc_addr");
			String str = content.getString("uc_type");
			if (str != null && !str.equals("")) {
				relation.uc_type = Integer.parseInt(str);
			}
			relation.uc_name = content.getString("uc_name");
			relation.uc_ct = content.getString("uc_ct");
			relation.uc_cf = content.getString("uc_cf");
			relation.uc_cm = content.getString("uc_cm");
			relation.uc_scene_id = content.getString("uc_scene_id");
			relation.uc_scene_name = content.getString("uc_scene_name");
			str = content.getString("uc_scene_type");
			if (str != null && !str.equals("")) {
				relation.uc_scene_type = Integer.parseInt(str);
			}
			relation.param = content.getString("param");
	
			DevRelationCache.upsert(relation);
		} catch (JSONException e) {
			AppLog.error("cr_update() 更新关联设备的关联关系到内存失败  json:" + json, e);
		}
	}
	/**
	 * Only the device-side fields are filled in. The uc_* fields of the relation passed to remove
	 * stay at their defaults.
	 */
	private static void deleteRelation(JSONObject json) {
		try {
			DevRelation relation = new DevRelation();
			JSONObject content = json.getJSONObject("cmd_content");
			relation.dev_id = content.getString("dev_id");
			relation.dev_addr = content.getString("dev_addr");
			relation.dev_type = content.getInt("dev_type");
			// dev_channel is optional here and is read as a string. For example, "2" gives 2,
			// while an absent key or "" falls back to 1.
			String str = null;
			if (content.has("dev_channel")) {
				str = content.getString("dev_channel");
			}
			if (str != null && !str.equals("")) {
				relation.dev_channel = Integer.parseInt(str);
			}
			else {
				relation.dev_channel = 1;
			}

			DevRelationCache.remove(relation);
		} catch (JSONException e) {
			AppLog.error("cr_del() 删除关联设备的关联关系到内存失败  json:" + json, e);
		}
	}
	
	/**
	 * Replaces the whole set of device relations for one scene. If count or ctl_dev_list is
	 * missing, the scene's relations are only removed and nothing is inserted.
	 */
	private static void bulkUpdateRelations(JSONObject json) {
		try {
			DevRelation relation = new DevRelation();
			JSONObject content = json.getJSONObject("cmd_content");
			relation.uc_scene_id = content.getString("uc_scene_id");
			relation.uc_scene_type = content.getInt("uc_scene_type");
			// The scene name comes under "scene_name" here, not "uc_scene_name" as in addRelation,
			// and stays unset when absent.
			if (content.has("scene_name"))
				relation.uc_scene_name = content.getString("scene_name");
	
			// 先删除所有该场景（或情景）的关联关系
			DevRelationCache.removeBySceneId(relation.uc_scene_id);
	
			// 再逐条插入新的关联关系
			if (content.has("count") && content.has("ctl_dev_list")) {
				// Controller-side fields are read once into the template relation and shared by
				// every entry of the list.
				relation.uc_cate = content.getInt("uc_cate");
				relation.uc_id = content.getString("uc_id");
				relation.uc_type = content.getInt("uc_type");
				JSONArray devListJson = content.getJSONArray("ctl_dev_list");
				for (int index = 0; index < devListJson.length(); index++) {
					JSONObject devJson = devListJson.getJSONObject(index);
					DevRelation tmp = new DevRelation();
					// A fresh DevRelation per entry is seeded with the shared scene and controller
					// fields, then its device fields are overwritten, so each upsert gets its own
					// object.
					tmp.copyFrom(relation);
					tmp.dev_id = devJson.getString("dev_id");
					tmp.dev_addr = devJson.getString("dev_addr");
					tmp.dev_type = devJson.getInt("dev_type");
					tmp.dev_channel = devJson.getInt("dev_channel");
					tmp.param = devJson.getString("param");
					// Removal has already run, so a JSONException on a later entry leaves the
					// earlier entries inserted and the rest missing.
					DevRelationCache.upsert(tmp);
				}
			}
		} catch (JSONException e) {
			AppLog.error("cr_bulkupd() 更新设备关联服务到内存失败  json:" + json, e);
		}
	}
	
	/**
	 * Fills every TimeRelation field, reading uc_type and uc_scene_type as ints, then upserts it.
	 * Any missing field aborts before the cache changes.
	 */
	private static void addTimeRelation(JSONObject json) {
		try {
			JSONObject content = json.getJSONObject("cmd_content");
			TimeRelation relation = new TimeRelation();
			relation.cron_tab = content.getString("cron_tab");
			relation.param = content.getString("param");
			relation.timer_id = content.getString("timer_id");
			relation.uc_addr = content.getString("uc_addr");
			relation.uc_type = content.getInt("uc_type");
			relation.uc_cate = content.getInt("uc_cate");
			relation.uc_cf = content.getString("uc_cf");
			relation.uc_cm = content.getString("uc_cm");
			relation.uc_ct = content.getString("uc_ct");
			relation.uc_id = content.getString("uc_id");
			relation.uc_scene_id = content.getString("uc_scene_id");
			relation.uc_scene_type = content.getInt("uc_scene_type");
			TimeRelationCache.upsert(relation);
		} catch (JSONException e) {
			AppLog.error("tcr_add() 添加时间触发关联关系出错  json:" + json, e);
		}
	}
	
	/**
	 * Same parsing and upsert as addTimeRelation, so "tcr.add" and "tcr.update" have the same
	 * effect on the cache.
	 */
	private static void updateTimeRelation(JSONObject json) {
		try {
			JSONObject content = json.getJSONObject("cmd_content");
			TimeRelation relation = new TimeRelation();
			relation.cron_tab = content.getString("cron_tab");
			relation.param = content.getString("param");
			relation.timer_id = content.getString("timer_id");
			relation.uc_addr = content.getString("uc_addr");
			relation.uc_type = content.getInt("uc_type");
			relation.uc_cate = content.getInt("uc_cate");
			relation.uc_cf = content.getString("uc_cf");
			relation.uc_cm = content.getString("uc_cm");
			relation.uc_ct = content.getString("uc_ct");
			relation.uc_id = content.getString("uc_id");
			relation.uc_scene_id = content.getString("uc_scene_id");
			relation.uc_scene_type = content.getInt("uc_scene_type");
			TimeRelationCache.upsert(relation);
		} catch (JSONException e) {
			AppLog.error("tcr_update() 更新时间触发关联关系出错  json:" + json, e);
		}
	}
	
	/**
	 * Only timer_id is read, and the time relation with that id is removed.
	 */
	private static void deleteTimeRelation(JSONObject json) {
		try {
			JSONObject content = json.getJSONObject("cmd_content");
			String timerId = content.getString("timer_id");
			TimeRelationCache.removeByTimerId(timerId);
		} catch (JSONException e) {
			AppLog.error("tcr_del() 删除时间触发关联关系出错  json:" + json, e);
		}
	}
	
	/**
	 * Removes every time relation of the scene in uc_scene_id. Unlike bulkUpdateRelations, nothing
	 * is re-added afterwards.
	 */
	private static void bulkDeleteTimeRelations(JSONObject json) {
		try {
			JSONObject content = json.getJSONObject("cmd_content");
			String sceneId = content.getString("uc_scene_id");
			TimeRelationCache.removeBySceneId(sceneId);
		} catch (JSONException e) {
			AppLog.error("tcr_bulkdel() 删除时间触发关联关系  json:" + json, e);
		}
	}
		
}
