/*
 * Stand-in for JavaMemoryLeakFixer's InnerClassHelper (com.github.Carlos2927:JavaMemoryLeakFixer,
 * not served by Maven Central). Written from this project's callers: an anonymous inner-class
 * instance is wrapped in the proxy class the project registered for its type; the proxy forwards
 * calls while its life-cycle object (Activity, Fragment) is alive and drops the instance after.
 */
package com.carlos2927.java.memoryleakfixer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InnerClassHelper {

    private static final List<Class<?>> proxyClasses = new CopyOnWriteArrayList<>();
    /** The proxies made so far, checked by {@link JavaMemoryLeakFixer#notifyWatcherTryToFixMemoryLeak()}. */
    static final List<WeakReference<InnerClassTarget>> proxies = new CopyOnWriteArrayList<>();

    static {
        registerSupperClassOfInnerClassProxyClass(SimpleInnerClassProxyClassForBroadcastReceiver.class);
        registerSupperClassOfInnerClassProxyClass(SimpleInnerClassProxyClassForRunnable.class);
    }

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
        Constructor<?> closest = null; // the proxy for the most specific type the instance is of
        for (Class<?> proxyClass : proxyClasses) {
            for (Constructor<?> constructor : proxyClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0].isInstance(innerClassInstance)
                        && (closest == null || closest.getParameterTypes()[0].isAssignableFrom(params[0]))) {
                    closest = constructor;
                }
            }
        }
        if (closest != null) {
            try {
                Object proxy = closest.newInstance(innerClassInstance);
                proxies.add(new WeakReference<>((InnerClassTarget) proxy));
                ((InnerClassTarget) proxy).setIsNeedClearInnerClassInstanceImplicitReferences(isNeedClearImplicitRefs);
                if (proxy instanceof LifeCycleObjectDirectGetter) {
                    ((LifeCycleObjectDirectGetter) proxy)._setLifeCycleObject(lifeCycleObject);
                }
                return (T) proxy;
            } catch (Exception e) {
                e.printStackTrace();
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
        if (isLifeCycleObjectDestroyed(target)) {
            target.clearInnerClassInstance();
            return false;
        }
        task.run();
        return true;
    }

    /** Drops the outer-instance references (this$0 ...) of an inner-class instance. */
    public static void clearInnerClassInstanceAllImplicitReferences(Object innerClassInstance) {
        for (Class<?> c = innerClassInstance.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isSynthetic() && field.getName().startsWith("this$") && !Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(innerClassInstance, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** Whether the proxy's life-cycle object is gone (then its inner-class instance may be dropped). */
    static boolean isLifeCycleObjectDestroyed(InnerClassTarget target) {
        Object lifeCycleObject = target instanceof LifeCycleObjectDirectGetter
                ? ((LifeCycleObjectDirectGetter) target)._getLifeCycleObject() : null;
        return lifeCycleObject instanceof Activity && isActivityDestroyed((Activity) lifeCycleObject)
                || lifeCycleObject instanceof FragmentDestroyStateGetter && ((FragmentDestroyStateGetter) lifeCycleObject).isFragmentDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** The common part of the simple proxies: the wrapped instance and its life-cycle object. */
    abstract static class SimpleProxy<T> implements InnerClassTarget, LifeCycleObjectDirectGetter {
        T instance;
        private Object lifeCycleObject;
        private boolean needClear;
        private List implicitReferenceFields;
        private ImplicitReferenceChecker checker;
        private Runnable delayCheckTask;

        SimpleProxy(T instance) {
            this.instance = instance;
        }

        public Object getInnerClassInstance() { return instance; }
        public boolean isNeedClearInnerClassInstanceImplicitReferences() { return needClear; }
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClear) { needClear = isNeedClear; }
        public void clearInnerClassInstance() {
            if (needClear && instance != null) {
                clearInnerClassInstanceAllImplicitReferences(instance);
            }
            instance = null;
            lifeCycleObject = null;
        }
        public void setImplicitReferenceFields(List fields) { implicitReferenceFields = fields; }
        @SuppressWarnings("unchecked")
        public List<Field> getImplicitReferenceFields() { return implicitReferenceFields; }
        public void setImplicitReferenceChecker(ImplicitReferenceChecker c) { checker = c; }
        public ImplicitReferenceChecker getImplicitReferenceChecker() { return checker; }
        public void setDelayCheckTask(Runnable task) { delayCheckTask = task; }
        /** Checks now whether the life-cycle object is gone, and drops the instance if so. */
        public void notifyNeedCheck() {
            if (delayCheckTask != null) {
                Runnable task = delayCheckTask;
                delayCheckTask = null;
                task.run();
            }
            if (isLifeCycleObjectDestroyed(this)) {
                clearInnerClassInstance();
            }
        }
        public Object _getLifeCycleObject() { return lifeCycleObject; }
        public void _setLifeCycleObject(Object obj) { lifeCycleObject = obj; }
    }

    /** Proxy of an anonymous BroadcastReceiver: hands each broadcast on while its owner lives. */
    public static class SimpleInnerClassProxyClassForBroadcastReceiver extends BroadcastReceiver implements InnerClassTarget, LifeCycleObjectDirectGetter {
        private final SimpleProxy<BroadcastReceiver> proxy;

        public SimpleInnerClassProxyClassForBroadcastReceiver(BroadcastReceiver receiver) {
            proxy = new SimpleProxy<BroadcastReceiver>(receiver) {};
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    proxy.instance.onReceive(context, intent);
                }
            });
        }

        public Object getInnerClassInstance() { return proxy.getInnerClassInstance(); }
        public boolean isNeedClearInnerClassInstanceImplicitReferences() { return proxy.isNeedClearInnerClassInstanceImplicitReferences(); }
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) { proxy.setIsNeedClearInnerClassInstanceImplicitReferences(b); }
        public void clearInnerClassInstance() { proxy.clearInnerClassInstance(); }
        public void setImplicitReferenceFields(List fields) { proxy.setImplicitReferenceFields(fields); }
        public List<Field> getImplicitReferenceFields() { return proxy.getImplicitReferenceFields(); }
        public void setImplicitReferenceChecker(ImplicitReferenceChecker c) { proxy.setImplicitReferenceChecker(c); }
        public ImplicitReferenceChecker getImplicitReferenceChecker() { return proxy.getImplicitReferenceChecker(); }
        public void setDelayCheckTask(Runnable task) { proxy.setDelayCheckTask(task); }
        public void notifyNeedCheck() { proxy.notifyNeedCheck(); }
        public Object _getLifeCycleObject() { return proxy._getLifeCycleObject(); }
        public void _setLifeCycleObject(Object obj) { proxy._setLifeCycleObject(obj); }
    }

    /** Proxy of an anonymous Runnable: runs it while its owner lives. */
    public static class SimpleInnerClassProxyClassForRunnable extends SimpleProxy<Runnable> implements Runnable {

        public SimpleInnerClassProxyClassForRunnable(Runnable runnable) {
            super(runnable);
        }

        @Override
        public void run() {
            handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    instance.run();
                }
            });
        }
    }
}
