// Stand-in for the smart-home cloud (a server that commands the hubs): the service address query, the HTTP API
// the SDK calls (login, device lists, switch status, data versions, brand models, home info, missed
// messages, and by its areas the rest, the open API of api_svc among them) and the persistent TCP connection (heartbeats, login, pushes), on 127.0.0.1, answering from the
// user, hub and devices it holds in memory.
package com.quavarel.cloud;

import com.quavarel.mobile.sdk.hubinfo.Packet;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeCloud {

    /** The seeded user's account and password. */
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String MODULE_ACCOUNT = "";
    /** A user of another home, whose hub has an OTT box beside it (same password). */
    public static final String OTT_BOX_MOBILE = "13800000002";

    private static final String HOST = "127.0.0.1";
    private static final int RET_USER_NOT_EXIST = SignUpArea.RET_USER_NOT_EXIST;
    private static final int RET_PASSWORD_ERROR = 4;
    private static final int RET_SESSION_INVALID = 112;
    private static final int RET_BAD_REQUEST = 400;
    private static final int RET_UNKNOWN = 404;

    private static final int PACKET_HEARTBEAT = 1;
    private static final int PACKET_LOGIN = 2;
    private static final int PACKET_PUSH = 3;
    private static final int PACKET_REPLY = 0x80;
    /** The SDK's decoder takes whatever bytes arrived as one packet: keep packets on a connection apart. */
    private static final long PACKET_GAP_MS = 50;

    /**
     * A part of the cloud's API: answers the eventIDs and the device commands (ctl.cmd) it knows,
     * null for the others.
     */
    interface Area {
        JSONObject serve(String event, User user, Map<String, String> query, JSONObject body) throws JSONException;

        /** The reply data of a command for dev, or null. */
        JSONObject command(Home home, Dev dev, JSONObject cmd) throws JSONException;
    }

    private final List<Area> areas = new ArrayList<Area>();
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    /** Sign-up and password reset: before a session. */
    private final Area signUp = new SignUpArea(this, users);
    private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
    private final Object loginLock = new Object();
    private final AtomicInteger pushSequence = new AtomicInteger(1);
    private final AtomicInteger msgIds = new AtomicInteger(1);
    private final int tvBrandVersion = 1;
    private final int acBrandVersion = 1;
    private final JSONArray tvModels = new JSONArray();
    private final JSONArray acModels = new JSONArray();

    private HttpServer http;
    private ServerSocket tcp;
    private ExecutorService pool;

    public SmartHomeCloud() {
        Home home = new Home("20001", "Home");
        Dev hub = new Dev("100", 104, 64001, "Hub", "客厅", "c8:93:46:00:00:01", "c89346000001", "QH-R1");
        hub.hub = true;
        hub.ip = HOST;
        home.wiseDevs.add(hub);
        Dev light = new Dev("201", 21, 2101, "Light", "客厅", "1a01", "00124b0001a1b201", "QL-1");
        light.on = true;
        home.dumbDevs.add(light);
        home.dumbDevs.add(new Dev("202", 10, 1001, "Socket", "主卧", "1a02", "00124b0001a1b202", "QS-1"));
        users.put(MOBILE, new User(MOBILE, md5(PASSWORD), "10001", "User", home));
        // The areas of the API beyond the session, one line each; an area may add the devices it serves to home.
        areas.add(new SwitchArea(home));
        areas.add(new DeviceManageArea(this, home));
        areas.add(new LightArea(home));
        // before RelationArea: the security service answers the service query for its type (9)
        areas.add(new SecurityArea(this, home));
        areas.add(new RelationArea(home));
        areas.add(new RemoteControlArea(home));
        areas.add(new MultipleHubArea(this));
        areas.add(new SmartLockArea(this, home));
        areas.add(new HubArea(this, home));
        areas.add(new SceneArea(home));
        areas.add(new HealthArea(this, home));
        areas.add(new CameraArea(this));
        // The account the smart-home module's own SmartHomeActivity logs in with (no mobile), a member of the same home.
        users.put(MODULE_ACCOUNT, new User(MODULE_ACCOUNT, md5(PASSWORD), "10002", "Module", home));
        // The other home: a hub and an OTT box (two wise devices), whose keys the remote's area takes.
        Home flat = new Home("20002", "Flat");
        Dev flatHub = new Dev("110", 104, 64001, "Hub", "客厅", "c8:93:46:00:00:02", "c89346000002", "QH-R1");
        flatHub.hub = true;
        flatHub.ip = HOST;
        flat.wiseDevs.add(flatHub);
        Dev ottBox = new Dev("111", 101, 10101, "OTT box", "客厅", "c8:93:46:00:01:11", "c89346000111", "QB-1");
        ottBox.state.put("volume", 20);
        flat.wiseDevs.add(ottBox);
        users.put(OTT_BOX_MOBILE, new User(OTT_BOX_MOBILE, md5(PASSWORD), "10003", "Flat", flat));
        try {
            tvModels.put(brandModel("1", "Skyworth", "创维", 1, "8K62"));
            acModels.put(brandModel("2", "Gree", "格力", 1, "KFR-35GW"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void start() throws IOException {
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "smart-home-cloud-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        InetAddress loopback = InetAddress.getByName(HOST);
        tcp = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        closeQuietly(tcp);
        dropConnections();
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** "host:port" for the SDK's AppServer setting. */
    public String getAddress() {
        return HOST + ":" + getHttpPort();
    }

    /**
     * Sends a push packet (type 3, {"json_data": base64 of msg}) to every TCP connection that logged in for mobile.
     * A message that reaches no connection is kept for the missed-message query. Returns whether it was sent.
     */
    public boolean push(String mobile, JSONObject msg) {
        User user = users.get(mobile);
        if (user == null) {
            return false;
        }
        String content;
        try {
            content = new JSONObject().put("json_data", base64(msg.toString())).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        boolean sent = false;
        for (Conn conn : conns) {
            if (mobile.equals(conn.mobile) && conn.send(PACKET_PUSH, pushSequence.getAndIncrement(), 0, content)) {
                sent = true;
            }
        }
        if (!sent) {
            keepMissed(user, msg);
        }
        return sent;
    }

    /** Closes every TCP connection (the SDK reconnects and logs in again). */
    public void dropConnections() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    /** Waits until a TCP connection is open and logged in for mobile; false on timeout. */
    public boolean awaitLogin(String mobile, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (loginLock) {
            while (!isLoggedIn(mobile)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    loginLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath().substring(1);
            JSONObject json = body.trim().isEmpty() ? null : new JSONObject(body);
            reply = route(path + " " + query.get("eventID"), query, json);
        } catch (JSONException e) {
            reply = result(RET_BAD_REQUEST, "bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject route(String event, Map<String, String> query, JSONObject body) throws JSONException {
        if (event.equals("server_query.php qry.svc_addr")) {
            return serviceAddresses();
        }
        if (event.equals("user_control.php user.login")) {
            return login(query.get("MOBILE"), body);
        }
        JSONObject account = signUp.serve(event, null, query, body);
        if (account != null) {
            return account;
        }
        if (!query.containsKey("eventID")) {
            // the open API (api_svc): a token of its own instead of the session
            return serveByAreas(event.substring(0, event.indexOf(' ')), null, query, body);
        }
        if (event.equals("svc_camera.php login.camera")) {
            // the camera log-in: the member's mobile and password in the body instead of the session
            return serveByAreas(event, null, query, body);
        }
        User user = users.get(String.valueOf(query.get("MOBILE")));
        if (user == null || user.sessionId == null || !user.sessionId.equals(query.get("SID"))) {
            return result(RET_SESSION_INVALID, "session invalid");
        }
        Home home = user.home;
        if (event.equals("user_control.php qry.home")) {
            return homeInfo(home);
        } else if (event.equals("wise_dev.php qry.dev")) {
            JSONArray list = new JSONArray();
            for (Dev dev : home.wiseDevs) {
                list.put(wiseJson(dev));
            }
            return result(0, "ok").put("count", list.length()).put("devices", list);
        } else if (event.equals("dump_dev.php home_device.query")) {
            JSONArray list = dumbList(home);
            return result(0, "ok").put("count", list.length()).put("devices", list);
        } else if (event.equals("mobile_cmd.php ctl.cmd")) {
            return command(home, query.get("DEVICE_ID"), body);
        } else if (event.equals("sync_ver.php qry.global_ver")) {
            return result(0, "ok").put("tv_brand_ver", tvBrandVersion).put("cond_brand_ver", acBrandVersion);
        } else if (event.equals("svc_irc.php qry.model")) {
            String type = query.get("TYPE");
            JSONArray models = "1".equals(type) ? tvModels : "2".equals(type) ? acModels : null;
            if (models == null) {
                return result(RET_BAD_REQUEST, "unknown TYPE");
            }
            return result(0, "ok").put("count", models.length()).put("model_list", models)
                    .put("rc_count", 0).put("rc_model_list", new JSONArray());
        } else if (event.equals("mobile_query.php query.msg")) {
            return missedMessages(user, query.get("MSG_TIME"));
        }
        return serveByAreas(event, user, query, body);
    }

    private JSONObject serveByAreas(String event, User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        for (Area area : areas) {
            JSONObject reply = area.serve(event, user, query, body);
            if (reply != null) {
                return reply;
            }
        }
        return result(RET_UNKNOWN, "unknown eventID");
    }

    User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    /** The reply data of the area that takes the command for dev, or null if none does. */
    JSONObject apply(Home home, Dev dev, JSONObject cmd) throws JSONException {
        for (Area area : areas) {
            JSONObject data = area.command(home, dev, cmd);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    private JSONObject serviceAddresses() throws JSONException {
        JSONObject reply = result(0, "ok").put("conn_svc", hostPort(tcp.getLocalPort()));
        for (String svc : new String[] {"app_svc", "res_svc", "video_svc", "upd_svc", "oms_svc", "api_svc"}) {
            reply.put(svc, hostPort(getHttpPort()));
        }
        return reply;
    }

    private JSONObject login(String mobile, JSONObject body) throws JSONException {
        User user = mobile == null ? null : users.get(mobile);
        if (user == null) {
            return result(RET_USER_NOT_EXIST, "user does not exist");
        }
        if (body == null || !user.passwordMd5.equals(body.optString("password"))) {
            return result(RET_PASSWORD_ERROR, "wrong password");
        }
        user.sessionId = UUID.randomUUID().toString().replace("-", "");
        Dev hub = user.home.hub();
        return result(0, "ok").put("user_id", user.userId).put("home_id", user.home.id).put("name", user.name)
                .put("icon_path", user.iconPath).put("type", user.type)
                .put("product_code", hub == null ? 0 : hub.productCode)
                .put("product_type", hub == null ? 0 : hub.type)
                .put("session_id", user.sessionId).put("v_source", user.videoSource);
    }

    private JSONObject homeInfo(Home home) throws JSONException {
        JSONArray members = new JSONArray();
        for (User member : users.values()) {
            if (member.home == home) {
                members.put(new JSONObject().put("user_id", member.userId).put("mobile", member.mobile)
                        .put("user_name", member.name).put("sign", "").put("user_type", member.type)
                        .put("icon_path", member.iconPath).put("gender", 0).put("height", 0).put("age", 0));
            }
        }
        return result(0, "ok").put("home_id", home.id).put("home_name", home.name).put("sign", "")
                .put("home_type", "1").put("icon_path", "").put("member_count", members.length())
                .put("member_list", members).put("dump_device_list", dumbList(home));
    }

    /** ctl.cmd: only the switch status query (cmd_type "qry", cmd "switch"); the reply data is base64 in json_data. */
    private JSONObject command(Home home, String hubId, JSONObject body) throws JSONException {
        Dev hub = home.hub();
        if (hub == null || !hub.id.equals(hubId)) {
            return result(RET_UNKNOWN, "unknown device");
        }
        if (body == null || !body.has("json_data")) {
            return result(RET_BAD_REQUEST, "bad request");
        }
        JSONObject cmd = new JSONObject(new String(Base64.getDecoder().decode(body.getString("json_data")),
                StandardCharsets.UTF_8));
        if (!"qry".equals(cmd.optString("cmd_type")) || !"switch".equals(cmd.optString("cmd"))) {
            // a command with no dev_id is the hub's own (e.g. security open / close)
            Dev dev = cmd.optString("dev_id").isEmpty() ? hub : home.device(cmd.optString("dev_id"));
            JSONObject data = dev == null ? null : apply(home, dev, cmd);
            if (data != null) {
                return result(0, "ok").put("json_data", base64(data.toString()));
            }
            return result(RET_UNKNOWN, "unknown cmd");
        }
        JSONArray list = new JSONArray();
        for (Dev dev : home.dumbDevs) {
            list.put(new JSONObject().put("dev_id", dev.id).put("ret", dev.online ? 0 : 58).put("status", dev.on ? 1 : 0));
        }
        JSONObject data = new JSONObject().put("count", list.length()).put("dev_list", list);
        return result(0, "ok").put("json_data", base64(data.toString()));
    }

    private JSONObject missedMessages(User user, String msgTime) throws JSONException {
        String since = normalizeTime(msgTime);
        JSONArray list = new JSONArray();
        synchronized (user.missed) {
            for (JSONObject msg : user.missed) {
                if (since.length() != 17 || normalizeTime(msg.getString("send_time")).compareTo(since) >= 0) {
                    list.put(msg);
                }
            }
        }
        return result(0, "ok").put("msg_count", 0).put("sys_count", list.length()).put("sys_msg_list", list);
    }

    private void keepMissed(User user, JSONObject msg) {
        try {
            JSONObject entry = new JSONObject().put("msg_id", String.valueOf(msgIds.getAndIncrement()))
                    .put("msg_type", msg.optString("cmd"))
                    .put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("json_data", base64(msg.toString()))
                    .put("src_mobile", "").put("src_home_id", "").put("src_home_name", "")
                    .put("src_user_name", "").put("src_user_icon", "")
                    .put("dest_mobile", user.mobile).put("dest_home_id", user.home.id);
            synchronized (user.missed) {
                user.missed.add(entry);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject wiseJson(Dev dev) throws JSONException {
        return new JSONObject().put("dev_id", dev.id).put("dev_type", dev.type).put("product_code", dev.productCode)
                .put("dev_addr", dev.addr).put("chip_id", dev.chipId).put("center_control", dev.hub ? 1 : 0)
                .put("dev_name", dev.name).put("dev_locate", dev.locate).put("dev_model", dev.model)
                .put("dev_factory", dev.factory).put("online", dev.online ? 1 : 0).put("session_id", "")
                .put("internal_ip", dev.ip).put("same_ip_flag", 0).put("usability_status", 1);
    }

    private static JSONArray dumbList(Home home) throws JSONException {
        Dev hub = home.hub();
        JSONArray list = new JSONArray();
        for (Dev dev : home.dumbDevs) {
            JSONObject json = new JSONObject().put("id", dev.id).put("dev_type", dev.type).put("ctl_type", "99")
                    .put("dev_addr", dev.addr).put("dev_name", dev.name).put("dev_locate", dev.locate)
                    .put("dev_model", dev.model).put("dev_factory", dev.factory).put("product_code", dev.productCode)
                    .put("chip_id", dev.chipId).put("center_control_id", hub == null ? "" : hub.id)
                    .put("vol", dev.voltage).put("vol_percent", dev.batteryPercent)
                    .put("signal_strength", dev.signal).put("status", dev.online ? 1 : 0);
            // An appliance an IR remote controls: its kind, brand and models (ctl_type, ctl_factory, ctl_model, ...).
            for (Map.Entry<String, Object> entry : dev.state.entrySet()) {
                if (entry.getKey().startsWith("ctl_")) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            list.put(json);
        }
        return list;
    }

    private static JSONObject brandModel(String id, String brand, String brandCn, int rank, String model)
            throws JSONException {
        return new JSONObject().put("id", id).put("brand", brand).put("brand_cn_name", brandCn)
                .put("brand_rank", rank).put("model", model);
    }

    private static JSONObject hostPort(int port) throws JSONException {
        return new JSONObject().put("host", HOST).put("port", String.valueOf(port));
    }

    static JSONObject result(int ret, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                socket.setTcpNoDelay(true);
                final Conn conn = new Conn(socket);
                conns.add(conn);
                pool.execute(conn);
            } catch (Exception e) {
                // closed by stop(), or the pool is shut down
            }
        }
    }

    private void onPacket(Conn conn, Packet packet, int sequence) {
        if (packet.getType() == PACKET_HEARTBEAT) {
            conn.send(PACKET_HEARTBEAT | PACKET_REPLY, sequence, 0, null);
        } else if (packet.getType() == PACKET_LOGIN) {
            User user = null;
            String sessionId = null;
            try {
                JSONObject content = new JSONObject(String.valueOf(packet.getContent()));
                user = users.get(content.optString("mobile"));
                sessionId = content.optString("session_id");
            } catch (JSONException e) {
                // refused below
            }
            if (user == null || user.sessionId == null || !user.sessionId.equals(sessionId)) {
                conn.send(PACKET_LOGIN | PACKET_REPLY, sequence, RET_SESSION_INVALID, null);
                conn.close();
                return;
            }
            conn.mobile = user.mobile;
            conn.send(PACKET_LOGIN | PACKET_REPLY, sequence, 0, null);
            synchronized (loginLock) {
                loginLock.notifyAll();
            }
        }
    }

    private boolean isLoggedIn(String mobile) {
        for (Conn conn : conns) {
            if (mobile.equals(conn.mobile)) {
                return true;
            }
        }
        return false;
    }

    private class Conn implements Runnable {
        final Socket socket;
        volatile String mobile;
        private long lastWrite;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] header = new byte[10];
                    in.readFully(header);
                    if ((header[0] & 0xFF) != 0xFA || header[1] != 0x01) {
                        break;
                    }
                    int length = ((header[7] & 0xFF) << 8) | (header[8] & 0xFF);
                    byte[] frame = Arrays.copyOf(header, 10 + length);
                    in.readFully(frame, 10, length);
                    int sequence = ((header[3] & 0xFF) << 24) | ((header[4] & 0xFF) << 16)
                            | ((header[5] & 0xFF) << 8) | (header[6] & 0xFF);
                    onPacket(this, Packet.decode(frame), sequence);
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        /** One packet in one write, flushed, at least PACKET_GAP_MS after the previous one. */
        synchronized boolean send(int type, int sequence, int ret, String content) {
            try {
                long wait = lastWrite + PACKET_GAP_MS - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                OutputStream out = socket.getOutputStream();
                out.write(Packet.encode(type, sequence, ret, content));
                out.flush();
                lastWrite = System.currentTimeMillis();
                return true;
            } catch (IOException e) {
                close();
                return false;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        void close() {
            conns.remove(this);
            closeQuietly(socket);
        }
    }

    // ---------------------------------------------------------------- data

    static class User {
        final String mobile;
        volatile String passwordMd5;
        final String userId;
        final String name;
        final Home home;
        final String iconPath = "";
        /** "1" = the home's manager. */
        final String type = "1";
        final String videoSource = "qq";
        volatile String sessionId;
        /** Pushes that reached no connection, as entries of the missed-message query. */
        final List<JSONObject> missed = new ArrayList<JSONObject>();

        User(String mobile, String passwordMd5, String userId, String name, Home home) {
            this.mobile = mobile;
            this.passwordMd5 = passwordMd5;
            this.userId = userId;
            this.name = name;
            this.home = home;
        }
    }

    static class Home {
        final String id;
        final String name;
        final List<Dev> wiseDevs = new CopyOnWriteArrayList<Dev>();
        final List<Dev> dumbDevs = new CopyOnWriteArrayList<Dev>();
        /** The home's scenes as the scene query lists them (scene_id, scene_type, scene_name, ..., scene_script). */
        final List<JSONObject> scenes = new CopyOnWriteArrayList<JSONObject>();

        Home(String id, String name) {
            this.id = id;
            this.name = name;
        }

        Dev device(String id) {
            for (Dev dev : wiseDevs) {
                if (dev.id.equals(id)) {
                    return dev;
                }
            }
            for (Dev dev : dumbDevs) {
                if (dev.id.equals(id)) {
                    return dev;
                }
            }
            return null;
        }

        Dev hub() {
            for (Dev dev : wiseDevs) {
                if (dev.hub) {
                    return dev;
                }
            }
            return null;
        }
    }

    static class Dev {
        final String id;
        /** DeviceType value, e.g. 104 hub, 21 light, 10 socket. */
        final int type;
        final int productCode;
        String name;
        /** Location name as the SDK's Device.Location knows it (e.g. 客厅). */
        String locate;
        final String addr;
        final String chipId;
        final String model;
        final String factory = "Quavarel";
        boolean hub;
        boolean online = true;
        boolean on;
        String ip = "";
        double voltage = 3.3;
        int batteryPercent = 100;
        int signal = 80;
        /** State the areas keep for the device (brightness, colour, ...). */
        final Map<String, Object> state = new ConcurrentHashMap<String, Object>();

        Dev(String id, int type, int productCode, String name, String locate, String addr, String chipId,
                String model) {
            this.id = id;
            this.type = type;
            this.productCode = productCode;
            this.name = name;
            this.locate = locate;
            this.addr = addr;
            this.chipId = chipId;
            this.model = model;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            query.put(key, value);
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Time as 17 digits (yyyyMMddHHmmssSSS), the way the SDK compares message times; "" if absent. */
    private static String normalizeTime(String time) {
        String digits = time == null ? "" : time.replaceAll("[^0-9]", "");
        return digits.length() == 14 ? digits + "000" : digits.length() == 16 ? digits + "0" : digits;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }
}
