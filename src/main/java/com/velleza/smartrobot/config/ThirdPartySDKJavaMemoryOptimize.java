/*
 * Wraps third-party UI and Bluetooth callbacks in static classes that keep the real callback in a
 * volatile field. Each wrapper forwards calls to it through
 * InnerClassHelper.handleInnerClassInstanceTask. The static initializer registers all six wrapper
 * classes with InnerClassHelper when this class is initialized. Each wrapper also stores
 * InnerClassHelper's per-instance state through plain getters and setters: a flag,
 * implicit-reference fields, a checker, a lifecycle object and a one-shot delayed check task.
 * clearInnerClassInstance drops the wrapped callback and most of that state. clearBannerListeners
 * reads a ConvenientBanner's RecyclerView by reflection and nulls every listener list of its
 * ViewTreeObserver.
 */
package com.velleza.smartrobot.config;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.carlos2927.java.memoryleakfixer.InnerClassHelper.ImplicitReferenceChecker;
import com.carlos2927.java.memoryleakfixer.JavaReflectUtils;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.velleza.smartrobot.R;

import java.lang.reflect.Field;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public class ThirdPartySDKJavaMemoryOptimize {

    static {
        // This block runs once, when ThirdPartySDKJavaMemoryOptimize itself is initialized. A
        // nested static wrapper class can be loaded and instantiated without triggering it, so the
        // outer class has to be touched before the wrappers are used. A new wrapper class needs
        // its own line here.
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyCanScrollVerticallyDelegate.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnFlingOverListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyCBViewHolderCreator.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyBleWriteCallback.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyBleGattCallback.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyBleScanCallback.class);
    }

    // Calling this loads the class, which runs the static registrations above.
    public static void noOp() {

    }

    // Drops all listener lists of the banner's view tree observer via reflection.
    public static void clearBannerListeners(ConvenientBanner banner) {
        RecyclerView viewPager;
        // Starts null and is assigned only when viewPager is non-null. Every path that leaves it
        // unassigned returns, so the blocks below run only after getViewTreeObserver has been
        // called.
        ViewTreeObserver viewTreeObserver = null;
        try {
            // ConvenientBanner's field named viewPager is read reflectively and cast to
            // RecyclerView. A missing field, an access failure or a failed cast lands in the catch
            // below, which prints the trace and returns before any listener list is touched.
            viewPager = (RecyclerView) JavaReflectUtils.getField(ConvenientBanner.class, "viewPager").get(banner);
            if (viewPager != null) {
                viewTreeObserver = viewPager.getViewTreeObserver();
            } else {
                // A banner whose viewPager is still null has no observer to clean, so the method
                // ends without changing anything.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Each list is nulled in its own try block. If one field name is absent from
        // ViewTreeObserver on the running platform, or cannot be set, only that list is skipped
        // and the rest are still handled. The catch blocks are empty, so such failures leave no
        // trace. Setting a list field to null drops every listener in it at once, rather than
        // removing them one by one.
        try {
            Field mOnWindowFocusListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnWindowFocusListeners");
            mOnWindowFocusListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnWindowAttachListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnWindowAttachListeners");
            mOnWindowAttachListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnGlobalFocusListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnGlobalFocusListeners");
            mOnGlobalFocusListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnTouchModeChangeListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnTouchModeChangeListeners");
            mOnTouchModeChangeListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnEnterAnimationCompleteListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnEnterAnimationCompleteListeners");
            mOnEnterAnimationCompleteListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        // Global layout listeners live in this list, so after this step none of them fire for the
        // observer.
        try {
            Field mOnGlobalLayoutListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnGlobalLayoutListeners");
            mOnGlobalLayoutListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnComputeInternalInsetsListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnComputeInternalInsetsListeners");
            mOnComputeInternalInsetsListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnScrollChangedListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnScrollChangedListeners");
            mOnScrollChangedListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnPreDrawListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnPreDrawListeners");
            mOnPreDrawListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        try {
            Field mOnWindowShownListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnWindowShownListeners");
            mOnWindowShownListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
        // mOnDrawListeners is the last list handled. Another list needs its own try block
        // following the same pattern, so one failure cannot stop the others.
        try {
            Field mOnDrawListenersField = JavaReflectUtils.getField(ViewTreeObserver.class, "mOnDrawListeners");
            mOnDrawListenersField.set(viewTreeObserver, null);
        } catch (Exception e) {

        }
    }


    /**
     * Forwards CanScrollVerticallyDelegate calls to the wrapped delegate. The InnerClassTarget and
     * LifeCycleObjectDirectGetter methods are plain accessors over the fields below, which gives
     * InnerClassHelper a place to store, read and later drop its state for this wrapper.
     */
    public static class MyCanScrollVerticallyDelegate implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter, CanScrollVerticallyDelegate {
        /**
         * Read and written only through the two NeedClear methods below. clearInnerClassInstance
         * leaves it unchanged.
         */
        boolean needClearImplicitReferences;
        /**
         * The wrapped delegate. It is volatile so that a null written by clearInnerClassInstance
         * on one thread is seen by a later forwarding call on another thread.
         */
        volatile CanScrollVerticallyDelegate innerInstance;
        /**
         * Stored exactly as given. setImplicitReferenceFields accepts a raw List, so nothing here
         * checks that its elements are Field objects.
         */
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        /**
         * One-shot task that setDelayCheckTask stores and notifyNeedCheck consumes.
         */
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            // Returns the same reference as getInnerInstance, so it is null once
            // clearInnerClassInstance has run.
            return getInnerInstance();
        }

        public MyCanScrollVerticallyDelegate(CanScrollVerticallyDelegate innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public CanScrollVerticallyDelegate getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            // Drops the wrapped delegate and the helper's fields, lists and lifecycle object. The
            // flag and any pending delayCheckTask are kept.
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // The field is read into a local once, so the null check and the run act on the same
            // task. The field is nulled only after run returns. A task that throws therefore stays
            // pending, and the next call tries it again. After a task completes, further calls
            // find null and do nothing until setDelayCheckTask stores a new task.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public boolean canScrollVertically(int i) {
            // A one-element array lets the anonymous Runnable write the answer, because it may
            // capture only effectively final locals. It starts at false, which is what the caller
            // gets if the task has not run by the time handleInnerClassInstanceTask returns.
            final boolean[] result = {false};
            // The helper receives this wrapper together with the forwarding task. result[0] is
            // read right after the call, so only a value written before it returns reaches the
            // caller.
            InnerClassHelper.handleInnerClassInstanceTask(MyCanScrollVerticallyDelegate.this, new Runnable() {
                @Override
                public void run() {
                    result[0] = innerInstance.canScrollVertically(i);
                }
            });
            return result[0];
        }
    }

    /**
     * Same structure as MyCanScrollVerticallyDelegate, for OnFlingOverListener. The accessor and
     * bookkeeping methods behave identically.
     */
    public static class MyOnFlingOverListener implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter, OnFlingOverListener {
        boolean needClearImplicitReferences;
        /**
         * Volatile for the same cross-thread visibility reason as in
         * MyCanScrollVerticallyDelegate.
         */
        volatile OnFlingOverListener innerInstance;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerInstance();
        }

        public MyOnFlingOverListener(OnFlingOverListener innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public OnFlingOverListener getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            // Leaves the flag and delayCheckTask in place, as in the other wrappers.
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Same one-shot behavior as MyCanScrollVerticallyDelegate.notifyNeedCheck: the task is
            // cleared only after it returns normally.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public void onFlingOver(final int position, final long l) {
            // position and l are final so the anonymous Runnable can capture them. Nothing is
            // returned, so a task the helper does not run simply drops the event.
            InnerClassHelper.handleInnerClassInstanceTask(MyOnFlingOverListener.this, new Runnable() {
                @Override
                public void run() {
                    // Unlike the other forwards in this file, this one checks innerInstance for
                    // null and catches exceptions. A cleared listener is skipped, and an exception
                    // from the listener is printed instead of reaching the caller.
                    try {
                        if (innerInstance != null) {
                            innerInstance.onFlingOver(position, l);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Wraps the banner's CBViewHolderCreator, with the same bookkeeping members as
     * MyCanScrollVerticallyDelegate. Both creator methods preset a result before forwarding, so
     * each returns a usable value even when the task does not run.
     */
    public static class MyCBViewHolderCreator implements CBViewHolderCreator, InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        boolean needClearImplicitReferences;
        volatile CBViewHolderCreator innerInstance;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerInstance();
        }

        public MyCBViewHolderCreator(CBViewHolderCreator innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public CBViewHolderCreator getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            // After this, createHolder and getLayoutId still hand their task to the helper, but
            // the task itself reads innerInstance.
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Same one-shot delayed-check handling as the other wrappers.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public Holder createHolder(final View view) {
            // holders[0] starts as a Holder for the given view whose initView and updateUI do
            // nothing, so the banner receives a non-null Holder even if the task does not run.
            // When the task runs, the wrapped creator's holder for the same view replaces it.
            final Holder[] holders = new Holder[]{
                    new Holder<Integer>(view) {
                        @Override
                        protected void initView(View itemView) {

                        }

                        @Override
                        public void updateUI(Integer data) {

                        }
                    }
            };
            // The array element is read right after this call, so only a holder set before the
            // helper returns is used.
            InnerClassHelper.handleInnerClassInstanceTask(MyCBViewHolderCreator.this, new Runnable() {
                @Override
                public void run() {
                    holders[0] = innerInstance.createHolder(view);
                }
            });
            return holders[0];
        }

        @Override
        public int getLayoutId() {
            // Preset to R.layout.banner_layout. That id is returned unless the task runs and
            // overwrites it with the wrapped creator's layout id.
            final int[] layouts = new int[]{R.layout.banner_layout};
            InnerClassHelper.handleInnerClassInstanceTask(MyCBViewHolderCreator.this, new Runnable() {
                @Override
                public void run() {
                    layouts[0] = innerInstance.getLayoutId();
                }
            });
            return layouts[0];
        }
    }

    /**
     * Extends BleWriteCallback so it can be passed wherever the BLE library expects one. Write
     * results go to the wrapped callback, while setHandler and setKey update both this object's
     * inherited state and the wrapped callback's.
     */
    public static class MyBleWriteCallback extends BleWriteCallback implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        boolean needClearImplicitReferences;
        /**
         * Volatile so a cleared reference is visible to whichever thread delivers the next write
         * callback.
         */
        volatile BleWriteCallback innerInstance;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerInstance();
        }

        public MyBleWriteCallback(BleWriteCallback innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public BleWriteCallback getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            // Inherited handler and key values set through super are not touched here.
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Same one-shot delayed-check handling as the other wrappers.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public void onWriteSuccess(final int current, final int total, final byte[] value) {
            // current, total and value are passed unchanged. The byte array is handed over as the
            // same reference, without copying.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleWriteCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onWriteSuccess(current, total, value);
                }
            });
        }

        @Override
        public void onWriteFailure(final BleException exception) {
            // The exception object is forwarded as received, and nothing is done when the helper
            // skips the task.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleWriteCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onWriteFailure(exception);
                }
            });
        }

        @Override
        public void setHandler(final Handler handler) {
            // super runs first and outside the helper, so this wrapper's own inherited handler is
            // set even if the forwarding task does not run. The wrapped callback then receives the
            // same handler.
            super.setHandler(handler);
            InnerClassHelper.handleInnerClassInstanceTask(MyBleWriteCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.setHandler(handler);
                }
            });
        }

        @Override
        public void setKey(final String info) {
            // Same order as setHandler: the inherited key is set first, then the wrapped callback
            // gets the same string through the helper.
            super.setKey(info);
            InnerClassHelper.handleInnerClassInstanceTask(MyBleWriteCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.setKey(info);
                }
            });
        }
    }

    /**
     * Extends BleGattCallback and forwards each overridden connection and GATT event to the
     * wrapped callback through the helper. Bookkeeping is the same as in the other wrappers, and
     * arguments are final so the anonymous Runnables can capture them.
     */
    public static class MyBleGattCallback extends BleGattCallback implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        boolean needClearImplicitReferences;
        /**
         * Volatile so a null set during clearing is seen by the thread that delivers GATT events.
         */
        volatile BleGattCallback innerInstance;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerInstance();
        }

        public MyBleGattCallback(BleGattCallback innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public BleGattCallback getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Same one-shot delayed-check handling as the other wrappers.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public void onStartConnect() {
            // Every GATT forward below follows this shape. The event's arguments are passed
            // unchanged, nothing is returned, and an event whose task the helper does not run is
            // simply not delivered.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onStartConnect();
                }
            });
        }

        @Override
        public void onConnectFail(final BleDevice bleDevice, final BleException exception) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onConnectFail(bleDevice, exception);
                }
            });
        }

        @Override
        public void onConnectSuccess(final BleDevice bleDevice, final BluetoothGatt gatt, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onConnectSuccess(bleDevice, gatt, status);
                }
            });
        }

        /**
         * onConnectSuccess is passed through as the first argument together with the device, gatt
         * and status, so the wrapped callback can tell a drop after a successful connection from
         * other disconnects.
         */
        @Override
        public void onDisConnected(final boolean onConnectSuccess, final BleDevice bleDevice, final BluetoothGatt gatt, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onDisConnected(onConnectSuccess, bleDevice, gatt, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onCharacteristicChanged(gatt, characteristic);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onCharacteristicRead(gatt, characteristic, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onCharacteristicWrite(gatt, characteristic, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onDescriptorRead(gatt, descriptor, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onDescriptorWrite(gatt, descriptor, status);
                }
            });
        }

        /**
         * The negotiated mtu and the status are forwarded together. Any handling of the new size
         * belongs to the wrapped callback.
         */
        @Override
        @RequiresApi(api = 21)
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onMtuChanged(gatt, mtu, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 26)
        public void onPhyRead(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onPhyRead(gatt, txPhy, rxPhy, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 26)
        public void onPhyUpdate(final BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onPhyUpdate(gatt, txPhy, rxPhy, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onReadRemoteRssi(gatt, rssi, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onReliableWriteCompleted(final BluetoothGatt gatt, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onReliableWriteCompleted(gatt, status);
                }
            });
        }

        @Override
        @RequiresApi(api = 18)
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleGattCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onServicesDiscovered(gatt, status);
                }
            });
        }
    }

    /**
     * Wraps BleScanCallback. The four scan events are forwarded like the GATT events above, with
     * the same bookkeeping fields and methods.
     */
    public static class MyBleScanCallback extends BleScanCallback implements InnerClassHelper.InnerClassTarget, InnerClassHelper.LifeCycleObjectDirectGetter {
        boolean needClearImplicitReferences;
        /**
         * Volatile for the same reason as in the other wrappers: a clear on one thread must be
         * visible to scan callbacks on another.
         */
        volatile BleScanCallback innerInstance;
        List<Field> implicitReferenceFields;
        ImplicitReferenceChecker implicitReferenceChecker;
        Object lifeCycleObject;
        Runnable delayCheckTask;

        @Override
        public Object getInnerClassInstance() {
            return getInnerInstance();
        }

        public MyBleScanCallback(BleScanCallback innerInstance) {
            this.innerInstance = innerInstance;
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return needClearImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean b) {
            this.needClearImplicitReferences = b;
        }

        public BleScanCallback getInnerInstance() {
            return innerInstance;
        }

        @Override
        public void clearInnerClassInstance() {
            this.innerInstance = null;
            this.implicitReferenceFields = null;
            this.implicitReferenceChecker = null;
            this.lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List fields) {
            this.implicitReferenceFields = fields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return this.implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public ImplicitReferenceChecker getImplicitReferenceChecker() {
            return this.implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable task) {
            this.delayCheckTask = task;
        }

        @Override
        public void notifyNeedCheck() {
            // Same one-shot delayed-check handling as the other wrappers.
            Runnable task = this.delayCheckTask;
            if (task != null) {
                task.run();
                this.delayCheckTask = null;
            }
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object _lifeCycleObject) {
            this.lifeCycleObject = _lifeCycleObject;
        }

        @Override
        public void onScanFinished(final List<BleDevice> scanFinishDevices) {
            // The device list is passed by reference; this wrapper neither copies nor inspects it.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleScanCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onScanFinished(scanFinishDevices);
                }
            });
        }

        @Override
        public void onScanStarted(final boolean success) {
            // success is forwarded as received, so a failed scan start reaches the wrapped
            // callback the same way as a successful one.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleScanCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onScanStarted(success);
                }
            });
        }

        @Override
        public void onScanning(final BleDevice bleDevice) {
            // Each device reported during the scan is forwarded individually, through a new
            // Runnable per call.
            InnerClassHelper.handleInnerClassInstanceTask(MyBleScanCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onScanning(bleDevice);
                }
            });
        }

        @Override
        public void onLeScan(final BleDevice bleDevice) {
            InnerClassHelper.handleInnerClassInstanceTask(MyBleScanCallback.this, new Runnable() {
                @Override
                public void run() {
                    innerInstance.onLeScan(bleDevice);
                }
            });
        }
    }
}
