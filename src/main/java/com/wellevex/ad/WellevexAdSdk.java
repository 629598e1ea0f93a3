/*
 * Single entry point through which an app picks one ad mediation, buffers settings until that
 * mediation is ready, and drives banner, interstitial, rewarded and consent flows. Setters called
 * before any init method store their values in a TempSdkState. One of init, initMax or
 * initLevelPlay then builds an AdsManagerProtocol from a class name, gives it that buffered state
 * and starts it. After that, setters and ad calls forward to the manager directly, while load and
 * show calls made earlier do nothing. Consent handling goes straight to the Google User Messaging
 * Platform through one cached ConsentInformation, and default ads and config toggles go to static
 * helpers that do not depend on the manager.
 */
package com.wellevex.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.wellevex.ad.bean.InitParams;
import com.wellevex.ad.bean.InitResult;
import com.wellevex.ad.bean.WellevexAdSize;
import com.wellevex.ad.bean.Mediation;
import com.wellevex.ad.config.AdConfig;
import com.wellevex.ad.custom.DefaultAdManager;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.listener.OnInterstitialAdListener;
import com.wellevex.ad.listener.OnRewardedAdLoadListener;
import com.wellevex.ad.listener.OnRewardedAdShowListener;
import com.wellevex.ad.listener.OnSdkInitCompleteListener;
import com.wellevex.ad.listener.OnShowConsentResultListener;
import com.wellevex.ad.listener.impl.OnAdListenerImpl;
import com.wellevex.ad.listener.impl.OnAdPaidEventListenerImpl;
import com.wellevex.ad.listener.impl.OnDefaultAdPaidEventListenerImpl;
import com.wellevex.ad.listener.impl.OnDefaultInterstitialAdShowListenerImpl;
import com.wellevex.ad.listener.impl.OnDefaultRewardedAdShowListenerImpl;
import com.wellevex.ad.listener.impl.OnInterstitialAdListenerImpl;
import com.wellevex.ad.listener.impl.OnRewardedAdLoadListenerImpl;
import com.wellevex.ad.listener.impl.OnRewardedAdShowListenerImpl;
import com.wellevex.ad.listener.impl.OnSdkInitCompleteListenerImpl;
import com.wellevex.ad.listener.impl.OnShowConsentResultListenerImpl;
import com.wellevex.ad.log.BIDataUtils;
import com.wellevex.ad.log.bi.BILogTrack;
import com.wellevex.ad.platform.protocol.AdsManagerProtocol;
import com.wellevex.ad.platform.protocol.AdsManagerProtocolFactory;
import com.wellevex.ad.platform.protocol.TempSdkState;
import com.wellevex.ad.platform.protocol.UserAdConfigManager;
import com.wellevex.ad.platform.protocol.manager.IBannerAdManager;
import com.wellevex.ad.platform.protocol.manager.IInterstitialAdManager;
import com.wellevex.ad.platform.protocol.manager.IRewardedAdManager;
import com.wellevex.ad.utils.LogUtils;
import com.wellevex.common.utils.ThreadHelper;

import java.util.List;

/**
 * Implements the three ad manager interfaces by delegating to mAdsManager, so this object can be
 * passed wherever any of those interfaces is expected.
 */
public class WellevexAdSdk implements IBannerAdManager, IInterstitialAdManager, IRewardedAdManager {

    /**
     * Null until an init method manages to create a manager; nothing here clears it, so once it is
     * set every later init, initMax or initLevelPlay call returns at its already-initialized
     * check, even one for a different mediation.
     */
    private AdsManagerProtocol mAdsManager = null;
    /**
     * Holds values from setters called while mAdsManager is null; it is given the new manager
     * right after creation and before that manager's init is called.
     */
    private final TempSdkState mTempState = new TempSdkState();
    /**
     * Created lazily by getInstance; the constructor is private, so no other code path here builds
     * an instance.
     */
    private static WellevexAdSdk sInstance;
    /**
     * Fetched from the User Messaging Platform on first use by requestConsentInfo,
     * getConsentStatus or resetUMP and reused afterwards, so all three act on the same object.
     */
    private ConsentInformation consentInformation;
    /**
     * Set by setUmpDebugMode; when non-null and non-empty, requestConsentInfo adds debug settings
     * built with this id.
     */
    private String mDeviceHashedId=null;
    /**
     * 构造方法
     */
    private WellevexAdSdk() {

        // Tracking is set up in the constructor so it exists before the init methods log their
        // request event.
        BILogTrack.init();
    }

    /**
     * 获取单例实例
     */
    public static WellevexAdSdk getInstance() {
        // The outer check skips locking once an instance exists; the inner check repeats the test
        // under the class lock before creating one.
        if (sInstance == null) {
            synchronized (WellevexAdSdk.class) {
                if (sInstance == null) {
                    sInstance = new WellevexAdSdk();
                }
            }

        }

        return sInstance;
    }

    /**
     * For development use, test device IDs can be added
     */
    public void setTestDeviceId(String testDeviceId) {
        // Before init the id is buffered in mTempState; after init it goes straight to the
        // manager. The deferred setters below follow the same null-check split.
        if (mAdsManager == null) {
            mTempState.setTestDeviceId(testDeviceId);
        } else {
            mAdsManager.setTestDeviceId(testDeviceId);
        }
    }

    /**
     * Turn on the printing of logs, when releasing the official version, be sure to turn it off.
     */
    public void enableLog(Context context, boolean enabled) {
        // The SDK's own LogUtils switch changes immediately whether or not a manager exists; only
        // the manager-side switch is deferred.
        LogUtils.setDebug(enabled);
        if (mAdsManager == null) {
            mTempState.setEnableLog(enabled);
        } else {
            mAdsManager.enableLog(context, enabled);
        }
    }

    /**
     * When the Ad returns, start caching the next Ad
     */
    public void setAutoPreLoadNextAd(boolean enabled) {
        LogUtils.d("Set enablePreLoadAd -> " + enabled);
        // Stored in the AdConfig singleton rather than mTempState, so it applies whether or not
        // init has run.
        AdConfig.getInstance().setAutoPreLoadNextAd(enabled);
    }

    /**
     * Shared first step of init, initMax and initLevelPlay.
     */
    private void initAdConfig(Context context) {
        // Initial configuration
        UserAdConfigManager.init(context);
    }

    //==================================== SDK Initialization =========================================

    /**
     * Initialize with the AdMob mediation.
     */
    public void init(Activity activity, InitParams initParams, OnSdkInitCompleteListener listener) {

        // The request event is logged first, so it is recorded even when init then fails or
        // returns early.
        BILogTrack.log("sdk_requestadinit", BIDataUtils.getInitData(Mediation.ADMOB, initParams));

        // The caller's listener is wrapped with the start time and mediation, so every later
        // onFailed or manager callback goes through the wrapper; the wrapper is built even on the
        // already-initialized path, where no callback is made here.
        listener = new OnSdkInitCompleteListenerImpl(activity, System.currentTimeMillis(), Mediation.ADMOB,
                listener);

        // Runs before the checks below because they read UserAdConfigManager state, and before the
        // already-initialized return, so it repeats on every call.
        initAdConfig(activity);

        // Of the three init methods, only this one checks the Android version; below API 23 it
        // fails with -123000 before any manager is created, so mAdsManager stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtils.e("The current version of Android is too low, please upgrade to Android 23 or higher.");
            // The InitResult carries this mediation's condition and result groups from
            // UserAdConfigManager, so early failures still report config state.
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.ADMOB),
                    UserAdConfigManager.getResultGroup(Mediation.ADMOB)),
                    -123000, "api < 23");
            return;
        }

        // A repeat call after a manager exists returns without calling the listener here, so
        // callers should not wait for a second callback.
        if (mAdsManager != null) {
            LogUtils.d("Had call init.");
            return;
        }

        // When config disables this mediation, -123001 is reported and mAdsManager stays null, so
        // a later init call, for another mediation or this one, is not blocked.
        if (!UserAdConfigManager.isEnableOpenMediation(Mediation.ADMOB)) {
            LogUtils.e("Ad config disable admob.");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.ADMOB),
                    UserAdConfigManager.getResultGroup(Mediation.ADMOB)),
                    -123001, "disable mediation");
            UserAdConfigManager.getAdConfig(activity,0, null);
            return;
        }

        // The manager is looked up by fully qualified class name; if the factory returns null,
        // mAdsManager stays null, the else branch below reports -123000, and a later init call can
        // still proceed.
        mAdsManager = AdsManagerProtocolFactory.createAdsManager("com.wellevex.ad.platform.admob.AdmobAdsManager");
        // mTempState receives the new manager before init is called on it, which is where values
        // from the deferred setters can reach the manager; this call is made even when creation
        // returned null.
        mTempState.handleTempSdkState(activity, mAdsManager);

        BIDataUtils.setCommonMediation(Mediation.ADMOB);

        if (mAdsManager != null) {
            mAdsManager.init(activity, initParams, listener);
        } else {
            LogUtils.e("init admob, mAdsManager is null");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.ADMOB),
                    UserAdConfigManager.getResultGroup(Mediation.ADMOB)),
                    -123000, "init admob, mAdsManager is null");
        }
    }

    /**
     * Initialize with the Max mediation.
     */
    public void initMax(Activity activity, InitParams initParams, OnSdkInitCompleteListener listener) {
        // Same order of steps as init but without the Android version check; failures carry
        // Mediation.MAX groups.
        BILogTrack.log("sdk_requestadinit", BIDataUtils.getInitData(Mediation.MAX, initParams));

        listener = new OnSdkInitCompleteListenerImpl(activity, System.currentTimeMillis(), Mediation.MAX,
                listener);
        initAdConfig(activity);


        if (mAdsManager != null) {
            LogUtils.d("Had call init.");
            return;
        }

        if (!UserAdConfigManager.isEnableOpenMediation(Mediation.MAX)) {
            LogUtils.e("Ad config disable max.");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.MAX),
                    UserAdConfigManager.getResultGroup(Mediation.MAX)),
                    -123001, "disable mediation");
            UserAdConfigManager.getAdConfig(activity, 0,null);
            return;
        }

        // Differs from the AdMob path only in the manager class name and mediation constant.
        mAdsManager = AdsManagerProtocolFactory.createAdsManager("com.wellevex.ad.platform.max.MaxAdsManager");
        mTempState.handleTempSdkState(activity, mAdsManager);


        BIDataUtils.setCommonMediation(Mediation.MAX);
        if (mAdsManager != null) {
            mAdsManager.init(activity, initParams, listener);
        } else {
            LogUtils.e("init max, mAdsManager is null");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.MAX),
                    UserAdConfigManager.getResultGroup(Mediation.MAX)),
                    -123000, "init max, mAdsManager is null");
        }

    }

    /**
     * Initialize with the LevelPlay mediation.
     */
    public void initLevelPlay(Activity activity, InitParams initParams, OnSdkInitCompleteListener listener) {
        // Here the start time is read before the request event is logged, whereas init and initMax
        // read the clock after logging.
        long currentTime = System.currentTimeMillis();
        BILogTrack.log("sdk_requestadinit", BIDataUtils.getInitData(Mediation.LEVEL_PLAY, initParams));
        listener = new OnSdkInitCompleteListenerImpl(activity, currentTime, Mediation.LEVEL_PLAY, listener);
        initAdConfig(activity);


        if (mAdsManager != null) {
            LogUtils.d("Had call init.");
            return;
        }

        if (!UserAdConfigManager.isEnableOpenMediation(Mediation.LEVEL_PLAY)) {
            LogUtils.e("Ad config disable ulp.");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.LEVEL_PLAY),
                    UserAdConfigManager.getResultGroup(Mediation.LEVEL_PLAY)),
                    -123001, "disable mediation");
            UserAdConfigManager.getAdConfig(activity, 0,null);
            return;
        }

        // Same null handling as the other paths: a null result leaves mAdsManager unset and
        // reports -123000.
        mAdsManager = AdsManagerProtocolFactory.createAdsManager("com.wellevex.ad.platform.levelplay.LevelPlayAdsManager");
        mTempState.handleTempSdkState(activity, mAdsManager);


        BIDataUtils.setCommonMediation(Mediation.LEVEL_PLAY);
        if (mAdsManager != null) {
            mAdsManager.init(activity, initParams, listener);
        } else {
            LogUtils.e("init levelPlay, mAdsManager is null");
            listener.onFailed(new InitResult(UserAdConfigManager.getConditionGroup(Mediation.LEVEL_PLAY),
                    UserAdConfigManager.getResultGroup(Mediation.LEVEL_PLAY)),
                    -123000, "init levelPlay, mAdsManager is null");
        }

    }

    /**
     * Set whether the user allows ads to be personalized
     */
    public void setPrivacyConsent(Context context, boolean enabled) {
        // On the buffered path the Context is not used; only the boolean is kept.
        if (mAdsManager == null) {
            mTempState.setPrivacyConsent(enabled);
        } else {
            mAdsManager.setPrivacyConsent(context, enabled);
        }
    }

    /**
     * Mark the user as age restricted; kept until init when called before it.
     */
    public void setIsAgeRestrictedUser(Context context, boolean enabled) {

        // As in setPrivacyConsent, the Context is ignored before init and the flag is buffered as
        // the under-age value.
        if (mAdsManager == null) {
            mTempState.setUnderAge(enabled);
        } else {
            mAdsManager.setIsAgeRestrictedUser(context, enabled);
        }
    }

    //==================================== Ad Setting =========================================

    /**
     * Set up the ad revenue (paid event) callback.
     */
    @Override
    public void setOnPaidEventListener(OnAdPaidEventListener listener) {
        // A new OnAdPaidEventListenerImpl is built around whatever listener is passed on every
        // call, on both paths.
        if (mAdsManager == null) {
            mTempState.setOnPaidEventListener(new OnAdPaidEventListenerImpl(listener));
        } else {
            mAdsManager.setOnPaidEventListener(new OnAdPaidEventListenerImpl(listener));
        }
    }

    //==================================== Banner Ad Setting =========================================

    @Override
    public void setBannerAdListener(OnAdListener listener) {
        // Both paths wrap the listener in an OnAdListenerImpl, so a buffered listener and a
        // directly set one have the same type.
        if (mAdsManager == null) {
            mTempState.setBannerAdListener(new OnAdListenerImpl(listener));
        } else {
            mAdsManager.setBannerAdListener(new OnAdListenerImpl(listener));
        }
    }

    @Override
    public void showBannerAd(Activity activity, String placementId, WellevexAdSize adSize, int gravityConstant) {
        // Banner calls are not buffered: before init this is a silent no-op, so banners must be
        // requested after init.
        if (mAdsManager != null) {
            mAdsManager.showBannerAd(activity, placementId, adSize, gravityConstant);
        }
    }

    @Override
    public void showBannerAd(Activity activity, String placementId, WellevexAdSize adSize, int gravityConstant, int y) {
        // Same as the four-argument overload but also forwards the y value.
        if (mAdsManager != null) {
            mAdsManager.showBannerAd(activity, placementId, adSize, gravityConstant, y);
        }
    }

    @Override
    public void hideBannerAd(String placementId) {
        // Hiding is likewise a no-op before init.
        if (mAdsManager != null) {
            mAdsManager.hideBannerAd(placementId);
        }
    }

    @Override
    public void hideAllBannerAd() {
        if (mAdsManager != null) {
            mAdsManager.hideAllBannerAd();
        }
    }

    //==================================== Interstitial Ad Setting =========================================

    @Override
    public void setInterstitialAdListener(OnInterstitialAdListener listener) {
        // Same before/after-init split as the banner listener, using an
        // OnInterstitialAdListenerImpl wrapper.
        if (mAdsManager == null) {
            mTempState.setInterstitialAdListener(new OnInterstitialAdListenerImpl(listener));
        } else {
            mAdsManager.setInterstitialAdListener(new OnInterstitialAdListenerImpl(listener));
        }
    }

    @Override
    public void loadInterstitialAd(Context context, List<String> placements) {
        // Loads requested before init are dropped, not queued.
        if (mAdsManager != null) {
            mAdsManager.loadInterstitialAd(context, placements);
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, String placementId) {
        if (mAdsManager != null) {
            mAdsManager.showInterstitialAd(activity, placementId);
        }
    }

    @Override
    public List<String> getLoadedInterstitialAdList(Context context) {
        // Returns null, not an empty list, when no manager exists, so callers must null-check the
        // result.
        if (mAdsManager != null) {
            return mAdsManager.getLoadedInterstitialAdList(context);
        }
        return null;
    }

    //==================================== Reward Ad Setting =========================================

    @Override
    public void setRewardedAdLoadListener(OnRewardedAdLoadListener listener) {
        // Rewarded load and show listeners are set separately, each with its own wrapper type.
        if (mAdsManager == null) {
            mTempState.setRewardedAdLoadListener(new OnRewardedAdLoadListenerImpl(listener));
        } else {
            mAdsManager.setRewardedAdLoadListener(new OnRewardedAdLoadListenerImpl(listener));
        }
    }

    @Override
    public void setRewardedAdShowListener(OnRewardedAdShowListener listener) {
        if (mAdsManager == null) {
            mTempState.setRewardedAdShowListener(new OnRewardedAdShowListenerImpl(listener));
        } else {
            mAdsManager.setRewardedAdShowListener(new OnRewardedAdShowListenerImpl(listener));
        }
    }

    @Override
    public void loadRewardedAd(Context context, List<String> placements) {
        // Like interstitial loads, dropped before init.
        if (mAdsManager != null) {
            mAdsManager.loadRewardedAd(context, placements);
        }
    }

    @Override
    public void showRewardedAd(Activity activity, String placementId) {
        if (mAdsManager != null) {
            mAdsManager.showRewardedAd(activity, placementId);
        }
    }

    @Override
    public List<String> getLoadedRewardedAdList(Context context) {
        // Same null-before-init result as getLoadedInterstitialAdList.
        if (mAdsManager != null) {
            return mAdsManager.getLoadedRewardedAdList(context);
        }
        return null;
    }

    //==================================== AD Load Status =========================================

    @Deprecated
    @Override
    public int getAdLoadedStatus(String placementId) {
        // 2 is returned while no ads manager exists
        int type = 2;
        // Forwards only the placement id; the three-argument overload also passes a Context and ad
        // type.
        if (mAdsManager != null) {
            type = mAdsManager.getAdLoadedStatus(placementId);
        }
        return type;
    }

    public int getAdLoadedStatus(Context context, String placementId, int adType) {
        // Falls back to the same 2 as the deprecated overload when no manager exists; otherwise
        // the manager's answer for that ad type is returned.
        int type = 2;
        if (mAdsManager != null) {
            type = mAdsManager.getAdLoadedStatus(context, placementId, adType);
        }
        return type;
    }

    //==================================== Set the log switch of delivery SDK =========================================

    public AdConfig getAdConfig() {
        // Returns the shared AdConfig singleton, the same object the preload and log toggles in
        // this class write to.
        return AdConfig.getInstance();
    }

    /**
     * Set AppsFlyer log
     */
    public void setEnableAppsFlyerLog(Context context, boolean enabled) {
        LogUtils.d("setEnableAppsFlyerLog: " + enabled);
        // Like the other log toggles here, applied to AdConfig at once and not tied to init.
        AdConfig.getInstance().setEnableAppsFlyerLog(context, enabled);
    }

    /**
     * Set Facebook log
     */
    public void setEnableFacebookLog(Context context, boolean enabled) {
        LogUtils.d("setEnableFacebookLog: " + enabled);
        AdConfig.getInstance().setEnableFacebookLogEvent(context, enabled);
    }

    /**
     * Set Firebase log
     */
    public void setEnableFirebaseLog(Context context, boolean enabled) {
        LogUtils.d("setEnableFirebaseLog: " + enabled);
        AdConfig.getInstance().setEnableFirebaseLogEvent(context, enabled);
    }

    /**
     * Set ad impression log
     */
    public void setEnableAdImpressionLog(Context context, boolean enabled) {
        LogUtils.d("setEnableAdImpression: " + enabled);
        AdConfig.getInstance().setEnableAdImpressionLogEvent(context, enabled);
    }
    //==================================== GDPR related =========================================


    /**
     * Request the consent information and show the consent form when it is required.
     */
    public void requestConsentInfo(Activity activity, boolean isTagForUnderAge, OnShowConsentResultListener listener) {
        // Wrapped once outside the Runnable so every callback below reports through the same final
        // listener.
        final OnShowConsentResultListener consentListener = new OnShowConsentResultListenerImpl(listener);
        // Work is posted to the activity's UI thread, so this method returns before the request
        // starts and the result arrives asynchronously.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a hashed test device id set, the device is treated as being in the EEA.
                ConsentRequestParameters params=null;
                // mDeviceHashedId is read when the Runnable runs, so setUmpDebugMode must be
                // called before this request for the EEA debug geography to apply; null or empty
                // gives plain parameters.
                if(mDeviceHashedId!=null&&!mDeviceHashedId.isEmpty()){
                    ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                            .addTestDeviceHashedId(mDeviceHashedId)
                            .build();

                    params = new ConsentRequestParameters
                            .Builder()
                            .setConsentDebugSettings(debugSettings)
                            .setTagForUnderAgeOfConsent(isTagForUnderAge)
                            .build();
                }else  params = new ConsentRequestParameters
                            .Builder()
                            .setTagForUnderAgeOfConsent(isTagForUnderAge)
                            .build();
                // Cached in the field so getConsentStatus and resetUMP later use the same object
                // updated here.
                if(consentInformation==null) consentInformation = UserMessagingPlatform.getConsentInformation(activity);

                consentInformation.requestConsentInfoUpdate(
                        activity,params,
                        () -> { // The consent information state was updated.
                            // The form step runs only when privacy options are REQUIRED; any other
                            // status, UNKNOWN included, is reported straight back as success with
                            // code 0.
                            if (consentInformation.getPrivacyOptionsRequirementStatus() ==
                                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                                // The library decides itself whether a form is shown; its callback
                                // receives null on success or a FormError.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (loadAndShowError) -> {
                                    if (loadAndShowError != null) {
                                        // Consent gathering failed.
                                        LogUtils.e(String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
                                        // The listener gets false with the UMP error code and
                                        // message; the return keeps the success call below from
                                        // also firing.
                                        consentListener.onCompleted(false, loadAndShowError.getErrorCode(), loadAndShowError.getMessage());
                                        return;
                                    }

                                    // Consent has been gathered.
                                    consentListener.onCompleted(true, 0, "success");
                                });
                            } else {
                                consentListener.onCompleted(true, 0, "success");
                            }
                        },
                        requestConsentError -> {
                            // Consent gathering failed.
                            LogUtils.e(String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
                            // A failed info update never reaches the form step; the listener gets
                            // false with the request error's code and message.
                            consentListener.onCompleted(false, requestConsentError.getErrorCode(), requestConsentError.getMessage());
                        });
            }
        });
    }

    /**
     * Reopen the GDPR setting window.
     */
    public void representConsentForm(Activity activity, OnShowConsentResultListener listener) {
        // Same wrapping and UI-thread posting as requestConsentInfo; this path does not read
        // consentInformation or its requirement status first.
        final OnShowConsentResultListener consentListener = new OnShowConsentResultListenerImpl(listener);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback fires once the form is dismissed; a null formError is reported as
                // success with code 0.
                UserMessagingPlatform.showPrivacyOptionsForm(activity, (formError) -> { // The consent form has been dismissed.
                    if (formError != null) {
                        LogUtils.e(String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                        consentListener.onCompleted(false, formError.getErrorCode(), formError.getMessage());
                    } else {
                        consentListener.onCompleted(true, 0, "success");
                    }
                });
            }
        });
    }

    /**
     * Get the current privacy options requirement status value.
     */
    public int getConsentStatus(Activity activity) {
        // Unlike the consent request, this runs on the calling thread and may create the cached
        // ConsentInformation itself.
        if(consentInformation==null) consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // UNKNOWN maps to 0, NOT_REQUIRED to 1 and REQUIRED to 2; -1 is returned only for an enum
        // value not listed here.
        switch (consentInformation.getPrivacyOptionsRequirementStatus()) {
            case UNKNOWN:
                return 0;
            case NOT_REQUIRED:
                return 1;
            case REQUIRED:
                return 2;
        }
        return -1;
    }

    /**
     * Reset Google GDPR settings.
     */
    public void resetUMP(Activity activity){
        if(consentInformation==null) consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // Clears the stored consent state on the cached object, so a later requestConsentInfo call
        // gathers consent again.
        consentInformation.reset();
    }

    /**
     * Set the hashed test device id used for consent debug requests.
     */
    public void setUmpDebugMode(String deviceHashedId){
        // Not validated; null or an empty string turns the debug settings off for later consent
        // requests.
        mDeviceHashedId=deviceHashedId;
    }

    //==================================== Others =========================================

    /**
     * Update user ads tags asynchronously; deferred until init when no ads manager exists.
     */
    public void asyncUpdateUserAdsTags(Context context){
        // Before init the request is kept as a flag in mTempState; the Context is not kept.
        if (mAdsManager != null) {
            mAdsManager.asyncUpdateUserAdsTags(context);
        } else {
            mTempState.setCallAsyncUpdateUserAdsTags(true);
        }
    }


    /**
     * Enable debug mode; deferred until init when no ads manager exists.
     */
    public void setDebugMode(Context context) {
        // Deferred as a boolean flag; the Context is used only when a manager already exists.
        if (mAdsManager != null) {
            mAdsManager.setDebugMode(context);
        } else {
            mTempState.setDebugMode(true);
        }
    }

    /**
     * Open the mediation test suite on the UI thread.
     */
    public void openTestSuite(final Context context) {
        if (mAdsManager != null) {
            // Posted to the UI thread; mAdsManager is read again when the Runnable runs. Before
            // init nothing is posted.
            ThreadHelper.postUIThread(new Runnable() {
                @Override
                public void run() {
                    mAdsManager.openTestSuite(context);
                }
            });
        }

    }

    /**
     * Ad Option： Enable multi ad source Load
     */
    public void setEnableMultiAdLoad(boolean enabled) {
        LogUtils.d("setEnableMultiAdLoad: " + enabled);
        // Stored in AdConfig directly, not deferred through mTempState.
        AdConfig.getInstance().setEnableMultiAdLoad(enabled);
    }

    /**
     * Get user startup parameters
     */
    public String getStartUpConfig(String mediation) {
        LogUtils.d("getStartUpConfig: " + mediation);
        // Matching is exact and case-sensitive: "Admob" returns the AdMob value, while "admob" or
        // any unknown name falls through to an empty string. A null argument throws
        // NullPointerException, because a Java switch on a String dereferences it.
        switch (mediation) {
            case "Admob":
                return UserAdConfigManager.getStartUpConfig(Mediation.ADMOB);
            case "Max":
                return UserAdConfigManager.getStartUpConfig(Mediation.MAX);
            case "LevelPlay":
                return UserAdConfigManager.getStartUpConfig(Mediation.LEVEL_PLAY);
        }
        return "";
    }

    /**
     * Set the interstitial listener for default ads
     */
    public void setDefaultInterstitialAdListener(OnInterstitialAdListener listener) {
        // Default-ad listeners go to DefaultAdManager's static setters and do not depend on
        // mAdsManager, so they work before or after init.
        DefaultAdManager.setInterstitialAdShowListener(new OnDefaultInterstitialAdShowListenerImpl(listener));
    }

    /**
     * Set the rewarded show listener for default ads
     */
    public void setDefaultRewardedAdShowListener(OnRewardedAdShowListener listener) {
        DefaultAdManager.setRewardAdShowListener(new OnDefaultRewardedAdShowListenerImpl(listener));
    }

    /**
     * Set the paid event listener for default ads
     */
    public void setDefaultAdPaidListener(OnAdPaidEventListener listener) {
        DefaultAdManager.setOnAdPaidEventListener(new OnDefaultAdPaidEventListenerImpl(listener));
    }

    /**
     * Display default ad
     * @param adType The type of AD; only 1 and 2 are supported
     */
    public void showDefaultAd(Activity activity, int adType) {
        // Any type other than 1 or 2 is logged and ignored; for example adType 0 returns here
        // without touching DefaultAdManager.
        if (adType != 1 && adType != 2) {
            LogUtils.d("showDefaultAd fail, adType is not support." + "AdType = " + adType);
            return;
        }

        // Runs whether or not a mediation has been initialized.
        DefaultAdManager.showDefaultAd(activity, adType);
    }

    /**
     * Set SDK start-up control ad load configuration
     */
    public void setLaunchControlConfig(Activity activity, String config) {
        // Passed straight to UserAdConfigManager with the activity; not deferred through
        // mTempState.
        UserAdConfigManager.setLaunchControlConfig(activity, config);
    }

    /**
     * Start ad preloading through the ads manager.
     */
    public void startAdPreloading(Activity activity, String[] ladIdList, String[] adFillList) {
        // Both arrays are forwarded unchanged; before init the call is dropped.
        if (mAdsManager != null) {
            mAdsManager.startAdPreloading(activity, ladIdList, adFillList);
        }
    }

}
