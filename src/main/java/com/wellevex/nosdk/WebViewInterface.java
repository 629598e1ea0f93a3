/*
 * Receiving side of a Binder interface that asks for a web view to open with given options and a
 * callback to report through. Only a stub is defined here. After the descriptor check, the first
 * call code reads an optional WebOptions and a callback binder and converts the binder with
 * WebViewCallbackStub.asInterface.
 */
package com.wellevex.nosdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.wellevex.nosdk.bean.WebOptions;

public interface WebViewInterface extends IInterface {

    void openWebView(WebOptions webOptions, WebViewCallback webViewCallback);

    abstract class WebViewInterfaceStub extends Binder implements WebViewInterface {

        public WebViewInterfaceStub() {
            this.attachInterface(this, "com.wellevex.nosdk.IWebViewInterface");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.wellevex.nosdk.IWebViewInterface");
            }
            // interface transaction: reply with the descriptor
            if (code == 0x5F4E5446) {
                reply.writeString("com.wellevex.nosdk.IWebViewInterface");
                return true;
            }
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                // The sender must write a presence int, then WebOptions if that int is nonzero,
                // then the callback binder; a null binder yields a null callback.
                this.openWebView((WebOptions) ParcelHelper.readNullableParcelable(data, WebOptions.CREATOR),
                        WebViewCallback.WebViewCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }

    class ParcelHelper {

        private static Object readNullableParcelable(Parcel in, Parcelable.Creator creator) {
            // A zero int marks an absent object and nothing more is read for it; any other value
            // means the parcelable follows.
            return 0 != in.readInt() ? creator.createFromParcel(in) : null;
        }

    }

}
