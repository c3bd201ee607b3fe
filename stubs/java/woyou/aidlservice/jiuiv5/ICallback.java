/*
 * Stand-in for the Sunmi printer service's AIDL interface ICallback (woyou.aidlservice.jiuiv5),
 * which Maven Central does not serve: the printer's answers to a print call. Written by hand in the
 * shape AIDL gives (IInterface; Stub extends Binder with asInterface and a Proxy for a remote
 * binder), with the methods the app's callback implements.
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";
        static final int TRANSACTION_onRunResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onReturnString = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onRaiseException = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPrintResult = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when `binder` lives in this process, else a proxy that calls across. */
        public static ICallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICallback ? (ICallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_onRunResult || code > TRANSACTION_onPrintResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onRunResult:
                    onRunResult(data.readInt() != 0);
                    break;
                case TRANSACTION_onReturnString:
                    onReturnString(data.readString());
                    break;
                case TRANSACTION_onRaiseException:
                    onRaiseException(data.readInt(), data.readString());
                    break;
                default:
                    onPrintResult(data.readInt(), data.readString());
                    break;
            }
            return true;
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Object first, String second) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (first instanceof Boolean) {
                        data.writeInt((Boolean) first ? 1 : 0);
                    } else if (first instanceof Integer) {
                        data.writeInt((Integer) first);
                    } else {
                        data.writeString((String) first);
                    }
                    if (code == TRANSACTION_onRaiseException || code == TRANSACTION_onPrintResult) {
                        data.writeString(second);
                    }
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                call(TRANSACTION_onRunResult, isSuccess, null);
            }

            @Override
            public void onReturnString(String result) throws RemoteException {
                call(TRANSACTION_onReturnString, result, null);
            }

            @Override
            public void onRaiseException(int code, String msg) throws RemoteException {
                call(TRANSACTION_onRaiseException, code, msg);
            }

            @Override
            public void onPrintResult(int code, String msg) throws RemoteException {
                call(TRANSACTION_onPrintResult, code, msg);
            }
        }
    }
}
