/*
 * Tracks the app's live activities in one shared list so callers can find the current foreground
 * activity, finish every screen, and learn when the last one is gone. A tracker picked once by API
 * level holds the shared state: the list, a weak reference to the current activity, the exit flag
 * and the exit callback. From API 14 on, init() registers lifecycle callbacks that fill and drain
 * the list automatically. Below 14 the list changes only through the manual add, remove and
 * setCurrent methods. Every path that shrinks the list to empty ends in checkAppExit, which
 * reports the exit once.
 */
package com.velleza.smartrobot.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.velleza.smartrobot.config.ActivityConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理工具
 */
public class ActivityStackManager {

    /**
     * Chosen once when the class loads; every static method reads or writes this single instance,
     * so all callers share one activity list.
     */
    private static final BaseStackTracker tracker;

    static {
        if (Build.VERSION.SDK_INT < 14) {
            tracker = new LegacyStackTracker();
        } else {
            tracker = new LifecycleStackTracker();
        }
    }
    /**
     * 添加Activity到堆栈
     */
    public static void addActivity(Activity activity) {
        // On API 14 and above the lifecycle callbacks already add each created activity, so this
        // guard keeps an activity from being listed twice.
        if (Build.VERSION.SDK_INT < 14) {
            tracker.activities.add(activity);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        // On newer levels onActivityResumed keeps this reference current, so a manual set is only
        // needed below API 14.
        if (Build.VERSION.SDK_INT < 14) {
            tracker.currentActivityRef = new WeakReference<Activity>(activity);
        }
    }

    public static void clearActivities() {
        // Empties the list without finishing anything and without running the exit check, so the
        // exit callback does not fire here.
        tracker.activities.clear();
    }

    /**
     * 结束所有Activity
     */
    public static void finishAll() {
        // finish() only schedules destruction, so the later onActivityDestroyed calls find the
        // list already cleared and remove nothing.
        for (Activity activity : tracker.activities) {
            if (activity != null) {
                activity.finish();
            }
        }
        tracker.activities.clear();
        // The list was just cleared, so this fires the exit callback immediately unless an exit
        // was already reported.
        checkAppExit();
    }

    public static void setExitCallback(ExitCallback callback) {
        tracker.exitCallback = callback;
    }

    private static void checkAppExit() {
        // The exiting flag is set before the callback and never reset, so the callback runs at
        // most once per process even if new activities appear later.
        if (tracker.activities.isEmpty() && !tracker.exiting) {
            tracker.exiting = true;
            Log.e("RunningTaskUtils", "app退出应用,界面已经全部销毁了");
            if (tracker.exitCallback != null) {
                tracker.exitCallback.onAppExit();
            }
        }
    }

    /**
     * After finishing act this also finishes every other tracked activity through finishAll, so
     * the whole stack is closed.
     */
    public static void finishActivity(Activity act) {
        tracker.activities.remove(act);
        act.finish();
        finishAll();
    }

    public static void removeActivity(Activity act) {
        if (Build.VERSION.SDK_INT < 14) {
            tracker.activities.remove(act);
            checkAppExit();
        }
    }


    /**
     * Must run before the tracker can see any activity on API 14 and above; the application
     * context is cast to Application, which the lifecycle registration needs.
     */
    public static void init(Context context) {
        tracker.registerLifecycle((Application) context.getApplicationContext());
    }

    public static boolean isAppForeground(Context context) {
        return tracker.isInForeground(context);
    }
    /**
     * 获取当前Activity
     *
     * @return Activity
     */
    public static Activity getCurrentActivity() {
        // The weak reference is checked first; it is null or cleared only when no activity has
        // resumed yet or the last one was collected, and only then does the task-based fallback
        // run.
        if (tracker.currentActivityRef != null) {
            Activity activity = tracker.currentActivityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        //兼容各种低版本
        List<Activity> activityList = tracker.activities;
        Log.d("RunningTaskUtils", "getCurrentRunningActivity():activityList=" + activityList.toString());
        Activity foregroundActivity = null;
        String topActivityClassName = null;
        if (activityList == null || activityList.size() == 0) {
            return null;
        }
        // Any listed activity works as the Context here, since it is used only to reach the system
        // service and the package name.
        Activity anyActivity = activityList.get(0);
        boolean isInForegroundTmp = isAppForeground(anyActivity);
        if (!isInForegroundTmp) {
            return null;
        }
        ActivityManager am = (ActivityManager) anyActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the most recent task and compares its class name with the
        // listed activities.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        topActivityClassName = cn.getClassName();
        // Scans from the end so that, with two instances of the same class, the most recently
        // added one is returned; null if no listed class matches.
        for (int j = activityList.size() - 1; j >= 0; j--) {
            if (topActivityClassName.equals(activityList.get(j).getClass().getName())) {
                foregroundActivity = activityList.get(j);
                break;
            }
        }
        return foregroundActivity;
    }


    public interface ExitCallback {
        void onAppExit();
    }

    /**
     * Holds the shared state; the activities list is append-ordered, so index 0 is the oldest
     * tracked activity still present.
     */
    private static abstract class BaseStackTracker {

        final List<Activity> activities = new ArrayList<>();
        WeakReference<Activity> currentActivityRef;
        boolean exiting;
        ExitCallback exitCallback;

        abstract void registerLifecycle(Application application);

        abstract boolean isInForeground(Context context);
    }

    private static class LifecycleStackTracker extends BaseStackTracker {

        Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity is appended here, which is why the manual addActivity
                // does nothing on these API levels.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // ActivityConfig receives each activity on every start and is detached from it on
                // destroy.
                ActivityConfig.attachStatusBar(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A single flag shared by all activities: resuming B after pausing A sets it back
                // to true, so it reads false only while no activity is resumed.
                resumed = true;
                currentActivityRef = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                ActivityConfig.detachStatusBar(activity);
                // Runs after every destroy, so closing the last activity in the normal way also
                // triggers the one-time exit callback.
                checkAppExit();
            }

        };
        boolean resumed = false;

        private LifecycleStackTracker() {
            super();
        }

        @Override
        public void registerLifecycle(Application application) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        @Override
        public boolean isInForeground(Context context) {
            // The context is ignored; foreground means some tracked activity is resumed right now.
            return resumed;
        }
    }

    private static class LegacyStackTracker extends BaseStackTracker {
        private LegacyStackTracker() {
            super();
        }

        @Override
        public void registerLifecycle(Application application) {
        }

        @Override
        public boolean isInForeground(Context context) {
            // Foreground here means the top activity of the most recent task belongs to this
            // context's package; a null context counts as background.
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                String currentPackageName = cn.getPackageName();
                return !TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName());
            }
            return false;
        }
    }
}
