/*
 * Validates a contact-us message and sender email read from the EmailView, then sends them through
 * ContactUsModel. The checks run in the order content, length, email empty, email format, and the
 * first failure shows a localized error and reports a fail event with fail_type 0. Request
 * failures are reported with fail_type 1, and the view is updated only if it is still attached.
 */
package com.wellevex.platform.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellevex.common.utils.TextCheckUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.model.ContactUsModel;
import com.wellevex.platform.model.ResultCallback;
import com.wellevex.platform.util.ResourceProvider;
import com.wellevex.platform.view.EmailView;

public class ContactUsPresenter {

    private EmailView view;

    private ContactUsModel model;

    public ContactUsPresenter(Context context) {
        model = new ContactUsModel(context);
    }

    public void setView(EmailView view) {
        this.view = view;
    }

    public void send() {
        // Logged before validation, so every press of send counts, including rejected ones.
        BiEventReporter.getInstance().logEvent("wellevex_contact_us_send");
        String content = view.getContent();
        if (TextUtils.isEmpty(content)) {
            view.sendEmailFailed(getString(R.string.wellevex_contact_content_hint));

            BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(0, "Please enter your questions or comments"));
            return;
        }
        // The allowed length is 10 to 1000 characters inclusive: 9 characters is too short, 1001
        // too long.
        int length = content.length();
        if (length < 10) {
            view.sendEmailFailed(getString(R.string.wellevex_send_email_content_less_10));

            BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(0, "Your comment must be longer than ten words"));
            return;
        } else if (length > 1000) {
            view.sendEmailFailed(getString(R.string.wellevex_send_email_content_overflow));

            BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(0, "Your comment may not be longer than 1000 words"));
            return;
        }

        // 检查邮箱
        String email = view.getEmail();
        if (TextUtils.isEmpty(email)) {
            view.sendEmailFailed(getString(R.string.wellevex_enter_email_hint));

            BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(0, "Enter your email address."));
            return;
        }
        if (!TextCheckUtils.isEmail(email)) {
            view.sendEmailFailed(getString(R.string.wellevex_input_error_email_illegal));

            BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(0, "Please enter a valid email address."));
            return;
        }

        view.showLoading("");
        // The anonymous callback reads the view field when the result arrives, so a detachView in
        // the meantime suppresses the screen update.
        model.contactUs(email, content, new ResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // The success event is sent before the view check, so it is recorded even after
                // the screen is gone.
                BiEventReporter.getInstance().logEvent("wellevex_contact_us_send_success");
                if (view == null) return;
                view.hideLoading();
                view.sendEmailSuccess();
            }

            @Override
            public void onFailure(String msg) {
                BiEventReporter.getInstance().reportEvent("wellevex_contact_us_send_fail", BiParams.failParams(1, msg));
                if (view == null) return;
                view.hideLoading();
                view.sendEmailFailed(msg);
            }
        });
    }

    public void detachView() {
        view = null;
    }

    private String getString(int resId) {
        return ResourceProvider.getInstance().getString(resId);
    }
}
