package com.velleza.smartrobot.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.GpsService;
import com.velleza.smartrobot.config.RobotService;

import java.io.IOException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 执行 {@link ApiAction}：
 * 有 createCall 的，把解析结果的回调交给它并返回它发出的 Call（异步请求的结果在主线程回调，
 * 同步请求的在请求所在线程回调）；否则在后台线程执行 doInBackground，其结果在主线程回调。
 */
public class RequestManager {
    private static RequestManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** @return action 发出的请求（可取消），后台执行的 action 为 null */
    public Call execute(final Api api, final ApiAction action) {
        if (action == null) {
            return null;
        }
        Class service = Api.isRobotService(api.name()) ? RobotService.class : GpsService.class;
        Call call;
        try {
            call = action.createCall(api, service, new ActionCallback(action));
        } catch (Throwable e) {
            action.onError(e);
            return null;
        }
        if (call != null) {
            return call;
        }
        final Handler resultHandler = new ResultHandler(action);
        Schedulers.ioScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    action.doInBackground(api, resultHandler);
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            action.onError(e);
                        }
                    });
                }
            }
        });
        return null;
    }

    /** 后台执行的结果：what 为 0 时 obj 为结果 */
    private static class ResultHandler extends Handler {
        private final ApiAction action;

        ResultHandler(ApiAction action) {
            super(Looper.getMainLooper());
            this.action = action;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                action.onResult(msg.obj, action.isSuccess(msg.obj));
            }
        }
    }

    /** 解析服务返回的结果（类型由 action 调用 init(是否列表, 类型) 设定）并交给 action */
    private static class ActionCallback extends HttpCallback<JsonObject> {
        private final ApiAction action;

        ActionCallback(ApiAction action) {
            this.action = action;
        }

        @Override
        public OkHttpClient getRequest() {
            return action.createOkHttpClient();
        }

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (!response.isSuccessful()) {
                action.onError(new IOException("HTTP " + response.code() + " " + response.message()));
                return;
            }
            Object result;
            try {
                result = ApiClient.parseResult(response.body(), needClear, classType);
            } catch (Exception e) {
                action.onError(e);
                return;
            }
            action.onResult(result, action.isSuccess(result));
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            if (call != null && call.isCanceled()) {
                return;
            }
            action.onError(t);
        }
    }
}
