/*
 * Relation target for a timer. The constructor's argument is named serviceId, but it is stored as
 * the timer id and returned by getId.
 */
package com.quavarel.mobile.sdk.relation;

public class TimerTarget extends RelationTarget {
	private String timerId;

	public TimerTarget(String serviceId) {
		this.timerId = serviceId;
	}

	@Override
	public String getId() {
		return timerId;
	}
}
