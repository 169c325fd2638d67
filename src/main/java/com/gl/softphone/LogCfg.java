/*
 * Holds a log level int and a log path string, the same shape as LogTraceConfig.
 */
package com.gl.softphone;

public class LogCfg {
	/**
	 * 	日志输出级别
	 */
	public int      level; 

	/**
	 * 	日志路径
	 */
	public String   path;
	
}
