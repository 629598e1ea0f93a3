/*
 * Fetches the advertising id by binding to the Play services ad-id service and calling it through
 * raw binder transactions. getGoogleAdId checks the thread and the package, then binds. It waits
 * for the connection callback to pass the binder over a one-slot queue, then asks transact for the
 * id and then the limit flag, and unbinds whatever the outcome.
 */
package com.wellevex.common.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Play services ad-id service (a bound service that
 * answers over its binder). Blocking: call it off the main thread. Null when the service is not
 * there or the user limits ad tracking.
 */
public class AdvertisingIdClient {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // The poll below blocks for up to ten seconds, and service connection callbacks arrive on
        // the main thread, so waiting there would stall until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Capacity one: the first non-null binder fills it and a later offer is dropped, so poll
        // sees only the first connection.
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            String id = transact(binder, 1, null);
            // The id is read before the flag; when tracking is limited the id is discarded and
            // null returned.
            boolean limited = Boolean.parseBoolean(transact(binder, 2, Boolean.TRUE));
            return limited ? null : id;
        } finally {
            // Runs on each path after a successful bind, including timeout and transaction errors.
            context.unbindService(connection);
        }
    }

    /** Code 1 answers the id (a string), code 2 whether tracking is limited (an int flag). */
    private static String transact(IBinder binder, int code, Boolean flagArg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (flagArg != null) data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return flagArg != null ? String.valueOf(reply.readInt() != 0) : reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
