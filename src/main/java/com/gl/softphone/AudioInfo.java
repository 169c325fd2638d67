/*
 * Holds a local port, a remote address and port, a payload number and a transport flag as public
 * fields.
 */
package com.gl.softphone;

public class AudioInfo {
	 public int 		local_port;
	 public String	remote_ip;
	 public int		 remote_port;
	 public int 		playload;
	 public boolean     ucExTransportEnable;
}
