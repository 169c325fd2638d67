/*
 * Pairs a public recvbuf byte array with an int recvlen, both unset by default.
 */
package com.gl.softphone;

public class TcpRecvPara {
	public byte[]   recvbuf;
	public int     recvlen;
}
