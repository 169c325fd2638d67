/*
 * Runs the home-info query on a background thread and reports to an optional callback in a fixed
 * order: onStart, then either onError or onSuccess. A network error reports a localized network
 * message, and any other failure passes on the server's code and message. On success the
 * UserDetail is stored in UserSession's contact cache before onSuccess is called.
 */
package com.quavarel.mobile.sdk.user;

import com.quavarel.mobile.sdk.R;
import com.quavarel.mobile.sdk.ResourceHelper;
import com.quavarel.mobile.sdk.http.HttpResult;
import com.quavarel.mobile.sdk.callback.DataCallback;
import com.quavarel.mobile.sdk.util.ThreadUtils;

/**
 * 用户信息查询
 * <p/>
 * 查询在子线程执行，结果保存后通过回调返回。
 */
public class UserProfileFetcher {

    public static void fetch(final DataCallback<UserDetail> callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Every callback use is null-checked, so fetch can run with no callback just to
                // refresh the cache.
                if (callback != null) callback.onStart();
                HttpResult result = HomeInfoQuery.queryHomeInfo2();
                // The network-error check comes first, so those failures get the localized text
                // instead of result.message.
                if (result.isNetworkError()) {
                    if (callback != null) callback.onError(result.code, ResourceHelper.getString2(R.string.cy_network_error));
                    return;
                }
                if (!result.isSuccess()) {
                    if (callback != null) callback.onError(result.code, result.message);
                    return;
                }
                // On success, data is cast to UserDetail and cached before onSuccess, so the
                // callback already sees the stored value.
                UserDetail detail = (UserDetail) result.data;
                // 保存用户信息
                UserSession.setContactCache(detail);
                // 回调结果
                if (callback != null) callback.onSuccess(detail);
            }
        });
    }
}
