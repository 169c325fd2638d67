/*
 * Sends infrared commands to a sweeping robot through the multiple-hub control API on a background
 * task. Each enum constant supplies the command string for the JSON body. The body also carries
 * the product code and a command type derived from the device type and product code. The reply
 * code updates availability, and a successful reply sets the switch status to ON.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.multiple_hub.MultipleHubApi;
import com.quavarel.mobile.sdk.user.UserManager;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.TaskExecutor;

import org.json.JSONObject;

public class InfraredControlledSweepRobot extends InfraredControlledDevice {

	public InfraredControlledSweepRobot() {
		super();
		setType(DeviceType.SWEEP_ROBOT);
	}

	public enum InfraredControlledCommand {
		Power("power"), Recharge("recharge"), Stop("stop"), Up("up"), Wifi("wifi"), Left("left"), Right("right"), Part_point(
				"part_point"), Centre_point("centre_point"), Edge_point("edge_point"), Add_energy("add_energy"), voice("voice")
				;

		private String cmd;
		private InfraredControlledCommand(String cmd){
			this.cmd = cmd;
		}
		
		public String getCmd(){
			return cmd;
		}

		
	}

	public void sendCommand(final InfraredControlledCommand infraredControlledCommand, final StatusCallback cb) {
		TaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// onSuccess fires before the request is sent, so the real outcome arrives later as
				// onError or onFinish.
				if (cb != null) {
					cb.onSuccess();
				}
				JSONObject json = new JSONObject();
				try {
					json.put("product_code", getProductCode());
					json.put("cmd",infraredControlledCommand.getCmd());
					json.put("cmd_type", DeviceCommands.typeName(getType(), getProductCode()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpResult r = MultipleHubApi.devControl2(InfraredControlledSweepRobot.this, UserManager.getCurrentUser().getMobile(), json);
				// Availability is updated from the reply code before the result is checked, so it
				// changes on failed replies too.
				setAvailableByRetCode(r.code);
				if (r.isNetworkError()) {
					if (cb != null) {
						cb.onError(r.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else {
					if (!r.isSuccess()) {
						if (cb != null) {
							cb.onError(r.code, r.message);
						}
					} else {
						setSwitchStatus(SwitchStatus.ON);
						if (cb != null) {
							cb.onFinish();
						}
					}
				}
			}
		});
	}

}
