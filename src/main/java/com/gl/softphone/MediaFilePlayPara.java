/*
 * Public file playback parameters, with a file path and an in-memory audioData buffer sized by
 * data_size; iDirect and iLoop are ints where AudioPlayConfig uses booleans.
 */
package com.gl.softphone;

public class MediaFilePlayPara {
	/**
	 * 播放模式
	 */
	public int mode; 
	
	/**
	 * 文件格式
	 */
	public int iFileFormat; 
	
	public int iDirect; 
	
	public int iLoop; 
	
	/**
	 * 	文件路径。
	 */
	public String filepath;
	
	public byte[] audioData;
	
	public int    data_size;
}
