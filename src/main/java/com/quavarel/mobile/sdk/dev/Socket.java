/*
 * Switches a smart socket on and off through DeviceControlBiz.commit on the hub, each command on a
 * background thread, and hands beep to DeviceCommands. Both commands take the command type from
 * the device type and product code and update availability from the return code. They change the
 * local switch status only after a successful reply.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.DeviceCommands;
import com.quavarel.mobile.sdk.util.ThreadUtils;

/**
 * 智能插座
 * 
 * @see DeviceType#SOCKET
 * 
 */
public class Socket extends DumbDevice implements IBeep {

	private static final long serialVersionUID = 1L;
	
	public Socket() {
		super();
		setType(DeviceType.SOCKET);
	}
	

	/**
	 * 打开插座
	 * @param callback
	 */
	public void open(final StatusCallback callback){
		// On the background thread, onSuccess fires before the request, then either onError or
		// onFinish. An error leaves the switch status unchanged.
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if(callback != null) callback.onSuccess();
				String cmdType = DeviceCommands.typeName(getType(), getProductCode());
				HttpResult ret = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType, "open", "", getAddr(), getId(), getProductCode());
				// Availability follows the return code even when the call fails.
				setAvailableByRetCode(ret.code);
				if(ret.isNetworkError()){
					if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
					return;
				}
				if(!ret.isSuccess()){
					if(callback != null) callback.onError(ret.code, ret.message);
					return;
				}
				setSwitchStatus(SwitchStatus.ON);
				if(callback != null) callback.onFinish();
			}
		});
	}
	
	/**
	 * 关闭插座
	 * @param callback
	 */
	public void close(final StatusCallback callback){
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if(callback != null) callback.onSuccess();
				String cmdType = DeviceCommands.typeName(getType(), getProductCode());
				// The only difference from open is the "close" command and the OFF status set
				// after success.
				HttpResult ret = DeviceControlBiz.commit(DeviceDataCenter.getHubDeviceId(), cmdType, "close", "", getAddr(), getId(), getProductCode());
				setAvailableByRetCode(ret.code);
				if(ret.isNetworkError()){
					if(callback != null) callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
					return;
				}
				if(!ret.isSuccess()){
					if(callback != null) callback.onError(ret.code, ret.message);
					return;
				}
				setSwitchStatus(SwitchStatus.OFF);
				if(callback != null) callback.onFinish();
			}
		});
	}
	
	
	@Override
	public void beep(StatusCallback callback) {
		// Beep goes through the shared DeviceCommands helper rather than a command built here.
		DeviceCommands.beep(this, callback);
	}

		
}
