/*
 * Defines a Binder IPC contract for driving IoT engines and an IoT service across processes, in
 * the form of the standard Android interface, stub and proxy pattern. A client obtains an
 * implementation through Stub.asInterface. When the binder lives in another process the client
 * gets a Proxy, which flattens each call into a Parcel and sends it with a transaction code. The
 * receiving Stub.onTransact decodes the Parcel and calls the concrete subclass's method. Argument
 * order in the Parcel, the transaction codes and the descriptor string are shared by both sides,
 * so they must change together or calls will be misread.
 */
package com.velleza.smartrobot.iot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls made through the Proxy block the caller until the remote side returns, and a failure on
 * the remote side surfaces as a RemoteException or as the exception it wrote into the reply.
 */
public interface IRemoteIotConnector extends IInterface {
    /**
     * Every Parcelable argument is treated as in-out: after the call the Proxy refreshes each
     * non-null argument from the reply, so the caller's objects may be changed by the service.
     */
    void sendIotRequest(IotConfig engineFlag, DataPackage pack, IotRequest request) throws RemoteException;
    void removeIotEngine(IotConfig engineFlag) throws RemoteException;
    void closeIotEngineByDevice(String device) throws RemoteException;
    void releaseIotEngineByDevice(String device) throws RemoteException;
    void closeIOTService(IotConfig engineFlag) throws RemoteException;
    void releaseIotService( IotConfig engineFlag) throws RemoteException;
    void openIotService(IotConfig engineFlag) throws RemoteException;
    /**
     * Both boolean queries travel as an int, where 0 means false and any other value means true.
     */
    boolean isIotServiceRunning() throws RemoteException;
    boolean isIotEngineRunning(IotConfig engineFlag) throws RemoteException;
    void closeIotService() throws RemoteException;
    void doHeartAction() throws RemoteException;
    void sendConectionTest() throws RemoteException;
    void cancelTimerAlarmTask() throws RemoteException;
    void handleRequestIfSendFailed(int result) throws RemoteException;
    void runTimerAlarmTask(long timeout) throws RemoteException;

    /**
     * Server-side base class: a service subclasses this, implements the interface methods and
     * returns the instance from its binding, and Binder dispatches incoming transactions to
     * onTransact.
     */
    abstract class Stub extends Binder implements IRemoteIotConnector {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * every handled case, so both processes must use the exact same string.
         */
        private static final String DESCRIPTOR = "com.velleza.smartrobot.iot.IRemoteIotConnector";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, and the offsets form the wire
         * protocol, so inserting or reordering a constant shifts the codes of peers built against
         * the old list.
         */
        static final int TRANSACTION_sendIotRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeIotEngine = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_closeIotEngineByDevice = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_releaseIotEngineByDevice = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_closeIOTService = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_releaseIotService = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_openIotService = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isIotServiceRunning = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isIotEngineRunning = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_closeIotService = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_doHeartAction = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_sendConectionTest = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_cancelTimerAlarmTask = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_handleRequestIfSendFailed = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_runTimerAlarmTask = (IBinder.FIRST_CALL_TRANSACTION + 14);

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it when
         * the binder is used in its own process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local, and otherwise a new
         * Proxy that marshals calls to the remote binder.
         */
        public static IRemoteIotConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is used directly, so in-process calls skip parceling and the in-out
            // copy back, and the argument objects themselves are shared with the service.
            if ((iin != null) && (iin instanceof IRemoteIotConnector)) {
                return (IRemoteIotConnector) iin;
            }
            return new Proxy(obj);
        }

        /**
         * Decodes one incoming call: it reads arguments in the same order the Proxy wrote them,
         * invokes the implementation, then writes the no-exception marker followed by any return
         * value and the updated in-out arguments.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays true for every handled code; only the default branch can change it, by taking
            // Binder's own answer.
            boolean result = true;
            switch (code) {
                // Answers the interface-descriptor query with DESCRIPTOR, without checking a
                // token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_sendIotRequest: {
                    // Throws a SecurityException when the caller's token is not DESCRIPTOR, so a
                    // call meant for another interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    // Each nullable Parcelable is preceded by an int flag; 0 means null and no
                    // object data follows, so the flag and the object must be read in the same
                    // order the Proxy wrote them.
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    final DataPackage pack;
                    if (0 != data.readInt()) {
                        pack = DataPackage.CREATOR.createFromParcel(data);
                    } else {
                        pack = null;
                    }
                    final IotRequest request;
                    if (0 != data.readInt()) {
                        request = IotRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // If the implementation throws, writeNoException and the write-back below are
                    // skipped, and the exception propagates to Binder's transaction handling.
                    this.sendIotRequest(engineFlag, pack, request);
                    reply.writeNoException();

                    // The objects are written back in argument order, each behind a 1 or 0
                    // presence flag, with PARCELABLE_WRITE_RETURN_VALUE marking them as return
                    // data; the Proxy reads them back into the caller's objects.
                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    if (pack != null) {
                        reply.writeInt(1);
                        pack.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    if (request != null) {
                        reply.writeInt(1);
                        request.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_removeIotEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    this.removeIotEngine(engineFlag);
                    reply.writeNoException();

                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_closeIotEngineByDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    // The device string is passed through as read, so a null written by the Proxy
                    // arrives here as null.
                    String device = data.readString();
                    this.closeIotEngineByDevice(device);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_releaseIotEngineByDevice: {
                    data.enforceInterface(DESCRIPTOR);
                    String device = data.readString();
                    this.releaseIotEngineByDevice(device);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_closeIOTService: {
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    this.closeIOTService(engineFlag);
                    reply.writeNoException();

                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_releaseIotService: {
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    this.releaseIotService(engineFlag);
                    reply.writeNoException();

                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_openIotService: {
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    this.openIotService(engineFlag);
                    reply.writeNoException();

                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_isIotServiceRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isRunning = this.isIotServiceRunning();
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0 right after the no-exception marker.
                    reply.writeInt((isRunning ? 1 : 0));
                    break;
                }
                case TRANSACTION_isIotEngineRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    final IotConfig engineFlag;
                    if (0 != data.readInt()) {
                        engineFlag = IotConfig.CREATOR.createFromParcel(data);
                    } else {
                        engineFlag = null;
                    }
                    boolean isRunning = this.isIotEngineRunning(engineFlag);
                    reply.writeNoException();
                    // Here the boolean result precedes the written-back IotConfig, and the Proxy
                    // reads these two values in that same order.
                    reply.writeInt((isRunning ? 1 : 0));

                    if (engineFlag != null) {
                        reply.writeInt(1);
                        engineFlag.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_closeIotService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.closeIotService();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_doHeartAction: {
                    data.enforceInterface(DESCRIPTOR);
                    this.doHeartAction();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendConectionTest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sendConectionTest();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_cancelTimerAlarmTask: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelTimerAlarmTask();
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_handleRequestIfSendFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int is handed through unchanged; for example, a Proxy call with 5
                    // arrives here as 5.
                    final int sendResult = data.readInt();
                    this.handleRequestIfSendFailed(sendResult);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_runTimerAlarmTask: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as a 64-bit long to match the Proxy's writeLong; reading it as an int
                    // would misalign the Parcel.
                    final long timeOut = data.readLong();
                    this.runTimerAlarmTask(timeOut);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes fall to Binder's default handling, which returns false for
                    // codes it does not recognise.
                    result = super.onTransact(code, data, reply, flags);
                }
            }
            return result;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, which is what asInterface's local lookup relies on.
            return this;
        }

        /**
         * Client-side implementation: every method obtains a request and a reply Parcel, writes
         * the token and arguments, sends a blocking transact, checks for a remote exception, reads
         * any results and recycles both Parcels in finally.
         */
        private static class Proxy implements IRemoteIotConnector {

            /**
             * The binder whose transact carries each call; it can belong to another process.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendIotRequest(final IotConfig engineFlag, final DataPackage pack, final IotRequest request) throws RemoteException {
                // Parcels come from the platform pool and are returned by recycle in the finally
                // block, so they are never used after the method returns.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be the first thing written, because every handled case on the receiving
                    // side begins with enforceInterface.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (pack != null) {
                        data.writeInt(1);
                        pack.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call that waits for the reply instead of a
                    // oneway call.
                    remote.transact(TRANSACTION_sendIotRequest, data, reply, 0);
                    // Rethrows any exception the service recorded in the reply, and must come
                    // before reading results, because the marker sits at the start of the reply.
                    reply.readException();

                    // The service writes 1 only for an argument that arrived non-null, so
                    // readFromParcel is only reached for objects the caller actually passed, and
                    // it overwrites their fields in place.
                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }

                    if (0 != reply.readInt()) {
                        pack.readFromParcel(reply);
                    }

                    if (0 != reply.readInt()) {
                        request.readFromParcel(reply);
                    }
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeIotEngine(final IotConfig engineFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_removeIotEngine, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeIotEngineByDevice(String device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(device);
                    remote.transact(TRANSACTION_closeIotEngineByDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseIotEngineByDevice(String device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(device);
                    remote.transact(TRANSACTION_releaseIotEngineByDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeIOTService(IotConfig engineFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_closeIOTService, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void releaseIotService(IotConfig engineFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_releaseIotService, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openIotService(IotConfig engineFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_openIotService, data, reply, 0);
                    reply.readException();

                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isIotServiceRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The initial value is only returned if the reply is read; any exception leaves
                // the method before the return, so a normal return always carries the value read
                // from the reply.
                boolean isRunning = true;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isIotServiceRunning, data, reply, 0);
                    reply.readException();
                    // Any nonzero int decodes as true, mirroring the 1 or 0 the Stub writes.
                    isRunning = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isRunning;
            }

            @Override
            public boolean isIotEngineRunning(IotConfig engineFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean isRunning = true;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (engineFlag != null) {
                        data.writeInt(1);
                        engineFlag.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_isIotEngineRunning, data, reply, 0);
                    reply.readException();
                    // The boolean has to be read before the IotConfig flag, matching the order in
                    // which the Stub writes them.
                    isRunning = 0 != reply.readInt();

                    if (0 != reply.readInt()) {
                        engineFlag.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return isRunning;
            }

            @Override
            public void closeIotService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_closeIotService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void doHeartAction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_doHeartAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendConectionTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_sendConectionTest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelTimerAlarmTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelTimerAlarmTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void handleRequestIfSendFailed(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes through without change or checks; its meaning is left to the
                    // service's implementation.
                    data.writeInt(result);
                    remote.transact(TRANSACTION_handleRequestIfSendFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void runTimerAlarmTask(long timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long so the full 64-bit value reaches the Stub's readLong.
                    data.writeLong(timeout);
                    remote.transact(TRANSACTION_runTimerAlarmTask, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
