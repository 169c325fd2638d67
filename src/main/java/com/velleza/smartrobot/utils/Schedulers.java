/*
 * Two ways to run a Runnable: on the Android main thread through a Handler, or on a shared pool of
 * background worker threads.
 */
package com.velleza.smartrobot.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Schedulers {

    public static final MainThreadScheduler mainScheduler = new MainThreadScheduler();

    public static final Scheduler ioScheduler = new Scheduler() {
        // With a SynchronousQueue nothing waits in a queue: each task goes to an idle worker or a
        // new thread, up to 64 threads, and beyond that the default policy rejects it with
        // RejectedExecutionException. Threads above 8 stop after 60 idle seconds.
        final ExecutorService executor = new ThreadPoolExecutor(8, 64, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ThreadSchedulers-Worker") {
                    @Override
                    public void run() {
                        // The priority is raised inside run, so every worker runs at maximum
                        // priority; non-daemon threads keep the JVM alive while they exist.
                        setPriority(Thread.MAX_PRIORITY);
                        super.run();
                    }
                };
                t.setDaemon(false);
                return t;
            }
        });

        @Override
        public void execute(Runnable runnable) {
            // submit wraps the task in a Future that is discarded, so an exception thrown by the
            // task is captured there and never reaches the caller.
            executor.submit(runnable);
        }
    };

    public static class MainThreadScheduler implements Scheduler {
        public Handler handler;

        public MainThreadScheduler() {
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper's queue, so the command runs later on the main thread even
            // when execute is called from the main thread.
            handler.post(command);
        }
    }

    public interface Scheduler {
        void execute(Runnable command);
    }
}
