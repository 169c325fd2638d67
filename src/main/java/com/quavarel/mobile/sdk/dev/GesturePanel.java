/*
 * Models a gesture panel that can beep and can be tied, through relation slot 1, to a target. The
 * devices it can relate to are picked from DeviceDataCenter's device list, keeping only LED and
 * speaker types.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.bean.DeviceType;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.relation.RelationTarget;
import com.quavarel.mobile.sdk.relation.SceneTarget;
import com.quavarel.mobile.sdk.scene.Service;
import com.quavarel.mobile.sdk.util.DeviceCommands;

import java.util.ArrayList;
import java.util.List;

public class GesturePanel extends RelateDevice implements IBeep {

	
	private static final long	serialVersionUID	= 1L;

	public GesturePanel() {
		super();
		setType(DeviceType.GESTURE_PANEL);
	}

	/**
	 * The cast assumes that slot 1 holds a SceneTarget.
	 */
	public SceneTarget getRelation() {
		return (SceneTarget)getRelationAt(1);
	}

	public void setRelation(RelationTarget target, StatusCallback cb) {
		setRelation(1, target, cb);
	}

	public void deleteRelation(StatusCallback cb) {
		deleteRelation(1, cb);
	}

	@Override
	public List<Device> getAvailableRelateDevList() {
		List<Device> deviceList = new ArrayList<Device>();
		// Keeps white, colour, dimming and colour-temperature LEDs and speakers, in the order
		// DeviceDataCenter returns them. If none match, the list is empty.
		for (Device device : DeviceDataCenter.getDevices()) {
			if (device instanceof WhiteLED || device instanceof ColorLED || device instanceof DimmingLED
					|| device instanceof TempAdjustingLED || device instanceof Speaker) {
				deviceList.add(device);
			}
		}
		return deviceList;
	}

	@Override
	public List<Service> getAvailableRelateServiceList() {
		// Service relations are not offered for this device, so callers always get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void beep(StatusCallback cb) {
		DeviceCommands.beep(this, cb);
	}
	
}
