package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.multiple_hub.MultiHubBiz;
import com.quavarel.mobile.sdk.result.BizResponse;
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
				if (cb != null) {
					cb.onStart();
				}
				JSONObject json = new JSONObject();
				try {
					json.put("product_code", getProductCode());
					json.put("cmd",infraredControlledCommand.getCmd());
					json.put("cmd_type", DeviceCommands.getCommandType(getType(), getProductCode()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				BizResponse r = MultiHubBiz.sendCommand(InfraredControlledSweepRobot.this, UserManager.getInstance().getMobile(), json);
				setAvailableByRetCode(r.errCode);
				if (r.isNetworkError()) {
					if (cb != null) {
						cb.onFailure(r.errCode, ResourceHelper.getString(R.string.cy_network_error));
					}
				} else {
					if (!r.isSuccess()) {
						if (cb != null) {
							cb.onFailure(r.errCode, r.errMsg);
						}
					} else {
						setSwitchStatus(SwitchStatus.ON);
						if (cb != null) {
							cb.onSuccess();
						}
					}
				}
			}
		});
	}

}
