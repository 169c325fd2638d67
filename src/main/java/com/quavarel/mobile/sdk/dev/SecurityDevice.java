/*
 * Base class for alarm sensors that keeps two pieces of local state: a persisted flag saying
 * whether the sensor is in alarm, and a transient, in-memory alarm history. Each of the three
 * query methods sends one SecurityBiz request for this device's id inside a Runnable handed to
 * ThreadUtils.runInBackground. Each reports onStart, then exactly one of onError or onSuccess, and
 * touches local state only after a successful result. Network errors are reported with a localized
 * message, and other failures with the server's message.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.util.ThreadUtils;
import com.quavarel.mobile.sdk.msg.AlarmMsg;
import com.quavarel.mobile.sdk.security.SecurityBiz;
import com.quavarel.mobile.sdk.security.SecurityDevInfo;

import java.util.ArrayList;

/**
 * 描述：安防设备<p>
 */
public abstract class SecurityDevice extends DumbDevice {

    private static final long serialVersionUID = 1L;

    // ↓本地数据，需持久化
    private boolean isTriggering = false; // 是否报警(触发值)

    // ↓本地缓存
    private transient ArrayList<AlarmMsg> devAlarmHistories = new ArrayList<>();

    public boolean isTriggering() {
        return isTriggering;
    }

    public void setTriggering(boolean isTriggering) {
        this.isTriggering = isTriggering;
    }

    public ArrayList<AlarmMsg> getAlarmHistory() {
        // The list is recreated lazily when null, so callers always get a non-null list. The same
        // instance is returned each time, and the query methods change it in place.
        if (devAlarmHistories == null) devAlarmHistories = new ArrayList<>();
        return devAlarmHistories;
    }

    /**
     * 查询传感器设备安防信息
     */
    public void queryTriggerState(final DataCallback<Boolean> callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();

                // 发出请求和接收结果
                HttpResult result = SecurityBiz.querySecurityDevInfo(getId());

                // 网络错误
                if (result.isNetworkError()) {
                    if (callback != null)
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    return;
                }

                // 请求失败
                if (!result.isSuccess()) {
                    if (callback != null) callback.onError(result.code, result.message);
                    return;
                }

                // 更新数据
                SecurityDevInfo info = (SecurityDevInfo) result.data;
                // The cached flag changes only here, after a successful reply; any failure leaves
                // the previous value.
                isTriggering = info.isAlarm();

                if (callback != null) callback.onSuccess(isTriggering);
            }
        });
    }

    /**
     * 查询传感器设备触发记录（报警历史）
     */
    public void queryTriggerHistory(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();

                // 发出请求和接收结果
                HttpResult result = SecurityBiz.querySensorDevTriggerRecordList(getId());

                // 网络错误
                if (result.isNetworkError()) {
                    if (callback != null)
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    return;
                }

                // 请求失败
                if (!result.isSuccess()) {
                    if (callback != null) callback.onError(result.code, result.message);
                    return;
                }

                // 更新数据
                getAlarmHistory().clear();
                getAlarmHistory().addAll((ArrayList) result.data);

                if (callback != null) callback.onSuccess();
            }
        });
    }

    /**
     * 清除传感器设备报警状态及本地报警历史
     */
    public void clearTriggerState(final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart();

                // 发出请求和接收结果
                HttpResult result = SecurityBiz.clearSensorDevAlarm(getId());

                // 网络错误
                if (result.isNetworkError()) {
                    if (callback != null)
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    return;
                }

                // 请求失败
                if (!result.isSuccess()) {
                    if (callback != null) callback.onError(result.code, result.message);
                    return;
                }

                // 更新数据
                getAlarmHistory().clear();

                if (callback != null) callback.onSuccess();
            }
        });
    }

}
