/*
 * Public dialing parameters; the constructor sets uCallType to 0, which is also the default int
 * value.
 */
package com.gl.softphone;

public class DialingConfig {
	public String uid;
	public String phone;
	public int     callMode;
	public String  userData;
	public boolean videoEnable;
	public int     uCallType;

	public DialingConfig() {
		this.uCallType = 0;
	}
}
