// Stand-in for a home robot on the MQTT broker (the device the app commands). It connects to the broker as the robot
// with the Paho client and takes what the apps publish on the "server" topic from the users bound to it (the routing
// of "server" messages to a user's robot is folded in here): iot.DataPackage frames (heartbeats; battery reads carried
// as SteeringEngineProtocol in UnvarnishedTransmissionData; the self check, reporting its battery), answered to the
// app's own topic from the state it holds.
// MqttHelper's JSON commands (MqttApi) go to the part of the robot registered in `commands` under the request's cmd
// (TongYong_Cmd under its own Command), whose answer goes back under the api's reply cmd; other DataPackage
// requests to the part registered in `packets` under their Api.
// It pushes its messages (UserMsgPush) and bind changes (DevBind_Change) to the apps of its users, and has a UCS
// client account for video calls.
package com.velleza.robot;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.SteeringEngineProtocol;
import com.yzx.UscSDK;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInRobot implements MqttCallbackExtended {

    /** The steering engine command that reads the battery. */
    private static final byte READ_BATTERY = 0x0B;

    public final String serialNumber;
    /** Login names of the users bound to the robot. */
    public final Set<String> users = new CopyOnWriteArraySet<String>();
    /** Login name -> the client id (and topic) of that user's app, learnt from what the app publishes. */
    public final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    public volatile int battery = 80;
    /** Charge state: bit 0-1 charging, bit 3 on the charging dock. */
    public volatile int charging = 0;
    /** false: the robot takes the packets but doesn't answer (busy, or its link is down). */
    public volatile boolean answering = true;
    public final AtomicInteger heartbeats = new AtomicInteger();
    public final AtomicInteger batteryReads = new AtomicInteger();

    /** A part of the robot that carries out a JSON command: the data of its answer, or null for none. */
    public interface Command {
        String answer(String data) throws Exception;
    }

    /** Request cmd (for TongYong_Cmd: its Command) -> the part of the robot that carries it out. */
    public final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();

    /** Api of a DataPackage request -> the part of the robot that carries it out (its content as text, the answer's). */
    public final Map<Api, Command> packets = new ConcurrentHashMap<Api, Command>();

    private MqttClient client;
    private final ExecutorService taking = Executors.newSingleThreadExecutor();

    public StandInRobot(String serialNumber, String... loginNames) {
        this.serialNumber = serialNumber;
        for (String loginName : loginNames) {
            users.add(loginName);
        }
        // its UCS client account: video calls reach it under its serial number (it takes them on its own)
        UscSDK.createClient(serialNumber, serialNumber, "");
    }

    public void connect(String brokerAddress) throws MqttException {
        client = new MqttClient("tcp://" + brokerAddress, "D_" + serialNumber, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(false);
        client.connect(options);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            client.subscribe("server", 1);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /** Takes the apps' messages off Paho's callback thread: an answer published on it would block it (and the
     * client's reconnection) if the broker went away meanwhile. */
    @Override
    public void messageArrived(String topic, MqttMessage message) {
        taking.execute(() -> {
            try {
                take(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void take(MqttMessage message) throws Exception {
        if (message.isRetained()) {
            return; // an old request kept by the broker, not one sent now
        }
        JSONObject msg = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        String from = msg.optString("from");
        String[] parts = from.split("_");
        if (parts.length < 2 || !users.contains(parts[1])) {
            return;
        }
        apps.put(parts[1], from);
        if (!"legacy_binary".equals(msg.optString("cmd"))) {
            for (MqttApi api : MqttApi.values()) {
                if (api.getReq().equals(msg.optString("cmd"))) {
                    String data = msg.optString("data");
                    Command command = commands.get(api == MqttApi.TongYong_Cmd
                            ? new JSONObject(data).optString("Command") : api.getReq());
                    String answer = command == null ? null : command.answer(data);
                    if (answer != null && answering) {
                        send(from, api.getResp(), answer);
                    }
                }
            }
            return;
        }
        DataPackage request = ByteUtils.decodePackage(Base64.getMimeDecoder().decode(msg.getString("data")), null);
        if (request == null) {
            return;
        }
        byte[] content = null;
        if (request.getApi() == Api.HeartPackage) {
            heartbeats.incrementAndGet();
        } else if (request.getApi() == Api.UnvarnishedTransmissionData) {
            byte[] command = SteeringEngineProtocol.parse(request.content);
            if (command == null || command[0] != READ_BATTERY) {
                return;
            }
            batteryReads.incrementAndGet();
            content = SteeringEngineProtocol.create(SteeringEngineProtocol.Api.ReadBatteryCapacity,
                    new byte[]{(byte) charging, (byte) battery}).toBytes();
        } else if (request.getApi() == Api.ExecuteRobotCheckSelf) {
            content = ("Battery " + battery + "%" + ((charging & 3) != 0 ? ", charging" : "")).getBytes(StandardCharsets.UTF_8);
        } else if (packets.containsKey(request.getApi())) {
            String answer = packets.get(request.getApi()).answer(
                    request.content == null ? "" : new String(request.content, StandardCharsets.UTF_8));
            if (answer == null) {
                return;
            }
            content = answer.getBytes(StandardCharsets.UTF_8);
        } else {
            return;
        }
        if (!answering) {
            return;
        }
        DataPackage reply = new DataPackage();
        reply.setApi(request.getApi());
        reply.sessionId = request.sessionId;
        reply.setSrcAddr(DataPackage.Address.create(serialNumber, false));
        reply.setDestAddr(request.getSrcAddr());
        reply.content = content;
        send(from, "legacy_binary", Base64.getEncoder().encodeToString(ByteUtils.encodePackage(reply, null)));
    }

    /** Pushes a message of the robot to the apps of its users. */
    public void push(String title, String text) throws Exception {
        push(title, text, "", 0, null);
    }

    /** Pushes a voice message (micro-chat) of the robot, its recording at the url, to the apps of its users. */
    public void pushVoice(String url) throws Exception {
        push("", "", "[SHX520_434B_Voice]", 5, url);
    }

    private void push(String title, String text, String desc, int type, String url) throws Exception {
        for (String user : users) {
            String app = apps.get(user);
            if (app == null) {
                continue;
            }
            JSONObject row = new JSONObject().put("_id", UUID.randomUUID().toString()).put("From", serialNumber)
                    .put("To", user).put("Title", title).put("Context", text).put("Desc", desc).put("MsgType", type).put("Url", url)
                    .put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            send(app, "UserMsgPush", new JSONObject().put("total", 1).put("rows", new JSONArray().put(row)).toString());
        }
    }

    /** Binds a user to the robot and tells the apps of its users. */
    public void bind(String loginName) throws Exception {
        users.add(loginName);
        notifyBindChange("insert", loginName);
    }

    /** Unbinds a user and tells the apps of its users, the unbound one included. */
    public void unbind(String loginName) throws Exception {
        notifyBindChange("remove", loginName);
        users.remove(loginName);
        apps.remove(loginName);
    }

    /** Sends a message of the robot (cmd, data) to the apps of its users. */
    public void tell(String cmd, String data) throws Exception {
        for (String user : users) {
            String app = apps.get(user);
            if (app != null) {
                send(app, cmd, data);
            }
        }
    }

    /** Sends a DataPackage of the robot to the app of this user. */
    public void tell(String loginName, DataPackage data) throws Exception {
        String app = loginName == null ? null : apps.get(loginName);
        if (app != null) {
            data.setSrcAddr(DataPackage.Address.create(serialNumber, false));
            send(app, "legacy_binary", Base64.getEncoder().encodeToString(ByteUtils.encodePackage(data, null)));
        }
    }

    private void notifyBindChange(String opt, String loginName) throws Exception {
        String data = new JSONObject().put("LoginName", loginName).put("opt_User", "")
                .put("Serialnumber", serialNumber).put("opt", opt).toString();
        for (String user : users) {
            String app = apps.get(user);
            if (app != null) {
                send(app, "DevBind_Change", data);
            }
        }
    }

    private void send(String app, String cmd, String data) throws Exception {
        JSONObject msg = new JSONObject().put("type", "DTU").put("to", app).put("from", "D_" + serialNumber)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("cmd", cmd).put("data", data);
        client.publish(app, msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void disconnect() throws MqttException {
        client.disconnect();
        client.close();
    }
}
