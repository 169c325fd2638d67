/*
 * Debounces repeated triggers on a view, such as double taps, with one throttle stored on each
 * view as a tag.
 */
package com.velleza.smartrobot.utils;

import android.view.View;

import com.velleza.smartrobot.R;

/**
 * 请求节流
 */
public class RequestThrottle {
    public boolean locked = false;
    public int intervalMillis = 250;
    private long lastTime;

    private RequestThrottle() {
    }

    public static RequestThrottle getOrCreate(View v) {
        if (v == null) {
            return null;
        }
        // Stored under the view tag R.id.tag_request_lock, so every call for the same view returns
        // the same throttle and its timing state.
        RequestThrottle lock = (RequestThrottle) v.getTag(R.id.tag_request_lock);
        if (lock == null) {
            lock = new RequestThrottle();
            v.setTag(R.id.tag_request_lock, lock);
        }
        return lock;
    }

    /**
     * 是否是连续触发
     *
     * @return boolean
     */
    public boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        // lastTime is updated even when the call is rejected, so taps every 200 ms keep being
        // rejected; the first call passes unless locked.
        boolean rapidRepeat = (now - lastTime) <= intervalMillis || locked;
        lastTime = now;
        return rapidRepeat;
    }
}
