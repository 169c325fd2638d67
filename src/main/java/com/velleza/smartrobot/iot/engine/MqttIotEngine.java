/*
 * Runs an MQTT transport for IoT data packages on Android. start() builds the client id and
 * connect options from the config, connects through a shared single-thread executor, and launches
 * a send thread that drains a queue of JSON-encoded packets and publishes them to the "server"
 * topic. Producers (sendData, sendMqttMessage and, through sendData, sendHeartbeat) append to the
 * queue under sendLock and notify that thread. Incoming messages on the client-id topic are
 * decoded on the same executor and routed by their cmd field to the data package handler, app
 * broadcasts or the listener registry. A heartbeat timeout measured from lastActiveTime, or a
 * shared failure count passing three, stops the engine and asks the manager to reconnect.
 */
package com.velleza.smartrobot.iot.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.codec.credential.CredentialEncoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotDataPackageHandler;
import com.velleza.smartrobot.iot.IotManager;
import com.velleza.smartrobot.iot.MqttApi;
import com.velleza.smartrobot.iot.MqttListenerRegistry;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Implements MqttCallback so the client's incoming messages land in messageArrived.
 */
public class MqttIotEngine extends BaseIotServiceEngine implements MqttCallback {
    /**
     * 所有实例共享的单线程执行器，用于连接服务器和处理收到的消息
     */
    private static final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    private MqttAndroidClient mqttClient;
    private MqttConnectOptions connectOptions;
    private ServiceType serviceType;
    private Handler handler;
    /**
     * Local-time formatter for the outgoing time field; it is only used inside sendData while
     * sendLock is held.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String clientId;
    private String deviceTopic;
    private IotConfig config;
    private String tag = "MqttIotEngine";
    private Context context;
    /**
     * Reused for every heartbeat: start sets its addresses and each beat only replaces its
     * sessionId.
     */
    private DataPackage heartPackage;
    private IotDataPackageHandler heartbeatHelper;
    /**
     * Elapsed-realtime stamp of the last successful connect or incoming message. It starts at 0,
     * so a heartbeat check before the first connection measures from device boot.
     */
    private long lastActiveTime = 0;
    /**
     * Guards sendQueue and is the monitor the send thread waits on.
     */
    private Object sendLock = new Object();
    /**
     * release sets this to null, which ends the send thread loop and makes sendData and
     * sendMqttMessage return early.
     */
    private Vector<TlvPacket> sendQueue = new Vector<>(20);
    private SparseArray<DataPackage> pendingPackages = new SparseArray<>(20);
    private Thread sendThread;
    /**
     * Counts send, publish and heartbeat failures together. It is reset only in start, and the
     * fourth failure stops the engine and reconnects.
     */
    private int failCount;
    /**
     * True once a server address is known (stored and fresh, or just fetched); the socket state is
     * checked separately through mqttClient.isConnected.
     */
    private boolean connected;

    public MqttIotEngine(Context context, IotManager iotManager, Handler handler) {
        this.context = context;
        this.serviceType = ServiceType.MQTT;
        this.iotManager = iotManager;
        this.heartPackage = new DataPackage(Api.HeartPackage, null);
        this.handler = handler;
    }

    @Override
    public void start(IotConfig config) {
        IotManager.logger.info("IotEngine", "启动MqttIotEngine...");
        running = true;
        this.config = config;
        if (heartbeatHelper == null) {
            heartbeatHelper = new IotDataPackageHandler(handler);
        } else {
            heartbeatHelper.reset();
        }
        // The topic must split into at least three parts on "_". For example "a.1_b_c" becomes the
        // client id "U_a^1_c_b": parts 0, 2 and 1, with dots turned into "^".
        String[] subClientIds = this.config.topic.split("_");
        clientId = String.format("U_%s_%s_%s", subClientIds[0], subClientIds[2], subClientIds[1]).replaceAll("\\.", "^");
        deviceTopic = String.format("D_%s", this.config.token);
        // For now config.secret holds the stored "uri,timestamp" string; connectTask later
        // replaces it with the bare URI.
        this.config.secret = IotConfig.getMqttServerUri();
        connectOptions = new MqttConnectOptions();
        connectOptions.setUserName(String.format("U_%s", subClientIds[0]));
        connectOptions.setPassword(CredentialEncoder.decode(this.config.token, this.config.account).toCharArray());
        connectOptions.setAutomaticReconnect(true);
        // Without a clean session the broker keeps the subscription and queued QoS 1/2 messages
        // for this client id across reconnects.
        connectOptions.setCleanSession(false);
        // Paho takes seconds, so a heartbeatTimeout of 30000 ms gives a 30 s connect timeout.
        connectOptions.setConnectionTimeout(this.config.heartbeatTimeout / 1000);
        connectOptions.setKeepAliveInterval(IotConfig.baseTimeouts[0] / 1000);
        if (!TextUtils.isEmpty(this.config.secret)) {
            // Takes the millisecond timestamp after the comma in the stored "uri,millis" value.
            long timeout = Long.valueOf(this.config.secret.split(",")[1]);
            //超过一天则重新获取mqtt服务器地址
            if (System.currentTimeMillis() - timeout > 24 * 60 * 60 * 1000) {
                connected = false;
                IotConfig.setMqttServerUri(null);
                sendExecutor.submit(connectTask);
            } else {
                connected = true;
                // Runs on the caller's thread. With connected already true it skips the network
                // fetch and only creates the client and starts the asynchronous connect.
                connectTask.run();
            }
        } else {
            sendExecutor.submit(connectTask);
        }
        heartPackage.setDestAddr(DataPackage.Address.create(this.config.zeroMask, false));
        // The source address is marked with a flag that is set only when both autoRetry and
        // encrypted are on.
        heartPackage.setSrcAddr(DataPackage.Address.create(this.config.topic, this.config.autoRetry && this.config.encrypted));
        heartbeatHelper.setSecretKey(this.config.deviceId);
        pendingPackages.clear();
        failCount = 0;
        // The send thread. Its while test ends it when running is cleared, when release nulls the
        // queue, or when handleLostControl returns true.
        sendThread = new Thread() {
            @Override
            public void run() {
                while (running && sendQueue != null && !handleLostControl()) {
                    synchronized (sendLock) {
                        if (!running) {
                            break;
                        }
                        // wait releases sendLock so producers can enqueue. It is woken by notify
                        // in sendData or sendMqttMessage, or by the interrupt from stop; an
                        // InterruptedException is only logged.
                        if (sendQueue.isEmpty() || !connected || mqttClient == null || !mqttClient.isConnected()) {
                            try {
                                IotManager.logger.info("MqttIotEngine-SendThread", "wait......");
                                sendLock.wait();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Checks again after waking, because the wake may come from an interrupt,
                        // or from a notify while no connection is up; continue goes back to the
                        // while test.
                        if (!running || !connected || mqttClient == null || !mqttClient.isConnected() || sendQueue == null || sendQueue.isEmpty()) {
                            continue;
                        }
                        IotManager.logger.info("MqttIotEngine-SendThread", "发送数据");
                        try {
                            // Sends the whole batch with 100 ms between packets while still
                            // holding sendLock, so producers block until the batch is done.
                            int size = sendQueue.size();
                            for (int i = 0; i < size; i++) {
                                sendPacket(sendQueue.get(i));
                                if (i < size - 1) {
                                    Thread.sleep(100);
                                }
                            }
                            IotManager.logger.info("MqttIotEngine-SendThread", "发送数据成功");
                        } catch (Exception ex) {
                            IotManager.logger.warn("MqttIotEngine-SendThread", "数据发送失败");
                            ++failCount;
                            if (failCount > 3) {
                                MqttIotEngine.this.stop();
                                iotManager.connect();
                            }
                            ex.printStackTrace();
                        }
                        // The queue is cleared whether or not the batch succeeded, so packets left
                        // after a failure are dropped rather than resent.
                        if (sendQueue != null) {
                            sendQueue.clear();
                        }
                    }
                }
            }
        };
        sendThread.start();
    }

    @Override
    public void stop() {
        // Logs only when the engine was actually running.
        if (running) {
            IotManager.logger.info(tag, "停止MqttIotEngine运行");
        }
        running = false;
        if (heartbeatHelper != null) {
            heartbeatHelper.reset();
        }
        try {
            if (sendThread != null) {
                // The interrupt breaks the thread out of wait or sleep; with running false, its
                // loop then exits.
                if (sendThread.getState() != Thread.State.TERMINATED) {
                    try {
                        sendThread.interrupt();
                    } catch (Exception ignored) {
                    }
                    sendThread = null;
                }
            }
            // If no client was ever created, the resulting exception is caught below.
            mqttClient.disconnect();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public IotConfig getConfig() {
        return this.config;
    }

    /**
     * Resolves the server address if needed, then creates a fresh client and connects
     * asynchronously; connection results arrive in the listener.
     */
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (!connected) {
                //尝试获取mqtt服务器地址
                String mqttServerUrl = IotConfig.loadMqttServerUriFromNetwork();
                // connected becomes true only when the network lookup returned a non-empty
                // address.
                connected = !TextUtils.isEmpty(mqttServerUrl);
                if (connected) {
                    IotConfig.setMqttServerUri("tcp://" + mqttServerUrl + "," + System.currentTimeMillis());
                }
            }
            if (connected) {
                config.secret = IotConfig.getMqttServerUri().split(",")[0];
                IotManager.logger.info(tag, "开始连接:" + config.secret);
                mqttClient = new MqttAndroidClient(context, config.secret, clientId);
                mqttClient.setCallback(MqttIotEngine.this);
                try {
                    mqttClient.connect(connectOptions, context, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken token) {
                            // 连接成功
                            try {
                                if (mqttClient.isConnected()) {
                                    lastActiveTime = SystemClock.elapsedRealtime();
                                    // The heartbeat interval matches the keep-alive interval set
                                    // in start, both from baseTimeouts[0].
                                    iotManager.setHeartbeatInterval((long) IotConfig.baseTimeouts[0]);
                                    sendHeartbeat();
                                    // If control is lost, it returns before subscribing, so no
                                    // messages are received.
                                    if (handleLostControl()) {
                                        return;
                                    }
                                    // subscribe
                                    try {
                                        // Subscribes to the topic named by its own client id with
                                        // QoS 2; messageArrived handles only this topic.
                                        mqttClient.subscribe(clientId, 2);
                                    } catch (MqttException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception during setup is handled like a connect failure,
                                // which stops the engine.
                                onFailure(token, ex);
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken token, Throwable e) {
                            // 连接失败

                            IotManager.logger.error(tag, "MQTT连接失败", e);
                            // A failure whose message contains "32100" is only logged and does not
                            // stop the engine.
                            if (e.getMessage().contains("32100")) {
                                return;
                            }
                            stop();
                        }
                    });
                } catch (MqttException e) {
                    IotManager.logger.error(tag, e);
                }
            }
        }
    };

    /**
     * Called only from the send thread, with sendLock held. If the client is not connected yet, it
     * pauses once for 500 ms and then publishes anyway.
     */
    private void sendPacket(final TlvPacket packet) throws MqttException {
        try {
            if (!mqttClient.isConnected()) {
                IotManager.logger.info("MqttIotEngine-SendThread", "mqtt还没有连接好呢，休息一会儿吧!");
                SystemClock.sleep(500);
            }
        } catch (Exception ex) {
            // An exception from the connection check falls back to the same single 500 ms pause.
            if (!(ex instanceof InterruptedException)) {
                ex.printStackTrace();
                try {
                    IotManager.logger.info("MqttIotEngine-SendThread", "mqtt还没有连接好呢，休息一会儿吧!");
                    SystemClock.sleep(500);
                } catch (Exception ignored) {
                }
            }
        }
        // Publishes to "server" with QoS taken from config.retryCount and the retained flag set,
        // so the broker keeps the last message on that topic.
        mqttClient.publish("server", packet.payload, config.retryCount, true, context, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                IotManager.logger.info(tag, "发送成功!!");
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                IotManager.logger.error(tag, "发送失败", e);
                // qos为0时取消对应请求的等待
                if (config.retryCount == 0) {
                    iotManager.cancelRequest(packet.sessionId);
                }
                if (e != null) {
                    e.printStackTrace();
                }
                // Publish failures count toward the same threshold as send and heartbeat failures.
                ++failCount;
                if (failCount > 3) {
                    stop();
                    iotManager.connect();
                }
            }
        });
    }

    /**
     * Tears down in order: unsubscribe, close, save config, drop the package map and queue, stop,
     * then unregister client resources. Each client call has its own catch, so one failure does
     * not skip the rest.
     */
    @Override
    public void release() {
        try {
            mqttClient.unsubscribe(clientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mqttClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config saved here has secret holding the server URI set by connectTask.
        IotManager.setConfig(config);
        pendingPackages.clear();
        // After this, cachePackage and takePackage return without touching the map.
        pendingPackages = null;
        sendQueue.clear();
        sendQueue = null;
        // stop runs after the queue is nulled, so the interrupted send thread finds sendQueue null
        // and exits.
        stop();
        try {
            mqttClient.unregisterResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendHeartbeat() {
        if (!running) {
            return;
        }
        // With heartbeatTimeout 30000 and the last activity 31000 ms ago, the period exceeds the
        // timeout, so the engine stops and reconnects instead of sending.
        long period = SystemClock.elapsedRealtime() - lastActiveTime;
        if (period > config.heartbeatTimeout) {
            IotManager.logger.info("heartBeat()", "连接超时，断开连接!!!");
            stop();
            iotManager.connect();
            return;
        }
        try {
            // Each beat gets a new session id from the HeartPackage API counter.
            heartPackage.sessionId = Api.HeartPackage.nextIndex();
            IotManager.logger.info("heartBeat()", "开始发送心跳包...");
            // Encoded with the secret key set from deviceId in start, then queued through sendData
            // like any other packet.
            sendData(Api.HeartPackage, heartPackage.sessionId, ByteUtils.encodePackage(heartPackage, heartbeatHelper.getSecretKey()));
        } catch (Exception e) {
            IotManager.logger.warn("heartBeat()", "心跳包发送失败");
            e.printStackTrace();
            ++failCount;
            if (failCount > 3) {
                stop();
                iotManager.connect();
            }
        }
    }

    @Override
    public void cachePackage(DataPackage pkg) {
        if (pendingPackages != null) {
            synchronized (pendingPackages) {
                pendingPackages.append(pkg.sessionId, pkg);
            }
        }
    }

    @Override
    public DataPackage takePackage(int sessionId) {
        DataPackage pkg;
        if (pendingPackages == null) {
            return null;
        }
        synchronized (pendingPackages) {
            pkg = pendingPackages.get(sessionId);
            pendingPackages.remove(sessionId);
        }
        return pkg;
    }

    /**
     * Queues an already built message as UTF-8 JSON. The log line runs before the null check, so a
     * null message is logged as "null" before it is dropped.
     */
    public void sendMqttMessage(int sessionid, MqttCustomMessage mqttMsg) {
        IotManager.logger.warn("zzzz", "sendMqttMessage:" + gson.toJson(mqttMsg));
        if (mqttMsg == null || sendQueue == null) {
            return;
        }
        synchronized (sendLock) {
            try {
                sendQueue.add(new TlvPacket(sessionid, gson.toJson(mqttMsg).getBytes("UTF-8")));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            // Wakes the send thread if it is waiting on sendLock.
            sendLock.notify();
        }
    }

    @Override
    public void sendData(Api api, int sessionid, byte[] iotData) {
        if (iotData == null || sendQueue == null) {
            IotManager.logger.warn("SendData", tag + ":要发送的数据不能为空");
            return;
        }
        synchronized (sendLock) {
            IotManager.logger.info(tag, tag + "SendData:" + api.name() + "[" + api.getApiId() + "]---->" + ByteUtils.toHexString(iotData));
            MqttCustomMessage msg = new MqttCustomMessage();
            // Base64.DEFAULT inserts line breaks; Base64.decode on the receiving side accepts
            // them.
            msg.data = Base64.encodeToString(iotData, Base64.DEFAULT);
            msg.cmd = "legacy_binary";
            msg.to = "server";
            msg.from = clientId;
            msg.type = MqttCustomMessage.Type_UTS;
            // Uses the device's local time zone, unlike the UTC dateFormat used for Date fields.
            msg.time = timeFormat.format(new Date());
            try {
                sendQueue.add(new TlvPacket(sessionid, gson.toJson(msg).getBytes("UTF-8")));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            sendLock.notify();
        }
    }


    @Override
    public ServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Keep
    public static class MqttCustomMessage {
        /**
         * Values for the type field. Outgoing data from sendData always uses Type_UTS.
         */
        public static final String Type_UTS = "UTS";
        public static final String Type_DTU = "DTU";
        public static final String Type_UTU = "UTU";
        public static final String Type_DTS = "DTS";
        public static final String Type_STU = "STU";
        public static final String Type_STD = "STD";
        public static final String Type_UTD = "UTD";
        /**
         * STD,DTS,UTS,STU,DTU,UTU,UTD
         */
        public String type;
        public String to;
        public String from;
        public String time;
        public String cmd;
        public String data;

        @Override
        public String toString() {
            return "MqttCustomMessage{" +
                    "type='" + type + '\'' +
                    ", to='" + to + '\'' +
                    ", from='" + from + '\'' +
                    ", time='" + time + '\'' +
                    ", cmd='" + cmd + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }

    /**
     * The Date adapters apply only to Date values. MqttCustomMessage holds only Strings, so its
     * time field is formatted by timeFormat instead.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only primitive JSON values can be parsed as dates; objects and arrays throw.
            if (!(json instanceof JsonPrimitive)) {
                throw new JsonParseException("The date should be a string value");
            }
            try {
                return dateFormat.get().parse(json.getAsString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }).registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            String date;
            // A null Date is written as an empty string, not as JSON null.
            if (src == null) {
                date = "";
            } else {
                date = dateFormat.get().format(src);
            }
            return new JsonPrimitive(date);
        }
    }).create();

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own UTC formatter for the
     * "yyyy-MM-dd HH:mm:ss" pattern.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat createFormat() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }

        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }
    };

    /**
     * Left empty. Recovery relies on the automatic-reconnect option and on the heartbeat timeout
     * in sendHeartbeat.
     */
    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void messageArrived(String topic, final MqttMessage mqttMessage) {
        // Stamped before queueing so the heartbeat check sees traffic even while the executor is
        // busy.
        lastActiveTime = SystemClock.elapsedRealtime();
        sendExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String msgStr = new String(mqttMessage.getPayload(), "UTF-8");
                    IotManager.logger.info(tag, "messageArrived 接收到消息:" + msgStr);
                    // Messages on any topic other than the client-id topic are ignored.
                    if (topic.equals(clientId)) {
                        MqttCustomMessage msg = gson.fromJson(msgStr, MqttCustomMessage.class);
                        if (msg != null) {
                            if ("legacy_binary".equals(msg.cmd)) {
                                // Binary payloads go back through Base64 to the package handler,
                                // the counterpart of sendData.
                                heartbeatHelper.onIotData(MqttIotEngine.this, Base64.decode(msg.data, Base64.DEFAULT));
                            } else if ("UserMsgPush".equals(msg.cmd)) {
                                IotManager.logger.info(tag, "messageArrived 接收到消息推送:" + msg.data);
                                try {
                                    // The broadcast is limited to this app's package, with the
                                    // push text in the "PushMessages" extra.
                                    Intent intent = new Intent(context.getPackageName() + ".Action.UserMsgPush");
                                    intent.setPackage(context.getPackageName());
                                    intent.putExtra("PushMessages", msg.data);
                                    context.sendBroadcast(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else if ("ServerError".equals(msg.cmd)) {
                                IotManager.logger.warn(tag, "ServerError :" + msg.data);
                            } else if (MqttApi.xm_trail_cmd.getResp().equals(msg.cmd)) {
                                IotManager.logger.warn(tag, "xm_trail_cmd :" + msg.data);
                                MqttListenerRegistry.dispatch(msg);
                            } else if (MqttApi.TongYong_Cmd.getResp().equals(msg.cmd)) {
                                IotManager.logger.warn(tag, "TongYong_Cmd_Req :" + msg.data);
                                MqttListenerRegistry.dispatch(msg);
                            } else if ("xm_trail_cmd_req".equals(msg.cmd)) {
                                IotManager.logger.warn(tag, "xm_trail_cmd_req11:" + msg.data);
                                Intent intent = new Intent();
                                intent.setAction("action.mqttApi.TrailCmdReq");
                                intent.setPackage(context.getPackageName());
                                intent.putExtra("data", msg.data);
                                context.sendBroadcast(intent);
                            } else {
                                IotManager.logger.warn(tag, "MQTT_Msg_Error :" + msg.data);
                                MqttListenerRegistry.dispatch(msg);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty; publish results are handled by the listener passed in sendPacket.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
