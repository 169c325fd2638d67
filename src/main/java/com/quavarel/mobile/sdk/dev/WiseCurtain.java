/*
 * Models a curtain motor behind a hub and drives it through remote commands. Each control method
 * runs on a background thread and resolves the model name from the type and product code. It then
 * sends one command word through DeviceControlBiz.commit, along with the hub id, address, id and
 * product code, and maps the HttpResult to a network error, a server error or success. On success,
 * query, open, close and adjust keep openPercentage and the switch status in step, and any opening
 * below 10 counts as closed. Reverse, init and the two hand-pull modes return a text message
 * instead, and pause changes no local state.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.ErrorMessages;
import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 智能窗帘
 *
 */
public class WiseCurtain extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Last known opening, where 0 is fully closed and 100 is fully open. It changes only through a
	 * successful query, open, close or adjust, or through the setter. No range check is applied to
	 * it.
	 */
	private int openPercentage;
	
	public WiseCurtain() {
		// The type is fixed here so that DeviceCommands.typeName can resolve the model name that
		// every command below sends.
		super.setType(DeviceType.WISE_CURTAIN);
	}
	
	/**
	 * 开合程度，值为：0-100
	 * @return
	 */
	public int getOpenPercentage() {
		return openPercentage;
	}

	public void setOpenPercentage(int openPercentage) {
		this.openPercentage = openPercentage;
	}

	/**
	 * 查询智能窗帘的状态
	 * @param callback
	 */
	@Override
    public void queryStatus(final StatusCallback callback) {
        // The method returns at once, and every callback is invoked from inside the background
        // task rather than on the caller's thread.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                // onSuccess fires before the command is sent. The outcome arrives later, through
                // onError or onFinish.
                if (callback != null) {
                    callback.onSuccess();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                // Sends the query command with an empty argument. The hub id comes from
                // DeviceDataCenter, not from this object.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "query", "", getAddr(), getId(), getProductCode());

                // Availability is updated from the return code before any branching, so it also
                // changes on network and server errors.
                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    try {
                        // If the data is not a JSONObject, or has no integer adjust field, an
                        // exception is thrown here and handled by the catch below.
                        JSONObject json = (JSONObject) result.data;
                        // check是否打开
                        openPercentage = json.getInt("adjust");
                        // The reading is stored before this check, even when it falls outside 0 to
                        // 100. Anything below 10 counts as closed, so a reading of 9 gives OFF and
                        // 10 gives ON.
                        if (openPercentage < 10) {
                            // 窗帘关闭
                            setSwitchStatus(SwitchStatus.OFF);
                        } else {
                            // 窗帘打开了
                            setSwitchStatus(SwitchStatus.ON);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            // A parse failure reports code 600 with a fixed message. Because the
                            // cast or getInt threw before the assignment, openPercentage and the
                            // switch status keep their earlier values.
                            callback.onError(600, "查询智能窗帘的状态解析出错");
                        }

                        // Returning here stops onFinish from firing after onError.
                        return;
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

	/**
	 * 开启电机
	 * @param callback
	 */
    public void open(final StatusCallback callback) {
        // Follows the same flow as queryStatus, but with the open command and no response parsing.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "open", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // 窗帘打开了
                    openPercentage = 100;
                    // On success the curtain is recorded as 100 percent open and ON. The position
                    // is not read back from the device.
                    setSwitchStatus(SwitchStatus.ON);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * 智能窗帘反向
     * @param callback
     */
    public void reverse(final DataCallback<String> callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    // This DataCallback variant starts with onStart and ends with onSuccess
                    // carrying a message, unlike the StatusCallback methods, which end with
                    // onFinish.
                    callback.onStart();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                // Sends the opposite command. No outcome changes openPercentage or the switch
                // status.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "opposite", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // The default success text stays unless the response carries a nonzero code
                    // under the checked key. In that case ErrorMessages turns the code into the
                    // text passed to onSuccess.
                    String msg = ResourceHelper.getString2(R.string.cy_tips_operate_successed);
                    try {
                        JSONObject json = (JSONObject) result.data;
                        if (json.has("")) {
                            int errorCode = json.getInt("");
                            if (errorCode != 0) {
                                msg = ErrorMessages.getMessage(errorCode, new String[]{});
                            }
                        }
                    } catch (Exception e) {
                        // Parse problems are only logged, and the caller still receives onSuccess
                        // with whatever message was set so far.
                        AppLog.error("WiseCurtain", e);
                    }

                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            }
        });
    }

    /**
     * 初始化智能窗帘
     * @param callback
     */
    public void init(final DataCallback<String> callback) {
        // Uses the same request, availability and message handling as reverse, but sends the init
        // command.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }

                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "init", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    String msg = ResourceHelper.getString2(R.string.cy_tips_operate_successed);
                    try {
                        JSONObject json = (JSONObject) result.data;
                        if (json.has("")) {
                            int errorCode = json.getInt("");
                            if (errorCode != 0) {
                                msg = ErrorMessages.getMessage(errorCode, new String[]{});
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("WiseCurtain", e);
                    }

                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            }
        });
    }

    /**
     * 启用手拉模式
     * @param callback
     */
    public void enableHandPull(final DataCallback<String> callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                // Sends the manu command. Results are handled exactly as in reverse, and no local
                // state changes.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "manu", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    String msg = ResourceHelper.getString2(R.string.cy_tips_operate_successed);
                    try {
                        JSONObject json = (JSONObject) result.data;
                        if (json.has("")) {
                            int errorCode = json.getInt("");
                            if (errorCode != 0) {
                                msg = ErrorMessages.getMessage(errorCode, new String[]{});
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("WiseCurtain", e);
                    }

                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            }
        });
    }

    /**
     * 取消手拉模式
     * @param callback
     */
    public void disableHandPull(final DataCallback<String> callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                // Sends the auto command, which undoes enableHandPull. Results are handled the
                // same way.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "auto", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    String msg = ResourceHelper.getString2(R.string.cy_tips_operate_successed);
                    try {
                        JSONObject json = (JSONObject) result.data;
                        if (json.has("")) {
                            int errorCode = json.getInt("");
                            if (errorCode != 0) {
                                msg = ErrorMessages.getMessage(errorCode, new String[]{});
                            }
                        }
                    } catch (Exception e) {
                        AppLog.error("WiseCurtain", e);
                    }

                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            }
        });
    }

	/**
	 * 关闭电机
	 * @param callback
	 */
	public void close(final StatusCallback callback) {
        // Follows the same flow as open, but with the close command.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "close", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // 窗帘关闭
                    openPercentage = 0;
                    // On success the curtain is recorded as 0 percent open and OFF, again without
                    // reading the position back.
                    setSwitchStatus(SwitchStatus.OFF);

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

	/**
	 * 停止电机
	 * @param callback
	 */
	public void pause(final StatusCallback callback) {
        // Sends the stop command. Success leaves openPercentage and the switch status untouched,
        // so getOpenPercentage still returns the value from the last open, close, adjust or query.
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "stop", "", getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

	/**
	 * 定位电机
	 * 
	 * @param adjustPercentage
	 * 			定位电机移动的百分比，数值:0-100。0-全关，100-全开
	 * @param callback
	 */
	public void adjust(final int adjustPercentage, final StatusCallback callback) {
        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                // 设备的型号
                String modeAdapter = DeviceCommands.typeName(getType(), getProductCode());
                // The target travels as text, so adjust(55) sends adjust:55. No range check is
                // made before sending.
                HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), modeAdapter,
                        "adjust", "adjust:" + adjustPercentage, getAddr(), getId(), getProductCode());

                setAvailableByRetCode(result.code);

                if (result.isNetworkError()) { // 网络错误
                    if (callback != null) {
                        callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    }
                } else if (!result.isSuccess()) { // 错误
                    if (callback != null) {
                        callback.onError(result.code, result.message);
                    }
                } else {
                    // The requested value, not a device reading, becomes openPercentage. The same
                    // below-10 rule then applies, so adjust(5) gives OFF and adjust(40) gives ON.
                    openPercentage = adjustPercentage;
                    if (adjustPercentage < 10) {
                        // 窗帘关闭
                        setSwitchStatus(SwitchStatus.OFF);
                    } else {
                        // 窗帘打开了
                        setSwitchStatus(SwitchStatus.ON);
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
    }

	@Override
	public void beep(StatusCallback callback) {
		// Delegates to the shared DeviceCommands beep helper and passes this device as the target.
		DeviceCommands.beep(this, callback);
	}

	@Override
	public boolean isDeviceStatusDependSwitchStatus() {
		// Returns false, even though query, open, close and adjust all set the switch status.
		return false;
	}

}
