/*
 * Adapts WellevexLoginManager to the LoginChannel interface. The constructor reads the Wellevex
 * 163 switch from GameConfig once. Only when that switch is on does it build a LoginCallback and a
 * manager wired to captcha and BI reporting. login() stores the listener the callback later
 * reports to, pushes the saved age-gate choice and a fallback game language, and then starts the
 * manager from the Activity or Fragment given at construction. onActivityResult passes activity
 * results straight to the manager.
 */
package com.wellevex.nosdk.channel.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.bean.AgeGateItem;
import com.wellevex.nosdk.analytics.BiReporter;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.channel.login.LoginChannel;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.platform.LoginCallback;
import com.wellevex.platform.WellevexLoginManager;
import com.wellevex.platform.bean.AgeInfo;
import com.wellevex.platform.bean.WellevexUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Login channel backed by WellevexLoginManager. It works only when GameConfig enables the Wellevex 163
 * login; otherwise every login attempt fails with code 10003.
 */
public class Wellevex163LoginChannel implements LoginChannel {

    /**
     * Created only when the switch is on at construction and null otherwise; login() checks the
     * flag before touching it.
     */
    private WellevexLoginManager loginManager;
    private Activity activity;
    private Fragment fragment;
    private LoginCallback loginCallback;
    /**
     * Set on each login() call and read by the callback when a result arrives, so results go to
     * the listener from the most recent login().
     */
    private LoginListener loginListener;
    /**
     * Read once in initLoginManager, so later changes to GameConfig do not affect this instance.
     */
    private boolean wellevex163Enabled;

    public Wellevex163LoginChannel(Activity activity) {
        this.activity = activity;
        initLoginManager(activity);
    }

    private void initLoginManager(Context context) {
        GameConfig config = GameConfig.INSTANCE;
        wellevex163Enabled = config.isEnableWellevex163Login();
        if (wellevex163Enabled) {
            loginCallback = new LoginCallback() {
                @Override
                public void onFailure(String errorMsg) {
                    LogUtils.d("美泰163登录失败：" + errorMsg);
                    // Manager failures use code 10004, distinct from the 10003 used when the
                    // channel is disabled.
                    loginListener.onLoginFailed(ChannelType.LOGIN_WELLEVEX_163, 10004, errorMsg);
                }

                @Override
                public void onSuccess(WellevexUser wellevexUser) {
                    LogUtils.d("美泰163登录成功：" + wellevexUser.toString());
                    // Builds the map handed to onLoginSuccess: getJvCode becomes token,
                    // getJvUserId becomes user_id, getJvUserAccount fills both user_name and
                    // user_account, and the name and icon keys get empty strings.
                    Map<String, Object> userInfo = new HashMap<>();
                    userInfo.put("token", wellevexUser.getJvCode());
                    userInfo.put("user_id", wellevexUser.getJvUserId());
                    userInfo.put("user_name", wellevexUser.getJvUserAccount());
                    userInfo.put("user_first_name", "");
                    userInfo.put("user_last_name", "");
                    userInfo.put("user_icon_url", "");
                    userInfo.put("user_account", wellevexUser.getJvUserAccount());
                    loginListener.onLoginSuccess(ChannelType.LOGIN_WELLEVEX_163, userInfo);
                }
            };
            loginManager = new WellevexLoginManager(context);
            loginManager.setLoginCallback(loginCallback);
            loginManager.enableCaptcha(config.isEnableCaptcha());
            // BI events raised by the manager are forwarded to BiReporter.logSdkEventDefault.
            loginManager.setBILogEventListener(BiReporter::logSdkEventDefault);
        } else {
            LogUtils.e("没有开启美泰163登录，无法使用美泰登录功能");
        }
    }

    public Wellevex163LoginChannel(Fragment fragment) {
        this.fragment = fragment;
        // Uses the fragment's host Activity as the manager's context; fragment.getActivity() is
        // null while the fragment is detached.
        initLoginManager(fragment.getActivity());
    }

    @Override
    public void login(LoginListener loginListener) {
        if (wellevex163Enabled) {
            // Age info is pushed only when a selection exists. With none, nothing is sent and any
            // earlier value set on the manager is left as it was.
            AgeGateItem selectedAgeGateInfo = AppDataStore.getInstance().getAgeGateSelectedInfo();
            if (selectedAgeGateInfo != null) {
                AgeInfo ageInfo = new AgeInfo(selectedAgeGateInfo.isAdult(), selectedAgeGateInfo.getAge());
                loginManager.setUserAgeInfo(ageInfo);
            }
            this.loginListener = loginListener;
            // Fills the game language from the stored one only when none is set yet.
            if (GameConfig.INSTANCE.getGameLanguage() == null) {
                GameConfig.INSTANCE.setGameLanguage(AppDataStore.getInstance().getLanguage());
            }
            // The Activity is used when both exist. With neither, no login starts and the listener
            // is never called.
            if (activity != null) {
                loginManager.login(activity);
            } else if (fragment != null) {
                loginManager.login(fragment);
            }
        } else {
            LogUtils.e("没有开启美泰163登录，无法使用美泰登录功能");
            // A disabled channel fails at once with code 10003, without touching the null manager.
            loginListener.onLoginFailed(ChannelType.LOGIN_WELLEVEX_163, 10003, "Disable the obrezo login.");
        }
    }

    @Override
    public void logout(LogoutCallback logoutCallback) {
        // No sign-out work happens here; the callback is just invoked, and a null callback is
        // ignored.
        if (logoutCallback != null) {
            logoutCallback.onLogout();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
    }
    
}
