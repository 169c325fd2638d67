package com.velleza.smartrobot.iot.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;

import com.velleza.smartrobot.iot.Api;
import com.velleza.smartrobot.iot.ByteUtils;
import com.velleza.smartrobot.iot.DataPackage;
import com.velleza.smartrobot.iot.IotConfig;
import com.velleza.smartrobot.iot.IotDataPackageHandler;
import com.velleza.smartrobot.iot.IotManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * 通过TCP长连接直接与云端(IotConfig.defaultHosts[0]:IotConfig.port)通讯的引擎,
 * 收发ByteUtils编码的数据帧, 收到的字节流交给IotDataPackageHandler拼帧.
 */
public class CloudIotEngine extends BaseIotServiceEngine {
    private static final String TAG = "CloudIotEngine";

    /** IotService的handler, 收到数据包后通知它处理 */
    private final Handler handler;
    private IotConfig config;
    private DataPackage heartPackage;
    private IotDataPackageHandler packageHandler;
    private volatile Socket socket;
    private volatile OutputStream output;
    private volatile boolean connected;
    private volatile long lastActiveTime;
    private int failCount;
    /** 每次start()加1, 旧的收发线程发现不一致时退出 */
    private volatile int generation;
    private final Object sendLock = new Object();
    private final Vector<TlvPacket> sendQueue = new Vector<>(20);
    private final SparseArray<DataPackage> pendingPackages = new SparseArray<>(20);

    /**
     * 以服务端身份(IotConfig.autoRetry)运行且配置了engineHandle时, 收到的数据包直接交给engineHandle,
     * 否则交给IotService处理.
     */
    private final Handler packetHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            IotConfig conf = config;
            IotManager.DataListener listener = conf != null && conf.autoRetry ? conf.engineHandle : null;
            if (msg.what == 1 && listener != null) {
                DataPackage pkg = takePackage((Integer) msg.obj);
                if (pkg != null) {
                    listener.onDataReceived(pkg);
                }
            } else {
                handler.sendMessage(Message.obtain(msg));
            }
        }
    };

    public CloudIotEngine(Context context, IotManager iotManager, Handler handler) {
        this.iotManager = iotManager;
        this.handler = handler;
        this.heartPackage = new DataPackage(Api.HeartPackage, null);
    }

    @Override
    public void start(IotConfig config) {
        IotManager.logger.info("IotEngine", "启动CloudIotEngine...");
        running = true;
        this.config = config;
        if (packageHandler == null) {
            packageHandler = new IotDataPackageHandler(packetHandler);
        } else {
            packageHandler.reset();
        }
        packageHandler.setSecretKey(config.deviceId);
        heartPackage.setDestAddr(DataPackage.Address.create(config.zeroMask, false));
        heartPackage.setSrcAddr(DataPackage.Address.create(config.topic, config.autoRetry && config.encrypted));
        synchronized (pendingPackages) {
            pendingPackages.clear();
        }
        sendQueue.clear();
        failCount = 0;
        final int gen = ++generation;
        new Thread(TAG + "-Receive") {
            @Override
            public void run() {
                receive(gen);
            }
        }.start();
        new Thread(TAG + "-Send") {
            @Override
            public void run() {
                send(gen);
            }
        }.start();
    }

    private boolean isCurrent(int gen) {
        return running && gen == generation && !handleLostControl();
    }

    /**
     * 连接云端并循环读取数据
     */
    private void receive(int gen) {
        Socket s = new Socket();
        try {
            String host = IotConfig.defaultHosts[0];
            IotManager.logger.info(TAG, "开始连接:" + host + ":" + config.port);
            s.connect(new InetSocketAddress(host, config.port), config.heartbeatTimeout);
            s.setKeepAlive(true);
            if (!isCurrent(gen)) {
                return;
            }
            socket = s;
            output = s.getOutputStream();
            connected = true;
            lastActiveTime = SystemClock.elapsedRealtime();
            iotManager.setHeartbeatInterval((long) IotConfig.baseTimeouts[0]);
            synchronized (sendLock) {
                sendLock.notifyAll();
            }
            sendHeartbeat();

            InputStream input = s.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while (isCurrent(gen) && (n = input.read(buffer)) >= 0) {
                lastActiveTime = SystemClock.elapsedRealtime();
                if (n > 0) {
                    packageHandler.onIotData(CloudIotEngine.this, Arrays.copyOf(buffer, n));
                }
            }
        } catch (IOException e) {
            if (isCurrent(gen)) {
                IotManager.logger.error(TAG, "连接中断", e);
            }
        } finally {
            closeSocket(s);
            if (isCurrent(gen)) {
                stop();
                iotManager.connect();
            }
        }
    }

    /**
     * 连接成功后依次发出发送队列中的数据
     */
    private void send(int gen) {
        while (isCurrent(gen)) {
            List<TlvPacket> packets;
            synchronized (sendLock) {
                if (sendQueue.isEmpty() || !connected) {
                    try {
                        sendLock.wait();
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                if (!isCurrent(gen) || !connected || sendQueue.isEmpty()) {
                    continue;
                }
                packets = new ArrayList<>(sendQueue);
                sendQueue.clear();
            }
            for (TlvPacket packet : packets) {
                try {
                    OutputStream out = output;
                    out.write(packet.payload);
                    out.flush();
                } catch (Exception ex) {
                    IotManager.logger.error(TAG, "数据发送失败", ex);
                    iotManager.cancelRequest(packet.sessionId);
                    if (++failCount > 3) {
                        stop();
                        iotManager.connect();
                        return;
                    }
                }
            }
        }
    }

    private void closeSocket(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public void stop() {
        if (running) {
            IotManager.logger.info(TAG, "停止CloudIotEngine运行");
        }
        running = false;
        connected = false;
        if (packageHandler != null) {
            packageHandler.reset();
        }
        closeSocket(socket);
        socket = null;
        output = null;
        synchronized (sendLock) {
            sendLock.notifyAll();
        }
    }

    @Override
    public IotConfig getConfig() {
        return config;
    }

    @Override
    public void release() {
        IotManager.setConfig(config);
        stop();
        synchronized (pendingPackages) {
            pendingPackages.clear();
        }
        sendQueue.clear();
    }

    @Override
    public void sendHeartbeat() {
        if (!running || !connected) {
            return;
        }
        if (SystemClock.elapsedRealtime() - lastActiveTime > config.heartbeatTimeout) {
            IotManager.logger.info("heartBeat()", "连接超时，断开连接!!!");
            stop();
            iotManager.connect();
            return;
        }
        heartPackage.sessionId = Api.HeartPackage.nextIndex();
        IotManager.logger.info("heartBeat()", "开始发送心跳包...");
        sendData(Api.HeartPackage, heartPackage.sessionId, ByteUtils.encodePackage(heartPackage, packageHandler.getSecretKey()));
    }

    @Override
    public void sendData(Api api, int sessionId, byte[] iotData) {
        if (iotData == null) {
            IotManager.logger.warn("SendData", TAG + ":要发送的数据不能为空");
            return;
        }
        IotManager.logger.info(TAG, "SendData:" + api.name() + "[" + api.getApiId() + "]---->" + ByteUtils.toHexString(iotData));
        synchronized (sendLock) {
            sendQueue.add(new TlvPacket(sessionId, iotData));
            sendLock.notifyAll();
        }
    }

    @Override
    public void cachePackage(DataPackage pkg) {
        synchronized (pendingPackages) {
            pendingPackages.append(pkg.sessionId, pkg);
        }
    }

    @Override
    public DataPackage takePackage(int sessionId) {
        synchronized (pendingPackages) {
            DataPackage pkg = pendingPackages.get(sessionId);
            pendingPackages.remove(sessionId);
            return pkg;
        }
    }

    @Override
    public ServiceType getServiceType() {
        return ServiceType.Cloud;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
