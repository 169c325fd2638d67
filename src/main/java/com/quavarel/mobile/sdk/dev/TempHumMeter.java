/*
 * Tags a DumbDevice as TEMP_HUM_METER at construction and adds no behavior.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;

public class TempHumMeter extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public TempHumMeter() {
		super();
		setType(DeviceType.TEMP_HUM_METER);
	}
}
