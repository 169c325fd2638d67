/*
 * Groups five max, min and average statistic triples with one session snapshot, all created by the
 * constructor so none start null.
 */
package com.gl.softphone;

public class CallReport {
	public EmodelValue emodelMos;
	public EmodelValue emodelRtt;
	public EmodelValue emodelLost;
	public EmodelValue emodelJitter;
	public EmodelValue emodelDelay;

	public SessionInfo sessionInfo;

    /**
     * Inner instances are created here because both inner classes are non-static and need this
     * enclosing object.
     */
    public CallReport() {
		emodelMos = new EmodelValue();
		emodelRtt = new EmodelValue();
		emodelLost = new EmodelValue();
		emodelJitter = new EmodelValue();
		emodelDelay = new EmodelValue();
		sessionInfo = new SessionInfo();
	}

    /**
     * Non-static inner class, distinct from the top-level EmodelValue in this package; its three
     * doubles start at 0.
     */
    public class EmodelValue {
    	public double max;
		public double min;
    	public double average;
    }

    /**
     * Also non-static, so it can only be built through a CallReport instance; its ints start at 0
     * and its Strings at null.
     */
    public class SessionInfo {
    	public int 	transMode;
    	public String strMgw;
    	public int  mgwPort;
    	public String strSgw;
    	public String strCallId;
    	public String strCodec;
    	public boolean isMuted;
    	public int     singlePassRsn;
    	public int     callMode;
    	public int 	   connTime;
    	public int	   pktSnd;
    	public int     pktRecv;
    	public int 	   callRole;
    	public int     callState; //媒体状态
    }
}
