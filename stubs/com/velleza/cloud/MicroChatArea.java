// Stand-in for the robot cloud's micro-chat (part of the robot cloud server): the voice messages the app uploads
// for a robot (UploadVoiceMsg: the message's id, sender, receiver and its AMR recording), kept in order.
package com.velleza.cloud;

import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MicroChatArea implements RobotCloud.Area {

    public static class Voice {
        public String id, from, to;
        public byte[] recording;
    }

    public final List<Voice> voices = new CopyOnWriteArrayList<Voice>();

    @Override
    public Object serve(String service, String api, JSONObject params) {
        if (!api.equals("UploadVoiceMsg")) {
            return null;
        }
        Voice voice = new Voice();
        voice.id = params.optString("_id");
        voice.from = params.optString("From");
        voice.to = params.optString("To");
        voice.recording = Base64.getDecoder().decode(params.optString("file"));
        voices.add(voice);
        return "1";
    }
}
