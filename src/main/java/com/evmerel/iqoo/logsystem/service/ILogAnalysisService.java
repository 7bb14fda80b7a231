/*
 * Defines a one-method Binder interface that sends an event string to another process and returns
 * a diagnosis string. Stub.asInterface wraps an IBinder, returning the same-process object when
 * one is registered and a Proxy otherwise. The Proxy marshals the descriptor token and the
 * argument into a Parcel and transacts with code 1. On the service side, a Stub subclass supplies
 * getDiagnoseInfo, and onTransact reverses that Parcel layout. Client and service must share this
 * descriptor, the code and the field order.
 */
package com.evmerel.iqoo.logsystem.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILogAnalysisService extends IInterface {
    String getDiagnoseInfo(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ILogAnalysisService {
        /**
         * Written by the Proxy and verified by enforceInterface, so a caller using a different
         * descriptor string is refused by this Stub.
         */
        private static final String DESCRIPTOR = "com.evmerel.iqoo.logsystem.service.ILogAnalysisService";
        static final int TRANSACTION_getDiagnoseInfo = 1;

        private static class Proxy implements ILogAnalysisService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public String getDiagnoseInfo(String event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The order matters: onTransact reads the token, then the string.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(event);
                    this.mRemote.transact(Stub.TRANSACTION_getDiagnoseInfo, _data, _reply, 0);
                    // Surfaces an exception thrown inside the remote getDiagnoseInfo before any
                    // result is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Both Parcels are recycled whether the call succeeds or throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILogAnalysisService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the Stub is in this process, so the object is used directly
            // instead of through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ILogAnalysisService)) {
                return new Proxy(obj);
            }
            return (ILogAnalysisService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDiagnoseInfo:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _result = getDiagnoseInfo(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                // Replies to the framework's descriptor query with the same token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
