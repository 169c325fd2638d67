/*
 * Holds one linkage event as parsed from the multi-hub event API, with every id kept as a string.
 * It also holds a map from a key to a set of trigger integers, which the caller fills separately.
 */
package com.quavarel.mobile.sdk.multiple_hub;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 一个联动事件
 */
public class RelatedEvent implements Serializable {
    public String event_id;
    public String event_name;
    public String dev_id;
    public String scene_id;
    public String double_exec;
    public String event;

    /**
     * parseJson does not set this map; it is filled only through putTriggerEvents, which stores
     * each set as passed in.
     */
    private Map<String, Set<Integer>> eventTriggers = new HashMap<>();

    public Set<Integer> getTriggerEvents(String key) {
        // Returns null for a key that was never put.
        return eventTriggers.get(key);
    }

    public void putTriggerEvents(String key, Set<Integer> val) {
        eventTriggers.put(key, val);
    }

    /**
     * Returns null on any parse failure, so callers must check the result. When optString yields
     * null for event_id, dev_id or scene_id, the key is read with getInt, which throws if the key
     * is absent and so makes the whole parse return null. event_name falls back to the "name" key.
     */
    public static RelatedEvent parseJson(JSONObject jObj) {
        try {
            RelatedEvent result = new RelatedEvent();
            result.event_id = jObj.optString("event_id", null);
            if (result.event_id == null) {
                result.event_id = String.valueOf(jObj.getInt("event_id"));
            }
            result.dev_id = jObj.optString("dev_id", null);
            if (result.dev_id == null) {
                result.dev_id = String.valueOf(jObj.getInt("dev_id"));
            }
            result.event_name = jObj.optString("event_name", null);
            if (result.event_name == null) {
                result.event_name = jObj.getString("name");
            }
            result.scene_id = jObj.optString("scene_id", null);
            if(result.scene_id == null) {
                result.scene_id = String.valueOf(jObj.getInt("scene_id"));
            }
            // double_exec is optional: a missing key gives an empty string.
            result.double_exec = jObj.optString("double_exec");
            // event is required; without it the parse returns null.
            result.event = jObj.getString("event");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
