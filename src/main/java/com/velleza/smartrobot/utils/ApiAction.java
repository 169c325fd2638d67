package com.velleza.smartrobot.utils;

import android.os.Handler;
import android.util.Log;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.velleza.smartrobot.config.Api;
import com.velleza.smartrobot.config.TypeOrParameterMarker;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;

/**
 * 一次服务器请求，由 {@link RequestManager#execute(Api, ApiAction)} 执行：
 * <ul>
 * <li>{@link #createCall}：用 {@link ApiClient} 发出请求并返回其 Call（结果经 callback 解析），或者</li>
 * <li>{@link #doInBackground}：在后台线程同步请求，结果以 {@code Message.obtain(handler, 0, result)} 送回主线程。</li>
 * </ul>
 * 结果经 {@link #isSuccess} 判断后交给 {@link #onResult}，出错时 {@link #onError}。
 */
public abstract class ApiAction {

    static {//用于支持匿名内部类防止内存泄漏
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(ApiActionProxyClass.class);
    }

    /**
     * @param service  接口所属的服务（Retrofit 接口类），交给 ApiClient
     * @param callback 由调用方先 init(是否列表, 结果类型) 再交给 ApiClient
     */
    public Call createCall(Api api, @TypeOrParameterMarker Class service, HttpCallback callback) {
        return null;
    }

    /** 在后台线程执行，结果发给 handler（what 为 0，obj 为结果） */
    public void doInBackground(Api api, Handler handler) {
    }

    /** 本次请求使用的 OkHttpClient（如更长的超时），null 时用默认的 */
    public OkHttpClient createOkHttpClient() {
        return null;
    }

    public boolean isSuccess(Object result) {
        return result != null;
    }

    public void onError(Throwable e) {
        Log.w("ApiAction", "request failed: " + e);
    }

    public void onResult(Object result, boolean success) {
    }

    /** 匿名 ApiAction 的代理：生命周期对象（Activity 等）销毁后不再回调 */
    public static class ApiActionProxyClass extends ApiAction implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        volatile ApiAction innerClassInstance;
        Object lifeCycleObject;
        boolean needClearImplicitReferences;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        List<Field> implicitReferenceFields;
        Runnable delayCheckTask;

        public ApiActionProxyClass(ApiAction innerClassInstance) {
            this.innerClassInstance = innerClassInstance;
        }

        @Override
        public Call createCall(final Api api, final Class service, final HttpCallback callback) {
            final Call[] call = new Call[1];
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    call[0] = innerClassInstance.createCall(api, service, callback);
                }
            });
            return call[0];
        }

        @Override
        public void doInBackground(final Api api, final Handler handler) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    innerClassInstance.doInBackground(api, handler);
                }
            });
        }

        @Override
        public OkHttpClient createOkHttpClient() {
            ApiAction action = innerClassInstance;
            return action == null ? null : action.createOkHttpClient();
        }

        @Override
        public boolean isSuccess(Object result) {
            ApiAction action = innerClassInstance;
            return action != null && action.isSuccess(result);
        }

        @Override
        public void onError(final Throwable e) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    innerClassInstance.onError(e);
                }
            });
        }

        @Override
        public void onResult(final Object result, final boolean success) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    innerClassInstance.onResult(result, success);
                }
            });
        }

        @Override
        public Object getInnerClassInstance() {
            return innerClassInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClear) {
            this.needClearImplicitReferences = isNeedClear;
        }

        @Override
        public void clearInnerClassInstance() {
            lifeCycleObject = null;
            delayCheckTask = null;
            implicitReferenceFields = null;
            innerClassInstance = null;
            implicitReferenceChecker = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker checker) {
            this.implicitReferenceChecker = checker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable runnable) {
            this.delayCheckTask = runnable;
        }

        @Override
        public void notifyNeedCheck() {
            Runnable task = delayCheckTask;
            if (task != null) {
                task.run();
            }
            delayCheckTask = null;
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object lifeCycleObject) {
            this.lifeCycleObject = lifeCycleObject;
        }
    }
}
