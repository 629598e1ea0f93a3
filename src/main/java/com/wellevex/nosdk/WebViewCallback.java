/*
 * Defines a Binder interface for web view callbacks, namely a named event with a parameter map and
 * a close notice, callable within one process or across processes. asInterface returns the local
 * stub when the binder lives in this process and otherwise wraps it in a proxy. The proxy packs
 * the arguments into a Parcel and sends a transaction. The stub's onTransact unpacks that same
 * layout and calls the abstract methods a subclass implements. Both sides must agree on the
 * descriptor string, the transaction codes and the argument order.
 */
package com.wellevex.nosdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface WebViewCallback extends IInterface {

    void onWebClose() throws RemoteException;

    void onEvent(String name, Map params) throws RemoteException;

    abstract class WebViewCallbackStub extends Binder implements WebViewCallback {

        public WebViewCallbackStub() {
            this.attachInterface(this, "com.wellevex.nosdk.IWebViewCallback");
        }

        /**
         * Returns null for a null binder; the local lookup skips parceling when the caller and the
         * stub share a process.
         */
        public static WebViewCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("com.wellevex.nosdk.IWebViewCallback");
            if (iInterface != null && iInterface instanceof WebViewCallback) {
                return ((WebViewCallback) iInterface);
            }
            return new WebViewCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface rejects a parcel whose leading token differs from the descriptor
            // the proxy writes with writeInterfaceToken.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.wellevex.nosdk.IWebViewCallback");
            }
            // interface transaction: reply with the descriptor
            if (code == 0x5F4E5446) {
                reply.writeString("com.wellevex.nosdk.IWebViewCallback");
                return true;
            }
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Reads the name and then the map, in the order the proxy writes them; map
                    // entries are rebuilt with this class's loader.
                    this.onEvent(data.readString(), data.readHashMap(this.getClass().getClassLoader()));
                    // Pairs with reply.readException on the proxy side, which then returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 1:
                    this.onWebClose();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class WebViewCallbackProxy implements WebViewCallback {

            private IBinder remote;

            WebViewCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onWebClose() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellevex.nosdk.IWebViewCallback");
                    // 0x2 equals FIRST_CALL_TRANSACTION + 1, which the stub maps to onWebClose;
                    // flag 0 makes the call wait for the reply.
                    remote.transact(0x2, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onEvent(String name, Map params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.wellevex.nosdk.IWebViewCallback");
                    data.writeString(name);
                    data.writeMap(params);
                    // 0x1 is FIRST_CALL_TRANSACTION, which the stub maps to onEvent.
                    remote.transact(0x1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

    }

}
