package com.quavarel.mobile.sdk.util;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具: 在后台线程池中执行任务.
 */
public class ThreadUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 在后台线程中执行任务
     */
    public static void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * 把当前线程的优先级设为后台优先级
     */
    public static void setBackgroundPriority() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }
}
