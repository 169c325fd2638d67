/*
 * Contract for devices that can be made to beep, with the result reported through a
 * StatusCallback.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.callback.StatusCallback;

public interface IBeep {

	/**
	 * 使有蜂鸣功能的设备蜂鸣
	 */
	void beep(StatusCallback cb);

}
