/*
 * Keeps a static map from MQTT command strings to listener lists, with every access guarded by the
 * class lock. register appends a listener after removing any earlier copy of it and any listener
 * that is a finishing or destroyed Activity or a removing or detached Fragment. dispatch hands a
 * message to each listener registered for its cmd and then drops those that are
 * MqttHelper.MqttRequestCallback instances, so such callbacks fire once.
 */
package com.velleza.smartrobot.iot;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import com.velleza.smartrobot.iot.engine.MqttIotEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MQTT数据监听管理器
 *
 */
public class MqttListenerRegistry {
    //监听器集合
    private final static Map<String, List<MqttMessageListener>> listeners = new HashMap<>();

    /**
     * 添加一个监听, 如果存在activity处于not active状态, 将其从数组中删除
     *
     * @param command 监听cmd
     * @param listener 监听对象
     */
    public static void register(String command, MqttMessageListener listener) {
        // Pruning runs only when the list already has entries; removeAll drops every element equal
        // to one in removeListeners, so the listener ends up in the list once.
        synchronized (MqttListenerRegistry.class) {
            List<MqttMessageListener> currentListeners = listeners.get(command);
            List<MqttMessageListener> removeListeners = null;
            if (currentListeners == null) {
                currentListeners = new ArrayList<>();
                listeners.put(command, currentListeners);
            } else if (currentListeners.size() > 0) {
                removeListeners = new ArrayList<>();
                //先移除已注册的同一监听者, 避免重复
                removeListeners.add(listener);
                //过滤掉已结束的Activity和已移除的Fragment
                for (MqttMessageListener currentListener : currentListeners) {
                    if (currentListener instanceof Activity) {
                        Activity activity = (Activity) currentListener;
                        // isDestroyed exists only from API 17, so older devices check isFinishing
                        // alone.
                        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()))
                            removeListeners.add(currentListener);
                    } else if (currentListener instanceof Fragment) {
                        Fragment fragment = (Fragment) currentListener;
                        if (fragment.isRemoving() || fragment.isDetached()) {
                            removeListeners.add(currentListener);
                        }
                    }
                }
                //移除非激活的监听者
                if (removeListeners.size() > 0) {
                    currentListeners.removeAll(removeListeners);
                }
            }
            currentListeners.add(listener);
        }
    }

    /**
     * Shares the class lock with register and dispatch; since register keeps each listener at most
     * once per command, removing the first match removes it entirely.
     */
    public static synchronized void unregister(String command, MqttMessageListener listener) {
        List<MqttMessageListener> currentListeners = listeners.get(command);
        if (currentListeners == null || currentListeners.size() <= 0)
            return;
        currentListeners.remove(listener);
    }

    public static synchronized void removeListeners(String command) {
        listeners.remove(command);
    }

    /**
     * 将收到的MQTT消息分发给对应cmd的监听者, 请求回调类型的监听者回调后移除
     *
     * @param message 来自服务器的数据
     */
    public static void dispatch(MqttIotEngine.MqttCustomMessage message) {
        synchronized (MqttListenerRegistry.class) {
            List<MqttMessageListener> currentListeners = listeners.get(message.cmd);
            if (currentListeners == null || currentListeners.size() <= 0)
                return;
            List<MqttMessageListener> callbacks = null;
            // Iterates a copy so an onMessage that registers or unregisters on the same thread,
            // re-entering the lock, cannot disturb the loop; callbacks run while the lock is held,
            // and if one throws, the removal below is skipped.
            for (MqttMessageListener messageListener : new ArrayList<>(currentListeners)) {
                if (messageListener == null) {
                    continue;
                }
                messageListener.onMessage(message);
                if (messageListener instanceof MqttHelper.MqttRequestCallback) {
                    if (callbacks == null) {
                        callbacks = new ArrayList<>();
                    }
                    callbacks.add(messageListener);
                }
            }
            //删除已回调的
            if (callbacks != null) {
                currentListeners.removeAll(callbacks);
            }
        }
    }

    public interface MqttMessageListener {

        /**
         * 收到需要接受的消息调用
         *
         * @param message
         */
        void onMessage(MqttIotEngine.MqttCustomMessage message);
    }
}
