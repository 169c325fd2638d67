/*
 * Serializable record of a user id, a device id and a device channel, with a toString that prints
 * all three fields for logging.
 */
package com.quavarel.mobile.sdk.user;

import java.io.Serializable;

/**
 * 用户关联的遥控设备model
 * 
 */
public class UserControlDev implements Serializable {
	private static final long serialVersionUID = -4624938224548201675L;

	/**
	 * Starts as an empty string, so a fresh instance prints "" rather than null.
	 */
	public String user_id = "";
	public int dev_id;
	public int dev_channel;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("UserControlDev [")
			.append("user_id=").append(user_id)
			.append(", dev_id=").append(dev_id)
			.append(", dev_channel=").append(dev_channel)
			.append("]");
		return sb.toString();
	}

}
