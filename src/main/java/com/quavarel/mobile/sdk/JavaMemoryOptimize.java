/*
 * Provides two wrapper classes, one around a StatusCallback and one around a Task, that forward
 * each call to the wrapped object. They also hold the state that InnerClassHelper reads and writes
 * through their getters and setters: implicit-reference fields, a checker, a life-cycle object and
 * a one-shot delay check task. The static block registers both wrappers with InnerClassHelper when
 * this class is initialized. SdkManager.init calls the empty prepare method so that this
 * initialization, and with it the registration, happens at startup. After clearInnerClassInstance
 * runs, a wrapper has dropped its delegate, and its forwarding methods then do nothing.
 */
package com.quavarel.mobile.sdk;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper.ImplicitReferenceChecker;
import com.quavarel.mobile.sdk.callback.StatusCallback;
import com.quavarel.mobile.sdk.threadtaskpool.ResultType;
import com.quavarel.mobile.sdk.threadtaskpool.Task;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 内存优化
 */

public class JavaMemoryOptimize {
    static {
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(InnerClassInstanceForRequestCallback.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(InnerClassInstanceForTaskWithResult.class);
    }

    /**
     * Has no body on purpose. Calling it forces the JVM to initialize this class, which runs the
     * static registration block above once.
     */
    static void prepare(){
    }

    /**
     * Forwards each StatusCallback event to the wrapped callback. Any Exception the callback
     * throws is printed and swallowed, so it never reaches the code that fired the event.
     */
    public static class InnerClassInstanceForRequestCallback implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter, StatusCallback {
        StatusCallback callback;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;
        /**
         * Only read and written through its getter and setter here; the wrapper itself never acts
         * on it.
         */
        boolean needClearImplicitReferences;
        @Override
        public Object getInnerClassInstance() {
            // Reports the wrapped callback, or null once clearInnerClassInstance has run.
            return getCallback();
        }

        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }


        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClear) {
            needClearImplicitReferences = isNeedClear;
        }

        public InnerClassInstanceForRequestCallback(StatusCallback runnable){
            this.callback = runnable;
        }

        public StatusCallback getCallback(){
            return callback;
        }

        @Override
        public void clearInnerClassInstance() {
            callback = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker checker) {
            implicitReferenceChecker = checker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }


        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Runs the pending check at most once, because the task is cleared after it runs; a
            // second call does nothing until setDelayCheckTask supplies a new task. If run throws,
            // the field is not cleared and the exception propagates.
            if(delayCheckTask != null){
                delayCheckTask.run();
                delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object obj) {
            lifeCycleObject = obj;
        }

        @Override
        public void onStart() {
            // A cleared or never-set callback makes every event a no-op.
            if(callback != null){
                try {
                    callback.onStart();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onSuccess() {
            if(callback != null){
                try {
                    callback.onSuccess();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(int errCode, String msg) {
            if(callback != null){
                try {
                    callback.onError(errCode,msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish() {
            if(callback != null){
                try {
                    callback.onFinish();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies the same pattern as the callback wrapper to Task, forwarding execute to the wrapped
     * task.
     */
    public static class InnerClassInstanceForTaskWithResult implements InnerClassHelper.InnerClassTarget,InnerClassHelper.LifeCycleObjectDirectGetter, Task{
        Task task;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;
        boolean needClearImplicitReferences;
        @Override
        public Object getInnerClassInstance() {
            return getTask();
        }

        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }


        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClear) {
            needClearImplicitReferences = isNeedClear;
        }

        public InnerClassInstanceForTaskWithResult(Task runnable){
            this.task = runnable;
        }

        public Task getTask(){
            return task;
        }

        @Override
        public void clearInnerClassInstance() {
            task = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker checker) {
            implicitReferenceChecker = checker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }


        @Override
        public void setDelayCheckTask(Runnable runnable) {
            this.delayCheckTask = runnable;
        }

        @Override
        public void notifyNeedCheck() {
            if(delayCheckTask != null){
                delayCheckTask.run();
                delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object obj) {
            lifeCycleObject = obj;
        }

        @Override
        public ResultType execute() {
            // Returns null both when the task has been cleared and when it throws. Callers
            // therefore cannot tell these cases apart from a task that itself returned null.
            if (task != null) {
                try {
                    return task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }
    }
}
