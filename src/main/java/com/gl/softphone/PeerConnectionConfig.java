/*
 * Package-private counterpart of the AudioInfo fields, with camelCase names such as remoteIP and
 * exTransportEnable.
 */
package com.gl.softphone;

public class PeerConnectionConfig {
	int 		localPort;
	String	remoteIP;
	int		 remotePort;
	int 		   playload;
	boolean    exTransportEnable;
}
