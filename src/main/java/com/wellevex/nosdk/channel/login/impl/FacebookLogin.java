/*
 * Wraps the Facebook SDK as a LoginChannel: it logs a user in, reads the profile through the Graph
 * API, queries granted permissions and pages through friends. The constructor runs init, which
 * sets facebookEnabled and sdkInitialized and registers the SDK login callback; most public
 * methods check those flags first. login reuses a valid current token, else tries to restore a
 * saved session, else starts the read-permission flow. Each success path ends in fetchUserInfo,
 * which hands the token plus profile fields to the stored loginListener. The hosting screen must
 * forward onActivityResult so the CallbackManager can deliver the authorization outcome.
 */
package com.wellevex.nosdk.channel.login.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.wellevex.common.debugview.DebugViewManager;
import com.wellevex.common.debugview.LogType;
import com.wellevex.common.debugview.ToolsType;
import com.wellevex.common.utils.AppUtils;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.bean.FacebookUser;
import com.wellevex.nosdk.analytics.BiReporter;
import com.wellevex.nosdk.analytics.EventParams;
import com.wellevex.nosdk.callback.SdkQueryFacebookFriendsCallback;
import com.wellevex.nosdk.channel.ChannelType;
import com.wellevex.nosdk.channel.login.LoginChannel;
import com.wellevex.nosdk.config.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类作为facebook的门面，对外提供统一的登陆接口；
 * 该类负责从Facebook授权，到获取用户信息，并赋值给LoginListener回调；
 */
public class FacebookLogin implements LoginChannel {

    /**
     * Exactly one of activity and fragment is set, depending on the constructor used; requestLogin
     * prefers activity when opening the authorization screen.
     */
    private Activity activity;
    private Fragment fragment;
    private Context appContext;
    /**
     * Created only when Facebook login is enabled; onActivityResult feeds it, and it dispatches to
     * the callback registered in init.
     */
    private CallbackManager callbackManager;
    /**
     * Listener of the most recent login call. The SDK callback and fetchUserInfo read it when they
     * fire, so a newer login call redirects results still pending.
     */
    private LoginListener loginListener;
    /**
     * True only when login is enabled and the SDK was already initialized during init; it is
     * assigned nowhere else.
     */
    private boolean sdkInitialized;
    private boolean facebookEnabled;

    private AuthCancelListener authCancelListener;

    /**
     * Set in requestLogin and subtracted in the SDK callbacks to report how long authorization
     * took; for example, a start at 1000 ms and a success at 4500 ms logs 3500.
     */
    private long loginStartTime = 0;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        init(activity);
    }

    public FacebookLogin(Fragment fragment) {
        this.fragment = fragment;
        // fragment.getActivity() must be non-null here, because init reads its application
        // context.
        init(fragment.getActivity());

    }

    private void init(Context context) {
        // The application context is what the SDK callbacks later pass to the installed-app check.
        appContext = context.getApplicationContext();

        facebookEnabled = GameConfig.INSTANCE.isEnableFacebookLogin();
        // When login is disabled, init stops before creating callbackManager, so sdkInitialized
        // stays false and onActivityResult returns early.
        if (!facebookEnabled) {
            LogUtils.e("没有开启Facebook登录，无法使用Facebook登录功能。");
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        // callbackManager already exists at this point, so onActivityResult can still forward
        // results even though no login callback gets registered.
        if (!FacebookSdk.isInitialized()) {
            LogUtils.d("Facebook is not initialized.");
            return;
        }
        sdkInitialized = true;

        //注册回调
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    // Authorization succeeded, but the listener is told only later, by
                    // fetchUserInfo, once the profile request completes.
                    @Override
                    public void onSuccess(LoginResult result) {
                        fetchUserInfo(result.getAccessToken());
                        //打点
                        boolean install = AppUtils.checkAppInstalled(appContext, "com.facebook.katana");
                        // The install flag records whether the Facebook app package is present; it
                        // is reported with the time elapsed since loginStartTime.
                        BiReporter.logSdkEventDefault(
                                "platform_login_success",
                                EventParams.factory.installLoginTimeParams(ChannelType.LOGIN_FACE_BOOK.getChannelId(), System.currentTimeMillis() - loginStartTime, install)
                        );

                    }

                    @Override
                    public void onCancel() {
                        // Cancellation (10004) and SDK errors (10005) go straight to loginListener
                        // without any profile request.
                        loginListener.onLoginFailed(ChannelType.LOGIN_FACE_BOOK, 10004, "User cancel login");
                        //打点
                        boolean install = AppUtils.checkAppInstalled(appContext, "com.facebook.katana");
                        BiReporter.logSdkEventDefault(
                                "platform_login_fail",
                                EventParams.factory.installLoginTimeAndMsgParams(ChannelType.LOGIN_FACE_BOOK.getChannelId(), System.currentTimeMillis() - loginStartTime, install, "login cancel")
                        );
                    }

                    @Override
                    public void onError(FacebookException error) {
                        loginListener.onLoginFailed(ChannelType.LOGIN_FACE_BOOK, 10005, error.toString());
                        //打点
                        boolean install = AppUtils.checkAppInstalled(appContext, "com.facebook.katana");
                        BiReporter.logSdkEventDefault(
                                "platform_login_fail",
                                EventParams.factory.installLoginTimeAndMsgParams(ChannelType.LOGIN_FACE_BOOK.getChannelId(), System.currentTimeMillis() - loginStartTime, install, error.getMessage())
                        );
                    }
                });
    }

    @Override
    public void login(final LoginListener listener) {
        // A null listener is only logged, since there is nowhere to report the failure.
        if (listener == null) {
            LogUtils.e("Facebook登录-OnChannelLoginListener 为null");
            return;
        }

        // Disabled login and an uninitialized SDK both fail with code 10003; only the message
        // differs.
        if (!facebookEnabled) {
            listener.onLoginFailed(ChannelType.LOGIN_FACE_BOOK, 10003, "Disable the facebook login");
            return;
        }

        if (!sdkInitialized) {
            listener.onLoginFailed(ChannelType.LOGIN_FACE_BOOK, 10003, "Facebook is not init success.");
            return;
        }

        // Stored before any asynchronous step, so the SDK callback and fetchUserInfo report to
        // this listener.
        loginListener = listener;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A present, unexpired token skips the login UI: the refresh runs in the background while
        // fetchUserInfo uses the current token right away.
        if (token != null && !token.isExpired()) {
            LogUtils.d("Facebook accessToken还没过期");
            AccessToken.refreshCurrentAccessTokenAsync();
            fetchUserInfo(token);
            if (GameConfig.INSTANCE.getDebug()) {
                DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_LOGIN, String.valueOf(true));
            }
        } else {
            // 尝试恢复已有的登录状态，失败时走授权登录流程
            Activity context = this.activity;
            // With the fragment constructor, activity is null, so the fragment's current activity
            // is used; that is null when the fragment is detached.
            if (context == null && this.fragment != null) {
                context = this.fragment.getActivity();
            }
            // Without an activity the saved-session lookup cannot run, so login fails with 10005.
            if (context == null) {
                loginListener.onLoginFailed(
                        ChannelType.LOGIN_FACE_BOOK,
                        10005,
                        "The context is null."
                );

                if (GameConfig.INSTANCE.getDebug()) {
                    DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_LOGIN, String.valueOf(false));
                }
                return;
            }
            // retrieveLoginStatus tries to recover a session without showing UI; only its failure
            // or error opens the authorization flow through requestLogin.
            LoginManager.getInstance().retrieveLoginStatus(context, new LoginStatusCallback() {
                @Override
                public void onCompleted(AccessToken accessToken) {
                    //已登录，直接用该accessToken获取用户信息
                    LogUtils.d("Facebook retrieveLoginStatus onCompleted.");
                    fetchUserInfo(accessToken);
                }

                @Override
                public void onFailure() {
                    //未登录，走授权登录流程
                    LogUtils.d("Facebook retrieveLoginStatus onFailure.");
                    requestLogin();
                }

                @Override
                public void onError(Exception exception) {
                    //出错时同样走授权登录流程
                    LogUtils.d("Facebook retrieveLoginStatus onError.");
                    requestLogin();
                }
            });
        }
    }

    @Override
    public void logout(LogoutCallback callback) {
        // The SDK logout is skipped when the SDK was never set up, but a non-null callback is
        // notified in every case.
        if (sdkInitialized && facebookEnabled) {
            LoginManager.getInstance().logOut();
        }
        if (callback != null) {
            callback.onLogout();
        }

        if (GameConfig.INSTANCE.getDebug()) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_LOGIN, String.valueOf(false));
        }

    }

    @Override
    public boolean needsLogin() {
        // Without the SDK a login is always needed; otherwise the token must exist, and neither
        // the token nor its data access may have expired.
        if (!sdkInitialized) {
            return true;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean needsLogin = true;
        if (accessToken != null && !accessToken.isExpired() && !accessToken.isDataAccessExpired()) {
            needsLogin = false;
        }

        return needsLogin;
    }

    @Override
    public void getUserInfo(final UserInfoCallback callback) {
        // Answers null when the SDK is not initialized or the token is missing or expired;
        // callback must not be null.
        if (!sdkInitialized) {
            LogUtils.d("Facebook is not init success. getChannelUserInfo failed.");
            callback.onResult(null);
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired() || accessToken.isDataAccessExpired()) {
            callback.onResult(null);
            return;
        }

        //请求用户信息
        GraphRequest graphRequest = new GraphRequest(accessToken, accessToken.getUserId(), null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LogUtils.d(graphResponse.toString());

                // If parsing gives no user, the callback still gets an empty map rather than null,
                // unlike the early exits above.
                FacebookUser user = FacebookUser.format(graphResponse.getJSONObject());
                Map<String, Object> userInfo = new HashMap<>();
                if (user != null) {
                    userInfo.put("user_name", user.getName());
                    userInfo.put("user_first_name", user.getFirstName());
                    userInfo.put("user_last_name", user.getLastName());
                    userInfo.put("user_icon_url", user.getPictureUrl());
                    userInfo.put("user_account", user.getEmail());
                }
                LogUtils.d(userInfo.toString());

                // The result is delivered before the error check, so the callback fires even when
                // the request failed.
                callback.onResult(userInfo);

                if (authCancelListener != null) {
                    // Other Graph errors are not forwarded anywhere; only the code pair below
                    // reaches authCancelListener.
                    FacebookRequestError error = graphResponse.getError();
                    if (error != null) {
                        if (error.getErrorCode() == 190 && error.getSubErrorCode() == 458) {
                            //如果出现该问题，则认为授权被取消
                            authCancelListener.onAuthCancel(ChannelType.LOGIN_FACE_BOOK, error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // Uses the same field list as fetchUserInfo, so both methods produce the same user_* keys;
        // the picture is requested at 256 by 256.
        parameters.putString("fields", "id,name,first_name,last_name,picture.width(256).height(256),email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    @Override
    public void setAuthCancelListener(AuthCancelListener listener) {
        // Only getUserInfo consults this listener.
        this.authCancelListener = listener;
    }

    @Override
    public void queryPermissions(PermissionsCallback callback) {
        // Each answer carries success and msg; failures add an empty data list, and success
        // returns the Graph body, whose data lists the permissions, with the two flags added.
        Map<String, Object> resultMap = new HashMap<>();
        if (!sdkInitialized) {
            resultMap.put("success", false);
            resultMap.put("data", new ArrayList<String>());
            resultMap.put("msg", "Facebook is init failed.");
            callback.onResult(ChannelType.LOGIN_FACE_BOOK, new JSONObject(resultMap));
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Unlike needsLogin, this does not check data-access expiry, so the Graph call may still
        // fail and its message ends up in msg.
        if (accessToken == null || accessToken.isExpired()){
            resultMap.put("success", false);
            resultMap.put("data", new ArrayList<String>());
            resultMap.put("msg", "fb accessToken is null or expired.");
            callback.onResult(ChannelType.LOGIN_FACE_BOOK, new JSONObject(resultMap));
            return;
        }

        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/permissions",
                response -> {
                    LogUtils.d("queryUserPermissions: " + response.toString());
                    JSONObject result = response.getJsonObject();
                    // A response counts as successful only with no error and a non-null body; the
                    // failure branch fills resultMap, which belongs to this call alone.
                    if (response.getError() == null && result != null){
                        try {
                            result.put("success",true);
                            result.put("msg","success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult(ChannelType.LOGIN_FACE_BOOK, result);

                    }else{
                        resultMap.put("success", false);
                        resultMap.put("data", new ArrayList<String>());
                        if (response.getError() != null){
                            resultMap.put("msg", response.getError().getErrorMessage());
                        } else{
                            resultMap.put("msg", "fb return data is null.");
                        }
                        callback.onResult(ChannelType.LOGIN_FACE_BOOK, new JSONObject(resultMap));

                    }
                });
        request.executeAsync();
    }

    /**
     * 从Facebook获取信息并且构建loginInfo
     */
    private void fetchUserInfo(AccessToken token) {
        // token and user_id are put in before the profile request, so a success report includes at
        // least these two keys.
        final Map<String, Object> params = new HashMap<>();

        //构建AccessToken
        params.put("token", token.getToken());
        params.put("user_id", token.getUserId());

        //构建user数据
        GraphRequest graphRequest = new GraphRequest(token, token.getUserId(), null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                LogUtils.d(graphResponse.toString());

                FacebookUser user = FacebookUser.format(graphResponse.getJSONObject());
                // When parsing gives no user, only token and user_id remain, and the login is
                // still reported as successful.
                if (user != null) {
                    params.put("user_name", user.getName());
                    params.put("user_first_name", user.getFirstName());
                    params.put("user_last_name", user.getLastName());
                    params.put("user_icon_url", user.getPictureUrl());
                    params.put("user_account", user.getEmail());
                }
                LogUtils.d(params.toString());

                // loginListener is read when the response arrives, not when the request was sent.
                loginListener.onLoginSuccess(ChannelType.LOGIN_FACE_BOOK, params);
                if (GameConfig.INSTANCE.getDebug()) {
                    DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_LOGIN, String.valueOf(true));
                }

            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,picture.width(256).height(256),email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();

    }

    /**
     * 获取FaceBook好友列表
     */
    public void queryFriends(int pageSize, String pageAfter, SdkQueryFacebookFriendsCallback callback) {
        // Checks run in order: login disabled (10014), friend lookup disabled (10021), SDK not
        // initialized (10003).
        if (!facebookEnabled) {
            callback.onFailure(10014, "游戏关闭了Facebook登录，不支持查询好友列表");
            return;
        }

        if (!GameConfig.INSTANCE.isEnableGetFacebookFriends()) {
            callback.onFailure(10021, "游戏关闭了获取Facebook好友列表功能");
            return;
        }

        if (!sdkInitialized) {
            callback.onFailure(10003, "Facebook is not init success.");
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            LogUtils.d("token过期，先登录");
            // Logs in first and fetches friends from the success callback. This replaces
            // loginListener, and any login failure is reported as 10005 whatever the original
            // code.
            login(new LoginListener() {
                @Override
                public void onLoginSuccess(ChannelType channel, Map userInfo) {
                    LogUtils.d("登录成功，调用api获取好友列表");
                    fetchFriends(pageSize, pageAfter, callback);
                }

                @Override
                public void onLoginFailed(ChannelType channel, int code, String message) {
                    callback.onFailure(10005, "Facebook login fail");
                }
            });
            return;
        }

        LogUtils.d("token没过期，直接查询");
        fetchFriends(pageSize, pageAfter, callback);
    }

    /**
     * 获取好友列表（实际请求函数）
     *
     * @param pageSize  页个数，小于0时取10
     * @param pageAfter 分页游标，为空时从第一页开始查询
     */
    private void fetchFriends(int pageSize, String pageAfter, final SdkQueryFacebookFriendsCallback callback) {
        // Reads the current token at send time, which queryFriends has just checked or obtained
        // through login.
        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray friendsArray, GraphResponse response) {
                if (response == null) {
                    callback.onFailure(-1, "graph response is null.");
                    return;
                }
                LogUtils.d(response.toString());

                // 读取 page 附加参数
                JSONObject jsonObject = response.getJSONObject();
                // Without a response body, the Graph error code and message are passed through,
                // with placeholder messages when either is missing.
                if (jsonObject == null) {
                    FacebookRequestError error = response.getError();
                    String errorMsg;
                    if (error != null) {
                        errorMsg = error.getErrorMessage();
                        if (errorMsg == null) {
                            errorMsg = "error is null";
                        }
                        callback.onFailure(error.getErrorCode(), errorMsg);
                    } else {
                        callback.onFailure(-1, "graph response data is null.");
                    }
                    return;
                }
                JSONObject jsonPage = jsonObject.optJSONObject("paging");
                // Stays empty on the last page, which makes the hasMore flag false.
                String pageAfter = "";

                // A next link must exist as well; without it, any after cursor is ignored and the
                // page is treated as the last.
                if (jsonPage != null && jsonPage.has("cursors") && jsonPage.has("next")) {
                    // 存在分页信息

                    // 分页游标
                    JSONObject jsonCursors = jsonPage.optJSONObject("cursors");
                    if (jsonCursors != null) {
                        // 用于查询下一页的偏移量
                        pageAfter = jsonCursors.optString("after");
                    }
                }

                // 返回结果
                List<FacebookUser> userList = FacebookUser.format(friendsArray);
                // For example, paging {cursors:{after:'abc'},next:...} gives pageAfter 'abc' and
                // hasMore true; no paging gives '' and false.
                callback.onResult(userList, pageAfter, !TextUtils.isEmpty(pageAfter));
            }
        });

        // 参数处理
        if (pageSize < 0) {
            // 默认10个
            pageSize = 10;
        }

        // Parameters are attached after the callback is built but before executeAsync; a pageSize
        // of 0 is sent as limit 0, while -5 becomes 10.
        Bundle parameters = new Bundle();
        // 每页的个数
        parameters.putString("limit", String.valueOf(pageSize));
        parameters.putString("fields", "picture.width(256).height(256),id,name,first_name,last_name,email");
        // 传入分页游标
        if (!TextUtils.isEmpty(pageAfter)) {
            // The after cursor from an earlier onResult resumes the listing at the next page.
            LogUtils.d("从pageAfter开始查询： " + pageAfter);
            parameters.putString("pretty", "0");
            parameters.putString("after", pageAfter);
        }
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * 将登录页面的返回结果转给Facebook处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When login is disabled, callbackManager was never created, so returning here keeps it
        // from being touched.
        if (!facebookEnabled) {
            LogUtils.i("FacebookLogin is close, don't need to handle onActivityResult.");
            return;
        }
        // Passes the result to the callback registered in init, which then calls fetchUserInfo or
        // reports a failure.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * request请求授权
     */
    private void requestLogin() {
        // public_profile and email are always requested; user_friends is requested only when
        // friend lookup is enabled, the same flag queryFriends checks.
        List<String> mPermissions = new ArrayList<>();
        mPermissions.add("public_profile");
        mPermissions.add("email");

        // 获取好友列表需要申请 user_friends 权限
        if (GameConfig.INSTANCE.isEnableGetFacebookFriends()) {
            LogUtils.d("游戏开启了获取fb好友列表功能~");
            mPermissions.add("user_friends");
        }

        boolean install = AppUtils.checkAppInstalled(appContext, "com.facebook.katana");
        BiReporter.logSdkEventDefault(
                "platform_login",
                EventParams.factory.installLoginParams(ChannelType.LOGIN_FACE_BOOK.getChannelId(), install)
        );
        // Taken just before the login screen opens, so the callbacks measure only the
        // authorization step itself.
        loginStartTime = System.currentTimeMillis();
        // activity takes priority; only one of the two is set, matching the constructor that was
        // used.
        if (activity != null) {
            LoginManager.getInstance().logInWithReadPermissions(activity, mPermissions);
        } else if (fragment != null) {
            LoginManager.getInstance().logInWithReadPermissions(fragment, mPermissions);
        }

        //调试模式下记录登录尚未完成
        if (GameConfig.INSTANCE.getDebug()) {
            DebugViewManager.logIgnoreInit(LogType.CHECK_TOOL, ToolsType.FB_LOGIN, String.valueOf(false));
        }
    }
}
