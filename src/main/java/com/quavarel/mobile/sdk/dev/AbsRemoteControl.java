/*
 * Adds to a dumb device one property, the mobile number of the bound user, with a getter and
 * setter.
 */
package com.quavarel.mobile.sdk.dev;

public abstract class AbsRemoteControl extends DumbDevice {

	private static final long serialVersionUID = 1L;

	public String getBindedUserMobile() {
		return bindedUserMobile;
	}

	public void setBindedUserMobile(String bindedUserMobile) {
		this.bindedUserMobile = bindedUserMobile;
	}

	private String bindedUserMobile;
}
