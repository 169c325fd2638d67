package com.quavarel.mobile.sdk.threadtaskpool;

/**
 * 任务的执行结果
 */
public enum ResultType {
    /** 成功, 依赖此任务的任务可以执行 */
    RET_SUCCESS,
    /** 失败, 依赖此任务的任务被跳过 */
    RET_FAILED
}
