/*
 * Headless fragment that receives activity results and permission results for its host activity
 * and forwards each to at most one registered listener. Setting a listener replaces the previous
 * one, and the null checks let a caller install a listener only once, as RequestPermissionManager
 * does.
 */
package com.wellevex.common.tool;

import android.app.Fragment;
import android.content.Intent;

import com.wellevex.common.utils.LogUtils;

public class DelegateFragment extends Fragment {

    public static final String TAG = "DelegateFragment";

    private OnActivityResultListener onActivityResultListener;
    private OnRequestPermissionsResultListener onRequestPermissionsResultListener;

    public void setOnActivityResultListener(OnActivityResultListener onActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener;
    }

    public void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener onRequestPermissionsResultListener) {
        this.onRequestPermissionsResultListener = onRequestPermissionsResultListener;
    }

    /**
     * True until setOnActivityResultListener is given a non-null listener.
     */
    public boolean checkOnActivityResultListenerIsNull() {
        return onActivityResultListener == null;
    }

    public boolean checkOnRequestPermissionResultListenerIsNull() {
        return onRequestPermissionsResultListener == null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first; with no listener set, the result is only logged.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("DelegateFragment#onActivityResult");
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.d("DelegateFragment#onRequestPermissionsResult");
        if (onRequestPermissionsResultListener != null) {
            onRequestPermissionsResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Receives the request code and arrays exactly as the framework passed them to this fragment.
     */
    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }


}
