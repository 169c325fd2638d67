/*
 * Holds the hub and network state shared by hub-connected devices and turns a rename or relocation
 * into one server update. Both setName and setLocation route through setDeviceInfo, each filling
 * in the other field from its current value. setDeviceInfo then sends the name and location text
 * together on a background thread and reports the outcome through a StatusCallback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.ThreadUtils;

/**
 * 智能设备基类
 *
 */
public abstract class WiseDevice extends Device {

	private static final long serialVersionUID = 1L;
	
	/** 是否为hub设备 */
	private boolean isHubDev;
	/** 设备是否可用 */
    private boolean usability;
	/** 智能设备是否在线 */
	private boolean isOnline;
	/** 智能设备的session id */
	private String sessionId;
	/** hub设备的内网ip */
	private String internalIP;
	/** hub设备与当前设备是否在同一个局域网内 */
	private boolean isSameLAN;
	
	public boolean isHubDev() {
		return isHubDev;
	}
	
	/**
     * 是否可用
     * 
     * @return
     */
    public boolean isUsability() {
        return usability;
    }

    /**
     * 设置设备可用状态
     * 
     * @param usability
     */
    public void setUsability(boolean usability) {
        this.usability = usability;
    }

	public boolean isOnline() {
		return isOnline;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getInternalIP() {
		return internalIP;
	}

	public boolean isSameLAN() {
		return isSameLAN;
	}

	public void setHubDev(boolean isHubDev) {
		this.isHubDev = isHubDev;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public void setInternalIP(String internalIP) {
		this.internalIP = internalIP;
	}
	
	public void setSameLAN(boolean isSameLAN) {
		this.isSameLAN = isSameLAN;
	}
	
	@Override
	public void setName(String name, final StatusCallback callback) {
		// Passes the current location so that only the name changes in the update.
		setDeviceInfo(name, getLocation(), callback);
	}

	@Override
	public void setLocation(Location location, final StatusCallback callback) {
		setDeviceInfo(getName(), location, callback);
	}
	
	/**
	 * Callbacks fire in this order: onSuccess before the request, then onError or onFinish. A
	 * successful update only notifies the callback; this object's own name and location are not
	 * changed here.
	 */
	private void setDeviceInfo(final String name, final Location location, final StatusCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
				
				// The location is sent as its toString text. No availability update is made from
				// this result.
				HttpResult result = WiseDeviceBiz.modWiseDevice(getId(), name, location.toString());
				
				if (result.isNetworkError()) { // 网络错误
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
				} else if (!result.isSuccess()) { // 错误
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
				} else if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}
	
}
