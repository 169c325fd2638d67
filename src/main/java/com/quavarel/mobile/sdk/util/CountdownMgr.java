package com.quavarel.mobile.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按ID(如门锁设备)管理的倒计时, 界面销毁重建后重新注册仍可收到剩余时间.
 * <p/>
 * 监听器在主线程收到: 开始时{@value #TICK_START}, 之后每秒一次剩余毫秒数, 结束时{@value #TICK_FINISH}.
 */
public class CountdownMgr {

    /** 倒计时开始 */
    private static final long TICK_START = -1001;
    /** 倒计时结束 */
    private static final long TICK_FINISH = -1002;
    private static final long TICK_INTERVAL = 1000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Map<String, TickListener>> listeners = new HashMap<Integer, Map<String, TickListener>>();
    private static final Map<Integer, Countdown> countdowns = new HashMap<Integer, Countdown>();

    public interface TickListener {
        /**
         * @param remain 剩余毫秒数, 或开始/结束标记(-1001/-1002)
         */
        void onTick(long remain);
    }

    /**
     * 注册倒计时监听, 同一ID下相同key的监听会被替换
     */
    public static synchronized void register(int id, String key, TickListener listener) {
        Map<String, TickListener> map = listeners.get(id);
        if (map == null) {
            map = new LinkedHashMap<String, TickListener>();
            listeners.put(id, map);
        }
        map.put(key, listener);
    }

    public static synchronized void unregister(int id, String key) {
        Map<String, TickListener> map = listeners.get(id);
        if (map != null) {
            map.remove(key);
            if (map.isEmpty()) {
                listeners.remove(id);
            }
        }
    }

    /**
     * 开始倒计时, 该ID正在进行的倒计时会重新开始
     * @param duration 时长(毫秒)
     */
    public static synchronized void start(int id, long duration) {
        Countdown old = countdowns.get(id);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        Countdown countdown = new Countdown(id, SystemClock.elapsedRealtime() + duration);
        countdowns.put(id, countdown);
        handler.post(countdown);
    }

    private static void dispatch(int id, long remain) {
        List<TickListener> targets;
        synchronized (CountdownMgr.class) {
            Map<String, TickListener> map = listeners.get(id);
            if (map == null) {
                return;
            }
            targets = new ArrayList<TickListener>(map.values());
        }
        for (TickListener listener : targets) {
            listener.onTick(remain);
        }
    }

    private static class Countdown implements Runnable {
        private final int id;
        private final long deadline;
        private boolean started;

        Countdown(int id, long deadline) {
            this.id = id;
            this.deadline = deadline;
        }

        @Override
        public void run() {
            if (!started) {
                started = true;
                dispatch(id, TICK_START);
            }
            long remain = deadline - SystemClock.elapsedRealtime();
            if (remain <= 0) {
                synchronized (CountdownMgr.class) {
                    if (countdowns.get(id) == this) {
                        countdowns.remove(id);
                    }
                }
                dispatch(id, TICK_FINISH);
                return;
            }
            dispatch(id, remain);
            handler.postDelayed(this, Math.min(TICK_INTERVAL, remain));
        }
    }
}
