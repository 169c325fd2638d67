/*
 * Wraps fourteen SDK listener and callback types, one static nested class each, so that every
 * callback reaches the real listener (the delegate) through
 * InnerClassHelper.handleInnerClassInstanceTask instead of a direct call. The static initializer
 * registers all fourteen wrapper classes with InnerClassHelper as proxy superclasses before any
 * wrapper is used, and calling the empty doNothing method is enough to trigger that
 * initialization. Each wrapper also holds state that the helper sets and reads through the
 * InnerClassTarget and LifeCycleObjectDirectGetter methods: implicit-reference fields, a checker,
 * a one-shot delayed check task, a lifecycle object and a clear flag. Once clearInnerClassInstance
 * is called, the delegate and that state are dropped, and getInnerClassInstance returns null from
 * then on.
 */
package com.Lorrerel.usc;

import com.carlos2927.java.memoryleakfixer.InnerClassHelper;
import com.ucsrtcim.data.db.ChatMessage;
import com.ucsrtcim.data.db.ConversationInfo;
import com.ucsrtcim.data.db.DiscussionInfo;
import com.ucsrtcim.listener.DiscussionGroupCallBack;
import com.ucsrtcim.listener.IConversationListener;
import com.ucsrtcim.listener.MessageListener;
import com.ucsrtcim.listener.OnResetIMListener;
import com.ucsrtcim.listener.RecordListener;
import com.ucsrtctcp.data.UcsReason;
import com.ucsrtctcp.listener.ILoginListener;
import com.ucsrtctcp.listener.IReLoginListener;
import com.ucsrtctcp.listener.ITcpRecvListener;
import com.ucsrtctcp.listener.OnRecvPerviewImgTransListener;
import com.ucsrtctcp.listener.OnRecvTransUCSListener;
import com.ucsrtctcp.listener.OnSendTransRequestListener;
import com.ucsrtctcp.tools.tcp.packet.common.TransRequestPacket;
import com.ucsrtcvideo.api.UCSCameraType;
import com.ucsrtcvideo.listenerInterface.CallStateListener;
import com.ucsrtcvideo.listenerInterface.ConnectionListener;
import com.ucsrtcvideo.listenerInterface.ForwardingListener;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holder for the wrapper classes and their one-time registration. It has no instance state, and
 * every wrapper is a public static nested class, so a wrapper can be built with new
 * UscMemoryTools.MyXxx(listener) without an outer instance. Each wrapper's constructor takes the
 * listener it forwards to, and the wrapper itself is what gets handed to the SDK in the listener's
 * place.
 */
public class UscMemoryTools {
    static {
        // The JVM runs this block once, when it initializes UscMemoryTools, so each wrapper class
        // is registered before the first wrapper is created through this class. The list matches
        // the fourteen nested classes below one for one. A wrapper added later is not passed to
        // registerSupperClassOfInnerClassProxyClass unless a matching line is added here as well.
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnSendTransRequestListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyILoginListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyIReLoginListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyITcpRecvListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnRecvPerviewImgTransListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnRecvTransUCSListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyCallStateListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyConnectionListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyForwardingListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyDiscussionGroupCallBack.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyIConversationListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyMessageListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyOnResetIMListener.class);
        InnerClassHelper.registerSupperClassOfInnerClassProxyClass(MyRecordListener.class);
    }
    /**
     * The body is empty. Invoking a static method forces the JVM to initialize the class, so one
     * call early at startup runs the registration block above even if no wrapper has been touched
     * yet. Later calls have no effect.
     */
    public static void doNothing(){}


    /**
     * Forwards transparent-transfer request callbacks. Unlike most wrappers here, it extends
     * OnSendTransRequestListener, a class, rather than implementing an interface, so it also
     * inherits any members of that class that it does not override. It overrides four callbacks,
     * and all four forward to delegate through the helper.
     */
    public static class MyOnSendTransRequestListener extends OnSendTransRequestListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter {
        /**
         * Set by the helper through setImplicitReferenceFields and handed back by
         * getImplicitReferenceFields. This class never reads it itself. clearInnerClassInstance
         * nulls it.
         */
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        /**
         * One-shot task that notifyNeedCheck runs and then drops. A null value means no check is
         * pending.
         */
        Runnable delayCheckTask;
        /**
         * Object stored and returned through _setLifeCycleObject and _getLifeCycleObject for the
         * helper. It is held by a strong reference until clearInnerClassInstance nulls it.
         */
        Object lifeCycleObject;
        /**
         * Plain flag that the helper reads and writes. clearInnerClassInstance leaves it
         * unchanged, so its value survives a clear.
         */
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * The real listener that every callback is forwarded to. It is assigned once in the
         * constructor and only set back to null by clearInnerClassInstance.
         */
        OnSendTransRequestListener delegate;

        /**
         * The helper treats the delegate as the instance whose implicit references it manages.
         * Returns null once clearInnerClassInstance has run, or if null was passed to the
         * constructor.
         */
        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        /**
         * The constructor only stores the listener. Registering the wrapper with the SDK, and any
         * setup by the helper, happen outside this class.
         */
        public MyOnSendTransRequestListener(OnSendTransRequestListener delegate) {
            this.delegate = delegate;
        }

        public OnSendTransRequestListener getDelegate() {
            return delegate;
        }
        /**
         * Drops the delegate and every reference this wrapper holds for the helper, so the wrapper
         * no longer keeps the listener reachable. Later forwarded callbacks then find delegate
         * null. The clear flag is not reset here.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        /**
         * The parameter is a raw List, while the field is List<Field>. The assignment compiles
         * with an unchecked conversion, and no element is type-checked at this point.
         */
        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Copies the field to a local variable, runs the task if one is present, then clears the
         * field. Each task passed to setDelayCheckTask therefore runs at most once through here,
         * and a second call before a new task is set does nothing. If run() throws, the line that
         * clears the field is skipped and the task stays pending.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * Every callback follows the same pattern. The arguments are declared final so the
         * anonymous Runnable can capture them, and the Runnable, which is what actually calls
         * delegate, goes to handleInnerClassInstanceTask together with this wrapper. Whether and
         * when the Runnable runs depends on that helper.
         */
        @Override
        public void onSuccess(final String transId, final String result) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onSuccess(transId, result);
                }
            });
        }


        @Override
        public void onError(final int code, final String errorMsg) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onError(code, errorMsg);
                }
            });
        }


        /**
         * Two onSend overloads exist, one with and one without transId. Each forwards to the
         * overload of the same shape on the delegate, so a call with (seq, transId, msg) never
         * reaches the two-argument version.
         */
        @Override
        public void onSend(final int seq, final TransRequestPacket msg) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onSend(seq, msg);
                }
            });
        }


        @Override
        public void onSend(final int seq, final String transId, final TransRequestPacket msg) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onSend(seq, transId, msg);
                }
            });
        }


        /**
         * Direct getter used by the helper in place of any other lookup of the lifecycle object.
         * It returns whatever was last stored, or null before the first _setLifeCycleObject or
         * after a clear.
         */
        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards the single login-result callback of ILoginListener. It implements the interface, so
     * the wrapper adds no behaviour beyond what is written here. Its state fields serve the helper
     * in the same way as in the wrapper above.
     */
    public static class MyILoginListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, ILoginListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Target of onLogin. The field is package-private, so code in com.Lorrerel.usc can read or
         * replace it directly without calling getDelegate.
         */
        ILoginListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyILoginListener(ILoginListener delegate) {
            this.delegate = delegate;
        }

        public ILoginListener getDelegate() {
            return delegate;
        }
        /**
         * After this call, onLogin still builds its Runnable, but a Runnable that runs then finds
         * delegate null. getInnerClassInstance also returns null.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Runs the pending check task at most once. Example: after setDelayCheckTask(t), the first
         * call runs t and sets the field to null, and a second call finds null and returns without
         * running anything.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * reason is captured by the Runnable as a reference, so if the helper runs the task after
         * this method returns, the delegate receives the same UcsReason object, not a copy.
         */
        @Override
        public void onLogin(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onLogin(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards the single relogin callback. Its structure matches the login wrapper exactly. Only
     * the interface and the forwarded method differ.
     */
    public static class MyIReLoginListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, IReLoginListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Listener that onReLogin is forwarded to, held strongly until clearInnerClassInstance
         * nulls it.
         */
        IReLoginListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyIReLoginListener(IReLoginListener delegate) {
            this.delegate = delegate;
        }

        public IReLoginListener getDelegate() {
            return delegate;
        }
        /**
         * Nulls the delegate together with the helper's fields. Nothing in this class rebinds the
         * delegate afterwards, so a cleared wrapper stays empty.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Reads the field once into a local, so the null check and the run act on the same task
         * object.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * The only callback this wrapper forwards. Nothing is returned to the SDK, so this method
         * returns as soon as the helper call returns.
         */
        @Override
        public void onReLogin(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onReLogin(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards raw TCP messages, given as a type code plus a byte array, to the delegate through
     * the helper.
     */
    public static class MyITcpRecvListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, ITcpRecvListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Receiver of onRecvMessage. The wrapper holds it by a strong reference until it is
         * cleared.
         */
        ITcpRecvListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyITcpRecvListener(ITcpRecvListener delegate) {
            this.delegate = delegate;
        }

        /**
         * Plain accessor that returns the current delegate. getInnerClassInstance goes through it,
         * so both always return the same value.
         */
        public ITcpRecvListener getDelegate() {
            return delegate;
        }
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Same one-shot rule as the other wrappers: a stored task runs at most once through this
         * method before a new one is set.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * messageBody is passed as the same array reference. If the Runnable runs after the SDK
         * has reused the array, the delegate sees its contents at that later moment.
         */
        @Override
        public void onRecvMessage(final int type, final byte[] messageBody) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onRecvMessage(type, messageBody);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards the one onRecvTranslate(inId, result) callback of OnRecvPerviewImgTransListener.
     * Its name shares a method name with MyOnRecvTransUCSListener, but the two forward different
     * signatures to different types.
     */
    public static class MyOnRecvPerviewImgTransListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, OnRecvPerviewImgTransListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Listener that onRecvTranslate reaches. It is null after clearInnerClassInstance.
         */
        OnRecvPerviewImgTransListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyOnRecvPerviewImgTransListener(OnRecvPerviewImgTransListener delegate) {
            this.delegate = delegate;
        }

        public OnRecvPerviewImgTransListener getDelegate() {
            return delegate;
        }
        /**
         * Releases the delegate and the helper state, and keeps the clear flag as it is.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * A null task means either that none was ever set or that the last one has already run. In
         * both cases the method does nothing.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * Both string arguments are captured by the Runnable and passed to the delegate unchanged,
         * in the same order.
         */
        @Override
        public void onRecvTranslate(final String inId, final String result) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onRecvTranslate(inId, result);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Extends the OnRecvTransUCSListener class, like the transfer-request and reset wrappers. It
     * overrides two callbacks, a four-string translation result and a raw packet receipt, and
     * forwards each to delegate.
     */
    public static class MyOnRecvTransUCSListener extends OnRecvTransUCSListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Delegate of the same base type this class extends. The wrapper therefore holds an
         * instance of its own supertype, not the interface form used by most other wrappers.
         */
        OnRecvTransUCSListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyOnRecvTransUCSListener(OnRecvTransUCSListener delegate) {
            this.delegate = delegate;
        }

        public OnRecvTransUCSListener getDelegate() {
            return delegate;
        }
        /**
         * Nulls the delegate and the helper fields. Any member that this class inherits from
         * OnRecvTransUCSListener is not touched here.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Runs and then clears the pending check task, so a later call does nothing until
         * setDelayCheckTask stores another one.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * The four strings are forwarded in the order received: translated text, the current
         * source and destination values, and the original text.
         */
        @Override
        public void onRecvTranslate(final String translatedText, final String currentSrc, final String currentDst, final String orginalText) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onRecvTranslate(translatedText, currentSrc, currentDst, orginalText);
                }
            });
        }


        /**
         * length, packet and sequenceNumber are forwarded together. The array is passed by
         * reference, so length describes the same array the delegate receives.
         */
        @Override
        public void onReceive(final int length, final byte[] packet, final int sequenceNumber) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onReceive(length, packet, sequenceNumber);
                }
            });
        }

        /**
         * Returns the stored lifecycle object as set, or null after a clear.
         */
        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * The largest wrapper here. It forwards call-state, network, DTMF, camera, stream encryption
     * and audio playout or recording callbacks. Most are void and simply hand a Runnable to the
     * helper. The two audio data methods return an int, and the two stream methods write into
     * caller arrays, so their results depend on when the Runnable runs.
     */
    public static class MyCallStateListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, CallStateListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Receiver of every CallStateListener callback. Any callback whose Runnable runs after
         * clearInnerClassInstance finds it null.
         */
        CallStateListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyCallStateListener(CallStateListener delegate) {
            this.delegate = delegate;
        }

        public CallStateListener getDelegate() {
            return delegate;
        }
        /**
         * Clearing drops the delegate, so int-returning callbacks made afterwards give back the
         * initial -1 if their Runnable does not reach the delegate.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Same one-shot behaviour as in every wrapper: the task is run, then the field is set to
         * null.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * callId and reason are captured and forwarded unchanged. No checks are made on either.
         */
        @Override
        public void onDialFailed(final String callId, final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDialFailed(callId, reason);
                }
            });
        }


        /**
         * All five account and call strings are forwarded in their original order. Swapping
         * parameters here would silently mix up voip and sip accounts at the delegate.
         */
        @Override
        public void onIncomingCall(final String voipAccount, final String sipAccount, final String callId, final String callPhoneNumber, final String callType) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onIncomingCall(voipAccount, sipAccount, callId, callPhoneNumber, callType);
                }
            });
        }


        @Override
        public void onHangUp(final String callId, final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onHangUp(callId, reason);
                }
            });
        }


        @Override
        public void onAlerting(final String callId) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onAlerting(callId);
                }
            });
        }


        @Override
        public void onAnswer(final String callId) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onAnswer(callId);
                }
            });
        }


        /**
         * netWorkLevel and digital are forwarded as received, without any range check or
         * conversion.
         */
        @Override
        public void onNetWorkState(final int netWorkLevel, final String digital) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onNetWorkState(netWorkLevel, digital);
                }
            });
        }


        @Override
        public void onDTMF(final int dtmf) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDTMF(dtmf);
                }
            });
        }


        @Override
        public void onCameraCapture(final String filePath) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onCameraCapture(filePath);
                }
            });
        }


        /**
         * value is an int captured by copy, so later changes at the caller cannot affect what the
         * delegate receives.
         */
        @Override
        public void singlePass(final int value) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.singlePass(value);
                }
            });
        }


        @Override
        public void onRemoteCameraMode(final UCSCameraType cameraType) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onRemoteCameraMode(cameraType);
                }
            });
        }


        /**
         * result and resultLen are output arrays that the delegate is expected to fill. The
         * wrapper passes the same references and returns nothing, so the SDK sees the delegate's
         * writes only if the Runnable has run before the SDK reads those arrays.
         */
        @Override
        public void onEncryptStream(final byte[] data, final byte[] result, final int dataLen, final int[] resultLen) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onEncryptStream(data, result, dataLen, resultLen);
                }
            });
        }


        /**
         * Mirrors onEncryptStream. data, result, dataLen and resultLen are forwarded by reference,
         * and whatever the delegate writes into result and resultLen is the only output.
         */
        @Override
        public void onDecryptStream(final byte[] data, final byte[] result, final int dataLen, final int[] resultLen) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDecryptStream(data, result, dataLen, resultLen);
                }
            });
        }


        /**
         * The three audio format values are forwarded as plain ints, with no validation of sample
         * rate, channel count or bit depth.
         */
        @Override
        public void initPlayout(final int sampleRate, final int nChannels, final int bitsPerSample) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.initPlayout(sampleRate, nChannels, bitsPerSample);
                }
            });
        }


        @Override
        public void initRecording(final int sampleRate, final int nChannels, final int bitsPerSample) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.initRecording(sampleRate, nChannels, bitsPerSample);
                }
            });
        }


        /**
         * A one-element array carries the delegate's return value out of the anonymous Runnable,
         * because a captured local variable cannot be reassigned. It starts at -1. Example: if the
         * helper runs the Runnable before returning and the delegate returns 320, this method
         * returns 320. If the Runnable has not run by then, it returns -1.
         */
        @Override
        public int writePlayoutData(final byte[] audioData, final int lengthInBytes) {
            int[] result = {-1};
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    result[0] = delegate.writePlayoutData(audioData, lengthInBytes);
                }
            });
            return result[0];
        }


        /**
         * Works the same way as writePlayoutData. result[0] stays -1 unless the Runnable has
         * already stored the delegate's return value, and audioData is the same array the delegate
         * fills.
         */
        @Override
        public int readRecordingData(final byte[] audioData, final int lengthInBytes) {
            int[] result = {-1};
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    result[0] = delegate.readRecordingData(audioData, lengthInBytes);
                }
            });
            return result[0];
        }


        /**
         * Forwards the image name, its bytes and their length. The length is passed as given and
         * not checked against originImgData.length.
         */
        @Override
        public void onTransPreviewImg(final String originImgName, final byte[] originImgData, final int originImgLength) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onTransPreviewImg(originImgName, originImgData, originImgLength);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards the two connection outcomes, success and failure with a reason, to the delegate
     * through the helper.
     */
    public static class MyConnectionListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, ConnectionListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Connection listener being wrapped. It is set in the constructor and nulled by
         * clearInnerClassInstance.
         */
        ConnectionListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyConnectionListener(ConnectionListener delegate) {
            this.delegate = delegate;
        }

        public ConnectionListener getDelegate() {
            return delegate;
        }
        /**
         * Resets the delegate and the four helper references to null. The clear flag keeps its
         * value.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Consumes the stored task. Running it leaves the field null until setDelayCheckTask is
         * called again.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * Takes no arguments, so the Runnable only needs the delegate itself, which it reads when
         * it runs, not when it is created.
         */
        @Override
        public void onConnectionSuccessful() {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onConnectionSuccessful();
                }
            });
        }


        /**
         * reason travels to the delegate by reference inside the Runnable.
         */
        @Override
        public void onConnectionFailed(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onConnectionFailed(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Wraps ForwardingListener and forwards its only callback, onCallForwardingIndicatorChanged.
     */
    public static class MyForwardingListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, ForwardingListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Listener that receives the forwarding-indicator change.
         */
        ForwardingListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyForwardingListener(ForwardingListener delegate) {
            this.delegate = delegate;
        }

        public ForwardingListener getDelegate() {
            return delegate;
        }
        /**
         * Dropping the delegate here is what stops the wrapper from keeping the listener reachable
         * after a clear.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Reads, runs and clears the pending task, so each stored task runs no more than once
         * through this method.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * The UcsReason object is passed through unchanged.
         */
        @Override
        public void onCallForwardingIndicatorChanged(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onCallForwardingIndicatorChanged(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards the five discussion-group results to the delegate: create, add member, delete
     * member, quit and rename.
     */
    public static class MyDiscussionGroupCallBack implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, DiscussionGroupCallBack {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Group callback receiver. It is null after a clear.
         */
        DiscussionGroupCallBack delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyDiscussionGroupCallBack(DiscussionGroupCallBack delegate) {
            this.delegate = delegate;
        }

        public DiscussionGroupCallBack getDelegate() {
            return delegate;
        }
        /**
         * Clears the delegate and every helper reference, leaving the clear flag untouched.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * A pending task is run once here and then discarded.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * The only discussion callback with two arguments. The reason and the DiscussionInfo are
         * forwarded together by reference.
         */
        @Override
        public void onCreateDiscussion(final UcsReason reason, final DiscussionInfo info) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onCreateDiscussion(reason, info);
                }
            });
        }


        @Override
        public void onDiscussionAddMember(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDiscussionAddMember(reason);
                }
            });
        }


        @Override
        public void onDiscussionDelMember(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDiscussionDelMember(reason);
                }
            });
        }


        /**
         * Keeps the SDK's method name onQuiteDiscussion and forwards to the delegate method of the
         * same name.
         */
        @Override
        public void onQuiteDiscussion(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onQuiteDiscussion(reason);
                }
            });
        }


        @Override
        public void onModifyDiscussionName(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onModifyDiscussionName(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards conversation create, delete and update events. The update event has two overloads,
     * one for a single ConversationInfo and one for a list.
     */
    public static class MyIConversationListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, IConversationListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Conversation listener that the four callbacks reach.
         */
        IConversationListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyIConversationListener(IConversationListener delegate) {
            this.delegate = delegate;
        }

        public IConversationListener getDelegate() {
            return delegate;
        }
        /**
         * Drops the delegate together with the helper's references.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * The helper's delayed check runs at most once for each task stored through
         * setDelayCheckTask.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        @Override
        public void onCreateConversation(final ConversationInfo conversationInfo) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onCreateConversation(conversationInfo);
                }
            });
        }


        @Override
        public void onDeleteConversation(final ConversationInfo conversationInfo) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDeleteConversation(conversationInfo);
                }
            });
        }


        /**
         * Single-conversation overload. It forwards to the delegate's
         * onUpdateConversation(ConversationInfo), not to the list version.
         */
        @Override
        public void onUpdateConversation(final ConversationInfo conversationInfo) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onUpdateConversation(conversationInfo);
                }
            });
        }


        /**
         * The parameter is a raw List, and the same list reference is passed on, so the delegate
         * sees any change made to the list before the Runnable runs.
         */
        @Override
        public void onUpdateConversation(final List conversationInfos) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onUpdateConversation(conversationInfos);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards message send responses, received message batches and attachment download progress
     * to the delegate.
     */
    public static class MyMessageListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, MessageListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Message listener behind this wrapper, held until clearInnerClassInstance.
         */
        MessageListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyMessageListener(MessageListener delegate) {
            this.delegate = delegate;
        }

        public MessageListener getDelegate() {
            return delegate;
        }
        /**
         * Resets the delegate and the helper fields to null.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Runs the pending check task, if any, then forgets it.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * Keeps the SDK's spelling onSendMsgRespone, which the override must match exactly, and
         * forwards the ChatMessage as is.
         */
        @Override
        public void onSendMsgRespone(final ChatMessage chatMessage) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onSendMsgRespone(chatMessage);
                }
            });
        }


        /**
         * Forwards the received raw List by reference, without copying or filtering it.
         */
        @Override
        public void onReceiveMessage(final List list) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onReceiveMessage(list);
                }
            });
        }


        /**
         * targetId, msgId, value and errorCode are forwarded in order. Interpreting value and
         * errorCode is left to the delegate.
         */
        @Override
        public void onDownloadAttachedProgress(final String targetId, final String msgId, final int value, final int errorCode) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onDownloadAttachedProgress(targetId, msgId, value, errorCode);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Extends the OnResetIMListener class and forwards the reset result to delegate. Like the
     * other class-extending wrappers, it inherits any base-class members it does not override.
     */
    public static class MyOnResetIMListener extends OnResetIMListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Reset listener that onResetResult is forwarded to.
         */
        OnResetIMListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyOnResetIMListener(OnResetIMListener delegate) {
            this.delegate = delegate;
        }

        public OnResetIMListener getDelegate() {
            return delegate;
        }
        /**
         * Clearing affects only the fields declared in this wrapper, not any state inherited from
         * OnResetIMListener.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * One-shot: after the stored task runs, the field is null.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * The reset outcome is passed through to the delegate as the same UcsReason reference.
         */
        @Override
        public void onResetResult(final UcsReason reason) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onResetResult(reason);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }


    /**
     * Forwards voice playback-finished and recording-finished events to the delegate through the
     * helper.
     */
    public static class MyRecordListener implements InnerClassHelper.InnerClassTarget ,InnerClassHelper.LifeCycleObjectDirectGetter, RecordListener {
        List<Field> implicitReferenceFields;
        InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker;
        Runnable delayCheckTask;
        Object lifeCycleObject;
        boolean isNeedClearInnerClassInstanceImplicitReferences;
        /**
         * Voice record listener behind this wrapper.
         */
        RecordListener delegate;

        @Override
        public Object getInnerClassInstance() {
            return getDelegate();
        }

        @Override
        public boolean isNeedClearInnerClassInstanceImplicitReferences() {
            return isNeedClearInnerClassInstanceImplicitReferences;
        }

        @Override
        public void setIsNeedClearInnerClassInstanceImplicitReferences(boolean isNeedClearInnerClassInstanceImplicitReferences) {
            this.isNeedClearInnerClassInstanceImplicitReferences = isNeedClearInnerClassInstanceImplicitReferences;
        }

        public MyRecordListener(RecordListener delegate) {
            this.delegate = delegate;
        }

        public RecordListener getDelegate() {
            return delegate;
        }
        /**
         * Drops the delegate and the helper's references. This is the same release step as in
         * every wrapper above.
         */
        @Override
        public void clearInnerClassInstance() {
            this.delegate = null;
            implicitReferenceFields = null;
            implicitReferenceChecker = null;
            delayCheckTask = null;
            lifeCycleObject = null;
        }

        @Override
        public void setImplicitReferenceFields(List implicitReferenceFields) {
            this.implicitReferenceFields = implicitReferenceFields;
        }

        @Override
        public List<Field> getImplicitReferenceFields() {
            return implicitReferenceFields;
        }

        @Override
        public void setImplicitReferenceChecker(InnerClassHelper.ImplicitReferenceChecker implicitReferenceChecker) {
            this.implicitReferenceChecker = implicitReferenceChecker;
        }

        @Override
        public InnerClassHelper.ImplicitReferenceChecker getImplicitReferenceChecker() {
            return implicitReferenceChecker;
        }

        @Override
        public void setDelayCheckTask(Runnable delayCheckTask) {
            this.delayCheckTask = delayCheckTask;
        }

        /**
         * Runs the stored task if present and then discards it, so each task runs at most once
         * here.
         */
        @Override
        public void notifyNeedCheck() {
            Runnable delayCheckTask = this.delayCheckTask;
            if (delayCheckTask != null) {
                delayCheckTask.run();
                this.delayCheckTask = null;
            }
        }


        /**
         * Has no arguments to capture. Only the delegate field is read, and that happens when the
         * Runnable runs.
         */
        @Override
        public void onFinishedPlayingVoice() {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onFinishedPlayingVoice();
                }
            });
        }


        /**
         * time is an int captured by value and forwarded without any unit conversion or range
         * check.
         */
        @Override
        public void onFinishedRecordingVoice(final int time) {
            InnerClassHelper.handleInnerClassInstanceTask(this, new Runnable() {
                @Override
                public void run() {
                    delegate.onFinishedRecordingVoice(time);
                }
            });
        }

        @Override
        public Object _getLifeCycleObject() {
            return lifeCycleObject;
        }

        /**
         * Stores whatever the helper supplies, replacing any earlier object. The value is held
         * until it is overwritten or cleared.
         */
        @Override
        public void _setLifeCycleObject(Object object) {
            this.lifeCycleObject = object;
        }
    }

}
