/*
 * Decides whether a register tap may open the register screen, based on cached age info. With no
 * cached info, or with an adult age, it calls goRegister on the view. A non-adult age shows the
 * can't-register message instead.
 */
package com.wellevex.platform.presenter;

import android.app.Activity;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.AgeInfo;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.data.cache.UserCache;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.view.RegisterView;

/**
 * 注册前检查年龄信息的 presenter
 * <p/>
 */
public class AgeCheckPresenter {
    private RegisterView view;
    public AgeCheckPresenter(Activity activity) {
    }

    public void setView(RegisterView view) {
        this.view = view;
    }

    public void onRegisterClick() {
        // The click is tracked before the age decision, whatever the outcome.
        BiEventReporter.getInstance().logEvent("click_wellevex_register");
        AgeInfo ageInfo = UserCache.getInstance().getAgeInfo();
        if (ageInfo != null) {
            LogUtils.d("已经有年龄信息，不需要再检查年龄弹框信息");
            if (ageInfo.isAdult()) {
                goRegister();
            } else {
                showRegisterFailure(ResourceProvider.getInstance().getString(R.string.wellevex_cant_register_tips));
            }
        } else {
            // Missing age info does not block registration; the flow continues without any age
            // gate.
            LogUtils.d("No age info, go register");
            goRegister();
        }
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Both view calls check for null, so results arriving after detachView are ignored.
     */
    private void goRegister() {
        if (view != null) {
            view.goRegister();
        }
    }

    private void showRegisterFailure(String errorMsg) {
        if (view != null) {
            view.goRegisterFailure(errorMsg);
        }
    }
}
