/*
 * Gates the start of registration on cached age info: with none stored, or an adult age stored,
 * the view is sent to registration; with a non-adult age stored, it shows the can't-register
 * message instead. Both view calls are skipped after detachView.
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

public class RegisterCheckPresenter {
    private RegisterView view;

    public RegisterCheckPresenter(Activity activity) {
    }

    public void setView(RegisterView view) {
        this.view = view;
    }

    public void checkAgeAndRegister() {
        BiEventReporter.getInstance().logEvent("click_wellevex_register");

        AgeInfo ageInfo = UserCache.getInstance().getAgeInfo();
        // A missing entry is not a refusal: only a stored non-adult age blocks registration.
        if (ageInfo != null) {
            LogUtils.d("已经有年龄信息，不需要再检查年龄弹框信息");
            if (ageInfo.isAdult()) {
                navigateToRegister();
            } else {
                showRegisterFailure(ResourceProvider.getInstance().getString(R.string.wellevex_cant_register_tips));
            }
        } else {
            LogUtils.d("No age info, go register");
            navigateToRegister();
        }
    }

    public void detachView() {
        view = null;
    }

    /**
     * The null check lets a click handled after detachView do nothing rather than fail.
     */
    private void navigateToRegister() {
        if (view != null) {
            view.goRegister();
        }
    }

    private void showRegisterFailure(String msg) {
        if (view != null) {
            view.goRegisterFailure(msg);
        }
    }
}
