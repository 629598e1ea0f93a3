/*
 * Wraps one AdMob AdView that floats over an activity's content. create builds the view hidden on
 * the UI thread and wires paid-event, ad-event and root-layout listeners; loadAd starts a request,
 * and a successful load shows the view unless hide was called. Placement comes from a position
 * code or, when the code is -1, pixel offsets, both padded by display-cutout safe insets and
 * reapplied when the root view's bounds change. Most work is posted through runOnUiThread, so
 * calls run in the order made; create must come before loadAd, show, hide or the position setters,
 * which dereference the view.
 */
package com.wellevex.ad.platform.admob.manager.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.wellevex.ad.bean.AdData;
import com.wellevex.ad.bean.AdValueData;
import com.wellevex.ad.bean.WellevexAdError;
import com.wellevex.ad.bean.Mediation;
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.log.BIDataUtils;
import com.wellevex.ad.log.LogEventManger;
import com.wellevex.ad.log.bi.BILogTrack;
import com.wellevex.ad.platform.admob.utils.TransUtils;
import com.wellevex.ad.utils.AnrUtils;
import com.wellevex.ad.utils.BannerAdUtils;
import com.wellevex.ad.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Banner 广告对象
 *
 * <p>Banner 广告对象</p>
 */
public class BannerAd {
    /**
     * Last non-null mediation adapter name seen, returned once the view no longer has response
     * info.
     */
    private String tempAdapterClassName = "";
    /**
     * Last non-null ResponseInfo, used by getResponseInfo as the same kind of fallback.
     */
    private ResponseInfo tempResponseInfo = null;

    /**
     * Safe-area insets in pixels; all zero means no cutout padding is applied.
     */
    private static class Insets {
        /** Top Inset in pixels */
        int top = 0;
        /** Bottom Inset in pixels */
        int bottom = 0;
        /** Left Inset in pixels */
        int left = 0;
        /** Right Inset in pixels */
        int right = 0;
    }

    private AdView mAdView;
    private Activity mActivity;
    private OnAdListener mAdListener;
    private final OnAdPaidEventListener mOnAdPaidEventListener;

    /**
     * When true, a finished load does not show the view and root layout changes are not applied.
     */
    private boolean mHidden; // 默认为 false
    /**
     * -1 selects offset placement; any other value is mapped to a gravity by BannerAdUtils.
     */
    private int mPositionCode;
    /**
     * Pixel offsets added to the safe insets; read only when mPositionCode is -1.
     */
    private int mHorizontalOffset;
    private int mVerticalOffset;
    private String mAdUnitId;
    /**
     * Kept so destroy can unregister the same instance from the root view.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;

    private final String adTypeInBI;

    public BannerAd(Activity activity, OnAdListener adListener, OnAdPaidEventListener onAdPaidEventListener) {
        // The BI ad-type label is derived once from code 3, the same code later passed to
        // onPaidEvent.
        this.adTypeInBI = BIDataUtils.getAdType(3);
        mActivity = activity;
        mAdListener = adListener;
        mOnAdPaidEventListener = onAdPaidEventListener;
    }

    public void create(final String publisherId, final AdSize adSize, final int positionCode) {
        // Set on the caller thread so it is readable at once; the rest waits for the UI thread.
        mAdUnitId = publisherId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is created and added before the position fields are set, so its first
                // layout params use the earlier values; it stays GONE until show reapplies the
                // layout with the new ones.
                createAdView(publisherId, adSize);
                mPositionCode = positionCode;
                mHorizontalOffset = 0;
                mVerticalOffset = 0;
                mHidden = false;
            }
        });
    }

    public void create(final String publisherId, final AdSize adSize, final int horizontalOffset, final int verticalOffset) {
        mAdUnitId = publisherId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdView(publisherId, adSize);
                mPositionCode = -1;
                mHorizontalOffset = horizontalOffset;
                mVerticalOffset = verticalOffset;
                mHidden = false;
            }
        });
    }

    private void createAdView(final String adUnitId, AdSize adSize) {
        // Starts transparent and GONE so nothing appears before a load succeeds.
        mAdView = new AdView(mActivity);
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);
        mAdView.setVisibility(View.GONE);
        // addContentView places the view on top of the activity's existing content, using params
        // computed from the current fields.
        mActivity.addContentView(mAdView, getLayoutParams());
        // Each paid event is logged as an AdValueData carrying the unit id and adapter name, then
        // forwarded with code 3 to the revenue listener when one was given.
        mAdView.setOnPaidEventListener(adValue -> {
            AdValueData adValueData = new AdValueData("admob", adValue.getCurrencyCode(), adValue.getValueMicros(), adValue.getPrecisionType(), "banner");
            adValueData.setAdUnitName(adUnitId);
            adValueData.setFormatLabel("BANNER");
            adValueData.setAdSource(getMediationAdapterClassName());
            LogEventManger.logAdValue(adValueData);
            AdData adData = new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId());
            if (mOnAdPaidEventListener != null) mOnAdPaidEventListener.onPaidEvent(3, adData, adValueData);
        });
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                AdData adData = new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId());
                if (mAdListener != null) {
                    // Shows only when a listener is present; destroy clears mAdListener, so a load
                    // reported after destroy neither shows nor notifies, though the BI log below
                    // still runs.
                    if (!mHidden) show();
                    mAdListener.onAdLoaded(adData);
                }
                BILogTrack.log("sdk_adloadinner", BIDataUtils.getAdLoadInnerSuccessData(adTypeInBI, adData, null));
                // Records the loaded ad's adapter and response id for ANR reports while the
                // activity is set.
                if (mActivity != null)
                    AnrUtils.updateAdCurrentInfo(mActivity, Mediation.ADMOB.getLabel(), adData.getMediationAdapterClassName(), "banner", adData.getResponseId());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The response id is passed as empty for a failed load; the adapter name may come
                // from the cached value.
                AdData adData = new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), "");
                WellevexAdError adError = TransUtils.transLoadAdError(loadAdError);
                if (mAdListener != null) mAdListener.onAdFailedToLoad(adData, adError);
                BILogTrack.log("sdk_adloadinner", BIDataUtils.getAdLoadInnerFailedData(adTypeInBI, adData, adError, null));
            }

            @Override
            public void onAdOpened() {
                if (mAdListener != null) mAdListener.onAdOpened(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId()));
            }

            @Override
            public void onAdClosed() {
                if (mAdListener != null) mAdListener.onAdClosed(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId()));
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdData adData = new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId());
                if (mAdListener != null) mAdListener.onAdClicked(adData);
            }

            @Override
            public void onAdImpression() {
                if (mAdListener != null) mAdListener.onAdImpression(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo(), getResponseId()));
            }
        });

        mLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Re-position the ad once the root view has been laid out. Ensures the ad is
                // repositioned correctly after a rotation.
                boolean changed = left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop;
                // Unchanged bounds are ignored; while hidden the change is skipped, and show
                // recomputes the layout later.
                if (changed && !mHidden) {
                    updatePosition();
                }
            }
        };
        // Registered on the window's root view, whose bounds change on rotation; destroy removes
        // it.
        mActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
    }

    public void loadAd(final AdRequest request) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Throws on the UI thread if create has not run, since mAdView would still be
                // null.
                mAdView.loadAd(request);
            }
        });
    }

    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling show() on Android");
                // Cleared before updatePosition, which returns early while hidden.
                mHidden = false;
                mAdView.setVisibility(View.VISIBLE);
                updatePosition();
                // resume undoes the pause done in hide.
                mAdView.resume();
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling hide() on Android");
                // Set before hiding so later layout changes and load callbacks leave the view
                // hidden.
                mHidden = true;
                mAdView.setVisibility(View.GONE);
                mAdView.pause();
            }
        });
    }

    public void destroy() {
        // Destroy has been explicitly called. Do not call any listeners after destroy.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling destroy() on Android");
                if (mAdView != null) {
                    // The AdView is destroyed before it is detached from its parent.
                    mAdView.destroy();
                    ViewParent parent = mAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mAdView);
                    }
                    // Nulling the view makes updatePosition and the getters return early; nulling
                    // the listener stops callbacks.
                    mAdView = null;
                    mAdListener = null;
                }
            }
        });
        // Runs directly on the calling thread rather than inside the posted task.
        mActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
    }

    public float getHeightInPixels() {
        // The size is read on the UI thread while the caller blocks on get; called from the UI
        // thread, runOnUiThread runs the task inline, so get does not wait.
        FutureTask<Integer> futureHeight = new FutureTask<>(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getHeightInPixels(mActivity);
            }
        });

        mActivity.runOnUiThread(futureHeight);
        try {
            // Example: a 50dp-high size at display density 2.0 gives 100.
            return futureHeight.get().intValue();
        } catch (InterruptedException e) {
            LogUtils.e(String.format("Failed to get ad view height: %s", e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            LogUtils.e(String.format("Failed to get ad view height: %s", e.getLocalizedMessage()));
        }
        // -1 signals failure, such as an interruption or an exception inside call, for example a
        // null view before create.
        return -1;
    }

    public float getWidthInPixels() {
        FutureTask<Integer> futureWidth = new FutureTask<>(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getWidthInPixels(mActivity);
            }
        });
        mActivity.runOnUiThread(futureWidth);
        try {
            return futureWidth.get().intValue();
        } catch (InterruptedException e) {
            LogUtils.e(String.format("Failed to get ad view width: %s", e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            LogUtils.e(String.format("Failed to get ad view width: %s", e.getLocalizedMessage()));
        }
        // Same -1 failure value as getHeightInPixels.
        return -1;
    }

    public void setPosition(final int positionCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPositionCode = positionCode;
                updatePosition();
            }
        });
    }

    public void setPosition(final int horizontalOffset, final int verticalOffset) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 switches getLayoutParams to placement by the given pixel offsets.
                mPositionCode = -1;
                mHorizontalOffset = horizontalOffset;
                mVerticalOffset = verticalOffset;
                updatePosition();
            }
        });
    }

    /**
     * Builds FrameLayout params from the position fields and cutout insets; the right and bottom
     * margins always receive the safe insets.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The ad will be aligned to the correct part of the screen.
        layoutParams.gravity = BannerAdUtils.getLayoutGravityForPositionCode(mPositionCode);

        Insets safeInsets = getSafeInsets();
        // The max value is used to account for landscape layouts where there may be a camera cutout
        // or the nav bar on the left or right side.
        int horizontalSafeInset = Math.max(safeInsets.left, safeInsets.right);

        // The top value is only used for positions along the top of the screen.
        int topInset = safeInsets.top;

        int bottomInset = safeInsets.bottom;

        layoutParams.bottomMargin = bottomInset;
        layoutParams.rightMargin = horizontalSafeInset;

        // -1 marks a custom position given by offsets
        if (mPositionCode == -1) {
            // Example: cutout left 0, right 80, top 60 with offsets (10, 20) gives leftMargin 90,
            // rightMargin 80, topMargin 80.
            layoutParams.leftMargin = horizontalSafeInset + mHorizontalOffset;
            layoutParams.topMargin = topInset + mVerticalOffset;
        } else {
            layoutParams.leftMargin = horizontalSafeInset;
            // Any other code keeps topMargin at 0 and so ignores the top inset.
            if (mPositionCode == 0 || mPositionCode == 2 || mPositionCode == 3) {
                layoutParams.topMargin = topInset;
            }
        }
        return layoutParams;
    }

    private void updatePosition() {
        // Returns early when destroyed or hidden; show calls this again after clearing mHidden.
        if (mAdView == null || mHidden) return;

        // From the UI thread this runs inline; from any other thread it is posted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = getLayoutParams();
                mAdView.setLayoutParams(layoutParams);
            }
        });
    }

    private Insets getSafeInsets() {
        Insets insets = new Insets();
        // Every early return yields all-zero insets, leaving only gravity and offsets to place the
        // view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // DisplayCutout only exists for API 28+
            return insets;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return insets;
        }

        View decorView = window.getDecorView();
        // Null while the decor view is not attached to a window.
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }

        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout == null) {
            return insets;
        }

        insets.top = displayCutout.getSafeInsetTop();
        insets.left = displayCutout.getSafeInsetLeft();
        insets.bottom = displayCutout.getSafeInsetBottom();
        insets.right = displayCutout.getSafeInsetRight();
        return insets;
    }

    public String getMediationAdapterClassName() {
        // Prefers the live response's adapter name and caches it; otherwise returns the cache,
        // which starts as an empty string.
        String adapterName = null;
        if (mAdView != null) {
            ResponseInfo responseInfo = mAdView.getResponseInfo();
            if (responseInfo != null) {
                adapterName = responseInfo.getMediationAdapterClassName();
            }
        }
        if (adapterName == null) {
            return tempAdapterClassName;
        }

        tempAdapterClassName = adapterName;
        return adapterName;
    }

    public String getResponseInfo() {
        // Null once the view is destroyed; otherwise the live or cached response info converted by
        // TransUtils.
        if (mAdView == null) return null;
        ResponseInfo responseInfo = mAdView.getResponseInfo();
        if (responseInfo == null) return TransUtils.transResponseInfo(tempResponseInfo, null);
        tempResponseInfo = responseInfo;
        return TransUtils.transResponseInfo(responseInfo, null);
    }

    public String getResponseId() {
        // Null after destroy, empty when there is no response or no id, otherwise the id.
        if (mAdView == null) {
            return null;
        }
        ResponseInfo responseInfo = mAdView.getResponseInfo();
        if (responseInfo == null) {
            return "";
        }
        String responseId = responseInfo.getResponseId();
        return responseId != null ? responseId : "";
    }
}
