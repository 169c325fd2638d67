// Stand-in for the robot's patrol part (on the robot): answers TongYong_Cmd getResource with the media it holds
// (what a patrol point can play), runs the route an xm_trail_cmd Trail_List_* sends, tells the apps each point it
// reaches (xm_trail_cmd_req {"index"}, -1 when the route is done) and stops on trail_exit.
package com.velleza.robot;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PatrolPart {

    private final StandInRobot robot;
    public final List<String> audio = new ArrayList<String>();
    public final List<String> video = new ArrayList<String>();
    public final List<String> images = new ArrayList<String>();
    /** The route being patrolled (its JSON), null when none. */
    public volatile JSONObject route;

    public PatrolPart(StandInRobot robot) {
        this.robot = robot;
        robot.commands.put("getResource", this::resources);
        robot.commands.put("xm_trail_cmd", this::trail);
    }

    public void reset() {
        route = null;
        audio.clear();
        video.clear();
        images.clear();
        audio.add("Twinkle.mp3");
        video.add("Dance.mp4");
        images.add("Home.jpg");
    }

    private String resources(String data) throws Exception {
        JSONObject request = new JSONObject(data);
        JSONObject resource = new JSONObject().put("audio_List", new JSONArray(audio))
                .put("video_List", new JSONArray(video)).put("image_List", new JSONArray(images))
                .put("voice_List", new JSONArray()).put("emotionList", new JSONArray());
        return request.put("Data", resource.toString()).toString();
    }

    private String trail(String data) throws Exception {
        JSONObject request = new JSONObject(data);
        String command = request.optString("Command");
        if (command.startsWith("Trail_List_")) {
            route = request.getJSONObject("Data");
        } else if ("trail_exit".equals(command)) {
            route = null;
        }
        return data;
    }

    /** The robot reaches the route's point at this index (-1: the route is done). */
    public void reach(int index) throws Exception {
        if (index < 0) {
            route = null;
        }
        robot.tell("xm_trail_cmd_req", new JSONObject().put("index", index).toString());
    }
}
