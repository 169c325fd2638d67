/*
 * Base for speaker devices that holds play state, volume and audio source. Each lookup from a raw
 * code to an enum falls back to a default. queryDeviceNetState runs a Wi-Fi state query on a
 * background thread and reports through the callback. It marks the device online when net_status
 * is nonzero.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import org.json.JSONObject;

public abstract class AbsSpeaker extends WiseDevice {

	private static final long serialVersionUID = 1L;

	public enum PlayState {

		IDLE(0), PLAYING(1), PAUSE(2);

		private final int value;

		private PlayState(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		/**
		 * Codes with no match map to IDLE, so get(5) returns IDLE.
		 */
		public static PlayState get(int i) {
			for (PlayState ps : PlayState.values()) {
				if (ps.value == i) {
					return ps;
				}
			}
			return IDLE;
		}
	}

	public enum AudioSrcType {
		XMLY("xmly"), XIAMI("xiami"), SPEECH("speech"), IMUSIC("imusic");

		public static final int PRODUCT_CODE_USE_IMUISC = 63051;

		private final String value;

		private AudioSrcType(String value) {
			this.value = value;
		}

		/**
		 * Matching is exact on the lowercase value; an unknown or null type returns XMLY.
		 */
		public static AudioSrcType get(String type) {
			for (AudioSrcType t : AudioSrcType.values()) {
				if (t.value.equals(type)) {
					return t;
				}
			}
			return XMLY;
		}
	}

	public PlayState getPlayState() {
		return playState;
	}

	public void setPlayState(PlayState playState) {
		this.playState = playState;
	}

	public int getCurrVolumn() {
		return currVolumn;
	}

	public void setCurrVolumn(int currVolumn) {
		this.currVolumn = currVolumn;
	}

	public int getMaxVolumn() {
		return maxVolumn;
	}

	public void setMaxVolumn(int maxVolumn) {
		this.maxVolumn = maxVolumn;
	}

	public AudioSrcType getAudioSrcType() {
		return audioSrcType;
	}

	public void setAudioSrcType(AudioSrcType audioSrcType) {
		this.audioSrcType = audioSrcType;
	}

	// 播放状态
	private PlayState playState = PlayState.IDLE;
	// 当前音量
	private int currVolumn;
	// 最大音量
	private int maxVolumn;
	// 音频源
	private AudioSrcType audioSrcType = AudioSrcType.XMLY;

	/**
	 * The callback order is onSuccess before the query runs, then either onError or onFinish.
	 * onSuccess therefore marks the start and does not mean success.
	 */
	public void queryDeviceNetState(final StatusCallback callback) {

		// 远程查询网络连接状态
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}

				HttpResult result = WiseDeviceBiz.queryWifiState(AbsSpeaker.this);

				// A network error is reported with a localized message instead of the server's
				// message.
				if (result.isNetworkError()) {
					if (callback != null) {
						callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
					}
					return;
				}

				if (!result.isSuccess()) {
					if (callback != null) {
						callback.onError(result.code, result.message);
					}
					return;
				}

				JSONObject jsonObj = (JSONObject) result.data;

				// optInt yields 0 when net_status is absent, so a reply without it marks the
				// speaker offline.
				if (jsonObj.optInt("net_status") == 0) {
					setOnline(false);
				} else {
					setOnline(true);
					String netType = jsonObj.optString("net_type");
					if (netType != null) {
						if (netType.equals("wifi")) {
				
						} else if (netType.equals("lan")) {
						}
					}
				}

				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}
}
