/*
 * Media feature switches; the constructor sets realTimeType to 0 and turns every flag off except
 * emodelEnabled, which starts true.
 */
package com.gl.softphone;

public class MediaConfig {
    public int 				realTimeType;	 
    
    public boolean          emodelEnabled;
      
    /**
     * 	FEC开关
     */
    public boolean          fecEnabled;    
    public boolean          vdmFecEnabled;

    public boolean          rtpEncEnabled;
    public boolean 	 		extMediaProcEnabled;
    public boolean 	 		extAudioTransEnabled;
    public boolean          IPv6Enabled;
    
    public boolean          vieFecEnabled;
    public boolean          vieNackEnabled;
    
    public MediaConfig() {
		this.realTimeType = 0x00;
		// The only flag on by default, so callers must set it false explicitly to turn it off.
		this.emodelEnabled = true;
		
		this.fecEnabled    = false; 
		this.vdmFecEnabled = false;
		this.rtpEncEnabled = false;
		
		this.extMediaProcEnabled  = false;
		this.extAudioTransEnabled = false;
		
		this.IPv6Enabled    = false;
		
		this.vieFecEnabled  = false;
		this.vieNackEnabled = false;
	}
}
