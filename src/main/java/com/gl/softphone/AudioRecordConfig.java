/*
 * Holds recording settings; the constructor starts recordMode at 0 and fileFormat at 1 until
 * callers overwrite them.
 */
package com.gl.softphone;

public class AudioRecordConfig {
	/**
	 * 录音录制模式
	 */
	public int      recordMode;
	
	/**
	 * 文件保存路径
	 */
	public String   filePath;
	
	public int 	   fileFormat;
	
	public AudioRecordConfig() {
		this.recordMode = 0x00;
		this.fileFormat = 1;
	}
}
