/*
 * ICE settings; the constructor turns off iceEnabled and the package-private ipv6Enabled, and
 * stunServer starts null.
 */
package com.gl.softphone;

public class IceConfig {
	public boolean   iceEnabled;
	public String    stunServer;
	boolean   ipv6Enabled;
	public IceConfig() {
		this.iceEnabled  = false;
		this.ipv6Enabled = false;
	}
	
}
