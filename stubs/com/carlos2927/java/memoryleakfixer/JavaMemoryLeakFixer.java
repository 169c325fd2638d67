/*
 * Stand-in for JavaMemoryLeakFixer's watcher (not served): checks the inner-class proxies made so
 * far and drops the instances whose life-cycle object (Activity, Fragment) is gone.
 */
package com.carlos2927.java.memoryleakfixer;

import java.lang.ref.WeakReference;

public class JavaMemoryLeakFixer {

    public static void notifyWatcherTryToFixMemoryLeak() {
        for (WeakReference<InnerClassHelper.InnerClassTarget> ref : InnerClassHelper.proxies) {
            InnerClassHelper.InnerClassTarget target = ref.get();
            if (target == null) {
                InnerClassHelper.proxies.remove(ref);
            } else if (InnerClassHelper.isLifeCycleObjectDestroyed(target)) {
                target.clearInnerClassInstance();
                InnerClassHelper.proxies.remove(ref);
            }
        }
    }
}
