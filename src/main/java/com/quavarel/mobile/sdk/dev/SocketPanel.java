/*
 * Socket panel that reuses WiseSocket behaviour and only changes its type to SOCKET_PANEL.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class SocketPanel extends WiseSocket {
		
	private static final long serialVersionUID = 1L;

	public SocketPanel() {
		super();
		setType(DeviceType.SOCKET_PANEL);
	}
	
}
