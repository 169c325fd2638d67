/*
 * Keeps a process-wide, in-memory list of DevRelation entries that callers fill, update and query
 * by device, channel or scene. Every method locks on DevRelationCache.class, through either static
 * synchronized or an explicit block, so all of them share one lock. For upsert and removal, an
 * entry is identified by the pair dev_id plus dev_channel.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DevRelationCache {
	//内存中动作列表
	private static List<DevRelation> cachedRelations = new ArrayList<DevRelation>();

	private static String ownerId;

	public synchronized static void setOwnerId(String id) {
		ownerId = id;
	}

	/**
	 * Null or an empty list just empties the cache; the given elements are stored as they are, not
	 * copied.
	 */
	public synchronized static void replaceAll(List<DevRelation> lst) {
		cachedRelations.clear();
		if (lst != null && !lst.isEmpty()) {
			cachedRelations.addAll(lst);
		}
	}

	public synchronized static void clear() {
		cachedRelations.clear();
	}

	/**
	 * On a match, the stored entry is updated through copyFrom and rdev itself is not kept. Only
	 * when no entry matches is rdev appended.
	 */
	public static void upsert(DevRelation rdev) {
		synchronized (DevRelationCache.class) {
			if (rdev != null) {
                boolean bIsExist = false;
				for (DevRelation d : cachedRelations) {
					if (d.dev_id.equals(rdev.dev_id)
							&& d.dev_channel == rdev.dev_channel) {
                        d.copyFrom(rdev);
						bIsExist = true;
						break;
					}
				}

				if (!bIsExist) {
					cachedRelations.add(rdev);
				}
			}
		}
	}

	/**
	 * Removes only the first entry with the same dev_id and dev_channel.
	 */
	public static void remove(DevRelation rdev) {
		synchronized (DevRelationCache.class) {
			if (rdev != null) {
				Iterator<DevRelation> iterator = cachedRelations.iterator();
				while (iterator.hasNext()) {
					DevRelation d = iterator.next();
					if (d.dev_id.equals(rdev.dev_id)
							&& d.dev_channel == rdev.dev_channel) {
						iterator.remove();
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes every entry, not just the first, whose scene id matches and whose uc_cate is 2.
	 */
	public static void removeBySceneId(String sceneId) {
		synchronized (DevRelationCache.class) {
			if (!TextUtils.isEmpty(sceneId)) {
				Iterator<DevRelation> iterator = cachedRelations.iterator();
				while (iterator.hasNext()) {
					DevRelation d = iterator.next();
					if (!TextUtils.isEmpty(d.uc_scene_id)
							&& d.uc_scene_id.equals(sceneId)
							&& d.uc_cate == 2) {
						iterator.remove();
					}
				}
			}
		}
	}

	public static void removeByDevice(String devId, int deviceChannelId) {
		synchronized (DevRelationCache.class) {
			if (!TextUtils.isEmpty(devId)) {
				Iterator<DevRelation> iterator = cachedRelations.iterator();
				while (iterator.hasNext()) {
					DevRelation d = iterator.next();
					if (devId.equals(d.dev_id) && deviceChannelId == d.dev_channel) {
						iterator.remove();
						break;
					}
				}

			}
		}
	}

	/**
	 * Returns a new list that callers may change freely. Its elements are the cached objects
	 * themselves, so editing one changes the cache.
	 */
	public static List<DevRelation> getByDevId(String devId) {
		synchronized (DevRelationCache.class) {
			List<DevRelation> list = new ArrayList<>();
			if (!TextUtils.isEmpty(devId)) {
				for (DevRelation d : cachedRelations) {
					if (devId.equals(d.dev_id)) {
						list.add(d);
					}
				}
			}
			return list;
		}
	}
}
