/*
 * Routes each public SDK call from the game to the OmniSdkApiManager2 base along one of three
 * paths. Some are posted through ThreadHelper.postUIThread to a private helper that makes the base
 * call. Others call super at once with the game's callback or listener wrapped in a MainThread*
 * type, and a few pass straight through unchanged. For posted calls that carry a callback, the
 * wrapping is done inside the helper, so both it and the base call run wherever postUIThread runs
 * the lambda. The object declares no fields; any state lives in the base class.
 */
package com.wellevex.nosdk

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.bean.ChannelLoginData
import com.wellevex.nosdk.bean.CreateDeeplinkData
import com.wellevex.nosdk.bean.DeepLinkPageParam
import com.wellevex.nosdk.bean.DeviceInfo
import com.wellevex.nosdk.bean.FacebookGameRequestContent
import com.wellevex.nosdk.bean.FacebookMessengerShareContent
import com.wellevex.nosdk.bean.GameContactUsParam
import com.wellevex.nosdk.bean.GetAnnouncementParam
import com.wellevex.nosdk.bean.GooglePlayGamesPlayerInfo
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.QueryOrderInfo
import com.wellevex.nosdk.bean.RequestSocialChannelTokenParam
import com.wellevex.nosdk.bean.WebOptions
import com.wellevex.nosdk.callback.OnCheckAgeGateListener
import com.wellevex.nosdk.callback.OnDeepLinkListener
import com.wellevex.nosdk.callback.OnFacebookShareListener
import com.wellevex.nosdk.callback.OnGetUserInfoCallback
import com.wellevex.nosdk.callback.OnLinkChannelListener
import com.wellevex.nosdk.callback.OnLoginChannelAuthCancelListener
import com.wellevex.nosdk.callback.OnOmniWebJsBridgeCallListener
import com.wellevex.nosdk.callback.OnOpenAppListener
import com.wellevex.nosdk.callback.OnOpenWebListener
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback
import com.wellevex.nosdk.callback.OnReceiveAIHelpPushListener
import com.wellevex.nosdk.callback.OnScreenCaptureListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.OnSdkSingleCallback
import com.wellevex.nosdk.callback.OnSwitchAccountListener
import com.wellevex.nosdk.callback.OnTransferAccountListener
import com.wellevex.nosdk.callback.OnUploadLogListener
import com.wellevex.nosdk.callback.OnWordFilterListener
import com.wellevex.nosdk.callback.SdkInitCallback
import com.wellevex.nosdk.callback.SdkLoginCallback
import com.wellevex.nosdk.callback.SdkLogoutCallback
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.callback.SdkQueryFacebookFriendsCallback
import com.wellevex.nosdk.callback.game.MainThreadAIHelpPushListener
import com.wellevex.nosdk.callback.game.MainThreadAuthCancelListener
import com.wellevex.nosdk.callback.game.MainThreadCallback
import com.wellevex.nosdk.callback.game.MainThreadCheckAgeGateListener
import com.wellevex.nosdk.callback.game.MainThreadDeepLinkListener
import com.wellevex.nosdk.callback.game.MainThreadFacebookFriendsCallback
import com.wellevex.nosdk.callback.game.MainThreadFacebookShareListener
import com.wellevex.nosdk.callback.game.MainThreadJsBridgeCallListener
import com.wellevex.nosdk.callback.game.MainThreadLinkChannelListener
import com.wellevex.nosdk.callback.game.MainThreadLogoutCallback
import com.wellevex.nosdk.callback.game.MainThreadOpenAppListener
import com.wellevex.nosdk.callback.game.MainThreadOpenWebListener
import com.wellevex.nosdk.callback.game.MainThreadPaymentCallback
import com.wellevex.nosdk.callback.game.MainThreadProductInfoCallback
import com.wellevex.nosdk.callback.game.MainThreadScreenCaptureListener
import com.wellevex.nosdk.callback.game.MainThreadSdkInitCallback
import com.wellevex.nosdk.callback.game.MainThreadSdkLoginCallback
import com.wellevex.nosdk.callback.game.MainThreadSingleCallback
import com.wellevex.nosdk.callback.game.MainThreadStringCallback
import com.wellevex.nosdk.callback.game.MainThreadStringCallbackDispatcher
import com.wellevex.nosdk.callback.game.MainThreadStringSingleCallback
import com.wellevex.nosdk.callback.game.MainThreadSwitchAccountListener
import com.wellevex.nosdk.callback.game.MainThreadTransferAccountListener
import com.wellevex.nosdk.callback.game.MainThreadUploadLogListener
import com.wellevex.nosdk.callback.game.MainThreadUserInfoCallback
import com.wellevex.nosdk.callback.game.MainThreadWordFilterListener
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.web.OmniUrl
import com.wellevex.nosdk.web.OmniWebOptions
import com.wellevex.nosdk.web.cache.PreloadConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Public SDK entry point: posts UI-bound calls to the UI thread and wraps the game's
 * callbacks and listeners before handing them to the base implementation.
 */
object OmniSdkApiManager : OmniSdkApiManager2() {

    @JvmStatic
    fun getInstance() = this

    /**
     * Convenience overload that passes null gameId and gameKey to the four-argument init below.
     * Because that target is this object's own override and not super, the call still goes through
     * the UI-thread post and the callback wrapping.
     */
    fun init(activity: Activity?, callback: SdkInitCallback) = init(activity, null, null, callback)

    override fun init(gameMainActivity: Activity?, gameId: String?, gameKey: String?, callback: SdkInitCallback) {
        // The lambda calls initOnUi rather than init. Calling init here would resolve to this
        // override again and post another copy, looping without end. When and on which thread the
        // body runs is decided by ThreadHelper.postUIThread, not by the caller.
        ThreadHelper.postUIThread { initOnUi(gameMainActivity, gameId, gameKey, callback) }
    }

    override fun createTransferCode(callback: OnSdkCallback<String>) {
        // Not posted: the base runs on the caller's thread, and only the callback the base
        // receives is replaced by a MainThreadCallback around the game's one. Every override below
        // that calls super directly follows this shape.
        super.createTransferCode(MainThreadCallback(callback))
    }

    override fun checkAndRestoreUnfinishedOrder() {
        // No argument needs wrapping, so the helper only has to reach super. closeLoginView,
        // logout, showPersonalCenter and stopMonitorScreenShot below have the same posted,
        // argument-free shape.
        ThreadHelper.postUIThread { restoreOrderOnUi() }
    }

    override fun closeLoginView() {
        ThreadHelper.postUIThread { closeLoginViewOnUi() }
    }

    override fun logout() {
        ThreadHelper.postUIThread { logoutOnUi() }
    }

    override fun showPersonalCenter() {
        ThreadHelper.postUIThread { showPersonalCenterOnUi() }
    }

    override fun stopMonitorScreenShot() {
        ThreadHelper.postUIThread { stopScreenShotOnUi() }
    }
    override fun getUserInfo(userInfoCallback: OnGetUserInfoCallback?) {
        // userInfoCallback may be null, yet getUserInfoOnUi always constructs a
        // MainThreadUserInfoCallback around it. The base therefore always receives a non-null
        // object, and a null check there on this parameter can no longer see the game's null.
        ThreadHelper.postUIThread { getUserInfoOnUi(userInfoCallback) }
    }

    override fun getFacebookAppRequestInfo(requestIds: String?, onSdkCallback: OnSdkCallback<String>) {
        // This overload and the Activity overload below wrap the callback the same way and are not
        // posted, so both reach the base on the caller's thread.
        super.getFacebookAppRequestInfo(requestIds, MainThreadCallback(onSdkCallback))
    }

    override fun getFacebookAppRequestInfo(activity: Activity, requestIds: String?, onSdkCallback: OnSdkCallback<String>) {
        super.getFacebookAppRequestInfo(activity, requestIds, MainThreadCallback(onSdkCallback))
    }

    override fun showPersonalCenterAndLinkChannel(channelType: ChannelType?) {
        // Posted with the nullable channelType passed through unchanged; null is not filtered
        // here. linkChannel below does the same.
        ThreadHelper.postUIThread { showPersonalCenterAndLinkOnUi(channelType) }
    }

    override fun linkChannel(channelType: ChannelType?) {
        ThreadHelper.postUIThread { linkChannelOnUi(channelType) }
    }

    override fun login(callback: SdkLoginCallback?) {
        // Both login overloads end in super.login with a MainThreadSdkLoginCallback. Each has its
        // own helper so that its posted lambda reaches the matching base overload.
        ThreadHelper.postUIThread { loginOnUi(callback) }
    }

    override fun login(channelType: ChannelType?, callback: SdkLoginCallback?) {
        ThreadHelper.postUIThread { loginChannelOnUi(channelType, callback) }
    }

    override fun shareLinkToFbMessenger(activity: Activity, url: String?) {
        // The Facebook share calls without a callback (this one, shareImageToFb, shareLinkToFb,
        // shareAppToFbFriends, shareToFbMessenger) are posted and forward their arguments
        // untouched. Their results reach the game only through whatever listener was set with
        // setFacebookShareListener.
        ThreadHelper.postUIThread { shareLinkToFbMessengerOnUi(activity, url) }
    }

    override fun showLoganUploadView(activity: Activity?) {
        ThreadHelper.postUIThread { showLoganUploadViewOnUi(activity) }
    }

    override fun pay(params: PaymentParams?, callback: SdkPaymentCallback?) {
        // Posted, unlike paySub below, which calls the base directly on the caller's thread; both
        // wrap the game's callback in MainThreadPaymentCallback. params may be null and is passed
        // on unchanged.
        ThreadHelper.postUIThread { payOnUi(params, callback) }
    }

    override fun clearWebViewCache(context: Context) {
        ThreadHelper.postUIThread { clearWebViewCacheOnUi(context) }
    }

    override fun shareImage(context: Context?, bitmap: Bitmap?, shareTitle: String?) {
        // The Context and no-Context overloads of shareImage and shareText each get a separate
        // helper so the posted lambda reaches the matching base overload. Nothing is wrapped
        // because these calls take no callback.
        ThreadHelper.postUIThread { shareImageWithContextOnUi(context, bitmap, shareTitle) }
    }

    override fun shareImage(bitmap: Bitmap?, shareTitle: String?) {
        ThreadHelper.postUIThread { shareImageOnUi(bitmap, shareTitle) }
    }

    override fun shareText(context: Context?, text: String?, shareTitle: String?) {
        ThreadHelper.postUIThread { shareTextWithContextOnUi(context, text, shareTitle) }
    }

    override fun shareText(text: String?, shareTitle: String?) {
        ThreadHelper.postUIThread { shareTextOnUi(text, shareTitle) }
    }

    override fun checkAgeGate() {
        ThreadHelper.postUIThread { checkAgeGateOnUi() }
    }

    override fun getPayStoreConfig(callback: OnSdkCallback<String>) {
        super.getPayStoreConfig(MainThreadCallback(callback))
    }

    override fun getAnnouncementList(param: GetAnnouncementParam, onSdkSingleCallback: OnSdkSingleCallback<String>) {
        // OnSdkSingleCallback arguments get MainThreadSingleCallback and OnSdkCallback arguments
        // get MainThreadCallback. The pairing follows the parameter type, so a new override must
        // use the wrapper that matches its callback interface.
        super.getAnnouncementList(param, MainThreadSingleCallback(onSdkSingleCallback))
    }

    override fun paySub(params: PaymentParams, callback: SdkPaymentCallback) {
        super.paySub(params, MainThreadPaymentCallback(callback))
    }

    override fun openWeb(activity: Activity, url: String?, hideBottomBar: Boolean, onOpenWebListener: OnOpenWebListener?) {
        // The boolean and WebOptions overloads of openWeb go to different helpers. Both wrap the
        // listener in MainThreadOpenWebListener, including when it is null.
        ThreadHelper.postUIThread { openWebOnUi(activity, url, hideBottomBar, onOpenWebListener) }
    }

    override fun openWeb(activity: Activity, url: String?, webOptions: WebOptions, onOpenWebListener: OnOpenWebListener?) {
        ThreadHelper.postUIThread { openWebWithOptionsOnUi(activity, url, webOptions, onOpenWebListener) }
    }

    override fun queryProductInfo(goodsIds: IntArray?, callback: OnQueryProductInfoCallback?) {
        // goodsIds is nullable and reaches the base unchanged, so null or an empty array is left
        // to the base. Only the callback is wrapped, in its own MainThreadProductInfoCallback
        // type.
        super.queryProductInfo(goodsIds, MainThreadProductInfoCallback(callback))
    }

    override fun setOnRejectPrivacyListener(listener: OnSdkSingleCallback<Any?>?) {
        // Each setter call builds a new wrapper, so passing the same listener twice hands the base
        // two different objects that an identity comparison would see as unequal. Passing null
        // still hands over a wrapper, never null.
        super.setOnRejectPrivacyListener(MainThreadSingleCallback(listener))
    }

    override fun getSocialChannelToken(requestSocialChannelTokenParam: RequestSocialChannelTokenParam, callback: OnSdkCallback<String>) {
        super.getSocialChannelToken(requestSocialChannelTokenParam, MainThreadCallback(callback))
    }

    override fun getMailAllowState(onSdkCallback: OnSdkCallback<Int>) {
        super.getMailAllowState(MainThreadCallback(onSdkCallback))
    }

    override fun setDeepLinkListener(deepLinkListener: OnDeepLinkListener?) {
        super.setDeepLinkListener(MainThreadDeepLinkListener(deepLinkListener))
    }

    override fun setLinkChannelListener(listener: OnLinkChannelListener?) {
        super.setLinkChannelListener(MainThreadLinkChannelListener(listener))
    }

    override fun getAuthToken(tokenFlag: String, callback: OnSdkCallback<String>) {
        super.getAuthToken(tokenFlag, MainThreadCallback(callback))
    }

    override fun getFirebaseAppInstanceId(context: Context, callback: OnSdkCallback<String>) {
        super.getFirebaseAppInstanceId(context, MainThreadCallback(callback))
    }

    override fun getGoogleAdvertisingID(context: Context, callback: OnSdkCallback<String>) {
        super.getGoogleAdvertisingID(context, MainThreadCallback(callback))
    }

    override fun uploadFile(data: ByteArray, fileContentType: String, filePattern: String, callback: OnSdkCallback<String>?) {
        // The nullable callback is wrapped regardless, so the base always gets a
        // MainThreadCallback. data, fileContentType and filePattern pass through as given.
        super.uploadFile(data, fileContentType, filePattern, MainThreadCallback(callback))
    }

    override fun submitLeaderBoard(context: Context, leaderBoardId: String, score: Long, callback: OnSdkCallback<Boolean>?) {
        super.submitLeaderBoard(context, leaderBoardId, score, MainThreadCallback(callback))
    }

    override fun postGameRequest(url: String, jsonParam: String?, extra: String?, callback: OnSdkSingleCallback<String>) {
        super.postGameRequest(url, jsonParam, extra, MainThreadSingleCallback(callback))
    }

    override fun setLoginChannelAuthCancelListener(listener: OnLoginChannelAuthCancelListener) {
        super.setLoginChannelAuthCancelListener(MainThreadAuthCancelListener(listener))
    }

    override fun queryChannelUserPermission(channelType: ChannelType, callback: OnSdkCallback<JSONObject>) {
        super.queryChannelUserPermission(channelType, MainThreadCallback(callback))
    }

    override fun loginChannelWithNoAuth(channelType: ChannelType?, onSdkCallback: OnSdkCallback<ChannelLoginData>) {
        // Posted like login, not called directly like the other OnSdkCallback methods. The
        // helper's parameter is nullable, and it wraps the callback in MainThreadCallback there.
        ThreadHelper.postUIThread { loginChannelNoAuthOnUi(channelType, onSdkCallback) }
    }

    override fun setTransferAccountListener(listener: OnTransferAccountListener) {
        super.setTransferAccountListener(MainThreadTransferAccountListener(listener))
    }

    override fun loginWithTransferCode(transferCode: String?, callback: SdkLoginCallback) {
        // Uses the same wrapper type as login but is not posted. The transfer code, null included,
        // reaches the base as given.
        super.loginWithTransferCode(transferCode, MainThreadSdkLoginCallback(callback))
    }

    override fun initWordFilter(context: Context, listener: OnWordFilterListener) {
        super.initWordFilter(context, MainThreadWordFilterListener(listener))
    }

    override fun signInGooglePlayGames(activity: Activity, sdkCallback: OnSdkCallback<Boolean>) {
        super.signInGooglePlayGames(activity, MainThreadCallback(sdkCallback))
    }

    override fun showAchievement(activity: Activity, callback: OnSdkCallback<Boolean>, closeAchievementListener: OnSdkSingleCallback<Int>) {
        // Each of the two callbacks gets a separate wrapper: MainThreadCallback for the result and
        // MainThreadSingleCallback for the close listener.
        super.showAchievement(activity, MainThreadCallback(callback), MainThreadSingleCallback(closeAchievementListener))
    }

    override fun queryLastOrder(goodsId:Int, callback: OnSdkCallback<QueryOrderInfo>) {
        super.queryLastOrder(goodsId,MainThreadCallback(callback))
    }

    override fun showLeaderBoard(
        context: Activity,
        leaderBoardId: String?,
        timeSpan: Int,
        collection: Int,
        callback: OnSdkCallback<Boolean>?,
        closeListener: OnSdkSingleCallback<Int>?
    ) {
        // timeSpan and collection pass through unchecked. Both nullable callbacks are wrapped, so
        // the base receives two non-null wrappers even when the game passed null for either.
        super.showLeaderBoard(context, leaderBoardId, timeSpan, collection, MainThreadCallback(callback), MainThreadSingleCallback(closeListener))
    }

    override fun isGooglePlayGamesAuthenticated(activity: Activity, sdkCallback: OnSdkCallback<Boolean>) {
        super.isGooglePlayGamesAuthenticated(activity, MainThreadCallback(sdkCallback))
    }

    override fun unlockAchievement(activity: Activity, achievementId: String?, callback: OnSdkSingleCallback<String>) {
        super.unlockAchievement(activity, achievementId, MainThreadSingleCallback(callback))
    }

    override fun uploadAchievement(activity: Activity, paramsJsonArray: String?, callback: OnSdkSingleCallback<String>) {
        super.uploadAchievement(activity, paramsJsonArray, MainThreadSingleCallback(callback))
    }

    override fun shareImageToFb(activity: Activity, bitmap: Bitmap?) {
        ThreadHelper.postUIThread { shareImageToFbOnUi(activity, bitmap) }
    }

    override fun queryFacebookFriends(limit: Int, pageAfter: String?, callback: SdkQueryFacebookFriendsCallback?) {
        // limit and pageAfter pass through unchecked. The callback gets its own
        // MainThreadFacebookFriendsCallback wrapper rather than the generic one.
        super.queryFacebookFriends(limit, pageAfter, MainThreadFacebookFriendsCallback(callback))
    }

    override fun deleteFacebookAppRequestIds(requestIds: String?, onSdkCallback: OnSdkCallback<String>) {
        super.deleteFacebookAppRequestIds(requestIds, MainThreadCallback(onSdkCallback))
    }

    override fun deleteFacebookAppRequestIds(activity: Activity, requestIds: String?, onSdkCallback: OnSdkCallback<String>) {
        super.deleteFacebookAppRequestIds(activity, requestIds, MainThreadCallback(onSdkCallback))
    }

    override fun shareAppToFbFriends(activity: Activity, content: FacebookGameRequestContent) {
        ThreadHelper.postUIThread { shareAppToFbFriendsOnUi(activity, content) }
    }

    override fun shareLinkToFb(activity: Activity, link: String?) {
        ThreadHelper.postUIThread { shareLinkToFbOnUi(activity, link) }
    }

    override fun shareToFbMessenger(activity: Activity, content: FacebookMessengerShareContent) {
        ThreadHelper.postUIThread { shareToFbMessengerOnUi(activity, content) }
    }

    override fun setFacebookShareListener(listener: OnFacebookShareListener?) {
        super.setFacebookShareListener(MainThreadFacebookShareListener(listener))
    }

    override fun createDeepLinkUrlV2(extInfo: String?, deepLinkPageParam: DeepLinkPageParam, onSdkCallback: OnSdkCallback<CreateDeeplinkData>?) {
        super.createDeepLinkUrlV2(extInfo, deepLinkPageParam, MainThreadCallback(onSdkCallback))
    }

    override fun createDeepLinkUrl(extInfo: String?, onSdkCallback: OnSdkCallback<String>?) {
        super.createDeepLinkUrl(extInfo, MainThreadCallback(onSdkCallback))
    }

    override fun createDeepLinkUrl(extInfo: String?, deepLinkPageParam: DeepLinkPageParam, onSdkCallback: OnSdkCallback<String>?) {
        super.createDeepLinkUrl(extInfo, deepLinkPageParam, MainThreadCallback(onSdkCallback))
    }

    override fun getDeviceInfo(context: Context, callback: OnSdkCallback<DeviceInfo>) {
        super.getDeviceInfo(context, MainThreadCallback(callback))
    }

    override fun getChannelTokenStatus(channelType: ChannelType?, sdkCallback: OnSdkSingleCallback<Int>) {
        // Posted, unlike most OnSdkSingleCallback methods here. channelTokenStatusOnUi takes the
        // callback as nullable and wraps it before calling the base.
        ThreadHelper.postUIThread { channelTokenStatusOnUi(channelType, sdkCallback) }
    }

    override fun initRemoteConfig(context: Context, minimumFetchIntervalInSeconds: Long, fetchTimeoutInSeconds: Long, callback: OnSdkSingleCallback<String>?) {
        // Wraps with MainThreadStringCallbackDispatcher, a different type from the
        // MainThreadStringCallback used by the activate, fetch and fetchAndActivate calls below.
        // The interval and timeout seconds pass through unchanged.
        super.initRemoteConfig(context, minimumFetchIntervalInSeconds, fetchTimeoutInSeconds, MainThreadStringCallbackDispatcher(callback))
    }

    @Throws(JSONException::class)
    override fun activateRemoteConfig(callback: OnSdkSingleCallback<String>?) {
        super.activateRemoteConfig(MainThreadStringCallback(callback))
    }

    @Throws(JSONException::class)
    override fun fetchRemoteConfig(minimumFetchIntervalInSeconds: Int, callback: OnSdkSingleCallback<String>?) {
        // minimumFetchIntervalInSeconds is an Int here but a Long in initRemoteConfig above; each
        // is forwarded without conversion to its own base overload.
        super.fetchRemoteConfig(minimumFetchIntervalInSeconds, MainThreadStringCallback(callback))
    }

    @Throws(JSONException::class)
    override fun fetchAndActivateRemoteConfig(callback: OnSdkSingleCallback<String>?) {
        super.fetchAndActivateRemoteConfig(MainThreadStringCallback(callback))
    }

    override fun getAllowSellState(callback: OnSdkCallback<Int>) {
        super.getAllowSellState(MainThreadCallback(callback))
    }

    override fun setAllowSellState(allowSellState: Int, callback: OnSdkCallback<Any?>) {
        super.setAllowSellState(allowSellState, MainThreadCallback(callback))
    }

    override fun getGooglePlayGamesPlayerInfo(activity: Activity, sdkCallback: OnSdkCallback<GooglePlayGamesPlayerInfo>) {
        super.getGooglePlayGamesPlayerInfo(activity, MainThreadCallback(sdkCallback))
    }

    override fun setRestoreOrderCallback(restoreOrderCallback: SdkPaymentCallback?) {
        // The restore callback is wrapped in the same MainThreadPaymentCallback type as pay and
        // paySub, including when it is null.
        super.setRestoreOrderCallback(MainThreadPaymentCallback(restoreOrderCallback))
    }

    override fun setOnReceiveAIHelpPushListener(listener: OnReceiveAIHelpPushListener) {
        super.setOnReceiveAIHelpPushListener(MainThreadAIHelpPushListener(listener))
    }

    override fun setAIHelpUnreadMessageCountListener(callback: OnSdkCallback<Int>) {
        super.setAIHelpUnreadMessageCountListener(MainThreadCallback(callback))
    }

    override fun setOnSwitchAccountListener(listener: OnSwitchAccountListener?) {
        super.setOnSwitchAccountListener(MainThreadSwitchAccountListener(listener))
    }

    override fun sendPhoneMessage(activity: Activity, phoneNumber: String?, message: ByteArray?) {
        // sendPhoneMessage and showToast add no posting or wrapping, so the base runs on the
        // caller's thread just as if they were not overridden.
        super.sendPhoneMessage(activity, phoneNumber, message)
    }

    override fun showToast(activity: Activity, tips: String?) {
        super.showToast(activity, tips)
    }

    override fun preloadOmniWebResource(context: Context, jsonConfigUrl: String, callback: OnSdkCallback<PreloadConfig>) {
        super.preloadOmniWebResource(context, jsonConfigUrl, MainThreadCallback(callback))
    }

    override fun openOmniWeb(activity: Activity, url: OmniUrl, options: OmniWebOptions, onDismissListener: OnSdkSingleCallback<String>?) {
        // Posted; openOmniWebOnUi wraps the dismiss listener in MainThreadStringSingleCallback,
        // not the MainThreadSingleCallback used for other OnSdkSingleCallback<String> arguments.
        ThreadHelper.postUIThread { openOmniWebOnUi(activity, url, options, onDismissListener) }
    }

    override fun setOnOpenAppListener(listener: OnOpenAppListener?) {
        super.setOnOpenAppListener(MainThreadOpenAppListener(listener))
    }

    override fun setOmniWebJsBridgeCallListener(listener: OnOmniWebJsBridgeCallListener) {
        super.setOmniWebJsBridgeCallListener(MainThreadJsBridgeCallListener(listener))
    }

    override fun setLogoutCallback(logoutCallback: SdkLogoutCallback?) {
        // Unlike logout, which is posted, this setter runs directly; only the callback it stores
        // is wrapped.
        super.setLogoutCallback(MainThreadLogoutCallback(logoutCallback))
    }

    override fun requestAppReviewFlow(activity: Activity) {
        ThreadHelper.postUIThread { requestAppReviewOnUi(activity) }
    }

    override fun queryAchievementInfo(activity: Activity, achievementId: String?, callback: OnSdkSingleCallback<String>) {
        super.queryAchievementInfo(activity, achievementId, MainThreadSingleCallback(callback))
    }

    override fun query3ppProductInfo(goodsIds: IntArray?, callback: OnSdkSingleCallback<String>) {
        super.query3ppProductInfo(goodsIds, MainThreadSingleCallback(callback))
    }

    override fun querySubProductInfo(goodsIds: IntArray?, callback: OnSdkSingleCallback<String>) {
        super.querySubProductInfo(goodsIds, MainThreadSingleCallback(callback))
    }

    override fun saveGameDataWithGoogleRecallAPI(activity: Activity, gameData: String?, callback: OnSdkSingleCallback<String>) {
        super.saveGameDataWithGoogleRecallAPI(activity, gameData, MainThreadSingleCallback(callback))
    }

    override fun queryGameDataWithGoogleRecallAPI(activity: Activity, callback: OnSdkSingleCallback<String>) {
        super.queryGameDataWithGoogleRecallAPI(activity, MainThreadSingleCallback(callback))
    }

    override fun startMonitorScreenShot(activity: Activity, listener: OnScreenCaptureListener?) {
        // Posted, with the nullable listener wrapped in MainThreadScreenCaptureListener inside
        // startScreenShotOnUi. The matching stop call above goes through the same posting helper.
        ThreadHelper.postUIThread { startScreenShotOnUi(activity, listener) }
    }

    override fun setOnCheckAgeGateListener(listener: OnCheckAgeGateListener?) {
        super.setOnCheckAgeGateListener(MainThreadCheckAgeGateListener(listener))
    }

    override fun setOnShowPrivacyViewListener(listener: OnSdkSingleCallback<Any?>) {
        super.setOnShowPrivacyViewListener(MainThreadSingleCallback(listener))
    }

    override fun sendGameContactUsMail(param: GameContactUsParam, callback: OnSdkCallback<String>) {
        super.sendGameContactUsMail(param, MainThreadCallback(callback))
    }

    override fun uploadLogan(recentDays: Int, listener: OnUploadLogListener) {
        // recentDays is forwarded as given; no range is enforced here.
        super.uploadLogan(recentDays, MainThreadUploadLogListener(listener))
    }

    override fun callOmniWebJsFunction(data: String, callback: OnSdkCallback<String>) {
        // Posted; data goes through unchanged, and callOmniWebJsOnUi wraps the callback after
        // taking it as nullable.
        ThreadHelper.postUIThread { callOmniWebJsOnUi(data, callback) }
    }

    /**
     * The private helpers from here on are the bodies of the posted lambdas. Each calls super,
     * never the public name, because the public name would re-enter the override and post the call
     * again.
     */
    private fun channelTokenStatusOnUi(channelType: ChannelType?, sdkCallback: OnSdkSingleCallback<Int>?) {
        super.getChannelTokenStatus(channelType, MainThreadSingleCallback(sdkCallback))
    }

    private fun initOnUi(activity: Activity?, gameId: String?, gameKey: String?, listener: SdkInitCallback?) {
        // The only place the init callback is wrapped. Both public init overloads end here after
        // the post.
        super.init(activity, gameId, gameKey, MainThreadSdkInitCallback(listener))
    }

    private fun showPersonalCenterAndLinkOnUi(channelType: ChannelType?) {
        super.showPersonalCenterAndLinkChannel(channelType)
    }

    private fun linkChannelOnUi(channelType: ChannelType?) {
        super.linkChannel(channelType)
    }

    private fun logoutOnUi() {
        super.logout()
    }

    private fun showPersonalCenterOnUi() {
        super.showPersonalCenter()
    }

    private fun loginOnUi(callback: SdkLoginCallback?) {
        // Without an explicit channel, this reaches the single-argument base login;
        // loginChannelOnUi below reaches the channel overload with the same wrapper type.
        super.login(MainThreadSdkLoginCallback(callback))
    }

    private fun loginChannelOnUi(channelType: ChannelType?, callback: SdkLoginCallback?) {
        super.login(channelType, MainThreadSdkLoginCallback(callback))
    }

    private fun closeLoginViewOnUi() {
        super.closeLoginView()
    }

    private fun shareLinkToFbMessengerOnUi(activity: Activity, url: String?) {
        super.shareLinkToFbMessenger(activity, url)
    }

    private fun showLoganUploadViewOnUi(activity: Activity?) {
        super.showLoganUploadView(activity)
    }

    private fun restoreOrderOnUi() {
        super.checkAndRestoreUnfinishedOrder()
    }

    private fun payOnUi(params: PaymentParams?, callback: SdkPaymentCallback?) {
        // The payment callback is wrapped here, inside the posted lambda, and not at the public
        // pay call.
        super.pay(params, MainThreadPaymentCallback(callback))
    }

    private fun clearWebViewCacheOnUi(context: Context) {
        super.clearWebViewCache(context)
    }

    private fun shareImageOnUi(bitmap: Bitmap?, shareTitle: String?) {
        super.shareImage(bitmap, shareTitle)
    }

    private fun shareImageWithContextOnUi(context: Context?, bitmap: Bitmap?, shareTitle: String?) {
        super.shareImage(context, bitmap, shareTitle)
    }

    private fun shareTextOnUi(text: String?, shareTitle: String?) {
        super.shareText(text, shareTitle)
    }

    private fun shareTextWithContextOnUi(context: Context?, text: String?, shareTitle: String?) {
        super.shareText(context, text, shareTitle)
    }

    private fun checkAgeGateOnUi() {
        super.checkAgeGate()
    }

    private fun stopScreenShotOnUi() {
        super.stopMonitorScreenShot()
    }

    private fun openWebOnUi(activity: Activity, url: String?, hideBottomBar: Boolean, listener: OnOpenWebListener?) {
        super.openWeb(activity, url, hideBottomBar, MainThreadOpenWebListener(listener))
    }

    private fun openWebWithOptionsOnUi(activity: Activity, url: String?, options: WebOptions, listener: OnOpenWebListener?) {
        super.openWeb(activity, url, options, MainThreadOpenWebListener(listener))
    }

    private fun startScreenShotOnUi(activity: Activity, listener: OnScreenCaptureListener?) {
        super.startMonitorScreenShot(activity, MainThreadScreenCaptureListener(listener))
    }

    private fun getUserInfoOnUi(userInfoCallback: OnGetUserInfoCallback?) {
        super.getUserInfo(MainThreadUserInfoCallback(userInfoCallback))
    }

    private fun shareImageToFbOnUi(activity: Activity, bitmap: Bitmap?) {
        super.shareImageToFb(activity, bitmap)
    }

    private fun shareLinkToFbOnUi(activity: Activity, link: String?) {
        super.shareLinkToFb(activity, link)
    }
    private fun shareAppToFbFriendsOnUi(activity: Activity, content: FacebookGameRequestContent) {
        super.shareAppToFbFriends(activity, content)
    }

    private fun loginChannelNoAuthOnUi(channelType: ChannelType?, onSdkCallback: OnSdkCallback<ChannelLoginData>?) {
        // Wraps the nullable callback, so the base always receives a
        // MainThreadCallback<ChannelLoginData>.
        super.loginChannelWithNoAuth(channelType, MainThreadCallback(onSdkCallback))
    }

    private fun shareToFbMessengerOnUi(activity: Activity, content: FacebookMessengerShareContent) {
        super.shareToFbMessenger(activity, content)
    }

    private fun requestAppReviewOnUi(activity: Activity){
        super.requestAppReviewFlow(activity)
    }

    private fun openOmniWebOnUi(activity: Activity, url: OmniUrl, options: OmniWebOptions, callback: OnSdkSingleCallback<String>?){
        // The dismiss listener is wrapped under the name callback. The url and options objects
        // pass through untouched.
        super.openOmniWeb(activity, url, options, MainThreadStringSingleCallback(callback))
    }

    private fun callOmniWebJsOnUi(data: String, callback: OnSdkCallback<String>?){
        // Last helper: the nullable callback is wrapped in MainThreadCallback before the JS call
        // data reaches the base.
        super.callOmniWebJsFunction(data, MainThreadCallback(callback))
    }
}
