/*
 * Sends MQTT requests and routes their replies back to the caller. sendRequest builds a message
 * from the config's topic and wraps the caller's request in an InnerClassHelper proxy. It
 * registers a listener on the reply command, records the proxy in the service's pending table, and
 * hands the message to the engine under the table id. A reply marks the request finished and is
 * delivered on the main thread. If no reply comes, the service's loop thread times the request out
 * and its handler calls onMessage(null).
 */
package com.velleza.smartrobot.iot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.iot.engine.BaseIotServiceEngine;
import com.velleza.smartrobot.iot.engine.MqttIotEngine;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MqttHelper {
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MqttIotRequestProxyClass.class);
    }

    /**
     * MQTT requests report through onMessage, which gets the reply, or null on timeout. onResult
     * is final and empty, so the engine result path does nothing for them.
     */
    public static abstract class MqttIotRequest extends IotRequest {
        MqttApi api;
        MqttRequestCallback callback;

        public MqttIotRequest() {
        }

        @Override
        public final void onResult(boolean success, DataPackage data) {
        }

        public abstract void onMessage(MqttIotEngine.MqttCustomMessage mqttCustomMessage);
    }

    /**
     * Stands in for the caller's request and forwards onMessage, onStart and onFinish to the
     * wrapped target through InnerClassHelper.handleInnerClassInstanceTask.
     */
    public static class MqttIotRequestProxyClass extends MqttIotRequest implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        private volatile MqttIotRequest target;
        boolean needClearReferences;
        private List<Field> implicitReferenceFields;
        private InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        private Runnable delayCheckTask;
        Object lifeCycleObject;

        @Override
        public Object getInnerClassInstance() {
            return getTarget();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearImplicitReferences) {
            this.needClearReferences = isNeedClearImplicitReferences;
        }

        /**
         * Copies callback, api and timestamp from the wrapped request, so sendRequest sets all
         * three before the proxy is made.
         */
        public MqttIotRequestProxyClass(MqttIotRequest request) {
            this.target = request;
            this.callback = request.callback;
            this.api = request.api;
            this.timestamp = request.timestamp;
        }

        public MqttIotRequest getTarget() {
            return this.target;
        }

        @Override
        public void clearInnerClassInstance() {
            this.target = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker checker) {
            this.implicitReferenceChecker = checker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // The delayed check runs at most once and is cleared after running.
            if (this.delayCheckTask != null) {
                this.delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public void onMessage(final MqttIotEngine.MqttCustomMessage message) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                public void run() {
                    MqttIotRequestProxyClass.this.target.onMessage(message);
                }
            });
        }

        @Override
        protected void onFinish() {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                public void run() {
                    MqttIotRequestProxyClass.this.target.onFinish();
                }
            });
        }

        @Override
        protected void onStart() {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                public void run() {
                    MqttIotRequestProxyClass.this.target.onStart();
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return this.lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object lifeCycleObject) {
            this.lifeCycleObject = lifeCycleObject;
        }
    }

    static {
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MqttIotRequestProxyClass.class);
    }

    abstract static class MqttRequestCallback implements MqttListenerRegistry.MqttMessageListener {
        public MqttIotRequest request;
    }

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null without sending when api is null, the config is not MQTT, the server URI is
     * empty, or no proxy can be made. Otherwise it returns the proxy that was queued.
     */
    public static MqttIotRequestProxyClass sendRequest(Context context, IotConfig config, final MqttApi api, String jsonData,
                                         final MqttIotRequest request) {
        if (api == null
                || config.serviceType != BaseIotServiceEngine.ServiceType.MQTT
                || TextUtils.isEmpty(IotConfig.getMqttServerUri()))
            return null;

        IotManager manager = IotManager.getInstance();

        // An unusable config starts the service first. The engine is then looked up under the
        // token_serviceType key.
        if (!manager.isConfigValid(config)) {
            manager.startService(context, config);
        }

        String engineName = config.token + "_" + config.serviceType.name();
        MqttIotEngine engine = (MqttIotEngine) manager.service.engines.get(engineName);
        MqttIotEngine.MqttCustomMessage message = new MqttIotEngine.MqttCustomMessage();
        // The sender id reorders the first three "_" parts of the topic and turns dots into '^',
        // so topic "a.1_b_c" gives "U_a^1_c_b".
        String[] items = config.topic.split("_");
        message.from = String.format("U_%s_%s_%s", items[0], items[2], items[1]).replaceAll("\\.", "^");
        message.to = "server";
        message.type = "UTS";
        message.time = timeFormat.format(new Date());
        message.cmd = api.getReq();
        message.data = jsonData;

        request.api = api;
        MqttRequestCallback callback = new MqttRequestCallback() {
            @Override
            public void onMessage(final MqttIotEngine.MqttCustomMessage message) {
                // "request" is the callback's own field, set to the proxy below
                request.finished = true;
                request.timestamp = 0; // a zero timestamp lets the loop thread drop the finished request
                // The flags are set on the calling thread, and the reply is then handed to the
                // request on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        request.onMessage(message);
                    }
                });
            }
        };
        request.callback = callback;
        request.timestamp = SystemClock.elapsedRealtime();

        // A request that is already a proxy is used as is; any other request is wrapped.
        Object proxy = request;
        if (!(proxy instanceof MqttIotRequestProxyClass)) {
            proxy = InnerClassHelper.createProxyInnerClassInstance(proxy);
        }
        if (proxy == null) {
            return null;
        }

        // The listener is registered on the reply command before the message is sent.
        MqttListenerRegistry.register(api.getResp(), callback);

        callback.request = (MqttIotRequest) proxy;

        // addMqttRequest stores the proxy for timeout, and the id it returns becomes the id the
        // engine sends the message under.
        engine.sendMqttMessage(manager.service.addMqttRequest((MqttIotRequest) proxy), message);

        return (MqttIotRequestProxyClass) proxy;
    }
}
