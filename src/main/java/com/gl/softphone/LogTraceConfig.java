/*
 * Carries a level and an output path for log tracing as two public fields.
 */
package com.gl.softphone;

public class LogTraceConfig {
	/**
	 * 输出日志级别
	 */
	public int     level;
	
	/**
	 * 日志输出路径
	 */
	public String  path;
}
