/*
 * Plain public-field record for one call: a callid string, many int fields, and the mcodec, mgw
 * and sgw strings, with no behaviour of its own.
 */
package com.gl.softphone;

public class CallInfo {
	public String callid;
	public int sprsn ;
	public int cmode ;
	public int cstate ;
	public int ctime ;
	public int ismute ;
	public int role;
	public String mcodec ;
	public String mgw ;
	public int mport ;
	public int mmode ;
	public int pktsnd ;
	public int pktrcv ;
	public String sgw ;
}
