/*
 * Runs Android runtime permission requests for Unity and reports each outcome to a named Unity
 * GameObject as OnGranted or OnDenied with the numeric code. A singleton fragment is attached once
 * to the Unity activity by Initialize, so that request and settings results come back to it. Each
 * integer code is an ordinal of PermissionRequestCodeEnum and maps to a manifest permission
 * string. Requests either show the system dialog or, when an earlier denial was stored as
 * never-ask in shared preferences, open the app's settings page. Both kinds of result are sent
 * under request code 10000 + permission code and are decoded back on return.
 */
package com.netease.tools;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

/**
 * Holds one mutable state shared by all requests: the lazily built permission map and the
 * GameObject name of the latest request.
 */
public class PermissionProvider extends Fragment {
    public static final String TAG = "Unity";
    public static final int SETTINGS_REQ_CODE = 10000;

    /**
     * The ordinals are the wire codes Unity passes in: NotUsed is 0, Microphone is 1, up to Photo
     * at 10. Inserting or reordering constants changes every later code.
     */
    enum PermissionRequestCodeEnum {
        NotUsed,
        Microphone,
        GetAccount,
        ReadPhoneState,
        CallPhone,
        Camera,
        AccessFineLocation,
        ReadExternalStorage,
        WriteExternalStorage,
        Notification,
        Photo
    };

    private boolean _initialized;
    private HashMap<Integer, String> _permissionStringMap;
    /**
     * Overwritten by each RequestPermission. Results of an earlier, still-pending request are
     * therefore sent to whichever object asked last.
     */
    private String _gameObjectName;

    private static PermissionProvider _instance;

    public static PermissionProvider getInstance() {
        if(_instance == null) {
            _instance = new PermissionProvider();
        }
        return _instance;
    }

    /**
     * Must run on the Unity activity before RequestPermission. Until the fragment is added,
     * requestPermissions and startActivityForResult cannot deliver results back to it. The flag
     * keeps it from being added twice.
     */
    public void Initialize() {
        if (!this._initialized) {
            initializePermissionStringMap();
            getUnityActivity().getFragmentManager().beginTransaction().add(this,
                    PermissionProvider.class.getCanonicalName()).commit();
            this._initialized = true;
        }
    }

    private void initializePermissionStringMap() {
        if (this._permissionStringMap == null) {
            this._permissionStringMap = new HashMap<>();
            this._permissionStringMap.put(PermissionRequestCodeEnum.Microphone.ordinal(),
                    Manifest.permission.RECORD_AUDIO);
            this._permissionStringMap.put(PermissionRequestCodeEnum.GetAccount.ordinal(),
                    Manifest.permission.GET_ACCOUNTS);
            this._permissionStringMap.put(PermissionRequestCodeEnum.ReadPhoneState.ordinal(),
                    Manifest.permission.READ_PHONE_STATE);
            this._permissionStringMap.put(PermissionRequestCodeEnum.CallPhone.ordinal(),
                    Manifest.permission.CALL_PHONE);
            this._permissionStringMap.put(PermissionRequestCodeEnum.Camera.ordinal(),
                    Manifest.permission.CAMERA);
            this._permissionStringMap.put(PermissionRequestCodeEnum.AccessFineLocation.ordinal(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            this._permissionStringMap.put(PermissionRequestCodeEnum.ReadExternalStorage.ordinal(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            this._permissionStringMap.put(PermissionRequestCodeEnum.WriteExternalStorage.ordinal(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // On devices below Android 13 there is no Notification entry, so looking up that code
            // yields null. hasPermissionWithCode and shouldJumpToSetting route Notification around
            // the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this._permissionStringMap.put(PermissionRequestCodeEnum.Notification.ordinal(),
                        Manifest.permission.POST_NOTIFICATIONS);
            }

            // Save Photo
            this._permissionStringMap.put(PermissionRequestCodeEnum.Photo.ordinal(), "");
        }
    }

    private HashMap<Integer, String> getStringMap() {
        initializePermissionStringMap();
        return this._permissionStringMap;
    }

    /**
     * Falls back to the device's SDK level if the application info cannot be read.
     */
    private int getTargetSdkVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            sdkVersion = getUnityActivity().getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * Notification is decided by NotificationsUtils rather than a manifest permission. Every other
     * code goes through its mapped string.
     */
    private boolean hasPermissionWithCode(int permissionCode) {
        if(permissionCode == PermissionRequestCodeEnum.Notification.ordinal()) {
            return hasNoticationPermission();
        } else {
            String permissionString = getStringMap().get(permissionCode);
            return hasPermissionWithString(permissionString);
        }
    }

    /**
     * Any exception, for example from a null string for an unmapped code, is swallowed, and the
     * result is false.
     */
    private boolean hasPermissionWithString(String permission) {
        boolean result = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result = hasPermissionWithStringApi31(permission);
            } else {
                if(UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission)== PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    private boolean hasPermissionWithStringApi31(String permission) {
        // From Android 12 a user may grant only approximate location, so a granted coarse
        // permission alone counts as having fine location.
        if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            int fine = UnityPlayer.currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarse = UnityPlayer.currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            return fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager.PERMISSION_GRANTED;
        } else {
            return UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) ==PackageManager.PERMISSION_GRANTED;
        }
    }

    private boolean hasNoticationPermission() {
        boolean result = false;
        try {
            result = NotificationsUtils.isNotificationEnabled(UnityPlayer.currentActivity);
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean HasPermission(int permissionCode) {
        return getInstance().hasPermissionWithCode(permissionCode);
    }

    public static void InitializePermissionProvider() {
        getInstance().Initialize();
    }

    public static void RequestPermission(int permissionCode, String gameObjectName) {
        getInstance().requestPermission(permissionCode, gameObjectName);
    }

    private void requestPermission(int permissionCode, String gameObjectName) {
        this._gameObjectName = gameObjectName;
        requestPermissionInternal(permissionCode);
    }

    /**
     * Decides between the settings page and the system dialog. An unmapped code or the empty Photo
     * string goes straight to OnDenied.
     */
    private void requestPermissionInternal(int permissionCode) {
        if(shouldJumpToSetting(permissionCode)) {
            requestPermissionCommonSettingWay(permissionCode);
        } else {
            String permissionString = getStringMap().get(permissionCode);
            if (permissionString != null && !permissionString.equals("")) {
                int settingsReqCode = getSettingRequestCode(permissionCode);
                // The request code carries the permission code, for example Camera 5 is sent as
                // 10005, so the callback can recover it.
                requestPermissions(getRequestPermissionArray(permissionString), settingsReqCode);
            } else {
                // no runtime permission to request for this code
                onComplete(permissionCode, false);
            }
        }
    }

    private void requestPermissionCommonSettingWay(int permissionCode) {
        Uri packageUri = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        int settingsReqCode = getSettingRequestCode(permissionCode);
        // Opens the app details settings page. The result comes back through onActivityResult,
        // which re-checks the actual permission state.
        safedk_PermissionProvider_startActivityForResult_cfb7448a4e80bef4f4918e04e4d4327d(this, intent, settingsReqCode);
    }

    private String[] getRequestPermissionArray(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // On Android 12+, fine location has to be requested together with coarse, so the
                // dialog can offer the approximate option.
                return new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION };
            } else {
                return new String[] { permission };
            }
        } else {
            return new String[] { permission };
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results under request codes not built by getSettingRequestCode decode to -1 and are
        // ignored, so no callback reaches Unity for them.
        int permissionCode = getPremissionCode(requestCode);
        if(permissionCode != -1) {
            String permission = getStringMap().get(permissionCode);
            // Requires the mapped string among the returned permissions. An empty permissions
            // array, which a cancelled request can produce, logs an error and reports OnDenied
            // to Unity.
            if(isContainsPermission(permissions, permission)) {
                onRequestPermissionsResultInternal(
                        permissionCode,
                        permission,
                        isPermissionGranted(permission, permissions, grantResults));

            } else {
                Log.e(TAG, "onRequestPermissionsResult not found: " + permission);
                onComplete(permissionCode, false);
            }
        }
    }

    private boolean isContainsPermission(String[] permissions, String permission) {
        boolean found = false;
        if(permissions != null) {
            for(String perm: permissions) {
                if(perm.equals(permission)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    private boolean isPermissionGranted(final String permission,
                                        final String[] permissions,
                                        final int[] grantResults) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                granted = hasGrantFineOrCoarseLocation(permissions, grantResults);
            } else {
                granted = hasGrantGeneral(permission, permissions, grantResults);
            }
        } else {
            granted = hasGrantGeneral(permission, permissions, grantResults);
        }
        return granted;
    }

    private boolean hasGrantGeneral(final String permission,
                                    final String[] permissions,
                                    final int[] grantResults) {
        boolean grant = false;
        if(permissions != null && grantResults != null) {
            // Arrays of different lengths count as not granted instead of risking an out-of-range
            // index.
            if(permissions.length == grantResults.length) {
                int count = permissions.length;
                for(int i = 0; i < count; i++) {
                    if(permissions[i].equals(permission)) {
                        grant = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        break;
                    }
                }
            }
        }
        return grant;
    }

    private boolean hasGrantFineOrCoarseLocation(final String[] permissions, final int[] grantResults) {
        boolean ret = false;

        if(permissions != null && grantResults != null) {
            if(permissions.length == grantResults.length) {
                boolean granted_fine = false;
                boolean granted_coarse = false;
                for(int i = 0, count = permissions.length; i < count; i++) {
                    String perm = permissions[i];
                    if(perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        granted_fine = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    } else if(perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        granted_coarse = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                // Either granted entry is enough. Fine denied but coarse granted returns true.
                ret = granted_fine || granted_coarse;
            }
        }

        return ret;
    }

    private void onRequestPermissionsResultInternal(int permissionCode, String permissionString, boolean isGranted) {
        if(!isGranted) {
            // Recording the denial here is what later lets shouldJumpToSetting send the user to
            // settings instead of showing a dialog the system would suppress.
            SetupAndroid6NeverAsk(permissionString);
        }
        onComplete(permissionCode, isGranted);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int permissionCode = getPremissionCode(requestCode);
        if(permissionCode != -1) {
            // The settings page returns no grant data, so the outcome is the live permission check
            // made after the user comes back.
            onComplete(permissionCode, hasPermissionWithCode(permissionCode));
        }
    }

    private int getPremissionCode(int requestCode) {
        // Splits the code into its last two digits and the rest. 10005 gives next=5 and
        // prev=10000, so the result is 5. A code such as 89757 gives prev=89700 and yields -1.
        // Only permission codes 0 to 99 survive this round trip.
        int next = requestCode % 100;
        int prev = requestCode - next;
        if(prev == SETTINGS_REQ_CODE) {
            return next;
        }
        return -1;
    }

    private boolean shouldJumpToSetting(final int permissionCode) {
        boolean result = false;

        if(permissionCode == PermissionRequestCodeEnum.Notification.ordinal()) {
            // Android 13 对于 targetSdkVerson < Android 13 的 App 没有作用
            if(getTargetSdkVersion() < Build.VERSION_CODES.TIRAMISU) {
                result = true;
            } else {
                // targetSdkVersion is >= android 13
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    String permissionString = getStringMap().get(permissionCode);
                    result = shouldJumpToSettingInternal(permissionString);
                } else {
                    // device sdkVersion < android 13
                    result = true;
                }
            }
        } else {
            String permissionString = getStringMap().get(permissionCode);
            result = shouldJumpToSettingInternal(permissionString);
        }

        return result;
    }

    private boolean shouldJumpToSettingInternal(String permission) {
        // 未授权、无需解释且之前被拒绝过时，需要跳转手机设置界面
        if(UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED) {
            // 已经获得权限
            return false;
        }

        // 判断是否需要解释权限
        // -- 如果用户禁止提示或者系统不允许申请，返回 false
        if (UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
            // A true rationale means the system will still show the dialog, so a normal request is
            // made.
            return false;
        }

        // Not granted, no rationale, and a stored denial together mean never-ask. A first-time
        // request also has no rationale, and the stored-denial check is what tells the two cases
        // apart.
        if(IsRejectPermissionBefore(permission)) {
            return true;
        } else {
            return false;
        }
    }

    private void SetupAndroid6NeverAsk(String permission) {
        String reject = "";
        // After a denial, a false rationale means the user chose not to be asked again. Otherwise
        // an empty string is stored, which IsRejectPermissionBefore reads as not rejected.
        if(!UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
            reject = "neverAsk";
        }

        SetRejectPermission(permission, reject);
    }

    /**
     * Reads the flag written by SetRejectPermission from the same preferences file, keyed by the
     * permission string. A missing or empty value means no recorded never-ask denial.
     */
    private boolean IsRejectPermissionBefore(String permission) {
        SharedPreferences sharedPreferences = this.getUnityActivity().getApplicationContext().getSharedPreferences("uno_permission_reject", 0);
        sharedPreferences.edit();
        String reject = sharedPreferences.getString(permission, "");
        return !reject.equals("");
    }

    private void SetRejectPermission(String permission, String reject) {
        SharedPreferences.Editor editor = this.getUnityActivity().getApplicationContext().getSharedPreferences("uno_permission_reject", 0).edit();
        editor.putString(permission, reject);
        // commit writes synchronously, so the flag is on disk before the Unity callback is sent.
        editor.commit();
    }

    private void onComplete(int permissionCode, boolean isSuccess) {
        // Sends the permission code as a decimal string, for example "5" for Camera, to OnGranted
        // or OnDenied on the stored GameObject.
        UnityPlayer.UnitySendMessage(this._gameObjectName, isSuccess ? "OnGranted" : "OnDenied", String.valueOf(permissionCode));
    }

    private Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    private int getSettingRequestCode(int permissionCode) {
        // Inverse of getPremissionCode: permission code 3 becomes 10003.
        return permissionCode + SETTINGS_REQ_CODE;
    }

    /**
     * Logs the call through Logger.d, then starts the intent for a result on the given fragment. A
     * null intent returns without starting anything, and then no result ever arrives.
     */
    public static void safedk_PermissionProvider_startActivityForResult_cfb7448a4e80bef4f4918e04e4d4327d(PermissionProvider permissionProvider, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/netease/tools/PermissionProvider;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        permissionProvider.startActivityForResult(intent,i);
    }
}
