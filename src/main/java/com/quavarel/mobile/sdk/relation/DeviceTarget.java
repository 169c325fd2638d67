/*
 * Relation target for a device; getId returns the device id given at construction.
 */
package com.quavarel.mobile.sdk.relation;

public class DeviceTarget extends RelationTarget {
	private String deviceId;

	public DeviceTarget(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String getId() {
		return deviceId;
	}
}
