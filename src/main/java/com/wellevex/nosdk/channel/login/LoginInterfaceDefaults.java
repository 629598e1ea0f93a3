/*
 * Fallback behaviour for the optional LoginChannel methods: no login needed, a null user-info
 * result, and no-ops for permissions and the auth-cancel listener.
 */
package com.wellevex.nosdk.channel.login;

/**
 * LoginChannel 可选方法的默认实现
 */
public final class LoginInterfaceDefaults {
    public static void queryPermissions(LoginChannel self, LoginChannel.PermissionsCallback callback){

    }
    public static boolean needsLogin(LoginChannel self) {
        return false;
    }

    public static void getUserInfo(LoginChannel self, LoginChannel.UserInfoCallback callback) {
        // Answers synchronously with null, so callback must not be null.
        callback.onResult(null);
    }

    public static void setAuthCancelListener(LoginChannel self, LoginChannel.AuthCancelListener listener) {}
}
