/*
 * Controls a three-way touch switch through a hub and caches each way's on/off state in its own
 * field. Every open/close method funnels into sendCommand, which encodes only the ways it is told
 * to control into one "control" payload. After the hub reports success, sendCommand copies exactly
 * those states into the fields. queryStatus refreshes all three fields from a "query" reply. Both
 * run the request on a background thread and report through the callback: onSuccess first, then
 * either onError or onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.Checks;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

/**
 * 三路触摸开关。<br/>
 *
 * <pre>
 * 设备状态
 * {
 *    "status_1": 0,
 *    "status_2": 0,
 *    "status_3": 0,
 * }
 * </pre>
 */
public class TouchSwitch extends DumbDevice implements SwitchKeyAble {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "TouchSwitch";
	/**
	 * All three start OFF and are rewritten only by a successful query, a successful command, or
	 * the setters.
	 */
	private SwitchStatus switchStatus1;
	private SwitchStatus switchStatus2;
	private SwitchStatus switchStatus3;
	/**
	 * Stored and returned as the same array reference; nothing else in this class reads it.
	 */
	SwitchKey[] switchKeys;

	@Override
	public boolean isDeviceStatusDependSwitchStatus() {
		return false;
	}

	public TouchSwitch() {
		super();
		setType(DeviceType.TOUCH_SWITCH);
		switchStatus1 = SwitchStatus.OFF;
		switchStatus2 = SwitchStatus.OFF;
		switchStatus3 = SwitchStatus.OFF;
	}

	public SwitchStatus getSwitchStatus1() {
		return switchStatus1;
	}

	public SwitchStatus getSwitchStatus2() {
		return switchStatus2;
	}

	public SwitchStatus getSwitchStatus3() {
		return switchStatus3;
	}

	public void setSwitchStatus1(SwitchStatus switchStatus1) {
		this.switchStatus1 = switchStatus1;
	}

	public void setSwitchStatus2(SwitchStatus switchStatus2) {
		this.switchStatus2 = switchStatus2;
	}

	public void setSwitchStatus3(SwitchStatus switchStatus3) {
		this.switchStatus3 = switchStatus3;
	}

	@Override
	public void queryStatus(final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "query", "", getAddr(), getId(), getProductCode());
				// Availability follows the return code before the outcome is examined, so failures
				// update it too.
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				try {
					final JSONObject jsonObject = (JSONObject) result.data;
					// All three keys are read before any field is assigned, so a missing key
					// leaves every cached state unchanged and reports code 600.
					int status1 = jsonObject.getInt("status_1");
					int status2 = jsonObject.getInt("status_2");
					int status3 = jsonObject.getInt("status_3");
					// Only 1 means ON; 0 and any other value map to OFF.
					if (status1 == 1) {
						switchStatus1 = SwitchStatus.ON;
					} else {
						switchStatus1 = SwitchStatus.OFF;
					}
					if (status2 == 1) {
						switchStatus2 = SwitchStatus.ON;
					} else {
						switchStatus2 = SwitchStatus.OFF;
					}
					if (status3 == 1) {
						switchStatus3 = SwitchStatus.ON;
					} else {
						switchStatus3 = SwitchStatus.OFF;
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(600, "查询触摸开关的状态解析出错");
					}
					return;
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * 打开多个开关.<br>
	 *
	 * @param switchStatus1 {@link SwitchStatus}
	 * @param switchStatus2 {@link SwitchStatus}
	 * @param switchStatus3 {@link SwitchStatus}
	 * @param callback
	 */
	public void open(SwitchStatus switchStatus1, SwitchStatus switchStatus2, SwitchStatus switchStatus3, StatusCallback callback) {
		// Each argument must be non-null before anything is sent, and any status other than ON is
		// encoded as 0.
		Checks.requireNotNull(switchStatus1, "open的参数switchStatus1为null.");
		Checks.requireNotNull(switchStatus2, "open的参数switchStatus2为null.");
		Checks.requireNotNull(switchStatus3, "open的参数switchStatus3为null.");
		sendCommand(true, switchStatus1, true, switchStatus2, true, switchStatus3, callback);
	}

	/**
	 * 打开全部开关
	 *
	 * @param callback
	 */
	public void openAll(StatusCallback callback) {
		sendCommand(true, SwitchStatus.ON, true, SwitchStatus.ON, true, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭全部开关
	 *
	 * @param callback
	 */
	public void closeAll(StatusCallback callback) {
		sendCommand(true, SwitchStatus.OFF, true, SwitchStatus.OFF, true, SwitchStatus.OFF, callback);
	}

	/**
	 * 打开第1个开关
	 *
	 * @param callback
	 */
	public void openSwitch1(StatusCallback callback) {
		// Only the first flag is true, so the ON values for the other two ways are ignored; those
		// ways are neither sent nor cached.
		sendCommand(true, SwitchStatus.ON, false, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭第1个开关.<br>
	 *
	 * @param callback
	 */
	public void closeSwitch1(StatusCallback callback) {
		// The ON values for ways 2 and 3 have no effect because their flags are false.
		sendCommand(true, SwitchStatus.OFF, false, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 打开第2个开关.<br>
	 *
	 * @param callback
	 */
	public void openSwitch2(StatusCallback callback) {
		sendCommand(false, SwitchStatus.ON, true, SwitchStatus.ON, false, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭第2个开关.<br>
	 *
	 * @param callback
	 */
	public void closeSwitch2(StatusCallback callback) {
		sendCommand(false, SwitchStatus.ON, true, SwitchStatus.OFF, false, SwitchStatus.ON, callback);
	}

	/**
	 * 打开第3个开关.<br>
	 *
	 * @param callback
	 */
	public void openSwitch3(StatusCallback callback) {
		sendCommand(false, SwitchStatus.ON, false, SwitchStatus.ON, true, SwitchStatus.ON, callback);
	}

	/**
	 * 关闭第3个开关.<br>
	 *
	 * @param callback
	 */
	public void closeSwitch3(StatusCallback callback) {
		sendCommand(false, SwitchStatus.ON, false, SwitchStatus.ON, true, SwitchStatus.OFF, callback);
	}

	/**
	 * 发送命令.<br/>
	 * 只把需要控制的开关发送到Hub端，一个都不控制时不发送.
	 *
	 * @param ctlSwitchStatus1 是否控制{@link #getSwitchStatus1()}
	 * @param switchStatus1    {@link SwitchStatus},当{@code ctlSwitchStatus1},有效
	 * @param ctlSwitchStatus2 是否控制{@link #getSwitchStatus2()}
	 * @param switchStatus2    {@link SwitchStatus},当{@code ctlSwitchStatus2},有效
	 * @param ctlSwitchStatus3 是否控制{@link #getSwitchStatus3()}
	 * @param switchStatus3    {@link SwitchStatus},当{@code ctlSwitchStatus3},有效
	 * @param callback
	 */
	public void sendCommand(final boolean ctlSwitchStatus1, final SwitchStatus switchStatus1, final boolean ctlSwitchStatus2, final SwitchStatus switchStatus2, final boolean ctlSwitchStatus3, final SwitchStatus switchStatus3, final StatusCallback callback) {
		// With no way selected nothing is sent and the callback is never invoked.
		if (!ctlSwitchStatus1 && !ctlSwitchStatus2 && !ctlSwitchStatus3) {
			return;
		}
		// Builds comma-separated way:state pairs. Controlling way 1 ON and way 3 OFF gives
		// "no_1:1,no_3:0,", and the trailing comma is dropped below, leaving "no_1:1,no_3:0".
		StringBuilder builder = new StringBuilder();
		if (ctlSwitchStatus1) {
			if (switchStatus1 == SwitchStatus.ON) {
				builder.append("no_1:1,");
			} else {
				builder.append("no_1:0,");
			}
		}
		if (ctlSwitchStatus2) {
			if (switchStatus2 == SwitchStatus.ON) {
				builder.append("no_2:1,");
			} else {
				builder.append("no_2:0,");
			}
		}
		if (ctlSwitchStatus3) {
			if (switchStatus3 == SwitchStatus.ON) {
				builder.append("no_3:1,");
			} else {
				builder.append("no_3:0,");
			}
		}
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		final String cmdContent = builder.toString();
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				String type = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult result = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), type, "control", cmdContent, getAddr(), getId(), getProductCode());
				setAvailableByRetCode(result.code);
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}
				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}
				// Only the ways named in this command are cached, so the others keep their last
				// known state.
				if (ctlSwitchStatus1) {
					TouchSwitch.this.switchStatus1 = switchStatus1;
				}
				if (ctlSwitchStatus2) {
					TouchSwitch.this.switchStatus2 = switchStatus2;
				}
				if (ctlSwitchStatus3) {
					TouchSwitch.this.switchStatus3 = switchStatus3;
				}

				try {
					// 任一路返回码既不是0也不是-1(缺省)时视为离线
					final JSONObject jsonObject = (JSONObject) result.data;
					// A missing per-way return code defaults to -1 and counts as acceptable. A
					// value such as svc_ret_2 = 3 marks the device unavailable, even though the
					// states above were already cached and onFinish still runs.
					int ret1 = jsonObject.optInt("svc_ret_1", -1);
					int ret2 = jsonObject.optInt("svc_ret_2", -1);
					int ret3 = jsonObject.optInt("svc_ret_3", -1);
					if (!(((ret1 == 0) || (ret1 == -1)) && ((ret2 == 0) || (ret2 == -1)) && ((ret3 == 0) || (ret3 == -1)))) {
						setAvailable(false);
					}
				} catch (Exception e) {
					// A reply with no usable JSON data ends up here and is only logged; the
					// command is still treated as finished.
					AppLog.error(TAG, e);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/********************************* 组扩展 ***************************************/
	@Override
	public SwitchKey[] getSwitchKeys() {
		return switchKeys;
	}

	@Override
	public void setSwitchKeys(SwitchKey[] switchKeys) {
		this.switchKeys = switchKeys;
	}

	@Override
	public JSONObject convertVoiceCmdToMultipleHubApiSendCmd(JSONObject jsonObject) {
		// Adds nothing to the parent's conversion.
		return super.convertVoiceCmdToMultipleHubApiSendCmd(jsonObject);
	}



}
