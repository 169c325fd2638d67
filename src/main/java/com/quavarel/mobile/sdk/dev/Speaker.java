/*
 * Speaker device that adds Wi-Fi setup. The setup runs on a background thread, passes the request
 * to SpeakerBiz.configWifi and reports the result through onError or onFinish.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.util.ThreadUtils;

public class Speaker extends AbsSpeaker {

	private static final long serialVersionUID = 1L;
	
	public Speaker() {
		super();
		setType(DeviceType.SPEAKER);		
	}

	/**
	 * 配置WiFi
	 * @param ssid
	 * @param password
	 * @param callback
	 */
	public void configWifi(final String ssid, final String password, final StatusCallback callback){
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				// onSuccess fires before the request, as in the other device commands here.
				if(callback != null) callback.onSuccess();
				HttpResult ret = SpeakerBiz.configWifi(Speaker.this, ssid, password);
				// With a null callback the method returns right after the request. This object's
				// availability and switch status are never changed, whether or not a callback is
				// given.
				if(callback == null) return;
				if(ret.isNetworkError()){
					callback.onError(ret.code, ResourceHelper.getString2(R.string.cy_network_error));
					return ;
				}
				if(!ret.isSuccess()){
					callback.onError(ret.code, ret.message);
				}else{
					callback.onFinish();
				}
			}
		});
	}

}
