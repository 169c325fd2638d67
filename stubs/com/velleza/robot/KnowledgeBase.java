// Stand-in for the robot's custom knowledge base (the questions it is taught to answer, part of the robot): the
// entries the app saves with SetCustomQuestionWithAnswer (an _id with its questions and replies; an _id alone
// deletes the entry) are kept in the order first saved and listed a page at a time with GetCustomQuestionWithAnswers.
package com.velleza.robot;

import com.velleza.smartrobot.iot.Api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeBase {

    /** _id -> the entry (_id, questions, replies). */
    public final Map<String, JSONObject> entries = new LinkedHashMap<String, JSONObject>();

    public void register(StandInRobot robot) {
        robot.packets.put(Api.GetCustomQuestionWithAnswers, this::page);
        robot.packets.put(Api.SetCustomQuestionWithAnswer, this::save);
    }

    private synchronized String page(String data) throws Exception {
        JSONObject request = new JSONObject(data);
        int size = request.getInt("pageSize");
        int from = (request.getInt("page") - 1) * size;
        List<JSONObject> all = new ArrayList<JSONObject>(entries.values());
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.put(all.get(i));
        }
        return page.toString();
    }

    private synchronized String save(String data) throws Exception {
        JSONObject entry = new JSONObject(data);
        if (entry.has("questions")) {
            entries.put(entry.getString("_id"), entry);
        } else {
            entries.remove(entry.getString("_id"));
        }
        return data;
    }
}
