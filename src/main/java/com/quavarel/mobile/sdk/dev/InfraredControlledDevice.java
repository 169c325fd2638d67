/*
 * Base for infrared-driven devices that adds a remote-control model string to DumbDevice;
 * setFactory only defers to the parent.
 */
package com.quavarel.mobile.sdk.dev;

/**
 * This infrared controlled device
 */
public class InfraredControlledDevice extends DumbDevice {

	private static final long serialVersionUID = 1L;
	
	private String rcModel;
	

	public String getRcModel() {
		return rcModel;
	}

	public void setRcModel(String rcModel) {
		this.rcModel = rcModel;
	}

	@Override
	public void setFactory(String factory) {
		super.setFactory(factory);
	}

}
