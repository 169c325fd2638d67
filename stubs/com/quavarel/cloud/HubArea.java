// Hubs in the cloud stand-in: a hub box powered on in the LAN answers the app's discovery broadcast (UDP port 9001,
// reply type 0xB1 with its chip id and product code; here on the loopback, 127.0.0.255) and the home is bound to it
// (svc_user_reg.php hub.rebind: the home's hub record, id kept, now the new box; 5208 for the hub already bound);
// a device the hub finds is pushed to the home's members (new_dev) and kept until one of them confirms it
// (wise/v3/new_dev_confirm.php dev.confirm with its chip id, name and location), which adds it to the home's devices.
package com.quavarel.cloud;

import com.quavarel.mobile.sdk.hubinfo.Packet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HubArea implements SmartHomeCloud.Area {

    private static final Map<SmartHomeCloud, HubArea> AREAS = new WeakHashMap<>();

    private final SmartHomeCloud.Home home;
    /** Devices the hub found, by chip id, not yet confirmed. */
    private final Map<String, SmartHomeCloud.Dev> found = new ConcurrentHashMap<String, SmartHomeCloud.Dev>();
    private final AtomicInteger ids = new AtomicInteger(400);
    /** Hub boxes powered on in the LAN: chip id to product code. */
    private final Map<String, Integer> lanHubs = new ConcurrentHashMap<String, Integer>();
    private DatagramSocket lan;

    HubArea(SmartHomeCloud cloud, SmartHomeCloud.Home home) {
        this.home = home;
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    private static HubArea area(SmartHomeCloud cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud);
        }
    }

    /** A hub box with the chip id and product code is powered on: online, the home can be bound to it. */
    public static void powerOnHub(SmartHomeCloud cloud, String chipId, int productCode) {
        area(cloud).lanHubs.put(chipId, productCode);
    }

    /**
     * A hub box with the chip id and product code is powered on in the LAN: it answers the app's discovery
     * broadcasts (to 127.0.0.255:9001) until the end of the run.
     */
    public static synchronized void powerOnLanHub(SmartHomeCloud cloud, String chipId, int productCode)
            throws java.io.IOException {
        final HubArea area = area(cloud);
        powerOnHub(cloud, chipId, productCode);
        if (area.lan != null) {
            return;
        }
        area.lan = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.255"), 9001));
        Thread answering = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (true) {
                    try {
                        DatagramPacket request = new DatagramPacket(buf, buf.length);
                        area.lan.receive(request);
                        for (Map.Entry<String, Integer> hub : area.lanHubs.entrySet()) {
                            String content = new JSONObject().put("ret", 0).put("chip_id", hub.getKey())
                                    .put("product_code", String.valueOf(hub.getValue())).toString();
                            byte[] reply = Packet.encode(0xB1, 1, 0, content.getBytes(StandardCharsets.UTF_8));
                            area.lan.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                        }
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "lan-hub");
        answering.setDaemon(true);
        answering.start();
    }

    /** The chip id of the hub cloud's home is bound to. */
    public static String hubChipId(SmartHomeCloud cloud) {
        return area(cloud).home.hub().chipId;
    }

    /** The hub of cloud's home found a device: kept and pushed (new_dev) to the home's members. */
    public static void reportFound(SmartHomeCloud cloud, String chipId, int type, int productCode, String name)
            throws JSONException {
        HubArea area = area(cloud);
        String id = String.valueOf(area.ids.incrementAndGet());
        SmartHomeCloud.Dev dev = new SmartHomeCloud.Dev(id, type, productCode, name, "", "1a" + id, chipId, "QN-1");
        area.found.put(chipId, dev);
        JSONObject msg = new JSONObject().put("cmd_type", "new_dev").put("cmd", "found").put("msg_type", "found")
                .put("trans_id", chipId).put("chip_id", chipId).put("dev_name", name).put("dev_type", type)
                .put("product_code", productCode).put("dev_addr", dev.addr)
                .put("send_time", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        cloud.push(SmartHomeCloud.MODULE_ACCOUNT, msg);
        cloud.push(SmartHomeCloud.MOBILE, msg);
    }

    /** The home's device with the chip id, or null. */
    public static String deviceLocation(SmartHomeCloud cloud, String chipId) {
        for (SmartHomeCloud.Dev dev : area(cloud).home.dumbDevs) {
            if (dev.chipId.equals(chipId)) {
                return dev.locate;
            }
        }
        return null;
    }

    @Override
    public JSONObject serve(String event, SmartHomeCloud.User user, Map<String, String> query, JSONObject body)
            throws JSONException {
        if (event.equals("app/v2/svc_user_reg.php hub.rebind")) {
            SmartHomeCloud.Dev hub = home.hub();
            String chipId = body == null ? "" : body.optString("chip_id");
            if (hub.chipId.equals(chipId)) {
                return SmartHomeCloud.result(5208, "already bound");
            }
            Integer productCode = lanHubs.get(chipId);
            if (productCode == null || !String.valueOf(productCode).equals(body.optString("product_code"))) {
                return SmartHomeCloud.result(1009, "hub offline");
            }
            SmartHomeCloud.Dev rebound = new SmartHomeCloud.Dev(hub.id, hub.type, productCode, hub.name, hub.locate,
                    hub.addr, chipId, hub.model);
            rebound.hub = true;
            rebound.ip = hub.ip;
            home.wiseDevs.set(home.wiseDevs.indexOf(hub), rebound);
            return SmartHomeCloud.result(0, "ok");
        } else if (event.equals("wise/v3/new_dev_confirm.php dev.confirm")) {
            SmartHomeCloud.Dev dev = found.remove(String.valueOf(query.get("CHIP_ID")));
            if (dev == null) {
                return SmartHomeCloud.result(404, "no such device found");
            }
            dev.name = query.get("DEV_NAME");
            dev.locate = query.get("DEV_LOCATE");
            home.dumbDevs.add(dev);
            return SmartHomeCloud.result(0, "ok").put("dev_id", dev.id).put("dev_addr", dev.addr)
                    .put("dev_name", dev.name);
        }
        return null;
    }

    @Override
    public JSONObject command(SmartHomeCloud.Home at, SmartHomeCloud.Dev dev, JSONObject cmd) {
        return null;
    }
}
