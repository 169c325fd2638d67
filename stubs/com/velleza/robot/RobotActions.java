// Stand-in for what a home robot does when told to (part of the stand-in robot): it performs action groups by name
// (moves, charger), cloud actions and plays children's audio content sent as DataPackages, and speaks the text of
// a TongYong_Cmd sendRobotVoiceText; it holds what it did and what it plays. It acknowledges a DataPackage with
// the request's content (the app takes an answer without content as a failure).
package com.velleza.robot;

import com.velleza.smartrobot.iot.Api;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RobotActions {

    /** The actions performed, in order: an action group's name or text, or a cloud action's content. */
    public final List<String> performed = new CopyOnWriteArrayList<String>();
    /** What the robot is sent to say, in order. */
    public final List<String> spoken = new CopyOnWriteArrayList<String>();
    /** The audio resource it plays ({'providerId':1,'resId','chapterId','chapter_no'}), or null. */
    public volatile JSONObject playing;

    private final StandInRobot robot;

    public RobotActions(StandInRobot robot) {
        this.robot = robot;
        robot.packets.put(Api.ExcuteActionGroupByName, this::perform);
        robot.packets.put(Api.ExecuteNetworkAction, content -> {
            performed.add(content);
            return content;
        });
        robot.packets.put(Api.PlayEducationResource, content -> {
            JSONObject resource = new JSONObject(content);
            playing = resource.optInt("providerId") == -1 ? null : resource;
            return content;
        });
        robot.commands.put("sendRobotVoiceText", data -> {
            JSONObject command = new JSONObject(data);
            spoken.add(command.optString("Data"));
            return command.put("Command", "getResource").toString();
        });
    }

    private String perform(String action) {
        performed.add(action);
        if ("\u8fdb\u5165\u5145\u7535".equals(action)) { // go to the charger: on the dock, charging
            robot.charging = 0x09;
        } else if ("\u9000\u51fa\u5145\u7535".equals(action)) {
            robot.charging = 0;
        }
        return action;
    }

    public void clear() {
        performed.clear();
        spoken.clear();
        playing = null;
        robot.charging = 0;
    }
}
