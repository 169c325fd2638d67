/*
 * Stand-in for JavaMemoryLeakFixer's InnerClassHelper (com.github.Carlos2927:JavaMemoryLeakFixer,
 * not served by Maven Central). Written from this project's callers: an anonymous inner-class
 * instance is wrapped in the proxy class the project registered for its type; the proxy forwards
 * calls while its life-cycle object (Activity, Fragment) is alive and drops the instance after.
 */
package com.carlos2927.java.memoryleakfixer;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InnerClassHelper {

    private static final List<Class<?>> proxyClasses = new CopyOnWriteArrayList<>();

    public interface InnerClassTarget {
        Object getInnerClassInstance();

        boolean isNeedClearInnerClassInstanceImplicitReferences();

        void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClear);

        void clearInnerClassInstance();

        void setImplicitReferenceFields(List implicitReferenceFields);

        List<Field> getImplicitReferenceFields();

        void setImplicitReferenceChecker(ImplicitReferenceChecker checker);

        ImplicitReferenceChecker getImplicitReferenceChecker();

        void setDelayCheckTask(Runnable task);

        void notifyNeedCheck();
    }

    public interface LifeCycleObjectDirectGetter {
        Object _getLifeCycleObject();

        void _setLifeCycleObject(Object obj);
    }

    /** Checks the implicit references (the outer objects) of an inner-class instance. */
    public interface ImplicitReferenceChecker {
    }

    public static void registerSupperClassOfInnerClassProxyClass(Class<?> proxyClass) {
        if (!proxyClasses.contains(proxyClass)) {
            proxyClasses.add(proxyClass);
        }
    }

    public static <T> T createProxyInnerClassInstance(T innerClassInstance) {
        return createProxyInnerClassInstance(false, null, innerClassInstance);
    }

    public static <T> T createProxyInnerClassInstance(Object lifeCycleObject, T innerClassInstance) {
        return createProxyInnerClassInstance(false, lifeCycleObject, innerClassInstance);
    }

    @SuppressWarnings("unchecked")
    public static <T> T createProxyInnerClassInstance(boolean isNeedClearImplicitRefs, Object lifeCycleObject, T innerClassInstance) {
        if (innerClassInstance == null || innerClassInstance instanceof InnerClassTarget) {
            return innerClassInstance;
        }
        for (Class<?> proxyClass : proxyClasses) {
            for (Constructor<?> constructor : proxyClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(innerClassInstance)) {
                    continue;
                }
                try {
                    Object proxy = constructor.newInstance(innerClassInstance);
                    ((InnerClassTarget) proxy).setIsNeedClearInnerClassInstanceImplicitReferences(isNeedClearImplicitRefs);
                    if (proxy instanceof LifeCycleObjectDirectGetter) {
                        ((LifeCycleObjectDirectGetter) proxy)._setLifeCycleObject(lifeCycleObject);
                    }
                    return (T) proxy;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return innerClassInstance;
    }

    /**
     * Runs a task of the proxy's inner-class instance unless the instance was cleared or its
     * life-cycle object has been destroyed (then the instance is cleared).
     */
    public static boolean handleInnerClassInstanceTask(InnerClassTarget target, Runnable task) {
        Object lifeCycleObject = target instanceof LifeCycleObjectDirectGetter
                ? ((LifeCycleObjectDirectGetter) target)._getLifeCycleObject() : null;
        if (target.getInnerClassInstance() == null) {
            return false;
        }
        if (lifeCycleObject instanceof Activity && isActivityDestroyed((Activity) lifeCycleObject)) {
            target.clearInnerClassInstance();
            return false;
        }
        task.run();
        return true;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
