// Stand-in for the robot's voice chat (intercom) part (part of the stand-in robot). It takes the app's RobotChat
// DataPackages (ChatMessage JSON): a main guardian's registration (mode 1) makes that bound user its main guardian,
// heartbeats (mode 2) are counted, any other message is what the user said: the robot hears it (held in order) and
// speaks it. SetKfcRobotState's CommandFrame 3 (voice chat on/off) is answered with frame 3 [state, topic of the main
// guardian's app]. What is said to the robot meanwhile (say) goes to the main guardian's app as a RobotChat message.
// A RobotChat is acknowledged with its content (the app takes an answer without content as a failure).
package com.velleza.robot;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.DataPackage;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RobotChat {

    /** What the robot heard from the app, in order. */
    public final List<String> heard = new CopyOnWriteArrayList<String>();
    /** Login name of the main guardian, or null. */
    public volatile String mainGuardian;
    /** Whether voice chat is on. */
    public volatile boolean on;
    public final AtomicInteger heartbeats = new AtomicInteger();

    private final StandInRobot robot;

    public RobotChat(StandInRobot robot) {
        this.robot = robot;
        robot.packets.put(Api.RobotChat, this::chat);
        robot.packets.put(Api.SetKfcRobotState, this::setState);
    }

    private String chat(String content) throws Exception {
        JSONObject message = new JSONObject(content);
        int mode = message.optInt("mode", -1);
        if (mode == 1) {
            JSONObject sender = new JSONObject(message.optString("extraData"));
            if (sender.optInt("isMain") == 1 && robot.users.contains(sender.optString("userName"))) {
                mainGuardian = sender.optString("userName");
            }
        } else if (mode == 2) {
            heartbeats.incrementAndGet();
        } else {
            heard.add(message.optString("msg"));
        }
        return content;
    }

    /** Frame 3 [1 or 0] turns voice chat on or off; the answer: length (2 bytes), 3, state, the main guardian's topic. */
    private String setState(String content) {
        if (content.length() < 2 || content.charAt(0) != 3) {
            return null;
        }
        on = content.charAt(1) == 1;
        String payload = content.charAt(1) + topic(mainGuardian);
        int length = payload.length() + 1;
        return "" + (char) (length >> 8) + (char) (length & 0xFF) + (char) 3 + payload;
    }

    /** The topic of a user's app, from its client id U_account_imei_package ('.' written '^'). */
    private String topic(String loginName) {
        String app = loginName == null ? null : robot.apps.get(loginName);
        if (app == null) {
            return "";
        }
        String[] id = app.split("_");
        return id[1] + "_" + id[3].replace('^', '.') + "_" + id[2];
    }

    /** Something said to the robot: sent on to the main guardian's app as a RobotChat text message. */
    public void say(String text) throws Exception {
        DataPackage message = new DataPackage();
        message.setApi(Api.RobotChat);
        message.setDestAddr(DataPackage.Address.create(topic(mainGuardian), false));
        message.content = new JSONObject().put("msgType", 2).put("msg", text).toString().getBytes(StandardCharsets.UTF_8);
        robot.tell(mainGuardian, message);
    }

    public void reset() {
        heard.clear();
        mainGuardian = null;
        on = false;
        heartbeats.set(0);
    }
}
