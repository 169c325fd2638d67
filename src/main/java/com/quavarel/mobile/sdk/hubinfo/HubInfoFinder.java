/*
 * Finds a hub on the local network over UDP. The constructor builds a broadcast address by setting
 * the last octet of the phone's IP to 255. run opens a socket, starts a HubInfoSender that
 * broadcasts a query to port 9001 about once a second, up to 50 times, and loops receiving
 * replies. A reply of type 0xB1 whose JSON ret is not 0x6E is reported as found or as an error and
 * ends the search. If the sends run out first, the sender stops the search and calls onStopped.
 * Set the listener before start; lock and the two running flags let only one outcome be reported.
 */
package com.quavarel.mobile.sdk.hubinfo;

import android.content.Context;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.AddressConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HubInfoFinder extends Thread {

    public interface HubInfoListener {

        void onHubFound(String chipId, String productCode);

        void onStopped();

        void onError(int ret, String msg);
    }

    private int devType;
    private DatagramSocket socket;
    private String broadcastAddr;
    private HubInfoListener listener;
    protected volatile boolean running = true;
    private Object lock = new Object();
    private HubInfoSender sender;

    public HubInfoFinder(Context context, int devType) {
        this.devType = devType;
        String ip = AddressConfig.getIpAddress(context);
        int index = ip.lastIndexOf('.');
        String ipPrefix = ip.substring(0, index);
        this.broadcastAddr = ipPrefix + ".255";
    }

    @Override
    public void run() {
        try {
            // If the socket can't be created, onError(-1) is reported and the sender never starts.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            AppLog.error("GetHubInfoThread", e);
            if (listener != null) {
                listener.onError(-1, "创建连接失败");
            }
            return;
        }

        // The sender is started only after the socket exists, because it sends on this same
        // socket.
        sender = new HubInfoSender();
        sender.start();

        byte[] buf = new byte[2048];
        DatagramPacket msgPacket = new DatagramPacket(buf, buf.length);

        // stopSearch closes the socket, so a blocked receive throws. The exception is logged and
        // the loop then sees running false and exits.
        for (; running; ) {
            AppLog.debug("GetHubInfoThread", "begin to recv data");
            try {
                socket.receive(msgPacket);

                byte[] data = msgPacket.getData();
                int length = msgPacket.getLength();
                // Copies only the received bytes, so decode's length check sees the exact
                // datagram.
                byte[] content = new byte[length];
                System.arraycopy(data, 0, content, 0, length);

                Packet respPacket = Packet.decode(content);

                AppLog.debug("GetHubInfoThread", "recv data=" + respPacket.getContent());
                // decode stores the type as a signed byte, so 0xB1 arrives as -79 and must be
                // compared after the same cast.
                if (respPacket != Packet.INVALID_PACKET && respPacket.type == (byte) 0xB1) {
                    handleResponse(respPacket.getContent());
                }

            } catch (IOException e) {
                AppLog.error("GetHubInfoThread", e);
            }

        }
    }

    /**
     * Content that isn't JSON is ignored and the search goes on.
     */
    private void handleResponse(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e1) {
            return;
        }

        // Holding lock makes a reply and the sender's give-up check exclusive, so only one outcome
        // is reported.
        synchronized (lock) {
            if (!running) {
                return;
            }

            boolean handled = false;
            try {
                int ret = json.getInt("ret");
                // A ret of 0x6E is skipped without stopping, and listening continues.
                if (ret == 0x6E) {
                    return;
                }

                // If chip_id or product_code is missing, the JSONException leaves handled false
                // and the search keeps going.
                if (ret == 0) {
                    String chipId = json.getString("chip_id");
                    String productCode = json.getString("product_code");

                    AppLog.debug("GetHubInfoThread", "chip_id=" + chipId + ", product_code=" + productCode);
                    if (listener != null) {
                        listener.onHubFound(chipId, productCode);
                    }
                } else {
                    String msg = json.optString("msg");
                    if (listener != null) {
                        listener.onError(ret, msg);
                    }
                }

                handled = true;
            } catch (JSONException e) {
                AppLog.error("GetHubInfoThread", e);
            }

            if (handled) {
                stopSearch();
            }
        }
    }

    /**
     * Safe to call more than once. interrupt wakes the sender's sleeps through cancel, and closing
     * the socket ends this thread's receive.
     */
    public synchronized void stopSearch() {
        running = false;
        interrupt();
        if (sender != null) {
            sender.cancel();
        }
        if (socket != null) {
            if (!socket.isClosed()) {
                socket.close();
            }
            if (!socket.isConnected()) {
                socket.disconnect();
            }
        }
    }

    public void setListener(HubInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Its own running flag hides the outer one, so both are checked below.
     */
    private class HubInfoSender extends Thread {

        private volatile boolean running = true;
        private int i = 0;

        @Override
        public void run() {

            try {
                // An interrupt during this first wait, as cancel sends, ends the sender before any
                // broadcast.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                return;
            }

            // The post-increment counts the check, not the send. On the 50th send i is 49, then
            // becomes 50, and the next check makes i 51 and fails. A clear running flag
            // short-circuits without counting.
            while (running && i++ < 50) {
                try {
                    HubInfoReqPacket hubInfoReqPacket = new HubInfoReqPacket(devType);
                    byte[] data = hubInfoReqPacket.toBytes();
                    InetAddress ia = InetAddress.getByName(broadcastAddr);
                    DatagramPacket dp = new DatagramPacket(data, data.length, ia, 9001);
                    socket.send(dp);

                    AppLog.debug("GetHubInfoThread", "send udp data, retryCount=" + i
                            + ", dest ip=" + broadcastAddr + ", port=9001");

                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (Exception e) {
                    AppLog.error("GetHubInfoThread", e);
                }
            }

            if (running) {
                synchronized (lock) {
                    // i >= 50 is reached only when the loop ran out of attempts rather than being
                    // cancelled.
                    if (running && HubInfoFinder.this.running) {
                        if (i >= 50) {
                            stopSearch();
                            if (listener != null) {
                                listener.onStopped();
                            }
                        }
                    }
                }
            }
        }

        public void cancel() {
            running = false;
            interrupt();
        }

    }

}
