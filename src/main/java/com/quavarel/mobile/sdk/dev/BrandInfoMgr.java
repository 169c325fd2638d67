/*
 * Holds the in-memory TV and air-conditioner brand lists that BrandInfoBiz publishes after
 * loading, and wraps the IR file queries in background tasks that report through a DataCallback.
 * The getters and setters share the class lock, which covers only swapping the list reference.
 * Callers receive the stored list itself, so its contents are not guarded by that lock.
 */
package com.quavarel.mobile.sdk.dev;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.bean.BrandInfo;
import com.quavarel.mobile.sdk.bean.FiveStringBean;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 型号数据管理类
 */
public class BrandInfoMgr {
	/**
	 * Both start empty, so readers see an empty catalog before the first load.
	 */
	private static List<BrandInfo> mTVBrandInfos = new ArrayList<BrandInfo>();
	private static List<BrandInfo> mACBrandInfos = new ArrayList<BrandInfo>();

	synchronized public static List<BrandInfo> getTVBrandInfos() {
		return mTVBrandInfos;
	}

	synchronized public static List<BrandInfo> getACBrandInfos() {
		return mACBrandInfos;
	}

	synchronized public static void setTVBrandInfos(List<BrandInfo> tvBrandInfos) {
		mTVBrandInfos = tvBrandInfos;
	}

	synchronized public static void setACBrandInfos(List<BrandInfo> acBrandInfos) {
		mACBrandInfos = acBrandInfos;
	}

	/**
	 * Runs the TV query (type 1) inside a background task. The callback gets onStart, then exactly
	 * one of onError or onSuccess. Network errors carry a message from resources, and other
	 * failures carry the server's code and message.
	 */
	public static void queryTvIrcFileList(final BrandInfo brandInfo, final DataCallback<List<FiveStringBean>> callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				HttpResult result = BrandInfoBiz.queryIrcFileList(1, brandInfo);
				// This check comes before isSuccess so network failures get the resource message
				// instead of result.message.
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
				if (callback != null) {
					@SuppressWarnings("unchecked")
					List<FiveStringBean> ircFiveStringBeans = (List<FiveStringBean>) result.data;
					callback.onSuccess(ircFiveStringBeans);
				}
			}
		});
	}

	/**
	 * Same flow as the TV query, with type 2.
	 */
	public static void queryAcIrcFileList(final BrandInfo brandInfo, final DataCallback<List<FiveStringBean>> callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onStart();
				}
				HttpResult result = BrandInfoBiz.queryIrcFileList(2, brandInfo);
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
				if (callback != null) {
					@SuppressWarnings("unchecked")
					List<FiveStringBean> ircFiveStringBeans = (List<FiveStringBean>) result.data;
					callback.onSuccess(ircFiveStringBeans);
				}
			}
		});
	}
}
