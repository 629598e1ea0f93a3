/*
 * Builds and sends the SDK's signed HTTP POST requests for init, age gate, login, payment, account
 * transfer, deep link, mail and other server queries, and turns the replies into ApiCallback
 * results. Most public methods build a parameter map, either from buildBaseParams or, for login
 * and order calls, from buildParamsWithStoreRegion once loadStoreConfig has resolved a store
 * token. They then add session headers and hand off to a private post helper, which adds the
 * signature and sid headers. Most replies pass through WrappedCallback, which parses the envelope,
 * records server time on success, reports failures to analytics and, for calls flagged important,
 * moves the callback to the UI thread. The static state shared by all calls is the cached SDK
 * version string, the sid bucket and the store token held in SdkConfigHolder.
 */
package com.wellevex.nosdk.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellevex.common.env.EnvApiManager;
import com.wellevex.common.utils.DeviceUtils;
import com.wellevex.common.utils.LastServerTimeUtil;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.MultiLanguageUtils;
import com.wellevex.common.utils.SecurityUtils;
import com.wellevex.common.utils.ThreadHelper;
import com.wellevex.network.HttpUtils;
import com.wellevex.network.Request;
import com.wellevex.network.okhttp.OkHttpRequestManager;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.nosdk.R;
import com.wellevex.nosdk.analytics.BiReporter;
import com.wellevex.nosdk.analytics.EventParams;
import com.wellevex.nosdk.bean.AgeGateItem;
import com.wellevex.nosdk.bean.DeepLinkPageParam;
import com.wellevex.nosdk.bean.GameContactUsParam;
import com.wellevex.nosdk.bean.GamePostRequestResponse;
import com.wellevex.nosdk.bean.GetAnnouncementParam;
import com.wellevex.nosdk.bean.PaymentParams;
import com.wellevex.nosdk.bean.PopBoxBean;
import com.wellevex.nosdk.bean.RequestSocialChannelTokenParam;
import com.wellevex.nosdk.bean.User;
import com.wellevex.nosdk.callback.OnSdkCallback;
import com.wellevex.nosdk.callback.OnSdkSingleCallback;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.config.SdkConfigHolder;
import com.wellevex.nosdk.data.AppDataStore;
import com.wellevex.nosdk.data.database.table.Order;
import com.wellevex.nosdk.logan.LoganManager;
import com.wellevex.nosdk.manager.PayConfigManager;
import com.wellevex.nosdk.utils.DebugViewHelper;
import com.wellevex.nosdk.utils.ResourceUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for the SDK server calls. Unless noted, each body starts from
 * buildBaseParams, and each request carries the signed Nosdk-Sign and sid headers. Most calls pass
 * the session as a "sessionID" header. While useIpConnect is set several calls switch to the postViaIp
 * route.
 */
public class SdkApi {

    /**
     * Cached SDK version with any suffix from the first "-" removed. It is filled on the first
     * getSdkVersionName call and reused for the life of the process.
     */
    private static String sdkVersion;
    /**
     * Cached sid bucket from getSid. It stays null until an ad id exists, so a "-1" result is
     * never stored here. There is no synchronization, so two first calls at the same moment may
     * both compute it, and they produce the same value.
     */
    private static String sid;

    /**
     * Plain init path with the default timeout and no session header, with the checkAge flag
     * carried in the body. Unlike initSdkWithTimeout it ignores useIpConnect, and a host lookup
     * failure is reported as the generic 10006.
     */
    public static void initSdk(boolean waitingRoomEntryCheck, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("checkAge", waitingRoomEntryCheck);
        postWithHeaders(ApiUrl.getInitUrl(), null, params, new WrappedCallback(ApiUrl.getInitUrl(), callback, false));
    }

    /**
     * 仅初始化接口使用 v2 版本接口
     */
    public static void initSdkWithTimeout(boolean waitingRoomEntryCheck, int timeoutInMills, ApiCallback callback) {
        // Init without useIpConnect goes through postRequestV2 and is the only caller that turns on
        // UnknownHostError handling. The useIpConnect route uses the IP path with the same timeout.
        Map<String, Object> params = buildBaseParams();
        params.put("checkAge", waitingRoomEntryCheck);
        if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
            postViaIpV2(ApiUrl.getInitUrl(), null, params, new WrappedCallback(ApiUrl.getInitUrl(), callback, false), timeoutInMills);
        } else {
            postRequestV2(ApiUrl.getInitUrl(), null, params, new WrappedCallback(ApiUrl.getInitUrl(), callback, false, true), timeoutInMills);
        }
    }

    /**
     * Beyond the base params only the sessionID header is added. Because isImportantApi is false,
     * the reply is delivered on whatever thread the HTTP layer calls back on.
     */
    public static void queryAgeInfo(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getAgeInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getAgeInfoUrl(), callback, false));
    }

    /**
     * Age and type are read from item without a null check, so item must be non-null here. In
     * guestLogin, by contrast, a null item just leaves out the age fields.
     */
    public static void saveAgeInfo(String sessionId, AgeGateItem item, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("age", item.getAge());
        params.put("type", item.getType());
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);

        if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
            postViaIp(ApiUrl.getSaveAgeInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getSaveAgeInfoUrl(), callback, false));
        } else {
            postWithHeaders(ApiUrl.getSaveAgeInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getSaveAgeInfoUrl(), callback, false));
        }
    }

    /**
     * Flagged important, so WrappedCallback posts both success and failure to the UI thread.
     */
    public static void queryAccountInfo(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getAccountInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getAccountInfoUrl(), callback, true));
    }

    public static void queryProductList(String sessionId, int channelId, int[] goodsIds, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        // A null or empty goodsIds still sends goodsID as an empty array, so the key is always
        // present. For example, null becomes [] and {3, 7} becomes [3, 7].
        if (goodsIds != null && goodsIds.length > 0) {
            params.put("goodsID", goodsIds);
        } else {
            params.put("goodsID", new int[0]);
        }
        params.put("channelID", channelId);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);

        if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
            postViaIp(ApiUrl.getProductListUrl(), headers, params, new WrappedCallback(ApiUrl.getProductListUrl(), callback, false));
        } else {
            postWithHeaders(ApiUrl.getProductListUrl(), headers, params, new WrappedCallback(ApiUrl.getProductListUrl(), callback, false));
        }
    }

    /**
     * The order body is built only after loadStoreConfig hands back a store token. When that token
     * has to be fetched first, the POST goes out after the fetch finishes, so the caller's
     * callback can arrive well after this method returns.
     */
    public static void createOrder(int channelId, User user, PaymentParams params, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> p = buildParamsWithStoreRegion(token);
                p.put("aid", user.getAccountId());
                p.put("channelID", channelId);
                p.put("extInfo", params.getExtInfo());
                p.put("goodsCount", params.getGoodsCount());
                p.put("goodsID", params.getGoodsId());
                p.put("serverID", params.getServerId());
                p.put("rechargeID", params.getGameProductId());
                // isLimitService carries the raw SdkConfigHolder version code. loadStoreConfig
                // tests this same value for 0 to skip the store lookup.
                p.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                Map<String, String> headers = new HashMap<>();
                headers.put("sessionID", user.getToken());

                if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
                    postViaIp(ApiUrl.getCreateOrderUrl(), headers, p, new WrappedCallback(ApiUrl.getCreateOrderUrl(), callback, false));
                } else {
                    postWithHeaders(ApiUrl.getCreateOrderUrl(), headers, p, new WrappedCallback(ApiUrl.getCreateOrderUrl(), callback, false));
                }
            }
        });
    }

    /**
     * Verifies a finished channel payment against the server order "sn". The channel order info is
     * sent base64-encoded as "token", and extraData is sent as "code".
     */
    public static void verifyOrder(Order order, User user, String extraData, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("channelID", order.getPayChannelId());
        params.put("sn", order.getOrderId());
        params.put("token", SecurityUtils.base64Encode(order.getChannelOrderInfo()));
        params.put("code", extraData);
        params.put("channelOrderID", order.getChannelOrderId());

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());

        // Both routes use an 8000 ms timeout instead of the default used by postWithHeaders.
        if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
            postViaIpV2(ApiUrl.getVerifyOrderUrl(), headers, params, new WrappedCallback(ApiUrl.getVerifyOrderUrl(), callback, false), 8000);
        } else {
            postWithHeadersV2(ApiUrl.getVerifyOrderUrl(), headers, params, new WrappedCallback(ApiUrl.getVerifyOrderUrl(), callback, false), 8000);
        }
    }

    /**
     * Guest login, gated on the store token like the order calls. A null item leaves out age and
     * ageType entirely rather than sending empty values. linkID is the current link id from
     * AppDataStore, and the reply is posted to the UI thread.
     */
    public static void guestLogin(String guestId, AgeGateItem item, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> params = buildParamsWithStoreRegion(token);
                if (item != null) {
                    params.put("age", item.getAge());
                    params.put("ageType", item.getType());
                }
                params.put("guestUid", guestId);
                params.put("linkID", AppDataStore.getInstance().getCurrentLinkId());
                params.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
                    postViaIp(ApiUrl.getGuestLoginUrl(), null, params, new WrappedCallback(ApiUrl.getGuestLoginUrl(), callback, true));
                } else {
                    postWithHeaders(ApiUrl.getGuestLoginUrl(), null, params, new WrappedCallback(ApiUrl.getGuestLoginUrl(), callback, true));
                }
            }
        });
    }

    /**
     * The SDK token travels only as the sessionID header. The body holds the channel, the link id
     * and the store fields.
     */
    public static void tokenLogin(int channelId, String sdkToken, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> params = buildParamsWithStoreRegion(token);
                params.put("channelID", channelId);
                params.put("linkID", AppDataStore.getInstance().getCurrentLinkId());
                params.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                Map<String, String> headers = new HashMap<>();
                headers.put("sessionID", sdkToken);

                if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
                    postViaIp(ApiUrl.getTokenLoginUrl(), headers, params, new WrappedCallback(ApiUrl.getTokenLoginUrl(), callback, true));
                } else {
                    postWithHeaders(ApiUrl.getTokenLoginUrl(), headers, params, new WrappedCallback(ApiUrl.getTokenLoginUrl(), callback, true));
                }
            }
        });
    }

    /**
     * The third-party token goes in the body under the key "sessionID", and this request carries
     * no session header. The age fields follow the same null rule as guestLogin.
     */
    public static void authChannelToken(int channelId, String sdkUId, String thirdToken, AgeGateItem item, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> params = buildParamsWithStoreRegion(token);
                params.put("channelID", channelId);
                params.put("sdkUid", sdkUId);
                params.put("sessionID", thirdToken);
                params.put("linkID", AppDataStore.getInstance().getCurrentLinkId());
                if (item != null) {
                    params.put("age", item.getAge());
                    params.put("ageType", item.getType());
                }

                params.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
                    postViaIp(ApiUrl.getAuthChannelTokenUrl(), null, params, new WrappedCallback(ApiUrl.getAuthChannelTokenUrl(), callback, true));
                } else {
                    postWithHeaders(ApiUrl.getAuthChannelTokenUrl(), null, params, new WrappedCallback(ApiUrl.getAuthChannelTokenUrl(), callback, true));
                }
            }
        });
    }

    /**
     * Sub-order creation always uses the normal route, whatever useIpConnect says. Unlike
     * createOrder it sends no goodsCount.
     */
    public static void createSubOrder(int payChannelId, User user, PaymentParams params, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> p = buildParamsWithStoreRegion(token);
                p.put("aid", user.getAccountId());
                p.put("channelID", payChannelId);
                p.put("extInfo", params.getExtInfo());
                p.put("goodsID", params.getGoodsId());
                p.put("serverID", params.getServerId());
                p.put("rechargeID", params.getGameProductId());
                p.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                // Nosdk-Sign is computed over the body map only, never over headers, so adding
                // sessionID after signing leaves the signature unchanged.
                Map<String, String> headers = buildSignedHeaders(p);
                headers.put("sessionID", user.getToken());

                postWithHeaders(ApiUrl.getCreateSubOrderUrl(), headers, p, new WrappedCallback(ApiUrl.getCreateSubOrderUrl(), callback, false));
            }
        });

    }

    /**
     * This order carries no aid or channelID in the body. It always uses the normal route with an
     * 8000 ms timeout, ignoring useIpConnect.
     */
    public static void create3PPOrder(User user, int goodsId, String serverId, String rechargeId, String extInfo, ApiCallback callback) {
        loadStoreConfig(new OnSdkSingleCallback<String>() {
            @Override
            public void onCallback(String token) {
                Map<String, Object> params = buildParamsWithStoreRegion(token);
                params.put("extInfo", extInfo);
                params.put("goodsID", goodsId);
                params.put("serverID", serverId);
                params.put("rechargeID", rechargeId);
                params.put("isLimitService", SdkConfigHolder.INSTANCE.getVersionCode());

                Map<String, String> headers = new HashMap<>();
                headers.put("sessionID", user.getToken());

                postWithHeadersV2(ApiUrl.get3PPCreateOrderUrl(), headers, params, new WrappedCallback(ApiUrl.get3PPCreateOrderUrl(), callback, false), 8000);
            }
        });
    }

    /**
     * Same body as verifyOrder except that no "code" field is sent. It always uses the normal
     * route with 8000 ms.
     */
    public static void verifySubOrder(Order order, User user, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("channelID", order.getPayChannelId());
        params.put("sn", order.getOrderId());
        params.put("token", SecurityUtils.base64Encode(order.getChannelOrderInfo()));
        params.put("channelOrderID", order.getChannelOrderId());

        Map<String, String> headers = buildSignedHeaders(params);
        headers.put("sessionID", user.getToken());

        postWithHeadersV2(ApiUrl.getVerifySubOrderUrl(), headers, params, new WrappedCallback(ApiUrl.getVerifySubOrderUrl(), callback, false), 8000);
    }

    /**
     * The country is given by the caller. goodsID is normalized to an empty array in the same way
     * as queryProductList.
     */
    public static void query3PPProductInfo(User user, int[] goodsId, String country, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("country", country);
        if (goodsId != null && goodsId.length > 0) {
            params.put("goodsID", goodsId);
        } else {
            params.put("goodsID", new int[0]);
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());

        postWithHeadersV2(ApiUrl.get3PPProductInfoUrl(), headers, params, new WrappedCallback(ApiUrl.get3PPProductInfoUrl(), callback, false), 8000);
    }

    /**
     * Looks up one order by its serial "sn" under the user's session, with the default timeout.
     */
    public static void query3PPOrderStatus(User user, String orderId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("sn", orderId);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());

        postWithHeaders(ApiUrl.get3PPOrderStatusUrl(), headers, params, new WrappedCallback(ApiUrl.get3PPOrderStatusUrl(), callback, false));
    }

    /**
     * Posts game-supplied data to a caller-given URL and always answers with a JSON-serialized
     * GamePostRequestResponse string instead of going through WrappedCallback. The response object
     * collects the url, extra, http code, code and message as the request proceeds.
     */
    public static void postGameRequest(String urlStr, String data, String businessKey, OnSdkSingleCallback callback) {
        GamePostRequestResponse response = new GamePostRequestResponse();
        // extra is set before any check, so businessKey comes back on every outcome, including the
        // early parameter errors below. An empty key leaves extra unset.
        if (!TextUtils.isEmpty(businessKey)) {
            response.setExtra(businessKey);
        }

        // An empty URL is answered synchronously with PARAM_ERROR and no request is sent.
        if (TextUtils.isEmpty(urlStr)) {
            response.setSuccess(false);
            response.setCode(GamePostRequestResponse.PARAM_ERROR);
            response.setMsg("url is empty");
            callback.onCallback(JSON.toJSONString(response));
            return;
        }
        response.setUrl(urlStr);
        Map<String, Object> params = buildBaseParams();
        try {
            // The game's JSON fields are merged into the base params. If data is empty, a JSON
            // null or fails to parse, the exception (if any) is only printed and the request still
            // goes out with the base params alone.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
            if (jsonObject != null && !jsonObject.isEmpty()) {
                Map<String, Object> map = jsonObject.getInnerMap();
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    // Any game key equal to a base param key, such as "gameID" or "udid", aborts
                    // the whole call with PARAM_ERROR naming the first conflicting key met in
                    // iteration order. Game data therefore can never replace the SDK's own fields.
                    if (params.containsKey(key)) {
                        response.setSuccess(false);
                        response.setCode(GamePostRequestResponse.PARAM_ERROR);
                        response.setMsg("request param is conflict with key: " + key);
                        callback.onCallback(JSON.toJSONString(response));
                        return;
                    }
                }

                params.putAll(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Signing happens after the merge, so Nosdk-Sign also covers the game fields. sessionID is
        // added only when a current user exists.
        Map<String, String> headers = buildSignedHeaders(params);
        User user = AppDataStore.getInstance().getCurrentUser();
        if (user != null) {
            headers.put("sessionID", user.getToken());
        }

        HttpUtils.post(urlStr, headers, params, 20 * 1000, new HttpUtils.Callback() {
            @Override
            public void onFailure(int httpCode, String message) {
                response.setSuccess(false);
                response.setCode(GamePostRequestResponse.NET_ERROR);
                response.setMsg("network error");
                // An httpCode of -1 from the HTTP layer is reported as 0. Any other code is passed
                // through unchanged.
                response.setHttpCode(httpCode == -1 ? 0 : httpCode);
                try {
                    // If the failure body is JSON containing "c", the result becomes a business
                    // ERROR with the raw body as content. Otherwise, including when the body is
                    // not JSON and the parse throws, it stays NET_ERROR with "network error".
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                    if (jsonObject.containsKey("c")) {
                        response.setCode(GamePostRequestResponse.ERROR);
                        response.setMsg("business error");
                        response.setContent(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                callback.onCallback(JSON.toJSONString(response));
            }

            @Override
            public void onSuccess(String content) {
                response.setHttpCode(200);
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
                    // A "c" of 0 means success. A body that is not JSON, or that lacks "c" (the
                    // null Integer throws when unboxed for the comparison), falls into the catch
                    // and is reported as NET_ERROR with the raw content attached.
                    if (jsonObject.getInteger("c") == 0) {
                        response.setSuccess(true);
                        response.setMsg("success");
                        response.setCode(GamePostRequestResponse.SUCCESS);
                        response.setContent(content);
                    } else {
                        response.setSuccess(false);
                        response.setMsg("business error");
                        response.setCode(GamePostRequestResponse.ERROR);
                        response.setContent(content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    response.setMsg("parse response data error");
                    response.setSuccess(false);
                    response.setCode(GamePostRequestResponse.NET_ERROR);
                    response.setContent(content);
                }

                callback.onCallback(JSON.toJSONString(response));
            }
        }, false);
        // Logged after the post is issued, with the merged params and the final headers.
        DebugViewHelper.logApiRequest(urlStr, headers, params);
    }

    /**
     * The log upload uses a multipart form and its own signature: HMAC-SHA256 keyed with MD5_16Bit
     * of "package|seed", over "package|fileLength". For example, package "pkg" with a 2048-byte
     * file signs the text "pkg|2048".
     */
    public static void uploadLog(File file, UploadProgressCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("sid", getSid());
        headers.put("Content-Type", "multipart/form-data");

        headers.put("Nosdk-Sign", SecurityUtils.HMAC_SHA256(
                SecurityUtils.MD5_16Bit(GameConfig.INSTANCE.getPackageName() + "|" + LoganManager.INSTANCE.getEncryptSeed()),
                String.format("%s|%s", GameConfig.INSTANCE.getPackageName(), file.length())
        ));

        Map<String, Object> params = new HashMap<>();
        params.put("bundleID", GameConfig.INSTANCE.getPackageName());
        // The form part is named "file", and its file name has every ".copy" removed, so
        // "app.copy.log" becomes "app.log". The body adds only bundleID.
        FileUploader.upload(ApiUrl.getUploadLogUrl(), "file", file, file.getName().replace(".copy", ""), headers, params, new FileUploader.Listener() {
            // Progress goes straight to the caller. Only completion passes through this
            // non-important WrappedCallback, so no result is moved to the UI thread.
            private WrappedCallback wrappedCallback = new WrappedCallback(ApiUrl.getUploadLogUrl(), callback, false);

            @Override
            public void onProgress(long fileLength, long totalLength, long uploadLength) {
                callback.onProgress(fileLength, totalLength, uploadLength);
            }

            @Override
            public void onSuccess(String content) {
                wrappedCallback.onSuccess(content);
            }

            @Override
            public void onFailed(int code, String message) {
                wrappedCallback.onFailure(code, message);
            }
        });
    }

    /**
     * Reads the mail allow state under the user's session token.
     */
    public static void queryMailAllowState(User user, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());
        postWithHeaders(ApiUrl.getMailAllowStateUrl(), headers, params, new WrappedCallback(ApiUrl.getMailAllowStateUrl(), callback, false));
    }

    /**
     * Writes the allow-sell status together with its source string. Flagged important, so the
     * result is posted to the UI thread.
     */
    public static void setAllowSell(String sessionId, int status, String from, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("allowSell", status);
        params.put("from", from);
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getSetAllowSellUrl(), headers, params, new WrappedCallback(ApiUrl.getSetAllowSellUrl(), callback, true));
    }

    /**
     * Read counterpart of setAllowSell, also delivered on the UI thread.
     */
    public static void queryAllowSellState(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getAllowSellStateUrl(), headers, params, new WrappedCallback(ApiUrl.getAllowSellStateUrl(), callback, true));
    }

    /**
     * The contact form skips both buildBaseParams and WrappedCallback. The body holds only mail,
     * content, group and param, and since the headers are built with null params they carry sid
     * and no Nosdk-Sign.
     */
    public static void sendContactUs(GameContactUsParam param, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mail", param.getMail());
        params.put("content", param.getContent());
        params.put("group", SdkConfigHolder.INSTANCE.getGroup());
        params.put("param", param.getParam());

        // postRequest sends the headers exactly as given, with HttpUtils' default timeout.
        postRequest(ApiUrl.getGameContactUsUrl(), buildSignedHeaders(null), params, new HttpUtils.Callback() {
            @Override
            public void onFailure(int httpCode, String message) {
                // Transport failures map to 10006 and carry the raw message.
                callback.onFailure(10006, message);
            }

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // The reply is judged by its "status" field rather than by ApiResponseParser.
                    // 200 gives onSuccess2(null), 211 becomes 30001 and 241 becomes 30003. Any
                    // other status is passed through unchanged with "msg", and a missing status
                    // reads as 0 and is reported as failure 0.
                    int status = jsonObject.optInt("status");
                    if (status == 200) {
                        callback.onSuccess2(null);
                    } else {
                        if (status == 211) {
                            status = 30001;
                        } else if (status == 241) {
                            status = 30003;
                        }
                        callback.onFailure(status, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON is reported as 10006.
                    callback.onFailure(10006, "Response content is not json.");
                }
            }
        });
    }

    /**
     * Like queryProductList, but the headers start from a signed set built over params, and there
     * is no IP route.
     */
    public static void querySubProductList(String sessionId, int channelId, int[] goodsIds, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        if (goodsIds != null && goodsIds.length > 0) {
            params.put("goodsID", goodsIds);
        } else {
            params.put("goodsID", new int[0]);
        }
        params.put("channelID", channelId);

        Map<String, String> headers = buildSignedHeaders(params);
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getSubProductListUrl(), headers, params, new WrappedCallback(ApiUrl.getSubProductListUrl(), callback, false));
    }

    /**
     * Two sessions are involved: the header carries srcLoginSession, while the body key
     * "sessionID" carries bindLoginSession together with the channel and sdkUid.
     */
    public static void bindAccount(String srcLoginSession, int channelId, String sdkUid, String bindLoginSession, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("channelID", channelId);
        params.put("sdkUid", sdkUid);
        params.put("sessionID", bindLoginSession);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", srcLoginSession);
        postWithHeaders(ApiUrl.getAccountBindUrl(), headers, params, new WrappedCallback(ApiUrl.getAccountBindUrl(), callback, true));
    }

    /**
     * The key is sent as transferCode under the current session. The reply is posted to the UI
     * thread.
     */
    public static void transferAccount(String sessionId, String key, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("transferCode", key);
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getTransferAccountUrl(), headers, params, new WrappedCallback(ApiUrl.getTransferAccountUrl(), callback, true));
    }

    /**
     * Sends only the base params under the session. The server reply holds the result, delivered
     * on the UI thread.
     */
    public static void createTransferCode(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getCreateTransferCodeUrl(), headers, params, new WrappedCallback(ApiUrl.getCreateTransferCodeUrl(), callback, true));
    }

    /**
     * Not gated on loadStoreConfig, so there is no storeRegion and no isLimitService, and no
     * useIpConnect route. A null item leaves out the age fields.
     */
    public static void transferLogin(AgeGateItem item, String guestToken, String transferCode, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        if (item != null) {
            params.put("age", item.getAge());
            params.put("ageType", item.getType());
        }
        params.put("guestUid", guestToken);
        params.put("transferCode", transferCode);
        params.put("linkID", AppDataStore.getInstance().getCurrentLinkId());
        postWithHeaders(ApiUrl.getTransferLoginUrl(), null, params, new WrappedCallback(ApiUrl.getTransferLoginUrl(), callback, true));
    }

    /**
     * The link's title, description, template and share image come from DeepLinkPageParam.
     * extInfoStr is passed through as given.
     */
    public static void createDeeplink(User user, String extInfoStr, DeepLinkPageParam param, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("extInfo", extInfoStr);
        params.put("title", param.getTitle());
        params.put("description", param.getDesc());
        params.put("templateID", param.getTemplateID());
        params.put("shareImage", param.getShareImageUrl());

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());
        postWithHeaders(ApiUrl.getCreateDeeplinkUrl(), headers, params, new WrappedCallback(ApiUrl.getCreateDeeplinkUrl(), callback, false));
    }

    /**
     * Screen width and height are added as strings only when an app context exists. No session
     * header is sent.
     */
    public static void matchDeeplinkInfo(String userAgent, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Context context = OmniSdkApiManager.getInstance().getAppContext();
        if (context != null) {
            params.put("screenWidth", String.valueOf(DeviceUtils.getRealWidth(context)));
            params.put("screenHeight", String.valueOf(DeviceUtils.getRealHeight(context)));
        }
        params.put("userAgent", userAgent);
        postWithHeaders(ApiUrl.getMatchDeeplinkInfoUrl(), null, params, new WrappedCallback(ApiUrl.getMatchDeeplinkInfoUrl(), callback, false));
    }

    public static void queryDeeplinkInfo(String linkId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("linkID", linkId);
        Map<String, String> headers = new HashMap<>();
        // An empty header map behaves the same as null, because postWithHeadersV2 skips empty
        // maps.
        postWithHeaders(ApiUrl.getDeeplinkInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getDeeplinkInfoUrl(), callback, false));
    }

    public static void checkWebPay(User user, String currency, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("currency", currency);
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());
        postWithHeaders(ApiUrl.getCheckWebPayUrl(), headers, params, new WrappedCallback(ApiUrl.getCheckWebPayUrl(), callback, false));
    }

    public static void saveUserInfo(String sessionId, int channelId, String mail, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        // The mail value is AES-128 encrypted with the game key bytes and then base64-encoded, so
        // the plaintext never goes into the body.
        String queryMailParams = SecurityUtils.safeBase64Encode(SecurityUtils.getAES128Encode(GameConfig.INSTANCE.getGameKey().getBytes(), mail.getBytes()), 2);
        params.put("mail", queryMailParams);
        params.put("channelID", channelId);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getSaveUserInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getSaveUserInfoUrl(), callback, false));
    }

    /**
     * The channelId string is sent under the key "flag", together with the account id.
     */
    public static void queryAuthToken(User user, String channelId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("aid", user.getAccountId());
        params.put("flag", channelId);
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());
        postWithHeaders(ApiUrl.getAuthTokenUrl(), headers, params, new WrappedCallback(ApiUrl.getAuthTokenUrl(), callback, true));
    }

    public static void requestPinCode(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getPinCodeUrl(), headers, params, new WrappedCallback(ApiUrl.getPinCodeUrl(), callback, false));
    }

    /**
     * The file type is sent under the key filePattern.
     */
    public static void getAwsUploadPreSign(String sessionId, String fileType, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("filePattern", fileType);
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getAwsUploadPreSignUrl(), headers, params, new WrappedCallback(ApiUrl.getAwsUploadPreSignUrl(), callback, false));
    }

    /**
     * The body holds only gameID: no base params and no session.
     */
    public static void getGeoIpDetail(ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameID", GameConfig.INSTANCE.getGameId());
        postWithHeaders(ApiUrl.getGeoIpDetailUrl(), null, params, new WrappedCallback(ApiUrl.getGeoIpDetailUrl(), callback, false));
    }

    public static void queryCustomInfo(User user, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());
        postWithHeaders(ApiUrl.getCustomInfoUrl(), headers, params, new WrappedCallback(ApiUrl.getCustomInfoUrl(), callback, false));
    }

    public static void saveBoxHistory(String sessionId, PopBoxBean data, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("boxType", data.getBoxType());
        params.put("version", data.getVersion());
        params.put("subType", data.getSubType());
        // allowSell is sent only when upload is not forbidden and showMailAllow is 1. A
        // defaultMailAllow of 0 maps to 2 and any other value to 1. For example, show 1 with
        // default 0 sends 2, and show 0 leaves the field out.
        if (!data.isForbidUploadAllowSell() && data.getShowMailAllow() == 1) {
            if (data.getDefaultMailAllow() == 0) {
                params.put("allowSell", 2);
            } else {
                params.put("allowSell", 1);
            }
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);

        if (SdkConfigHolder.INSTANCE.getUseIpConnect()) {
            postViaIp(ApiUrl.getSaveBoxHistoryUrl(), headers, params, new WrappedCallback(ApiUrl.getSaveBoxHistoryUrl(), callback, false));
        } else {
            postWithHeaders(ApiUrl.getSaveBoxHistoryUrl(), headers, params, new WrappedCallback(ApiUrl.getSaveBoxHistoryUrl(), callback, false));
        }
    }

    /**
     * Sends a single goods id rather than the array used by the product list calls.
     */
    public static void queryLastOrder(String sessionId, int channelId, int goodId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("goodsID", goodId);
        params.put("channelID", channelId);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);

        postWithHeaders(ApiUrl.getLastOrderUrl(), headers, params, new WrappedCallback(ApiUrl.getLastOrderUrl(), callback, false));

    }

    /**
     * No base params are used. gameID is sent as a string, so 123 becomes "123".
     */
    public static void requestSocialChannelToken(RequestSocialChannelTokenParam param, ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameID", "" + GameConfig.INSTANCE.getGameId());
        params.put("channelName", param.getChannelName());
        params.put("uid", param.getUid());
        params.put("role", param.getRole());
        String url;
        // A platform of 0 selects one chat token URL, and any other value selects the other.
        if (param.getPlatform() == 0) {
            url = ApiUrl.getChatAgoraTokenUrl();
        } else {
            url = ApiUrl.getChatYunXinTokenUrl();
        }
        postWithHeaders(url, null, params, new WrappedCallback(url, callback, false));
    }

    public static void queryAnnouncementList(GetAnnouncementParam param, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        // This put replaces the "lang" value that buildBaseParams took from MultiLanguageUtils, so
        // the caller's language is the one sent.
        params.put("lang", param.getLang());
        params.put("type", param.getType());
        postWithHeaders(ApiUrl.getAnnouncementListUrl(), null, params, new WrappedCallback(ApiUrl.getAnnouncementListUrl(), callback, false));
    }

    /**
     * Flagged important, so the result is posted to the UI thread.
     */
    public static void queryRecommendGamesList(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getRecommendGamesListUrl(), headers, params, new WrappedCallback(ApiUrl.getRecommendGamesListUrl(), callback, true));
    }

    public static void queryGoogleGamesRecallData(String sessionId, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        // The session travels in the body, and this request has no session header.
        params.put("sessionID", sessionId);
        postWithHeaders(ApiUrl.getGoogleGamesRecallQueryDataUrl(), null, params, new WrappedCallback(ApiUrl.getGoogleGamesRecallQueryDataUrl(), callback, false));
    }

    /**
     * Two sessions again: the header uses the current user's token, while the body "sessionID"
     * carries the given sessionId.
     */
    public static void saveGameData(User user, String sessionId, String recallData, ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();
        params.put("gameData", recallData);
        params.put("sessionID", sessionId);

        Map<String, String> headers = new HashMap<>();
        headers.put("sessionID", user.getToken());

        postWithHeaders(ApiUrl.getGoogleGamesRecallSaveDataUrl(), headers, params, new WrappedCallback(ApiUrl.getGoogleGamesRecallSaveDataUrl(), callback, false));
    }

    /**
     * Uses base params only with no session, and the result is posted to the UI thread.
     */
    public static void queryAnrState(ApiCallback callback) {
        Map<String, Object> params = buildBaseParams();

        postWithHeaders(ApiUrl.getAnrStateUrl(), null, params, new WrappedCallback(ApiUrl.getAnrStateUrl(), callback, true));
    }

    /**
     * HMAC-SHA256 keyed with the game key, over the org.json text of params. Any change made to
     * params after this call is not covered by the signature.
     */
    private static String signParams(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject(params);
        return SecurityUtils.HMAC_SHA256(GameConfig.INSTANCE.getGameKey(), jsonObject.toString());
    }

    /**
     * Returns a bucket from "0" to "19", or "-1". The whitelist check runs before the cache, so
     * whitelist 1 gives "-1" even once a bucket has been cached.
     */
    public static String getSid() {
        if (SdkConfigHolder.INSTANCE.getWhitelist() == 1) {
            return "-1";
        }

        if (sid != null) {
            return sid;
        }

        // The "-1" returned here is not cached, so a later call computes the bucket once an ad id
        // has been stored.
        if (TextUtils.isEmpty(AppDataStore.getInstance().getAdId())) {
            return "-1";
        }

        CRC32 crc32 = new CRC32();
        crc32.update(AppDataStore.getInstance().getAdId().getBytes());
        // CRC32 values are non-negative and below 2^32, so the remainder falls between 0 and 19.
        // For example, a CRC of 45 gives "5".
        sid = String.valueOf(crc32.getValue() % 20);
        LogUtils.e("SID = " + sid);
        return sid;
    }

    /**
     * With null params there is no Nosdk-Sign, only sid, as sendContactUs relies on. A new mutable
     * map is returned on each call so callers can add sessionID.
     */
    private static Map<String, String> buildSignedHeaders(Map<String, Object> params) {
        Map<String, String> headers = new HashMap<>();
        if (params != null) {
            String sign = signParams(params);
            headers.put("Nosdk-Sign", sign);
        }
        headers.put("sid", getSid());
        return headers;
    }

    /**
     * Used by the calls gated on loadStoreConfig. Its null token (version code 0) ends up sent as
     * "", the same as a failed lookup.
     */
    public static Map<String, Object> buildParamsWithStoreRegion(String token) {
        Map<String, Object> params = buildBaseParams();
        // storeRegion 为空时也要传空字符串
        if (!TextUtils.isEmpty(token)) {
            params.put("storeRegion", token);
        } else {
            params.put("storeRegion", "");
        }
        return params;
    }

    /**
     * A new map is built on each call, so callers can add or overwrite keys freely. Fields that
     * need an app context become "" without one. dModel joins brand and model with a space, so
     * brand B and model M give "B M".
     */
    public static Map<String, Object> buildBaseParams() {
        Map<String, Object> params = new HashMap<>();
        GameConfig sdkGameConfig = GameConfig.INSTANCE;
        params.put("gameID", sdkGameConfig.getGameId());
        params.put("sv", getSdkVersionName());
        Context context = OmniSdkApiManager.getInstance().getAppContext();
        params.put("gv", context != null ? DeviceUtils.getVersionName(context) : "");
        params.put("pk", context != null ? context.getPackageName() : "");
        params.put("sysLang", DeviceUtils.getSystemLanguage());
        params.put("lang", MultiLanguageUtils.getGameLang());
        params.put("os", DeviceUtils.getSystemVersion());
        params.put("os_code", Build.VERSION.SDK_INT);
        params.put("dBrand", DeviceUtils.getDeviceBrand());
        params.put("dModel", DeviceUtils.getDeviceBrand() + " " + DeviceUtils.getDeviceModel());
        params.put("client", sdkGameConfig.getClientType());
        params.put("platform", "ANDROID");
        params.put("udid", AppDataStore.getInstance().getUdid());
        params.put("appsflyerID", context != null ? OmniSdkApiManager.getInstance().getAppsFlyerUID(context) : "");
        params.put("firebaseAppInstanceID", AppDataStore.getInstance().getFirebaseAppInstanceId());
        return params;
    }

    /**
     * Computed once. For example, "5.1.0-beta" becomes "5.1.0", and a version without "-" is kept
     * whole.
     */
    private static String getSdkVersionName() {
        if (sdkVersion == null) {
            sdkVersion = OmniSdkApiManager.getInstance().getSdkVersion();
            if (sdkVersion.contains("-")) {
                sdkVersion = sdkVersion.substring(0, sdkVersion.indexOf("-"));
            }
        }
        return sdkVersion;
    }

    /**
     * There are three outcomes. Version code 0 answers null immediately; a cached token, including
     * "" from an earlier failure, answers synchronously; otherwise the token is fetched first.
     * Because "" is non-null, a failed fetch is not retried on later calls.
     */
    private static void loadStoreConfig(OnSdkSingleCallback<String> callback) {
        String token;
        if (SdkConfigHolder.INSTANCE.getVersionCode() == 0) {
            callback.onCallback(null);
        } else if ((token = SdkConfigHolder.INSTANCE.getToken()) != null) {
            callback.onCallback(token);
        } else {
            LogUtils.d("checkLimitService, getPayStoreConfig");
            PayConfigManager.getPayStoreConfig(new OnSdkCallback<String>() {
                @Override
                public void onFailed(int i, String s) {
                    // A failure caches "" and still calls back, so the waiting request is sent
                    // with an empty store region instead of being dropped.
                    SdkConfigHolder.INSTANCE.setToken("");
                    callback.onCallback("");
                }

                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        SdkConfigHolder.INSTANCE.setToken(data);
                        callback.onCallback(data);
                    } else {
                        SdkConfigHolder.INSTANCE.setToken("");
                        callback.onCallback("");
                    }
                }
            });
        }
    }


    /**
     * Passes -1 as the timeout instead of a value in milliseconds.
     */
    private static void postViaIp(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback) {
        postViaIpV2(url, headers, params, callback, -1);
    }

    /**
     * IP route that builds the signed headers itself and posts through OkHttpRequestManager.
     * Caller headers are copied over the signed ones, so on a shared name the caller's value is
     * sent.
     */
    private static void postViaIpV2(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback, int timeoutInMills) {
        LogUtils.d("use ip connect request = " + url);
        Map<String, String> tmpHeaders = buildSignedHeaders(params);
        if (headers != null && !headers.isEmpty()) {
            tmpHeaders.putAll(headers);
        }

        com.wellevex.network.LogUtils.d("postIpConnect");
        com.wellevex.network.LogUtils.d("url=" + url);
        com.wellevex.network.LogUtils.d("header=" + tmpHeaders);
        com.wellevex.network.LogUtils.d("params=" + params);
        DebugViewHelper.logApiRequest(url, tmpHeaders, params);
        OkHttpRequestManager.post(url, tmpHeaders, params, callback, timeoutInMills);
    }

    /**
     * Uses Request.defaultTimeout.
     */
    private static void postWithHeaders(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback) {
        postWithHeadersV2(url, headers, params, callback, Request.defaultTimeout);
    }

    private static void postWithHeadersV2(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback, int timeoutInMills) {
        // The lambda runs while HttpUtils prepares the request. Caller headers go in first, then
        // the sid and signature built from params, and the log records the resulting header set.
        HttpUtils.post(url, params, timeoutInMills, callback, false, request -> {

            if (headers != null && !headers.isEmpty()) {
                request.addHeaders(headers);
            }
            request.addHeaders(buildSignedHeaders(params));
            Map<String, String> requestHeaders = request.getHeader();
            com.wellevex.network.LogUtils.d("preHandleRequest");
            com.wellevex.network.LogUtils.d("url=" + url);
            com.wellevex.network.LogUtils.d("header=" + (requestHeaders == null ? null : requestHeaders.toString()));
            com.wellevex.network.LogUtils.d("params=" + params);
            DebugViewHelper.logApiRequest(url, requestHeaders, params);
        });
    }

    /**
     * 仅初始化接口使用
     */
    private static void postRequestV2(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback, int timeoutInMills) {
        // Identical to postWithHeadersV2 except that it goes through HttpUtils.postV2. Only
        // initSdkWithTimeout calls it.
        HttpUtils.postV2(url, params, timeoutInMills, callback, false, request -> {

            if (headers != null && !headers.isEmpty()) {
                request.addHeaders(headers);
            }
            request.addHeaders(buildSignedHeaders(params));
            Map<String, String> requestHeaders = request.getHeader();
            com.wellevex.network.LogUtils.d("preHandleRequest");
            com.wellevex.network.LogUtils.d("url=" + url);
            com.wellevex.network.LogUtils.d("header=" + (requestHeaders == null ? null : requestHeaders.toString()));
            com.wellevex.network.LogUtils.d("params=" + params);
            DebugViewHelper.logApiRequest(url, requestHeaders, params);
        });
    }

    /**
     * Adds no signing: the headers are passed unchanged, and the request is logged after the post
     * is issued.
     */
    private static void postRequest(String url, Map<String, String> headers, Map<String, Object> params, HttpUtils.Callback callback) {
        HttpUtils.post(url, headers, params, callback, false);
        DebugViewHelper.logApiRequest(url, headers, params);
    }

    /**
     * Adapts HttpUtils.Callback to ApiCallback. It parses the server envelope, logs both outcomes,
     * reports failures as "request_failed" events and records server time on success.
     */
    private static class WrappedCallback implements HttpUtils.Callback {

        private String requestUrl;
        private ApiCallback callback;
        // 标识是否处理UnknownHostError异常, 默认不处理
        private boolean useUnknownHostError = false;

        /**
         * When isImportantApi is true the caller is wrapped so both results are posted to the UI
         * thread through ThreadHelper. Otherwise the caller runs on the HTTP layer's callback
         * thread.
         */
        WrappedCallback(String url, ApiCallback callback, boolean isImportantApi) {
            requestUrl = url;
            if (isImportantApi) {
                this.callback = new ApiCallback() {
                    @Override
                    public void onFailure(final int code, final String msg) {
                        ThreadHelper.postUIThread(() -> callback.onFailure(code, msg));
                    }

                    @Override
                    public void onSuccess2(final JSONObject data) {
                        ThreadHelper.postUIThread(() -> callback.onSuccess2(data));
                    }
                };
            } else {
                this.callback = callback;
            }
        }

        /**
         * 仅仅初始化接口使用
         */
        WrappedCallback(String url, ApiCallback callback, boolean isImportantApi, boolean useUnknownHostError) {
            this(url, callback, isImportantApi);
            // Only the init path without useIpConnect sets this, so only that path can report 10037.
            this.useUnknownHostError = useUnknownHostError;
        }

        @Override
        public void onFailure(int code, String msg) {
            LogUtils.e(requestUrl + " 请求失败：httpCode = " + code + ", message = " + msg);
            DebugViewHelper.logApiResponse(requestUrl, "httpCode = " + code + ", message = " + msg, false);
            // A failure body may still hold a server envelope. When it parses, the server's own
            // code and message are passed on instead of a network error.
            ApiResponse response = ApiResponseParser.parse(msg);
            if (response != null) {
                // The event path is requestUrl with the SDK base URL and its following slash
                // removed, leaving the relative path. A URL on any other base is reported whole.
                BiReporter.logSdkEventDefault("request_failed", EventParams.actionResultParams(requestUrl.replace(EnvApiManager.getOmniSdkBaseUrl() + "/", ""), response.getCode(), response.getMessage()));
                this.callback.onFailure(response.getCode(), response.getMessage());
            } else {
                BiReporter.logSdkEventDefault("request_failed", EventParams.actionResultParams(requestUrl.replace(EnvApiManager.getOmniSdkBaseUrl() + "/", ""), code, msg));
                // Without a parsable envelope the caller gets 10006 with the localized
                // network-error text, or 10037 only when the flag is set and the HTTP code is -2.
                int errorCode = 10006;
                if (useUnknownHostError && code == -2) {
                    LogUtils.e(requestUrl + ", request fail with UnknownHostError");
                    errorCode = 10037;
                }
                this.callback.onFailure(errorCode, ResourceUtils2.getString(R.string.n_sdk_network_error));
            }
        }

        @Override
        public void onSuccess(String data) {
            LogUtils.d(requestUrl + " 成功请求返回：" + data);
            DebugViewHelper.logApiResponse(requestUrl, data, true);
            ApiResponse response = ApiResponseParser.parse(data);
            // A success body that cannot be parsed is reported as 10003 "Unknown error.".
            if (response == null) {
                callback.onFailure(10003, "Unknown error.");
                return;
            }

            if (response.isSuccess()) {
                // timestamp_gap is local milliseconds minus server milliseconds. For example, a
                // local 1,000,500 against a server 1,000,000 gives 500, meaning the local clock is
                // ahead. The server time is also pushed to ServerTimeManager and
                // LastServerTimeUtil.
                BiReporter.addCommonParam("timestamp_gap", System.currentTimeMillis() - response.getServerTime());
                ServerTimeManager.updateServerTime(response.getServerTime());
                LastServerTimeUtil.setServerTimeMills(response.getServerTime());
                callback.onSuccess2(response.getData());
            } else {
                // A server-reported failure logs the same event as a transport failure and passes
                // on the server's code and message.
                BiReporter.logSdkEventDefault("request_failed", EventParams.actionResultParams(requestUrl.replace(EnvApiManager.getOmniSdkBaseUrl() + "/", ""), response.getCode(), response.getMessage()));
                callback.onFailure(response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * 供业务使用，需要获取数据的回调
     */
    public interface ApiCallback {
        /**
         * code is either a server code or an SDK code such as 10003, 10006 or 10037. msg is the
         * matching text.
         */
        void onFailure(int code, String msg);

        /**
         * data is the parsed response data. It can be null, for example on a sendContactUs
         * success.
         */
        void onSuccess2(JSONObject data);
    }

    public interface UploadProgressCallback extends ApiCallback {
        /**
         * Called directly from the uploader for each progress step of the log upload, with no move
         * to the UI thread.
         */
        void onProgress(long fileSize, long totalLength, long uploadFileSize);
    }
}
