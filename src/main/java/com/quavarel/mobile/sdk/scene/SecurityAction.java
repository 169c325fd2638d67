/*
 * Scene action for a security device that describes itself as open or close and serializes its
 * device and command fields into the action JSON.
 */
package com.quavarel.mobile.sdk.scene;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAction extends Action {

	private static final String TAG = "SecurityAction";
	
	public SecurityAction(String deviceId, DeviceType deviceType,
						  String deviceAddr, String productCode, String cmdType, String cmd,
						  int cmdContent, int index) {
		super(deviceId, deviceType, deviceAddr, productCode, cmdType, cmd, cmdContent, index);
	}
	
	@Override
	public String getDescription() {
		// Only the exact command "open" maps to cy_open; any other value, including null, gives
		// cy_close.
		String desc = ResourceHelper.getString2("open".equals(getCmd()) ? R.string.cy_open : R.string.cy_close);
					
		return desc;
	}

	@Override
	protected JSONObject toJson() {
		JSONObject js = new JSONObject();
		try {
			// dev_type is always written as 0, whatever deviceType the action was built with.
			js.put("dev_type", 0);
			js.put("dev_id", getDeviceId());
			js.put("addr", getDeviceAddr());
			js.put("product_code", getProductCode());
			js.put("cmd_type", getCmdType());
			js.put("cmd", getCmd());
			js.put("cmd_content", getCmdContent());
			js.put("index", getIndex());
		} catch (JSONException e) {
			// A JSONException is only logged, and the partly filled object is still returned,
			// never null.
			AppLog.error(TAG, e);
		}
		
		return js;
	}

}
