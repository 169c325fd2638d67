/*
 * Relation target for a service; getId and getServiceId both return the id passed to the
 * constructor.
 */
package com.quavarel.mobile.sdk.relation;

public class ServiceTarget extends RelationTarget {
	private String serviceId;

	public ServiceTarget(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceId() {
		return serviceId;
	}

	@Override
	public String getId() {
		return serviceId;
	}
}
