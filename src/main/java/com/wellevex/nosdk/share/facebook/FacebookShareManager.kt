/*
 * Wraps Facebook SDK sharing, messaging, game requests and Graph calls on game requests behind one
 * singleton object. Share methods first call ensureShareFragment, which lazily creates one
 * CallbackManager and attaches a headless DelegateFragment to the calling activity. When a share
 * listener is set, dialogs are built on that fragment with a ShareResultCallback or
 * GameRequestCallback, so the fragment's activity results flow through onActivityResult into the
 * CallbackManager and reach the listener with a numeric share type. Request ids from incoming
 * intents are stored in AppDataStore. Fetch and delete go through ensureLoggedIn, which may run a
 * FacebookLogin on the same fragment, then send an async Graph request whose response reaches the
 * OnSdkCallback. All state sits in the object's fields and is shared by every caller, so the
 * listener must be set before a share call for its outcome to be reported.
 */
package com.wellevex.nosdk.share.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.messenger.MessengerUtils
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.MessageDialog
import com.facebook.share.widget.ShareDialog
import com.wellevex.common.tool.DelegateFragment
import com.wellevex.common.utils.AppUtils
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.bean.FacebookGameRequestContent
import com.wellevex.nosdk.bean.FacebookMessengerShareContent
import com.wellevex.nosdk.callback.OnFacebookShareListener
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.login.LoginChannel
import com.wellevex.nosdk.channel.login.impl.FacebookLogin
import com.wellevex.nosdk.data.AppDataStore
import com.safedk.android.utils.Logger

object FacebookShareManager {
    /**
     * Set by ensureLoggedIn while a login runs and cleared by FacebookLoginCallback when it ends;
     * onActivityResult forwards results to it only while it is non-null.
     */
    private var loginChannel: FacebookLogin? = null
    /**
     * Headless fragment on the most recent activity; ensureShareFragment replaces it whenever its
     * activity differs from the one passed in.
     */
    private var shareFragment: DelegateFragment? = null

    /**
     * Receives the outcome of every share and game request dialog; while it is null, dialogs are
     * opened on the activity with no callback, so no outcome is reported.
     */
    private var shareListener: OnFacebookShareListener? = null
    /**
     * Created on the first ensureShareFragment call and then kept for the life of the object;
     * every dialog callback is registered on this one instance.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Separate from shareFragment so that Messenger chooser results go to onMessengerResult and
     * not to the CallbackManager.
     */
    private var messengerFragment: DelegateFragment? = null

    fun getShareListener(): OnFacebookShareListener? {
        return shareListener
    }

    /**
     * Runs once ensureLoggedIn reports back. A failed login is passed straight to the callback;
     * otherwise the request object is read with a Graph path request on the current token, and
     * onSuccess receives the raw response body.
     */
    private fun onFetchResult(callback: OnSdkCallback<String>, requestId: String, success: Boolean, code: Int, msg: String?) {
        if (!success) {
            callback.onFailed(code, msg)
            return
        }
        GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                requestId
        ) {
            onFetchResponse(callback, it)
        }.executeAsync()
    }

    private fun onFetchResponse(callback: OnSdkCallback<String>, response: GraphResponse) {
        // The Graph error's code and message are passed to the callback unchanged.
        if (response.error != null) {
            callback.onFailed(response.error!!.errorCode, response.error!!.errorMessage)
            return
        }
        callback.onSuccess(response.rawResponse)
    }

    /**
     * Same shape as onFetchResult, but it sends a Graph delete for the request id.
     */
    private fun onDeleteResult(callback: OnSdkCallback<String>, requestId: String, success: Boolean, code: Int, msg: String?) {
        if (!success) {
            callback.onFailed(code, msg)
            return
        }
        GraphRequest.newDeleteObjectRequest(
                AccessToken.getCurrentAccessToken(),
                requestId
        ) {
            onDeleteResponse(callback, it)
        }.executeAsync()
    }

    private fun onDeleteResponse(callback: OnSdkCallback<String>, response: GraphResponse) {
        if (response.error != null) {
            callback.onFailed(response.error!!.errorCode, response.error!!.errorMessage)
            return
        }
        val json = response.getJSONObject()
        // An error-free response still fails with -1 unless its JSON has success set to true; for
        // example, a body of {"success":false}, or one that is not a JSON object, gives -1.
        if (json != null && json.optBoolean("success", false)) {
            callback.onSuccess(response.rawResponse)
        } else {
            callback.onFailed(-1, "delete request fail.")
        }
    }

    /**
     * Also set to null by FacebookLoginCallback after each login ends.
     */
    fun setLoginChannel(loginChannel: FacebookLogin?) {
        this.loginChannel = loginChannel
    }

    fun setShareListener(listener: OnFacebookShareListener?) {
        this.shareListener = listener
    }

    /**
     * Checks by package name through AppUtils.
     */
    fun isFacebookInstalled(context: Context): Boolean {
        return AppUtils.checkAppInstalled(context, "com.facebook.katana")
    }

    fun isMessengerInstalled(context: Context): Boolean {
        return MessengerUtils.hasMessengerInstalled(context)
    }

    /**
     * A null or blank url is ignored and nothing is reported. With a listener set, the dialog is
     * built on the share fragment, so its result returns through onActivityResult as share type 2;
     * without one, it opens on the activity and no outcome is reported. The null-fragment branch
     * shows nothing.
     */
    fun shareLink(activity: Activity, linkUrl: String?) {
        if (linkUrl.isNullOrBlank()) {
            return
        }
        ensureShareFragment(activity)
        val builder = if (shareListener == null) {
            ShareDialog(activity)
        } else if (shareFragment == null) {
            null
        } else {
            ShareDialog(shareFragment!!).apply {
                registerCallback(callbackManager!!, ShareResultCallback(2))
            }
        }

        val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkUrl))
                .build()
        builder?.show(content)
    }

    /**
     * Same flow as shareLink, but through MessageDialog, with results reported as share type 4.
     */
    fun shareLinkMessage(activity: Activity, linkUrl: String?) {
        if (linkUrl.isNullOrBlank()) {
            return
        }
        ensureShareFragment(activity)
        val builder = if (shareListener == null) {
            MessageDialog(activity)
        } else if (shareFragment == null) {
            null
        } else {
            MessageDialog(shareFragment!!).apply {
                registerCallback(callbackManager!!, ShareResultCallback(4))
            }
        }

        val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkUrl))
                .build()
        builder?.show(content)
    }

    /**
     * Unlike shareLink, a blank url or a false Messenger check is reported to the listener as an
     * error with type 5. The share runs on the UI thread, where startMessengerShare commits a
     * fragment transaction and starts an activity.
     */
    fun shareLinkToMessenger(activity: Activity, linkUrl: String?) {
        if (linkUrl.isNullOrBlank()) {
            shareListener?.onError(5, "Link url is null or blank.")
            return
        }
        if (MessengerUtils.hasMessengerInstalled(activity)) {
            activity.runOnUiThread {
                startMessengerShare(activity, linkUrl)
            }
        } else {
            shareListener?.onError(5, "Messenger not install.")
        }
    }

    fun shareMessengerContent(activity: Activity, content: FacebookMessengerShareContent) {
    }

    /**
     * Results are reported as share type 1; the uri is set as the video's local url without any
     * check that it exists.
     */
    fun shareVideo(activity: Activity, uri: Uri?) {
        if (uri == null) {
            return
        }
        ensureShareFragment(activity)
        val builder = if (shareListener == null) {
            ShareDialog(activity)
        } else if (shareFragment == null) {
            null
        } else {
            ShareDialog(shareFragment!!).apply {
                registerCallback(callbackManager!!, ShareResultCallback(1))
            }
        }

        val video = ShareVideo.Builder()
                .setLocalUrl(uri)
                .build()
        val content = ShareVideoContent.Builder()
                .setVideo(video)
                .build()
        builder?.show(content)
    }

    /**
     * The path is parsed as a Uri, so a plain path with no scheme gives a Uri without one; for
     * example, /sdcard/a.mp4 parses with a null scheme.
     */
    fun shareLocalVideo(activity: Activity, localVideoPath: String?) {
        if (localVideoPath.isNullOrBlank()) {
            return
        }
        shareVideo(activity, Uri.parse(localVideoPath))
    }

    /**
     * Shares the one bitmap as photo content, with results reported as share type 0.
     */
    fun sharePhoto(activity: Activity, bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        ensureShareFragment(activity)
        val builder = if (shareListener == null) {
            ShareDialog(activity)
        } else if (shareFragment == null) {
            null
        } else {
            ShareDialog(shareFragment!!).apply {
                registerCallback(callbackManager!!, ShareResultCallback(0))
            }
        }

        val photo = SharePhoto.Builder()
                .setBitmap(bitmap)
                .build()
        val content = SharePhotoContent.Builder()
                .addPhoto(photo)
                .build()
        builder?.show(content)
    }

    /**
     * The content fields are copied from the bean without checks; with a listener set, the dialog
     * reports through GameRequestCallback as type 3.
     */
    fun sendGameRequest(activity: Activity, fbGameRequestContent: FacebookGameRequestContent) {
        ensureShareFragment(activity)
        val builder = if (shareListener == null) {
            GameRequestDialog(activity)
        } else {
            GameRequestDialog(shareFragment).apply {
                registerCallback(callbackManager!!, GameRequestCallback())
            }
        }
        builder.show(GameRequestContent.Builder()
                .setMessage(fbGameRequestContent.message)
                .setTitle(fbGameRequestContent.title)
                .setRecipients(fbGameRequestContent.recipients)
                .setData(fbGameRequestContent.data)
                .build()
        )
    }

    /**
     * Only actions containing the given substring are handled. The comma-separated request_ids
     * query parameter replaces the stored set, and duplicates collapse; for example,
     * request_ids=1,2,2 stores {1,2}.
     */
    fun handleIncomingIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.action
        val data = intent.data
        LogUtils.e("FacebookShareManager handle intent action = $action")
        LogUtils.e("FacebookShareManager handle intent data = $data")
        if (action.isNullOrBlank()) {
            return
        }
        if (action.contains("com.facebook.application")) {
            val requestIds = data?.getQueryParameter("request_ids")
            requestIds?.split(",")?.let {
                if (it.isNotEmpty()) {
                    val sets = HashSet<String>()
                    sets.addAll(it)
                    AppDataStore.getInstance().setFacebookRequestIds(sets)
                }
            }
        }
    }

    /**
     * Copies the stored ids into a new list, keeping only String elements; it returns null when
     * nothing is stored, and the order follows the stored set's iteration order.
     */
    fun getRequestIds(): ArrayList<String>? {
        val ids = AppDataStore.getInstance().getFacebookRequestIds() ?: return null
        val result = ArrayList<String>()
        result.addAll(ids.filterIsInstance<String>())
        return result
    }

    /**
     * A blank id fails at once with 10000 and no login is attempted; otherwise the Graph read
     * waits until the token check or the login has finished.
     */
    fun fetchGameRequest(activity: Activity, requestId: String?, onSdkCallback: OnSdkCallback<String>) {
        if (requestId.isNullOrBlank()) {
            onSdkCallback.onFailed(10000, "Facebook request ids is null or blank.")
            return
        }
        ensureLoggedIn(activity) { success, code, msg ->
            onFetchResult(onSdkCallback, requestId, success, code, msg)
        }
    }

    /**
     * The id is removed from the local store before the server delete is attempted, so it stays
     * removed even if the login or the delete fails later.
     */
    fun deleteGameRequest(activity: Activity, requestId: String?, onSdkCallback: OnSdkCallback<String>) {
        if (requestId.isNullOrBlank()) {
            onSdkCallback.onFailed(10000, "Request ids is null or blank.")
            return
        }
        AppDataStore.getInstance().getFacebookRequestIds()?.let { ids ->
            if (ids.contains(requestId)) {
                ids.remove(requestId)
                AppDataStore.getInstance().setFacebookRequestIds(ids)
            }
        }
        ensureLoggedIn(activity) { success, code, msg ->
            onDeleteResult(onSdkCallback, requestId, success, code, msg)
        }
    }

    /**
     * A missing or expired token starts a login on the share fragment and defers the callback
     * until FacebookLoginCallback fires; a valid token calls back at once with success, on the
     * caller's thread.
     */
    private fun ensureLoggedIn(activity: Activity, callback: (Boolean, Int, String?) -> Unit) {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken == null || accessToken.isExpired) {
            ensureShareFragment(activity)
            loginChannel = FacebookLogin(shareFragment)
            loginChannel?.login(FacebookLoginCallback(callback))
        } else {
            callback(true, 0, "")
        }
    }

    /**
     * A new fragment is attached whenever the current one is not attached to the activity passed
     * in, and later calls from that activity reuse it. executePendingTransactions attaches it at once
     * so a dialog can be built on it in the same call, and commitAllowingStateLoss keeps the
     * commit from throwing once the activity state is saved.
     */
    private fun ensureShareFragment(activity: Activity) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        if (shareFragment?.activity !== activity) {
            shareFragment = DelegateFragment().apply {
                setOnActivityResultListener(::onActivityResult)
            }
            val transaction = activity.fragmentManager.beginTransaction()
            transaction.add(shareFragment, "fb-share-fragment")
            transaction.commitAllowingStateLoss()
            activity.fragmentManager.executePendingTransactions()
        }
    }

    /**
     * Passes the login outcome to ensureLoggedIn's callback, then drops the manager's login
     * channel so later activity results are no longer forwarded to it.
     */
    class FacebookLoginCallback(private val callback: (Boolean, Int, String?) -> Unit) : LoginChannel.LoginListener {
        override fun onLoginSuccess(channelType: ChannelType?, data: MutableMap<*, *>?) {
            callback(true, 0, "")
            setLoginChannel(null)
        }

        override fun onLoginFailed(channelType: ChannelType?, code: Int, msg: String?) {
            LogUtils.e("Facebook login fail.")
            callback(false, code, msg)
            setLoginChannel(null)
        }
    }

    /**
     * Activity results of the share fragment go both to the CallbackManager, which serves the
     * share and game request dialogs, and to any login in progress.
     */
    private fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        loginChannel?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only the request code used by startMessengerShare is handled, and the result code is not
     * checked, so any return with that code calls onSuccess with type 5.
     */
    private fun onMessengerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2004 -> shareListener?.onSuccess(5, null)
        }
    }

    /**
     * Builds a plain-text send intent aimed at one package, wraps it in a chooser and starts it
     * from the messenger fragment, so its result returns to onMessengerResult under code 2004.
     */
    private fun startMessengerShare(activity: Activity, url: String?) {
        if (messengerFragment?.activity !== activity) {
            messengerFragment = DelegateFragment().apply {
                setOnActivityResultListener(::onMessengerResult)
            }
            val transaction = activity.fragmentManager.beginTransaction()
            transaction.add(messengerFragment, "messenger-share-fragment")
            transaction.commitAllowingStateLoss()
            activity.fragmentManager.executePendingTransactions()
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.setPackage("com.facebook.orca")
        messengerFragment?.let {
            safedkStartActivityForResult(it, Intent.createChooser(intent, ""), 2004)
        }
    }

    // Logs the call, then starts the activity unless the intent is null
    fun safedkStartActivityForResult(fragment: DelegateFragment, intent: Intent?, requestCode: Int) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/wellevex/common/tool/DelegateFragment;->startActivityForResult(Landroid/content/Intent;I)V")
        if (intent == null) {
            return
        }
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * shareType is the number supplied by the share method that registered this callback, and it
     * is passed unchanged to every listener call; a missing post id becomes an empty string.
     */
    class ShareResultCallback(private val shareType: Int) : FacebookCallback<Sharer.Result> {
        override fun onSuccess(result: Sharer.Result) {
            val resultMap = HashMap<String, Any>()
            resultMap["post_id"] = result.postId ?: ""
            shareListener?.onSuccess(shareType, resultMap)
        }

        override fun onCancel() {
            shareListener?.onCancel(shareType)
        }

        override fun onError(error: FacebookException) {
            shareListener?.onError(shareType, error.message ?: "")
        }
    }

    /**
     * A success with a blank request id is reported to the listener as an error for type 3;
     * otherwise the id and the recipients list go to onSuccess.
     */
    class GameRequestCallback : FacebookCallback<GameRequestDialog.Result> {
        override fun onSuccess(result: GameRequestDialog.Result) {
            LogUtils.d("fb发送好友请求成功 id = ${result.requestId}")
            if (result.requestId.isNullOrBlank()) {
                shareListener?.onError(3, "The request id is null, not recipients.")
            } else {
                val resultMap = HashMap<String, Any>()
                resultMap["request_id"] = result.requestId ?: ""
                resultMap["request_recipients"] = result.requestRecipients
                shareListener?.onSuccess(3, resultMap)
            }
        }

        override fun onCancel() {
            LogUtils.d("fb发送好友请求取消")
            shareListener?.onCancel(3)
        }

        override fun onError(error: FacebookException) {
            LogUtils.e("fb发送好友请求失败")
            error.printStackTrace()
            shareListener?.onError(3, error.message ?: "")
        }
    }
}
