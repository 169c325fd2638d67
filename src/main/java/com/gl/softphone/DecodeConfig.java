/*
 * Pairs an int codec_nums with a single codec_types string, both public and defaulting to 0 and
 * null.
 */
package com.gl.softphone;

public class DecodeConfig {
	public int codec_nums;
	public String codec_types;
}
