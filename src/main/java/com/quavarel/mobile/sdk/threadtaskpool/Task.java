package com.quavarel.mobile.sdk.threadtaskpool;

/**
 * {@link TaskGraph}中执行的任务.
 */
public interface Task {

    /** 任务中打印日志使用的tag */
    String logTag = "Task";

    /**
     * 执行任务, 由TaskGraph调用
     * @return RET_SUCCESS时依赖此任务的任务才会执行
     */
    ResultType execute();
}
