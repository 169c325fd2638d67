/*
 * Package-private TCP switch and server address; the constructor disables TCP and leaves
 * tcpSrvAddr null.
 */
package com.gl.softphone;

public class TcpConfig {
	boolean tcpEnabled;
	String	tcpSrvAddr;
	
	
	public TcpConfig() {
		this.tcpEnabled = false;
	}
}
