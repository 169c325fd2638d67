// Stand-in for the robot cloud's feedback inbox (part of the robot cloud server): SaveFeedBack_V2 keeps each
// feedback as sent (app, contact, content, id, login name, date) and answers with its id.
package com.velleza.cloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FeedbackArea implements RobotCloud.Area {

    public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();

    @Override
    public synchronized Object serve(String service, String api, JSONObject params) throws Exception {
        if (!"SaveFeedBack_V2".equals(api)) {
            return null;
        }
        JSONObject feedback = params.getJSONObject("FeedBack");
        feedback.put("AppName", params.optString("AppName"));
        feedbacks.add(feedback);
        return feedback.optString("Id");
    }
}
