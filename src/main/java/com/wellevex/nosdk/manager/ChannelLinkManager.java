/*
 * Links a third-party login channel to the current SDK account and keeps a per-channel map of the
 * account's linked profiles. linkChannel wraps the caller's listener, adds a DelegateFragment to
 * the activity, picks the enabled channel login and starts it. A channel success goes to
 * bindChannel, which sends the channel user id and token to SdkApi.bindAccount; a server success
 * then goes to updateUserAfterBind, which upgrades a guest user in AppDataStore and rebuilds the
 * cache before notifying. requestUserInfo fills the same cache from SdkApi.queryAccountInfo. The
 * cache, the last account id and dataChanged are static and shared by every instance, while the
 * channel logins, listeners and loading dialog belong to one instance.
 */
package com.wellevex.nosdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.wellevex.common.tool.DelegateFragment;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.R;
import com.wellevex.nosdk.bean.ChannelLoginData;
import com.wellevex.nosdk.bean.ChannelUserInfo;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.analytics.BiReporter;
import com.wellevex.nosdk.analytics.EventParams;
import com.wellevex.nosdk.callback.OnLinkChannelListener;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.channel.login.LoginChannel;
import com.wellevex.nosdk.channel.login.impl.FacebookLogin;
import com.wellevex.nosdk.channel.login.impl.GooglePlayLoginImpl;
import com.wellevex.nosdk.channel.login.impl.Wellevex163LoginChannel;
import com.wellevex.nosdk.channel.login.impl.SnapChatLogin;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.net.SdkApi;
import com.wellevex.nosdk.utils.ResourceUtils2;
import com.wellevex.nosdk.view.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号托管管理类
 */
public class ChannelLinkManager {

    private Activity activity;
    /**
     * Created once by attachDelegateFragment and passed to the Google, Facebook and 163 channel
     * logins.
     */
    private DelegateFragment delegateFragment;
    /**
     * Replaced on each linkChannel call. The shared login listener and the bind callbacks read
     * this field when they fire, so results go to the wrapper set by the most recent call.
     */
    private OnLinkChannelListener linkListener;
    private FacebookLogin facebookLogin;
    private GooglePlayLoginImpl googleLogin;
    private Wellevex163LoginChannel wellevex163Login;
    private SnapChatLogin snapChatLogin;
    private LoginChannel.LoginListener loginListener;
    private LoadingDialog loadingDialog;

    //标记用户id
    private static String lastAccountId = null;
    //标记数据是否有修改，有修改时请求接口
    public static boolean dataChanged = true;
    //标记数据缓存
    private static Map<Integer, ChannelUserInfo> userInfoCache = new HashMap<>();

    /**
     * Keeps the activity for the fragment manager, the loading dialog and the SnapChat login. Any
     * code can set the public static dataChanged to true to force the next requestUserInfo to
     * query the server.
     */
    public ChannelLinkManager(Activity activity) {
        this.activity = activity;
    }

    public interface UserInfoCallback {
        void onSuccess3(Map<Integer, ChannelUserInfo> map);

        void onFailure(int code, String msg);
    }


    public void requestUserInfo(UserInfoCallback callback) {
        requestUserInfo(callback, false);
    }

    /**
     * 请求用户渠道账户信息
     */
    public void requestUserInfo(UserInfoCallback callback, boolean loading) {
        // A null callback means no work at all, and with no current user the callback gets 10011.
        // The server is skipped only when dataChanged is false and the account id equals the last
        // one requested; TextUtils.equals treats two nulls as equal. The cached path hands back
        // the shared static map itself, so a caller that keeps it sees later changes.
        if (callback == null) {
            return;
        }
        User user = AppDataStore.getInstance().getCurrentUser();
        if (user == null) {
            callback.onFailure(10011, "Login first.");
            return;
        }
        String accountId = user.getAccountId();
        if (!dataChanged && TextUtils.equals(lastAccountId, accountId)) {
            //用户没切换，且已经成功获取数据，直接返回，不需要刷新请求 accountInfo
            LogUtils.d("用户没切换，且已经成功获取数据，直接返回，不需要刷新请求 accountInfo");
            callback.onSuccess3(userInfoCache);
            return;
        }
        //重置标位和id
        lastAccountId = accountId;
        // The cache is emptied before the request. If the request fails, the map stays empty and
        // dataChanged is set to true, so the next call retries.
        userInfoCache.clear();
        //请求
        if (loading) {
            showLoading();
        }
        SdkApi.queryAccountInfo(AppDataStore.getInstance().getToken(), new SdkApi.ApiCallback() {
            @Override
            public void onSuccess2(JSONObject jObj) {
                //成功了，更新标记
                dataChanged = false;
                dismissLoading();
                LogUtils.d("个人信息：" + jObj);
                // Each key of "info" is a channel id as text, parsed with Integer.valueOf. For
                // example {"info":{"1":{..},"3":{..}}} gives map keys 1 and 3, each value built by
                // ChannelUserInfo.format from that key's object. A missing info object leaves the
                // map empty but still reports success.
                JSONObject infoObj = null;
                if (jObj != null) {
                    infoObj = jObj.optJSONObject("info");
                }
                if (infoObj != null) {
                    Iterator<String> iterator = infoObj.keys();
                    while (iterator.hasNext()) {
                        String channelId = iterator.next();
                        userInfoCache.put(Integer.valueOf(channelId), ChannelUserInfo.format(infoObj.optJSONObject(channelId)));
                    }
                }
                callback.onSuccess3(userInfoCache);
            }

            @Override
            public void onFailure(int code, String msg) {
                //失败了，标记需要重新请求
                dataChanged = true;
                dismissLoading();
                LogUtils.d("code = " + code + ", msg = " + msg);
                callback.onFailure(code, msg);
            }
        });
    }



    /**
     * 绑定渠道
     */
    public void linkChannel(ChannelType channelType, OnLinkChannelListener listener) {
        // The wrapper closes the loading dialog before passing each result on to the caller's
        // listener, so both bind results and the immediate failures below reach the caller with
        // the dialog closed.
        linkListener = new OnLinkChannelListener() {
            @Override
            public void onSuccess(int channelId, Map<Integer, ChannelUserInfo> map, ChannelLoginData channelLoginData) {
                dismissLoading();
                listener.onSuccess(channelId, map, channelLoginData);
            }

            @Override
            public void onFailure(int channelId, int code, String errorMsg) {
                dismissLoading();
                listener.onFailure(channelId, code, errorMsg);
            }
        };
        // Must run before the switch, because three of the channel logins are constructed with the
        // delegate fragment.
        attachDelegateFragment();
        LoginChannel loginChannel = null;
        // Each channel login is built on first use and reused on later calls. A channel disabled
        // in GameConfig leaves loginChannel null, and so does any ChannelType without a case here.
        switch (channelType) {
            case LOGIN_GOOGLE_PLAY:
                if (GameConfig.INSTANCE.isEnableGoogleLogin()) {
                    if (googleLogin == null) {
                        googleLogin = new GooglePlayLoginImpl(delegateFragment);
                    }
                    loginChannel = googleLogin;
                }
                break;
            case LOGIN_FACE_BOOK:
                if (GameConfig.INSTANCE.isEnableFacebookLogin()) {
                    if (facebookLogin == null) {
                        facebookLogin = new FacebookLogin(delegateFragment);
                    }
                    loginChannel = facebookLogin;
                }
                break;
            case LOGIN_WELLEVEX_163:
                if (GameConfig.INSTANCE.isEnableWellevex163Login()) {
                    if (wellevex163Login == null) {
                        wellevex163Login = new Wellevex163LoginChannel(delegateFragment);
                    }
                    loginChannel = wellevex163Login;
                }
                break;
            case LOGIN_SNAP_CHAT:
                if (GameConfig.INSTANCE.isEnableSnapChatLogin()) {
                    if (snapChatLogin == null) {
                        snapChatLogin = new SnapChatLogin(activity);
                    }
                    loginChannel = snapChatLogin;
                }
                break;
        }
        if (loginChannel == null) {
            // A channel that is unsupported or disabled fails at once with code -1 and the
            // not-supported string, without a login attempt or an analytics event.
            linkListener.onFailure(channelType.getChannelId(), -1, ResourceUtils2.getString(R.string.n_sdk_channel_not_support_link));
            return;
        }
        // The link event is logged only when a channel login is about to start; the login's result
        // then comes back through getLoginListener.
        BiReporter.logSdkEventDefault("usercenter_link", EventParams.factory.channelIdParams(channelType.getChannelId()));
        // The channel login reports through the shared listener from getLoginListener.
        loginChannel.login(getLoginListener());
    }

    //初始化一个fragment代理的，可以使用该fragment触发回调,用来处理登录后回调
    private void attachDelegateFragment() {
        // Adds the fragment only once per instance, and executePendingTransactions applies the add
        // right away so the fragment is attached before a channel login uses it. The listener set
        // on the fragment forwards each activity result to the Facebook and 163 logins if they
        // exist; the Google and SnapChat logins receive none from here.
        if (delegateFragment == null) {
            delegateFragment = new DelegateFragment();
            delegateFragment.setOnActivityResultListener((requestCode, resultCode, data) -> {
                if (facebookLogin != null) {
                    facebookLogin.onActivityResult(requestCode, resultCode, data);
                }
                if (wellevex163Login != null) {
                    wellevex163Login.onActivityResult(requestCode, resultCode, data);
                }
            });
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(delegateFragment, "AccountManagerDelegateFragment")
                    .commitAllowingStateLoss();
            activity.getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * 获取登录回调
     *
     * @return 登录回调
     */
    private LoginChannel.LoginListener getLoginListener() {
        // A channel success goes straight to bindChannel with the channel's user data. On failure
        // the link listener always receives code 1, with the cancel message when the channel
        // reports 10004 and the generic link-failed message otherwise. If no link listener is set,
        // the failure is dropped.
        if (loginListener == null) {
            loginListener = new LoginChannel.LoginListener() {
                @Override
                public void onLoginSuccess(ChannelType channel, Map userInfo) {
                    LogUtils.d("登录成功：" + channel.getText() + ", data = " + userInfo.toString());
                    bindChannel(channel, userInfo);
                }

                @Override
                public void onLoginFailed(ChannelType channel, int code, String msg) {
                    LogUtils.d("登录失败：" + channel.getText() + ", msg = " + msg);
                    String errorMsg = ResourceUtils2.getString(R.string.n_sdk_link_fail);
                    if (code == 10004) {
                        errorMsg = ResourceUtils2.getString(R.string.n_sdk_link_cancel);
                    }
                    //失败回调通知
                    if (linkListener != null) {
                        linkListener.onFailure(channel.getChannelId(), 1, errorMsg);
                    }
                }
            };
        }
        return loginListener;
    }

    /**
     * 绑定渠道登录
     */
    private void bindChannel(ChannelType type, Map<String, Object> loginData) {
        // user_id and token are read with String.valueOf, so a missing key is sent as the text
        // "null". Server errors are mapped as follows: 200004 becomes code 2 with the
        // account-exists message, 10006 becomes -2 with the network-error message, and any other
        // code is passed through with the generic link-failed message.
        LogUtils.d("请求接口绑定账号");
        String channelUserId = String.valueOf(loginData.get("user_id"));
        String channelToken = String.valueOf(loginData.get("token"));
        showLoading();
        SdkApi.bindAccount(AppDataStore.getInstance().getToken(), type.getChannelId(), channelUserId, channelToken, new SdkApi.ApiCallback() {
            @Override
            public void onSuccess2(JSONObject jObj) {
                dismissLoading();
                // Logged before the cache update, so the success event is recorded even when no
                // link listener is set.
                BiReporter.logSdkEventDefault("usercenter_link_success", EventParams.factory.channelIdParams(type.getChannelId()));
                LogUtils.d("绑定" + type.getText() + "成功");
                //更新sdk缓存
                updateUserAfterBind(jObj, loginData, type);
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissLoading();
                if (linkListener == null) {
                    return;
                }
                if (code == 200004) {
                    linkListener.onFailure(type.getChannelId(), 2, ResourceUtils2.getString(R.string.n_sdk_link_fail_account_exist));
                } else if (code == 10006) {
                    linkListener.onFailure(type.getChannelId(), -2, ResourceUtils2.getString(R.string.n_sdk_network_error));
                } else {
                    linkListener.onFailure(type.getChannelId(), code, ResourceUtils2.getString(R.string.n_sdk_link_fail));
                }
            }
        });
    }

    /**
     * 绑定成功后更新sdk缓存
     */
    private void updateUserAfterBind(JSONObject bindData, Map<String, Object> userInfo, ChannelType currentChannel) {
        //缓存更新
        User user = AppDataStore.getInstance().getCurrentUser();
        // Only a user whose login channel is still the guest channel is rewritten. The server's
        // noToken, newuname and gid replace the token, user name and global id, and the channel
        // profile fields come from the login map. The last-login records and the stored token then
        // switch to the new channel, and the stored guest id is cleared to an empty string. For a
        // user already on a channel these steps are skipped, and only the upload and cache refresh
        // below run.
        if (user != null && user.getLoginChannel() == ChannelType.LOGIN_GUEST.getChannelId()) {
            LogUtils.d("更新缓存中的User数据");
            user.setToken(bindData.optString("noToken"));
            user.setUserName(bindData.optString("newuname"));
            user.setGlobalId(bindData.optString("gid"));
            user.setLoginChannel(currentChannel.getChannelId());
            user.setChannelUserId(String.valueOf(userInfo.get("user_id")));
            user.setChannelUserName(String.valueOf(userInfo.get("user_name")));
            user.setChannelUserIconUrl(String.valueOf(userInfo.get("user_icon_url")));
            user.setChannelUserFirstName(String.valueOf(userInfo.get("user_first_name")));
            user.setChannelUserLastName(String.valueOf(userInfo.get("user_last_name")));
            user.setChannelUserAccount(String.valueOf(userInfo.get("user_account")));
            AppDataStore.getInstance().setCurrentUser(user);
            AppDataStore.getInstance().setLastLoginSuccessUserId(user.getAccountId());
            LogUtils.d("绑定渠道前为游客，需要重制游客id，切换last登录渠道和更新token");
            AppDataStore.getInstance().setGuestId("");//修改游客id
            AppDataStore.getInstance().setLastLoginChannelUserId(user.getChannelUserId());
            AppDataStore.getInstance().setLastLoginChannelUserName(user.getChannelUserName());
            AppDataStore.getInstance().setLastLoginChannelUserFirstName(user.getChannelUserFirstName());
            AppDataStore.getInstance().setLastLoginChannelUserLastName(user.getChannelUserLastName());
            AppDataStore.getInstance().setLastLoginChannelUserIconUrl(user.getChannelUserIconUrl());
            AppDataStore.getInstance().setLastLoginChannelUserAccount(user.getChannelUserAccount());
            AppDataStore.getInstance().setLastLoginChannelId(currentChannel.getChannelId());
            AppDataStore.getInstance().setToken(user.getToken());
        }
        // Runs after any guest upgrade, so it reads the new token that the upgrade stored.
        AllowSellUploader.saveUserInfo(AppDataStore.getInstance().getToken(), currentChannel.getChannelId(), String.valueOf(userInfo.get("user_account")));
        //每次绑定成功后更新userInfo缓存
        userInfoCache.clear();
        // Rebuilds the cache from the bind response's info object, using the same channel-id keys
        // as requestUserInfo, and leaves dataChanged untouched. If info is absent, the cache ends
        // up empty.
        JSONObject infoObj = bindData.optJSONObject("info");
        if (infoObj != null) {
            Iterator<String> iterator = infoObj.keys();
            while (iterator.hasNext()) {
                String channelId = iterator.next();
                userInfoCache.put(Integer.valueOf(channelId), ChannelUserInfo.format(infoObj.optJSONObject(channelId)));
            }
        }
        if (linkListener == null) {
            return;
        }
        ChannelLoginData channelLoginData = new ChannelLoginData();
        channelLoginData.setChannelId(currentChannel.getChannelId());
        channelLoginData.copyFromChannelLoginData(userInfo);
        // The listener gets a copy of the cache, so later clears of the shared map do not change
        // what the caller received.
        linkListener.onSuccess(currentChannel.getChannelId(), new HashMap<>(userInfoCache), channelLoginData);
    }

    /**
     * The dialog is created once per instance on the activity and then reused.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created, so failure paths may call it without a prior
     * showLoading.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
