/*
 * Public statistic record: current, max, min, average and total doubles with an int count and
 * flag.
 */
package com.gl.softphone;

public class EmodelInfo {
	public double current;
	public double max;
	public double min;
	public double average;
	public double total;
	public int    count;
	public int    flag;
}
