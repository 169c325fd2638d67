/*
 * Base for retrofit2 callbacks that also carries a clear flag, a class type and an optional
 * OkHttpClient. MyHttpCallback wraps another HttpCallback and is registered with InnerClassHelper
 * when the class loads. It stores the state that helper sets and reads: a lifecycle object, fields
 * holding implicit references, a checker, a delayed check task, and the clear flag. Retrofit's
 * onResponse and onFailure are passed to InnerClassHelper.handleInnerClassInstanceTask as
 * Runnables that forward to the wrapped callback. Once clearInnerClassInstance runs, the wrapper
 * holds no reference to the wrapped callback or its lifecycle object.
 */
package com.velleza.smartrobot.utils;

import android.util.Log;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;

import java.lang.reflect.Field;
import java.util.List;

public abstract class HttpCallback<T>
        implements retrofit2.Callback<T> {
    /**
     * Set together through init(); this class only stores them for subclasses and callers.
     */
    protected boolean needClear;
    protected Class classType;

    public void init(boolean needClear, Class classType) {
        this.needClear = needClear;
        this.classType = classType;
    }

    public okhttp3.OkHttpClient getRequest() {
        // The base returns null; subclasses may supply a client, and the wrapper forwards to the
        // wrapped callback's version.
        return null;
    }

    static {//用于支持属性里面的匿名内部类或者非静态内部类防止内存泄漏
        // Runs once when HttpCallback loads, before any wrapper instance is created.
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyHttpCallback.class);
    }

    public static class MyHttpCallback extends HttpCallback implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        /**
         * Volatile because clearInnerClassInstance may null it while a response is being delivered
         * on another thread.
         */
        volatile HttpCallback innerClassInstance;
        Object lifeCycleObject;
        boolean needClearImplicitReferences;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        List<Field> implicitReferenceFields;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerCallback();
        }

        public MyHttpCallback(HttpCallback innerClassInstance) {
            this.innerClassInstance = innerClassInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearImplicitReferences) {
            this.needClearImplicitReferences = isNeedClearImplicitReferences;
        }

        public HttpCallback getInnerCallback() {
            return innerClassInstance;
        }

        @Override
        public okhttp3.OkHttpClient getRequest() {
            HttpCallback callback = innerClassInstance;
            // Copying to a local first means a clear between the null check and the call cannot
            // cause a NullPointerException.
            return callback == null ? null : callback.getRequest();
        }

        @Override
        public void clearInnerClassInstance() {
            if (innerClassInstance != null) {
                Log.d("InnerClassHelper", String.format("clearInnerClassInstance  innerClassInstance: %s  lifeCycleObject: %s", innerClassInstance, lifeCycleObject));
            }
            // Drops every held reference together, after which getInnerCallback returns null and
            // getRequest returns null.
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
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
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
            // The task runs at most once: it is read into a local, run if present, and then the
            // field is cleared.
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

        @Override
        public void onResponse(final retrofit2.Call apiCall, final retrofit2.Response response) {
            // The Runnable reads innerClassInstance only when it runs, not when the response
            // arrives.
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    try {
                        // Exceptions thrown by the wrapped callback are printed and swallowed, so
                        // they never propagate back into Retrofit.
                        innerClassInstance.onResponse(apiCall, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFailure(final retrofit2.Call apiCall, final Throwable t) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    try {
                        innerClassInstance.onFailure(apiCall, t);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
