/*
 * Contract each login channel implements: login and logout are required. needsLogin, getUserInfo,
 * setAuthCancelListener and queryPermissions fall back to LoginInterfaceDefaults unless
 * overridden. Results come back through the nested callback interfaces, so implementations may
 * answer asynchronously.
 */
package com.wellevex.nosdk.channel.login;

import com.wellevex.nosdk.channel.ChannelType;

import java.util.Map;

import org.json.JSONObject;

public interface LoginChannel {

    void login(LoginListener listener);

    void logout(LogoutCallback callback);

    /**
     * 是否需要重新登录
     */
    default boolean needsLogin() { return LoginInterfaceDefaults.needsLogin(this); }

    /**
     * 获取渠道用户信息（昵称、头像、邮箱等）
     */
    default void getUserInfo(UserInfoCallback callback) { LoginInterfaceDefaults.getUserInfo(this, callback); }

    /**
     * 设置账号授权被取消的监听事件
     */
    default void setAuthCancelListener(AuthCancelListener listener) { LoginInterfaceDefaults.setAuthCancelListener(this, listener); }

    /**
     * 获取渠道权限；FB会调用api实时获取用户相应的权限
     */
    default void queryPermissions(PermissionsCallback callback) { LoginInterfaceDefaults.queryPermissions(this, callback); }

    interface LogoutCallback {
        void onLogout();
    }

    interface LoginListener {
        /**
         * userInfo is a raw Map; FacebookLogin fills it with string keys such as token, user_id
         * and user_name.
         */
        void onLoginSuccess(ChannelType channel, Map userInfo);

        void onLoginFailed(ChannelType channel, int code, String message);
    }

    interface UserInfoCallback {
        void onResult(Map userInfo);
    }

    interface AuthCancelListener {
        void onAuthCancel(ChannelType channel, int code, String message);
    }

    /**
     *  获取渠道权限回调
     */
    interface PermissionsCallback{
        /**
         * In FacebookLogin the JSONObject always carries success and msg fields, and on failure
         * also an empty data list.
         */
        void onResult(ChannelType channel, JSONObject jsonObject);
    }
}
