/*
 * Environment settings whose constructor sets status false, networktype 2 and dialogScene 0.
 */
package com.gl.softphone;

public class EnvConfig {
	public boolean      status;

	/**
	 * 		运营商网络类型。
	 */
	public int          networktype;
	
	public int          dialogScene; 	
	
	
	public EnvConfig(){
		this.status      = false;
		this.networktype = 2;
		this.dialogScene = 0;
	}
}
