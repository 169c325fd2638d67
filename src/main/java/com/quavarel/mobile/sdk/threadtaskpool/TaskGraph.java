package com.quavarel.mobile.sdk.threadtaskpool;

import android.content.Context;
import android.os.Handler;

import com.quavarel.mobile.sdk.log.AppLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * 按依赖关系并发执行的一组任务.
 * <p/>
 * 每个任务有一个名称, 可以依赖其他任务(按名称). start()后没有依赖的任务同时开始执行,
 * 一个任务在它依赖的任务都返回RET_SUCCESS后才执行; 依赖的任务返回RET_FAILED(或抛出异常)时,
 * 该任务以及依赖它的任务都被跳过. 所有任务都结束(执行完或被跳过)后, 在主线程回调一次
 * {@link TaskGroupFinishListener#onFinish()}; 结束前被cancel()的任务图不回调.
 */
public class TaskGraph {

    private static final String TAG = "TaskGraph";

    /** 所有任务图共用的后台线程池 */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 全部任务结束的回调
     */
    public interface TaskGroupFinishListener {
        void onFinish();
    }

    /** 主线程Handler, 用于在主线程执行的任务和结束回调 */
    private final Handler mainHandler;
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private TaskGroupFinishListener finishListener;
    /** 尚未结束(执行完或被跳过)的任务数 */
    private int unfinishedCount;
    private boolean finished;
    private boolean cancelled;

    public TaskGraph(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * 添加任务, 需在start()之前调用
     * @param name 任务名称, 其他任务依赖它时使用
     * @param task 任务
     * @param dependsOn 依赖的任务名称, 可为null; 未添加到任务图的名称(包括null)被忽略
     * @param inBackground true在后台线程池中执行, false在主线程执行
     */
    public synchronized void addTask(String name, Task task, String[] dependsOn, boolean inBackground) {
        nodes.put(name, new Node(name, task, dependsOn, inBackground));
    }

    public synchronized void setFinishListener(TaskGroupFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * 开始执行任务
     */
    public synchronized void start() {
        unfinishedCount = nodes.size();
        for (Node node : nodes.values()) {
            if (node.dependsOn == null) {
                continue;
            }
            for (String depName : node.dependsOn) {
                Node dep = nodes.get(depName);
                if (dep != null) {
                    dep.dependants.add(node);
                    node.waitingCount++;
                }
            }
        }

        if (unfinishedCount == 0) {
            finish();
            return;
        }
        for (Node node : nodes.values()) {
            if (node.waitingCount == 0) {
                submit(node);
            }
        }
    }

    /**
     * 取消: 未开始的任务不再执行, 执行中的任务被中断, 结束回调不再调用
     */
    public synchronized void cancel() {
        cancelled = true;
        for (Node node : nodes.values()) {
            if (node.future != null) {
                node.future.cancel(true);
            }
        }
    }

    /**
     * 是否所有任务都已结束
     */
    public synchronized boolean isFinished() {
        return finished;
    }

    /**
     * 是否已结束或已取消
     */
    public synchronized boolean isDone() {
        return finished || cancelled;
    }

    private void submit(final Node node) {
        node.future = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                ResultType result = ResultType.RET_FAILED;
                try {
                    result = node.task.execute();
                } catch (Exception e) {
                    AppLog.error(TAG, "task " + node.name + " failed", e);
                }
                onTaskEnded(node, result);
            }
        }, null);

        if (node.inBackground) {
            EXECUTOR.execute(node.future);
        } else {
            mainHandler.post(node.future);
        }
    }

    private synchronized void onTaskEnded(Node node, ResultType result) {
        if (cancelled) {
            return;
        }
        unfinishedCount--;
        for (Node dependant : node.dependants) {
            if (result == ResultType.RET_SUCCESS) {
                dependant.waitingCount--;
                if (dependant.waitingCount == 0) {
                    submit(dependant);
                }
            } else {
                skip(dependant);
            }
        }
        if (unfinishedCount == 0) {
            finish();
        }
    }

    /**
     * 跳过任务以及依赖它的任务
     */
    private void skip(Node node) {
        if (node.skipped) {
            return;
        }
        node.skipped = true;
        unfinishedCount--;
        AppLog.debug(TAG, "skip task " + node.name);
        for (Node dependant : node.dependants) {
            skip(dependant);
        }
    }

    private void finish() {
        finished = true;
        final TaskGroupFinishListener listener = finishListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish();
            }
        });
    }

    private static class Node {
        final String name;
        final Task task;
        final String[] dependsOn;
        final boolean inBackground;
        /** 依赖此任务的任务 */
        final List<Node> dependants = new ArrayList<Node>();
        /** 还未成功结束的依赖任务数 */
        int waitingCount;
        boolean skipped;
        FutureTask<Void> future;

        Node(String name, Task task, String[] dependsOn, boolean inBackground) {
            this.name = name;
            this.task = task;
            this.dependsOn = dependsOn;
            this.inBackground = inBackground;
        }
    }
}
