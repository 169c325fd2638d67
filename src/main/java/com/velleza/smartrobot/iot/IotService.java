/*
 * Runs a bound Android service that owns the IoT engines, stored by token and service type, and
 * sends requests and replies through them. Binder calls open, stop, release or query engines and
 * send requests. Requests that expect a reply go into one shared table, keyed by a session or MQTT
 * id and guarded by one lock. A background loop thread watches that table and posts timeouts to a
 * main-thread handler. The handler removes the entry and passes the result to the manager, a
 * broadcast, or the receive listener. Heartbeats come from a repeating alarm aimed at
 * HeartKeepingBroadcastReceiver.
 */
package com.velleza.smartrobot.iot;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import com.velleza.smartrobot.iot.MqttHelper.MqttIotRequest;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.iot.engine.CloudIotEngine;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IotService extends Service {
    /**
     * Pending requests are keyed by session id for engine requests, or by the id from
     * addMqttRequest for MQTT requests. Every read and write happens while holding lock, which the
     * loop thread also waits on.
     */
    private SparseArray<IotRequest> pendingRequests = new SparseArray<>();
    /**
     * Engines are keyed as token + "_" + service type name, so token "abc" with MQTT gives
     * "abc_MQTT". The binder methods build the same key to find them.
     */
    Map<String, BaseIotServiceEngine> engines = new HashMap<>();
    private Context appContext;
    /**
     * Set true when an engine is opened or restarted. closeIotService clears it, which ends the
     * loop thread's while loop.
     */
    boolean running;
    private Thread loopThread;
    private Object lock = new Object();
    /**
     * Set in onCreate to the most recently created service.
     */
    private static IotService instance;
    IotManager manager;

    /**
     * Stores an MQTT request under a fresh index from Api.Test and returns that index, which
     * MqttHelper uses as the message id for the engine. The notify wakes the loop thread if it is
     * waiting on an empty table.
     */
    int addMqttRequest(MqttIotRequest request) {
        synchronized (lock) {
            int id = Api.Test.nextIndex();
            Api.getApiByIndex(id, true);
            pendingRequests.append(id, request);
            lock.notify();
            return id;
        }
    }

    public void attachContext(Context context) {
        // Only the application context is kept. The handler, the alarm methods and the broadcasts
        // all read appContext, so it has to be attached before any of them run.
        this.appContext = context.getApplicationContext();
    }

    private BaseIotServiceEngine findEngine(DataPackage data) {
        if (engines.isEmpty())
            return null;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        manager = IotManager.getInstance();
    }

    // Times out pending requests and drops finished MQTT requests
    private Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            // Each pass holds lock for the whole scan. When the table is empty it waits until
            // addMqttRequest, sendIotRequest or an interrupt wakes it. Because size was read
            // before waiting, that pass scans nothing and the next pass reads it again.
            while (running) {
                synchronized (lock) {
                    int size = pendingRequests.size();
                    if (size == 0) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Requests are stamped with this same elapsedRealtime clock, so the difference
                    // is the request's age in milliseconds.
                    long timestamp = SystemClock.elapsedRealtime();
                    IotRequest request = null;
                    for (int i = 0; i < size; i++) {
                        try {
                            request = pendingRequests.valueAt(i);
                        } catch (Exception e) {
                            continue;
                        }
                        if (request == null) continue;
                        // A request times out when its age is negative or exceeds timeoutMillis.
                        // One stamped at 10,000 with a 5,000 ms timeout fires at 15,001 (age
                        // 5,001) but not at 15,000. Setting finished first keeps later passes from
                        // posting it again.
                        if (!request.finished && ((timestamp - request.timestamp < 0 || timestamp - request.timestamp > request.timeoutMillis))) {
                            request.finished = true;
                            Message message = Message.obtain();
                            message.what = 1;
                            // The handler looks entries up by the key in msg.obj. MQTT requests
                            // therefore send their table key, while engine requests send the
                            // sessionId that sendIotRequest used as their key.
                            if (request instanceof MqttIotRequest) {
                                message.obj = pendingRequests.keyAt(i);
                                IotManager.logger.info("LoopThread", "请求超时,强制处理MQTT " + ((MqttIotRequest) request).api.getReq() + "[" + message.obj + "]的请求");
                            } else {
                                IotManager.logger.info("LoopThread", "请求超时,强制处理" + request.data.getApi().name() + "[" + request.data.sessionId + "]的请求");
                                message.obj = request.data.sessionId;
                            }
                            handler.sendMessage(message);
                        } else if (request.finished && request.timestamp == 0) {
                            if (request instanceof MqttIotRequest) {
                                pendingRequests.removeAt(i);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the main looper and is handed to each engine constructor. Message 1 carries a table
     * key and completes the matching request; other what values are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    synchronized (lock) {
                        int sessionId = (int) msg.obj;
                        IotRequest request = pendingRequests.get(sessionId);
                        // The entry is removed before delivery so the loop thread cannot time it
                        // out again.
                        pendingRequests.remove(sessionId);
                        if (request instanceof MqttIotRequest) {
                            MqttIotRequest mqttRequest = (MqttIotRequest) request;
                            // A null message tells the MQTT request that no reply came. Its
                            // listener is then unregistered from the reply command.
                            mqttRequest.onMessage(null);
                            MqttListenerRegistry.unregister(mqttRequest.api.getResp(), mqttRequest.callback);
                            return;
                        }
                        DataPackage p = null;
                        // Asks each running engine in turn for the package stored under this
                        // session id and stops at the first that has one. p stays null if none
                        // does.
                        Iterator<String> iterator = engines.keySet().iterator();
                        while (iterator.hasNext()) {
                            BaseIotServiceEngine engine = engines.get(iterator.next());
                            if (engine != null && engine.isRunning()) {
                                p = engine.takePackage(sessionId);
                                if (p != null) break;
                            }
                        }
                        IotManager.logger.info("IotManager", "客户端收到服务端数据[" + sessionId + "]:" + p);
                        boolean valid = false;
                        if (p != null && request != null) {
                            request.data = p;
                            // The result counts as valid only when a package was found for a known
                            // request and that package has content.
                            valid = request.data.content != null;
                            if (valid)
                                IotManager.logger.info("IotManager", "客户端收到服务端数据:" + request.data.getOut());
                        }

                        if (request != null) {
                            request.finished = true;
                            // In the main process the manager is told directly. Otherwise the
                            // result goes out as a package-scoped broadcast carrying the request
                            // id, the valid flag, the package as a Parcelable and receive type 1.
                            if (manager.isMainProcess(appContext)) {
                                manager.finishRequest(request.requestId, valid, p);
                            } else {
                                Intent intent = new Intent(appContext.getPackageName() + ".IOT.RECEIVE_IOT_SERVICE_DATA");
                                intent.setPackage(appContext.getPackageName());
                                intent.putExtra("IotRequestId", request.requestId);
                                intent.putExtra("IotRequestResult", valid);
                                intent.putExtra("IotRequestReturnData", (Parcelable) p);
                                intent.putExtra("IotReceiveType", 1);
                                appContext.sendBroadcast(intent);
                            }
                        } else {
                            // No pending request matched the key, so the package, possibly null,
                            // goes to the manager's receive listener if one is set.
                            if (manager.receiveListener != null)
                                manager.receiveListener.onDataReceived(p);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private IBinder binder = new IRemoteIotConnector.Stub() {
        @Override
        public void openIotService(IotConfig c) throws RemoteException {
            if (manager == null)
                manager = IotManager.getInstance();
            // The engine is started with the clone when cloning succeeds, otherwise with the
            // object passed in.
            IotConfig config = c;
            if (c != null) {
                try {
                    config = (IotConfig) c.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // One engine exists per token and service type. A new one is created and stored only
            // when the key is absent, for the Cloud and MQTT types.
            String engineName = config.token + "_" + config.serviceType.name();
            BaseIotServiceEngine engine = engines.get(engineName);
            if (engine == null) {
                switch (config.serviceType) {
                    case Cloud:
                        engine = new CloudIotEngine(appContext, manager, handler);
                        break;
                    case MQTT:
                        engine = new MqttIotEngine(appContext, manager, handler);
                        break;
                }
                engines.put(engineName, engine);
                IotManager.logger.info("IotService", "openIotService()----->创建了一个IotEngine:" + engineName);
            }
            // Opening a key whose engine is live restarts it: the engine is stopped, given 100 ms,
            // then started again with the new config.
            if (engine.isRunning()) {
                engine.stop();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            IotManager.logger.info("IotManager", "打开IotService");
            // Before the start, the first rows of two ByteUtils tables are copied into the
            // config's zeroMask and onesMask. The config's encrypted and autoRetry values are
            // written into static ByteUtils flags shared by the whole process.
            System.arraycopy(ByteUtils.zeroPadding[0], 0, config.zeroMask, 0, config.zeroMask.length);
            System.arraycopy(ByteUtils.emptyBlock[0], 0, config.onesMask, 0, config.onesMask.length);
            ByteUtils.sentinelFlag[0] = config.encrypted;
            ByteUtils.reservedFlag[0] = config.autoRetry;
            // The engine gets its back reference to this service before start.
            engine.service = IotService.this;
            engine.start(config);

            // Only sendIotRequest with autoRetry off stores requests for timeout, so only then is
            // the loop thread needed. A new thread is started when none exists, or when the old
            // one terminated after a close.
            if (!config.autoRetry) {
                if ((!running && loopThread != null && loopThread.getState() == Thread.State.TERMINATED) || loopThread == null) {
                    loopThread = new Thread(loopTask);
                    loopThread.start();
                }
            }
            // running is set after the thread check, so a reopen after close still sees running as
            // false there and can replace the terminated thread.
            running = true;
        }

        @Override
        public void doHeartAction() throws RemoteException {
            Iterator<String> iterator = engines.keySet().iterator();
            while (iterator.hasNext()) {
                BaseIotServiceEngine engine = engines.get(iterator.next());
                if (engine != null) {
                    engine.sendHeartbeat();
                }
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        public void runTimerAlarmTask(long delayMillis) throws RemoteException {
            // A static flag keeps a second call from scheduling the alarm again until
            // cancelTimerAlarmTask clears it.
            if (HeartKeepingBroadcastReceiver.flagHolder[0]) return;
            HeartKeepingBroadcastReceiver.flagHolder[0] = true;
            Intent intent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
            intent.setClass(appContext, HeartKeepingBroadcastReceiver.class);
            intent.putExtra("AppId", appContext.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // The first broadcast is due at once and then repeats every delayMillis, waking the
            // device from sleep.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), delayMillis, pi);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void cancelTimerAlarmTask() throws RemoteException {
            // Builds the same action, target class and request code 0 as runTimerAlarmTask.
            // PendingIntent matching ignores extras, so this yields the scheduled intent and
            // am.cancel removes it.
            HeartKeepingBroadcastReceiver.flagHolder[0] = false;
            Intent intent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
            intent.setClass(appContext, HeartKeepingBroadcastReceiver.class);
            intent.putExtra("AppId", appContext.getPackageName());
            PendingIntent pi = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void sendConectionTest() throws RemoteException {
            if (manager == null)
                manager = IotManager.getInstance();
            // The check runs once, 30 seconds later, on the main thread. If the manager is not
            // connected or no engine is running, it sends a HeartKeeping broadcast marked IsBootUp
            // so the receiver can bring the service back.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!manager.connected || connector.isIotServiceRunning() == false) {
                            IotManager.logger.info("IotManager", "发送广播测试是否可以重新启动IOT服务...");
                            Intent intent = new Intent("com.velleza.smartrobot.iot.ACTION.HeartKeeping");
                            intent.setClass(appContext, HeartKeepingBroadcastReceiver.class);
                            intent.putExtra("AppId", appContext.getPackageName());
                            intent.putExtra("IsBootUp", true);
                            appContext.sendBroadcast(intent);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }, 30 * 1000);
        }

        @Override
        public void closeIotService() throws RemoteException {
            // Cleared first so the loop thread leaves its while loop; the interrupt below wakes it
            // if it is waiting on an empty table.
            running = false;
            Iterator<String> iterator = engines.keySet().iterator();
            while (iterator.hasNext()) {
                BaseIotServiceEngine engine = engines.get(iterator.next());
                if (engine != null) {
                    engine.release();
                }
            }
            // Every engine is released and forgotten and all pending requests are dropped without
            // telling their callers. The heartbeat alarm is cancelled last.
            engines.clear();
            pendingRequests.clear();
            try {
                if (loopThread != null) {
                    loopThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cancelTimerAlarmTask();
            IotManager.logger.info("IotManager", "关闭IotService");
        }

        @Override
        public void sendIotRequest(IotConfig config, DataPackage data, IotRequest request) throws RemoteException {
            BaseIotServiceEngine engine = null;
            // Without a config, findEngine picks the engine; otherwise it is looked up by the
            // token_serviceType key.
            if (config == null) {
                engine = findEngine(data);
            } else {
                String engineName = config.token + "_" + config.serviceType.name();
                engine = engines.get(engineName);
            }
            // A stopped engine is restarted with the passed config, or with its own config when
            // none was passed.
            if (engine != null && !engine.isRunning()) {
                running = true;
                if (config == null) config = engine.getConfig();
                engine.start(config);
            }
            if (engine == null) {
                IotManager.logger.debug("sendIotRequest()", "没有找到IotEngine,无法发送请求");
                return;
            } else if (engine != null && data != null && engine.getServiceType() != BaseIotServiceEngine.ServiceType.Cloud && !engine.getConfig().token.equals(data.getDestAddr().addrStr)) {
                IotManager.logger.debug("sendIotRequest()", "没有找到处理与[" + data.getDestAddr().addrStr + "]通讯的IotEngine!");
                return;
            }

            if (config != null && engine != null && data != null) {
                // Only with autoRetry off is the request stored for timeout, under a fresh session
                // id from the package's Api. That id is written into the package, so the engine
                // sends it and the reply can be matched.
                if (!config.autoRetry && request != null) {
                    request.data = data;
                    request.timestamp = SystemClock.elapsedRealtime();
                    if (request.data != null) {
                        synchronized (lock) {
                            Api api = request.data.getApi();
                            request.data.sessionId = api.nextIndex();
                            pendingRequests.put(request.data.sessionId, request);
                            lock.notify();
                        }
                    }
                }

                // If reading the device id as hex gives null, its UTF-8 bytes are used instead.
                byte[] deviceIdBytes = ByteUtils.hexToBytes(config.deviceId);
                if (deviceIdBytes == null && config.deviceId != null) {
                    try {
                        deviceIdBytes = config.deviceId.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                byte[] sendData = ByteUtils.encodePackage(data, deviceIdBytes);
                engine.sendData(data.getApi(), data.sessionId, sendData);
            }
        }

        @Override
        public void handleRequestIfSendFailed(int reqCode) throws RemoteException {
            Api.getApiByIndex(reqCode, true);
            Message.obtain(handler, 0, reqCode).sendToTarget();
        }

        @Override
        public boolean isIotEngineRunning(IotConfig conf) throws RemoteException {
            // Returns false when the config or its type is missing, or when no engine is stored
            // under the key.
            if (conf == null || conf.serviceType == null) {
                return false;
            }
            String engineName = conf.token + "_" + conf.serviceType.name();
            BaseIotServiceEngine engine = engines.get(engineName);
            if (engine != null) {
                return engine.isRunning();
            }
            return false;
        }

        @Override
        public boolean isIotServiceRunning() throws RemoteException {
            // True only when the service is marked running and at least one stored engine reports
            // running.
            if (!running) return false;
            Iterator<String> iterator = engines.keySet().iterator();
            while (iterator.hasNext()) {
                BaseIotServiceEngine engine = engines.get(iterator.next());
                if (engine != null && engine.isRunning())
                    return true;
            }
            return false;
        }

        @Override
        public void closeIOTService(IotConfig config) throws RemoteException {
            // Stops the engine but keeps it in the map, so openIotService or sendIotRequest can
            // start it again.
            if (config != null && config.serviceType != null) {
                String engineName = config.token + "_" + config.serviceType.name();
                BaseIotServiceEngine engine = engines.get(engineName);
                if (engine != null) {
                    IotManager.logger.debug("closeIotService()", "关闭IotEngine:" + engineName);
                    engine.stop();
                }
            }
        }

        @Override
        public void releaseIotService(IotConfig config) throws RemoteException {
            // Releases the engine but leaves it in the map under its key.
            if (config != null && config.serviceType != null) {
                String engineName = config.token + "_" + config.serviceType.name();
                BaseIotServiceEngine engine = engines.get(engineName);
                if (engine != null) {
                    IotManager.logger.debug("releaseIotService()", "销毁IotEngine:" + engineName);
                    engine.release();
                }
            }
        }

        @Override
        public void closeIotEngineByDevice(String token) throws RemoteException {
            Iterator<String> iterator = engines.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Matches every key that starts with the token, so token "ab" also matches
                // "abc_MQTT".
                if (key != null && key.startsWith(token)) {
                    BaseIotServiceEngine engine = engines.get(key);
                    if (engine != null) {
                        engine.stop();
                    }
                }
            }
        }

        @Override
        public void releaseIotEngineByDevice(String token) throws RemoteException {
            Iterator<String> iterator = engines.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key != null && key.startsWith(token)) {
                    BaseIotServiceEngine engine = engines.get(key);
                    if (engine != null) {
                        engine.release();
                    }
                }
            }
        }

        @Override
        public void removeIotEngine(IotConfig iotConfig) throws RemoteException {
            String key = iotConfig.token + "_" + iotConfig.serviceType.name();
            // Only drops the map entry; the engine is neither stopped nor released here.
            engines.remove(key);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY is 1 and START_REDELIVER_INTENT is 3, so the OR returns 3, the redeliver
        // mode.
        return START_REDELIVER_INTENT|START_STICKY;
    }

    /**
     * Wraps the binder for in-process calls; sendConectionTest uses it to query
     * isIotServiceRunning.
     */
    IRemoteIotConnector connector = IRemoteIotConnector.Stub.asInterface(binder);
}
