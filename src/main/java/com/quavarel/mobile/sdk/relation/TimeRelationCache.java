/*
 * Keeps a process-wide, in-memory list of TimeRelation entries. Through upsert, each scene holds
 * at most one timer entry, keyed by uc_scene_id. Lookups go by scene id; removal goes by timer id
 * or scene id.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimeRelationCache {
	//定时动作列表
	private static List<TimeRelation> cachedTimeRelations = new ArrayList<>();

	/**
	 * Null or empty input leaves the cache empty; the given elements are stored, not copied.
	 */
	public synchronized static void replaceAll(List<TimeRelation> lst) {
		cachedTimeRelations.clear();
		if (lst != null && !lst.isEmpty()) {
			cachedTimeRelations.addAll(lst);
		}
	}

	public static void clear() {
		cachedTimeRelations.clear();
	}

	/**
	 * A stored entry with the same uc_scene_id is updated through copyFrom, timer_id included.
	 * Otherwise rtime itself is appended.
	 */
	public static void upsert(TimeRelation rtime) {
		synchronized (TimeRelationCache.class) {
			if (rtime != null) {
				boolean bIsExist = false;
				for (TimeRelation r : cachedTimeRelations) {
					if (r.uc_scene_id.equals(rtime.uc_scene_id)) {
						r.copyFrom(rtime);
						bIsExist = true;
						break;
					}
				}

				if (!bIsExist) {
					cachedTimeRelations.add(rtime);
				}
			}
		}
	}

	/**
	 * Stops at the first entry with this timer id.
	 */
	public static void removeByTimerId(String timerId) {
		synchronized (TimeRelationCache.class) {
			if (!TextUtils.isEmpty(timerId)) {
				Iterator<TimeRelation> iterator = cachedTimeRelations.iterator();
				while (iterator.hasNext()) {
					TimeRelation r = iterator.next();
					if (r.timer_id.equals(timerId)) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes every entry with this scene id, not only the first.
	 */
	public static void removeBySceneId(String sceneId) {
		synchronized (TimeRelationCache.class) {
			if (!TextUtils.isEmpty(sceneId)) {
				Iterator<TimeRelation> iterator = cachedTimeRelations.iterator();
				while (iterator.hasNext()) {
					TimeRelation r = iterator.next();
					if (!TextUtils.isEmpty(r.uc_scene_id)
							&& r.uc_scene_id.equals(sceneId)) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Returns the cached object itself, or null when the id is empty or nothing matches.
	 */
	public static TimeRelation getBySceneId(String sceneId) {
		if (TextUtils.isEmpty(sceneId)) {
			return null;
		}

		for (TimeRelation r : cachedTimeRelations) {
			if (sceneId.equals(r.uc_scene_id)) {
				return r;
			}
		}
		return null;
	}
}
