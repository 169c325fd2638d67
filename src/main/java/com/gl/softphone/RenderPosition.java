/*
 * Rendering placement as left, right, top and bottom doubles plus X and Y mirror flags, all zero
 * or false after construction.
 */
package com.gl.softphone;

public class RenderPosition {
	public boolean   enableMirrorX;
	public boolean   enableMirrorY;
	public double  left;
	public double  right;
	public double  top;
	public double  bottom;
	
	public RenderPosition() {
		this.enableMirrorX = false;
		this.enableMirrorY = false;
		this.left    = 0;
		this.right     = 0;
		this.top      = 0;
		this.bottom     = 0;
	}
	
}
