/*
 * Singleton that checks runtime permissions and requests them through a headless DelegateFragment
 * attached to the calling activity. requestPermissions stores a wrapped callback under its request
 * code, then asks the fragment to request. The fragment's listener takes the callback back out of
 * mCallbackMap, records in SpUtils that each permission was asked, and invokes it.
 * checkPermissionStatus reads that record to tell a never-asked permission from a blocked one.
 */
package com.wellevex.common.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.SpUtils;
import com.wellevex.common.utils.ThreadHelper;

public class RequestPermissionManager {

    public static final int PERMISSION_STATUS_CAN_SHOW_REQUEST_PERMISSION_UI = 0;
    public static final int PERMISSION_STATUS_GRANTED = 1;
    public static final int PERMISSION_STATUS_DENIED = 2;

    /**
     * Pending callbacks by request code; a second request with the same code replaces the first
     * callback, and each entry is removed when its result arrives.
     */
    private final SparseArray<OnRequestPermissionCallback> mCallbackMap = new SparseArray<>();

    /**
     * Checks, locks on the class, and checks again so only one instance is built.
     */
    public static RequestPermissionManager getInstance() {
        if (sInstance == null) {
            synchronized (RequestPermissionManager.class) {
                if (sInstance == null) {
                    sInstance = new RequestPermissionManager();
                }
            }
        }
        return sInstance;
    }

    private static RequestPermissionManager sInstance;

    private RequestPermissionManager() {

    }

    public boolean checkPermissionGrant(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns one of the three PERMISSION_STATUS values. Notifications count as granted whenever
     * NotificationManagerCompat reports them enabled, whatever the permission state.
     */
    public int checkPermissionStatus(Activity activity, String permission) {

        if (permission.equalsIgnoreCase("android.permission.POST_NOTIFICATIONS")) {

            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                return PERMISSION_STATUS_GRANTED;
            }

            // Before API 33 on the device, or when the app targets below 33, the notification
            // permission cannot be requested at runtime, so disabled notifications report DENIED.
            if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                return PERMISSION_STATUS_DENIED;
            }
            return checkPermissionCanShowUI(activity, permission);
        } else {
            if (checkPermissionGrant(activity, permission)) {
                return PERMISSION_STATUS_GRANTED;
            }
            return checkPermissionCanShowUI(activity, permission);
        }

    }

    /**
     * Order: rationale true gives CAN_SHOW; otherwise a stored asked-before flag gives DENIED;
     * otherwise API 23+ gives CAN_SHOW and older gives DENIED. Example: on a first request,
     * rationale false and no flag return CAN_SHOW; after an answered request with rationale now
     * false, the flag turns the same call into DENIED.
     */
    private int checkPermissionCanShowUI(Activity activity, String permission) {
        boolean shouldShowRequestPermission = shouldShowRequestPermissionRationale(activity, permission);
        LogUtils.e("Permission[" + permission + "]shouldShowRequestPermissionRationale = " + shouldShowRequestPermission);

        if (shouldShowRequestPermission) {
            return PERMISSION_STATUS_CAN_SHOW_REQUEST_PERMISSION_UI;
        }
        boolean has = SpUtils.getBoolean(activity, "RequestPermission_" + permission);

        //区分首次启动还是权限授予过程中点击了"禁止" && "禁止后不在询问"
        if (has) {
            return PERMISSION_STATUS_DENIED;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PERMISSION_STATUS_CAN_SHOW_REQUEST_PERMISSION_UI;
        }
        return PERMISSION_STATUS_DENIED;
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Null or empty permissions return after logging and the callback is never called. The rest
     * runs on the activity's UI thread.
     */
    public void requestPermissions(final Activity activity, final int requestCode,
                                   final String[] permissions, final OnRequestPermissionCallback callback) {

        if (permissions == null || permissions.length == 0) {
            LogUtils.e("requestPermissions, Permissions is null");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OnRequestPermissionCallbackImpl callbackImpl = new OnRequestPermissionCallbackImpl(callback);
                // Below API 23 permissions are granted at install, so current grant states are
                // reported at once without any UI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    int[] authority = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        authority[i] = ActivityCompat.checkSelfPermission(activity, permissions[i]);
                    }
                    callbackImpl.onRequestPermissionsResult(requestCode, permissions, authority);
                } else {
                    // Stored before requesting so the fragment listener can find it by code.
                    mCallbackMap.put(requestCode, callbackImpl);
                    getDelegateFragmentFromActivity(activity).requestPermissions(permissions, requestCode);
                }
            }
        });
    }

    /**
     * Reuses the tagged fragment if present; otherwise adds it and executes pending transactions
     * so it is attached before requestPermissions is called on it.
     */
    private DelegateFragment getDelegateFragmentFromActivity(final Activity activity) {
        DelegateFragment delegateFragment = (DelegateFragment) activity.getFragmentManager().findFragmentByTag(
                "PermissionDelegateFragment");
        LogUtils.d("PermissionDelegateFragment = " + delegateFragment);
        if (delegateFragment == null) {
            //创建代理Fragment
            delegateFragment = new DelegateFragment();
            //挂载进Activity
            activity.getFragmentManager().beginTransaction()
                    .add(delegateFragment, "PermissionDelegateFragment").commitAllowingStateLoss();
            //mount immediately
            activity.getFragmentManager().executePendingTransactions();
        }
        // Installed only once per fragment, so the listener keeps the activity captured on that
        // first call.
        if (delegateFragment.checkOnRequestPermissionResultListenerIsNull()) {
            //设置 onRequestPermissionsResult 接受的回调
            delegateFragment.setOnRequestPermissionsResultListener(
                    new DelegateFragment.OnRequestPermissionsResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            OnRequestPermissionCallback callback = mCallbackMap.get(requestCode);
                            mCallbackMap.remove(requestCode);
                            LogUtils.d("CallbackMap Size = " + mCallbackMap.size());
                            LogUtils.d("callback = " + callback);

                            // Every permission in the result is marked as asked, granted or not;
                            // checkPermissionCanShowUI reads this flag.
                            for (String permission : permissions) {
                                // remember that this permission has already been requested
                                SpUtils.putBoolean(activity, "RequestPermission_" + permission, true);
                            }
                            // A code with no stored entry only updates the flags.
                            if (callback != null) {
                                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                            }
                        }
                    });
        }
        // 返回代理Fragment
        return delegateFragment;
    }

    public interface OnRequestPermissionCallback {
        void onRequestPermissionsResult(int code, String[] permissions,
                                        int[] grantResults);
    }

    /**
     * Wraps the caller's callback so results go through ThreadHelper.postGameMainThread; a null
     * callback is accepted and skipped.
     */
    private static class OnRequestPermissionCallbackImpl implements OnRequestPermissionCallback {

        private OnRequestPermissionCallback mCallback;

        public OnRequestPermissionCallbackImpl(OnRequestPermissionCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onRequestPermissionsResult(final int code, final String[] permissions, final int[] grantResults) {
            ThreadHelper.postGameMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onRequestPermissionsResult(code, permissions, grantResults);
                    }
                }
            });
        }
    }

}
