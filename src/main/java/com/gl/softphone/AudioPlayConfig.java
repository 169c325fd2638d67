/*
 * Carries audio playback settings: mode, format, remote and loop flags, an in-memory byte array
 * with its size, and a package-private file path.
 */
package com.gl.softphone;

public class AudioPlayConfig {
	public int		playMode;
	public int      fileFormat;
	public boolean  playRemote;	
	
	public boolean  loopEnabled;	
	
	public byte[]  audioData;
	public int     dataSize;
	
	String         filePath;
	
}
