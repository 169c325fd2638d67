package com.weldator.appstore.aidl;

/**
 * Binder interface for starting a silent install in the app store.
 */
public interface ISilentInstall extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ISilentInstall {
		/**
		 * Both sides must use this exact string. It is checked on every call by
		 * writeInterfaceToken and enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.weldator.appstore.aidl.ISilentInstall";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object lets queryLocalInterface return it in the same process, so
			// asInterface skips the Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.weldator.appstore.aidl.ISilentInstall
		 * interface, generating a proxy if needed.
		 */
		public static ISilentInstall asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// Callers in the same process get the object itself, with no parcel marshalling.
			// Remote callers get a Proxy.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISilentInstall))) {
				return ((ISilentInstall) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_startSilentInstall: {
				// Throws a SecurityException when the caller's token differs from DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String path = data.readString();
				boolean _result = this.startSilentInstall(path);
				reply.writeNoException();
				// The boolean travels as an int. The Proxy treats any nonzero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISilentInstall {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public boolean startSilentInstall(java.lang.String path) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					// The write order (token, then path) must match the read order in onTransact.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_startSilentInstall, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Both sides must agree on this code. Changing it breaks callers built against the current
		 * value.
		 */
		static final int TRANSACTION_startSilentInstall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/**
	 * Starts a silent install of the given APK file.
	 * @param path
	 *            : APK file full name for install
	 * @return the result reported by the remote side.
	 */
	public boolean startSilentInstall(java.lang.String path) throws android.os.RemoteException;
}
