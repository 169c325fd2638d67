/*
 * Public encoder settings as plain ints and a plname string; enabled is an int rather than a
 * boolean.
 */
package com.gl.softphone;

public class EncodeConfig {
	public int pltype;
	public String plname;
	public int plfreq; 
	public int channels;
	public int rate;
	public int pacsize;
	public int enabled;		//设置使能
}
