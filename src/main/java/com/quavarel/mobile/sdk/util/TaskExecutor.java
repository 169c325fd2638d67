package com.quavarel.mobile.sdk.util;

/**
 * 设备操作的任务执行器, 任务在后台线程中执行.
 */
public class TaskExecutor {

    /**
     * 在后台线程中执行任务
     */
    public static void execute(Runnable task) {
        ThreadUtils.runInBackground(task);
    }
}
