/*
 * Wraps a single Google Mobile Ads AdView as a banner laid over an activity's content, placed
 * either by a position code or by exact dp offsets. Public calls from any thread are posted to the
 * activity's UI thread, where create builds and attaches the hidden view, loadAd starts a request
 * and the ad listener shows the view once it loads unless hide was called. Layout parameters are
 * rebuilt from the position fields and the display-cutout safe insets whenever the root view's
 * bounds change or the position is set. Ad events and paid events go to the supplied listeners
 * with an AdData built from the unit ID and the cached response details.
 */
package com.wellevex.ad.sdk.impl.banner;

import android.app.Activity;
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
import com.wellevex.ad.listener.OnAdListener;
import com.wellevex.ad.listener.OnAdPaidEventListener;
import com.wellevex.ad.log.LogEventManger;
import com.wellevex.ad.utils.BannerAdUtils;
import com.wellevex.ad.utils.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * One of the create overloads must run before loadAd, show, hide, setPosition or the size getters,
 * since those use the AdView that create assigns on the UI thread.
 */
public class BannerAd {

    /**
     * The mActivity of this instance.
     */
    private Activity mActivity;

    /**
     * The {@link AdView} instance, wrapped by this module.
     */
    private AdView mAdView;

    /**
     * The horizontal offset (only when using exact position).
     */
    private int mHorizontalOffset;

    /**
     * The vertical offset (only when using exact position).
     */
    private int mVerticalOffset;

    /**
     * The position of this ad.
     */
    private int mPositionCode;

    /**
     * The ad unit ID of this instance.
     */
    private String mAdUnitId;

    /**
     * Whether this ad is hidden.
     */
    private boolean mHidden;

    /**
     * The layout change listener.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;

    /**
     * Last non-null mediation adapter class name seen, returned when the AdView currently has
     * none; it starts as an empty string, so callers get that rather than null before any
     * response.
     */
    private String tempAdapterClassName = "";
    /**
     * Last non-null ResponseInfo seen, returned by getResponseInfo when the AdView reports none;
     * null until a response has been observed.
     */
    private ResponseInfo tempResponseInfo = null;


    /**
     * Receives load, failure, open, close, click and impression callbacks; may be null, in which
     * case those events are dropped and a loaded banner is not shown automatically.
     */
    private final OnAdListener mAdListener;

    /**
     * Receives paid events, always with 3 as the first argument; may be null, in which case paid
     * events are only logged.
     */
    private final OnAdPaidEventListener mOnAdPaidEventListener;

    /**
     * Initiates an {@link AdView} instance.
     *
     * @param activity
     * @param adListener
     * @param onAdPaidEventListener
     */
    public BannerAd(Activity activity, OnAdListener adListener, OnAdPaidEventListener onAdPaidEventListener) {
        mActivity = activity;
        this.mAdListener = adListener;
        this.mOnAdPaidEventListener = onAdPaidEventListener;
    }

    /**
     * Creates an {@link AdView} instance on the UI thread.
     *
     * @param adUnitId
     * @param adSize
     * @param positionCode
     */
    public void create(final String adUnitId, final AdSize adSize, final int positionCode) {
        // Stored on the calling thread before the view exists; the AdView and the position fields
        // are set only once the posted runnable runs.
        mAdUnitId = adUnitId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdView(adUnitId, adSize);
                // Code-based placement: offsets reset to zero and are ignored by getLayoutParams,
                // and mHidden is cleared so a later load makes the banner visible.
                mHorizontalOffset = 0;
                mVerticalOffset = 0;
                mPositionCode = positionCode;
                mHidden = false;
            }
        });
    }

    /**
     * Creates an {@link AdView} instance with exact position on the UI thread.
     *
     * @param adUnitId
     * @param adSize
     * @param x
     * @param y
     */
    public void create(final String adUnitId, final AdSize adSize, final int x, final int y) {
        mAdUnitId = adUnitId;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdView(adUnitId, adSize);
                // -1 marks exact placement, making getLayoutParams use the offsets as dp margins
                // instead of relying on gravity alone.
                mPositionCode = -1;
                mHorizontalOffset = x;
                mVerticalOffset = y;
                mHidden = false;
            }
        });
    }

    /**
     * Creates an {@link AdView} instance.
     */
    private void createAdView(String adUnitId, AdSize adSize) {
        // The view starts transparent and GONE; it becomes visible only through show, which the
        // load callback calls unless the banner was hidden.
        mAdView = new AdView(mActivity);
        mAdView.setBackgroundColor(0x00000000);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);
        mAdView.setVisibility(View.GONE);
        mActivity.addContentView(mAdView, getLayoutParams());
        // Each paid event is logged first, then forwarded with the current unit ID and the live or
        // cached mediation details.
        mAdView.setOnPaidEventListener(adValue -> {
            LogEventManger.logAdValue(adValue);
            if (this.mOnAdPaidEventListener != null) {
                this.mOnAdPaidEventListener.onPaidEvent(3, new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()), adValue);
            }
        });
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Auto-show happens only when an event listener exists and hide has not been
                // called; show re-posts to the UI thread and reapplies layout before resuming.
                if (mAdListener != null) {
                    if (!mHidden) {
                        show();
                    }
                    // AdData is rebuilt for each event from the unit ID and whatever response
                    // details are current or cached at that moment.
                    mAdListener.onAdLoaded(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()));
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()), loadAdError);
                }
            }

            @Override
            public void onAdOpened() {
                if (mAdListener != null) {
                    mAdListener.onAdOpened(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()));
                }
            }

            @Override
            public void onAdClosed() {
                if (mAdListener != null) {
                    mAdListener.onAdClosed(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()));
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (mAdListener != null) {
                    mAdListener.onAdClicked(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()));
                }
            }

            @Override
            public void onAdImpression() {
                if (mAdListener != null) {
                    mAdListener.onAdImpression(new AdData(mAdUnitId, getMediationAdapterClassName(), getResponseInfo()));
                }
            }
        });

        // Repositions the banner whenever the root view's bounds change, but only while visible,
        // since updatePosition also returns early for hidden banners.
        mLayoutChangeListener =
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Callbacks where all four bounds are unchanged are ignored.
                        if (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) {
                            if (!mHidden) {
                                updatePosition();
                            }
                        }
                    }
                };
        // Registered on the decor root so it sees layout changes of the whole window; destroy
        // removes this same listener instance.
        mActivity.getWindow().getDecorView().getRootView().addOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Loads an ad for this {@link AdView} instance on the UI thread.
     *
     * @param request
     */
    public void loadAd(final AdRequest request) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both create and this call post to the same UI thread queue in order, so the
                // AdView built by create exists by the time this runs.
                mAdView.loadAd(request);
            }
        });
    }

    /**
     * Shows this {@link AdView} instance on the UI thread.
     */
    public void show() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling show() on Android");
                // Clearing mHidden before updatePosition matters, because updatePosition returns
                // early for hidden banners.
                mHidden = false;
                mAdView.setVisibility(View.VISIBLE);
                updatePosition();
                mAdView.resume();
            }
        });
    }

    /**
     * Hides this {@link AdView} instance on the UI thread.
     */
    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling hide() on Android");
                // Setting mHidden stops layout-change repositioning and the auto-show in
                // onAdLoaded; pause suspends the AdView until show calls resume.
                mHidden = true;
                mAdView.setVisibility(View.GONE);
                mAdView.pause();
            }
        });
    }

    /**
     * Destroys this {@link AdView} instance on the UI thread.
     */
    public void destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("Calling destroy() on Android");
                // The null check covers destroy running before create's runnable has built the
                // view; removing it from its parent detaches it from the content frame it was
                // added to.
                if (mAdView != null) {
                    mAdView.destroy();
                    ViewParent parent = mAdView.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mAdView);
                    }
                }
            }
        });
        // Runs on the calling thread, right after posting the teardown runnable.
        mActivity.getWindow().getDecorView().getRootView().removeOnLayoutChangeListener(mLayoutChangeListener);
    }

    /**
     * Get this {@link AdView} instance's height measured in pixels.
     */
    public float getHeightInPixels() {
        // The size lookup runs on the UI thread through a FutureTask and the caller blocks on get
        // until it finishes; on the UI thread itself runOnUiThread runs the task at once, so get
        // returns immediately.
        FutureTask<Integer> getHeightFutureTask = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getHeightInPixels(mActivity);
            }
        });
        mActivity.runOnUiThread(getHeightFutureTask);
        try {
            return getHeightFutureTask.get();
        } catch (InterruptedException e) {
            LogUtils.e(String.format("Failed to get ad view height: %s", e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            LogUtils.e(String.format("Failed to get ad view height: %s", e.getLocalizedMessage()));
        }
        // -1 signals that the height could not be read because the wait was interrupted or the
        // lookup threw.
        return -1.0f;
    }

    /**
     * Get this {@link AdView} instance's width measured in pixels.
     */
    public float getWidthInPixels() {
        FutureTask<Integer> getWidthFutureTask = new FutureTask<>(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mAdView.getAdSize().getWidthInPixels(mActivity);
            }
        });
        mActivity.runOnUiThread(getWidthFutureTask);
        try {
            return getWidthFutureTask.get();
        } catch (InterruptedException e) {
            LogUtils.e(String.format("Failed to get ad view width: %s", e.getLocalizedMessage()));
        } catch (ExecutionException e) {
            LogUtils.e(String.format("Failed to get ad view width: %s", e.getLocalizedMessage()));
        }
        // -1 signals the same interrupted or failed lookup for the width.
        return -1.0f;
    }

    /**
     * Repositions this {@link AdView} instance according to the specified position code on the UI
     * thread.
     *
     * @param positionCode
     */
    public void setPosition(final int positionCode) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Switching to a code leaves the stored offsets in place, but getLayoutParams
                // ignores them while the code is not -1.
                mPositionCode = positionCode;
                updatePosition();
            }
        });
    }


    /**
     * Repositions this {@link AdView} instance to the specified offsets on the UI thread.
     *
     * @param x
     * @param y
     */
    public void setPosition(final int x, final int y) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exact placement replaces any code; the offsets are in dp and converted to pixels
                // in getLayoutParams.
                mPositionCode = -1;
                mHorizontalOffset = x;
                mVerticalOffset = y;
                updatePosition();
            }
        });
    }


    /**
     * Gets the layout parameters of this instance for the activity's content view.
     */
    private FrameLayout.LayoutParams getLayoutParams() {
        // Example for exact placement: if 20 dp converts to 60 px and the top safe inset is 90 px,
        // topMargin becomes 90; bottom and right margins always equal the bottom and right safe
        // insets.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = BannerAdUtils.getLayoutGravityForPositionCode(mPositionCode);
        Insets insets = getSafeInsets();
        int safeInsetLeft = insets.left;
        int safeInsetTop = insets.top;
        int safeInsetBottom = insets.bottom;
        int safeInsetRight = insets.right;
        adParams.bottomMargin = safeInsetBottom;
        adParams.rightMargin = safeInsetRight;
        // -1 means exact offsets; each is converted from dp and raised to at least the matching
        // left or top safe inset, keeping the banner clear of a cutout.
        if (mPositionCode == -1) {
            int leftMargin = (int) BannerAdUtils.convertDpToPixel(mHorizontalOffset);
            if (leftMargin < safeInsetLeft) {
                leftMargin = safeInsetLeft;
            }
            int topMargin = (int) BannerAdUtils.convertDpToPixel(mVerticalOffset);
            if (topMargin < safeInsetTop) {
                topMargin = safeInsetTop;
            }
            adParams.leftMargin = leftMargin;
            adParams.topMargin = topMargin;
        } else {
            // With a position code the gravity places the banner; the left inset always applies
            // and the top inset only for codes 0, 2 and 3.
            adParams.leftMargin = safeInsetLeft;
            if (mPositionCode == 0 || mPositionCode == 2 || mPositionCode == 3) {
                adParams.topMargin = safeInsetTop;
            }
        }
        return adParams;
    }

    /**
     * Updates the position of this instance on the UI thread.
     */
    private void updatePosition() {
        // Skips work before the view exists or while hidden; show clears mHidden first so its call
        // goes through.
        if (mAdView == null || mHidden) {
            return;
        }
        // Posted so that calls from other threads are handled; on the UI thread runOnUiThread
        // applies the new parameters immediately.
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams layoutParams = getLayoutParams();
                        mAdView.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Fields start at zero, so every early return in getSafeInsets yields no extra margins.
     */
    private static class Insets {
        // Inset for display cutout in pixels.
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Reads safe insets from the display cutout in the window's root insets, returning all zeros
     * below Android P or when the window, its root insets or the cutout are absent, as happens
     * before the view is attached or on a screen without a cutout.
     */
    private Insets getSafeInsets() {
        Insets insets = new Insets();

        // Display cutout only supported for android P and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return insets;
        }

        Window window = mActivity.getWindow();
        if (window == null) {
            return insets;
        }
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return insets;
        }

        DisplayCutout cutout = windowInsets.getDisplayCutout();
        if (cutout == null) {
            return insets;
        }

        // Values are in pixels, matching the pixel margins set in getLayoutParams.
        insets.top = cutout.getSafeInsetTop();
        insets.left = cutout.getSafeInsetLeft();
        insets.bottom = cutout.getSafeInsetBottom();
        insets.right = cutout.getSafeInsetRight();

        return insets;
    }


    /**
     * Prefers the live response's adapter class name and caches it; with no view, no response or
     * no name it returns the last cached value instead.
     */
    public String getMediationAdapterClassName() {
        String result = null;
        if (mAdView != null) {
            ResponseInfo responseInfo = mAdView.getResponseInfo();
            if (responseInfo != null) {
                result = responseInfo.getMediationAdapterClassName();
            }
        }
        if (result == null) {
            return tempAdapterClassName;
        }
        tempAdapterClassName = result;
        return result;
    }


    // 当前没有ResponseInfo时返回上一次的数据
    public ResponseInfo getResponseInfo() {
        // Unlike the adapter name getter, a missing view returns null rather than the cached
        // response.
        if (mAdView == null) {
            return null;
        }
        ResponseInfo responseInfo = mAdView.getResponseInfo();
        if (responseInfo == null) {
            return tempResponseInfo;
        }
        // Cached so later calls still return this response when the view reports none.
        tempResponseInfo = responseInfo;
        return tempResponseInfo;
    }

}
