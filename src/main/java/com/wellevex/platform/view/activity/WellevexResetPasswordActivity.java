/*
 * Runs a four-step password reset flow: enter the email, enter the emailed code, enter a new
 * password twice, then a completion screen. ResetPasswordPresenter owns the current step. On each
 * Next tap the activity reads it with getStep and calls sendCode, checkCode or resetPassword, and
 * the presenter redraws the screen through onStateChanged. The starting email and step come from
 * the intent extras "account" and "state". Finishing from step 3 returns the account to the caller
 * with RESULT_OK. The success callbacks are empty, so every visible change comes through
 * onStateChanged.
 */
package com.wellevex.platform.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.common.utils.ToastUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.presenter.ResetPasswordPresenter;
import com.wellevex.platform.view.ResetPasswordView;
import com.wellevex.platform.widget.SpaceInputFilter;
import com.wellevex.platform.widget.ValidCharsInputFilter;

public class WellevexResetPasswordActivity extends BaseActivity implements View.OnClickListener, ResetPasswordView {

    /**
     * The three icons and three labels form a progress indicator that onStateChanged selects
     * cumulatively as the steps advance.
     */
    private ImageView mIvEmailState;
    private ImageView mIvCodeState;
    private ImageView mIvResetState;
    private TextView mTvCodeState;
    private TextView mTvResetState;
    private EditText mEtAccount;
    private EditText mEtCode;
    private EditText mEtPassword;
    private EditText mEtRePassword;
    private TextView mTvTitle;
    private TextView mTvTip;
    /**
     * Container views wrap each password field together with its eye toggle, so they are hidden
     * and shown as whole areas.
     */
    private View mViewPasswordArea;
    private View mViewRePasswordArea;
    private ResetPasswordPresenter mPresenter;
    private Button mBtnNext;
    private ImageView mIvEye;
    private ImageView mIvEyeRe;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wellevex_reset_password;
    }

    private void initView() {
        mIvEmailState = findViewById(R.id.iv_state_1);
        mIvCodeState = findViewById(R.id.iv_state_2);
        mIvResetState = findViewById(R.id.iv_state_3);
        mEtAccount = findViewById(R.id.et_account);
        mEtCode = findViewById(R.id.et_code);
        mViewPasswordArea = findViewById(R.id.password_area);
        mViewRePasswordArea = findViewById(R.id.password_area_re);
        mEtPassword = findViewById(R.id.et_password);
        mEtRePassword = findViewById(R.id.et_password_re);
        mEtAccount.setHint(getLocalString(R.string.wellevex_enter_email_hint));
        mEtCode.setHint(getLocalString(R.string.wellevex_enter_verify_code_hint));
        mEtPassword.setHint(getLocalString(R.string.wellevex_enter_new_password_hint));
        mEtRePassword.setHint(getLocalString(R.string.wellevex_re_enter_new_password_hint));
        mEtAccount.setFilters(new InputFilter[]{new SpaceInputFilter()});
        mEtCode.setFilters(new InputFilter[]{new SpaceInputFilter()});
        mEtPassword.setFilters(new InputFilter[]{new ValidCharsInputFilter()});
        mEtRePassword.setFilters(new InputFilter[]{new ValidCharsInputFilter()});
        mIvEye = findViewById(R.id.iv_eye);
        mIvEyeRe = findViewById(R.id.iv_eye_re);

        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(getLocalString(R.string.wellevex_forgot_password));
        TextView tvEmailState = findViewById(R.id.tv_state_1);
        mTvCodeState = findViewById(R.id.tv_state_2);
        mTvResetState = findViewById(R.id.tv_state_3);
        // The first-step label is selected here once and is not changed again by onStateChanged.
        tvEmailState.setSelected(true);
        tvEmailState.setText(getLocalString(R.string.wellevex_reset_state1));
        mTvCodeState.setText(getLocalString(R.string.wellevex_reset_state2));
        mTvResetState.setText(getLocalString(R.string.wellevex_reset_state3));
        mTvTip = findViewById(R.id.tv_state_tip);

        mTvTip.setText(getLocalString(R.string.wellevex_reset_tips1));
        View ivBack = findViewById(R.id.btn_back);
        ivBack.setOnClickListener(this);
        mBtnNext = findViewById(R.id.btn_next);
        mBtnNext.setText(getLocalString(R.string.wellevex_btn_next));
        mBtnNext.setOnClickListener(this);
        // Only the email field is left visible, matching step 0 before the presenter applies its
        // step.
        mEtCode.setVisibility(View.GONE);
        mViewPasswordArea.setVisibility(View.GONE);
        mViewRePasswordArea.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        Intent intent = getIntent();
        // The step defaults to 0 when there is no intent or no "state" extra, so the flow starts
        // at the email step.
        int mState = 0;
        if (intent != null) {
            String account = getIntent().getStringExtra("account");
            if (!TextUtils.isEmpty(account)) {
                // A passed-in email fills the field, so the user need not type it again.
                mEtAccount.setText(account);
            }
            mState = getIntent().getIntExtra("state", 0);
        }
        mPresenter = new ResetPasswordPresenter(this);
        mPresenter.setView(this);
        // setView is called before setStep, so the view is already attached when the presenter
        // applies the step.
        mPresenter.setStep(mState);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the back button and the system back action go to the presenter, which decides how
        // to go back.
        if (id == R.id.btn_back) {
            if (mPresenter != null) {
                mPresenter.onBackPressed();
            }
        } else if (R.id.btn_next == id) {
            // The button's meaning depends on the presenter's step: 0 sends the code, 1 checks it,
            // 2 submits the new password, 3 finishes. Any other value makes the tap do nothing.
            int step = mPresenter.getStep();
            if (step == 0) {
                mPresenter.sendCode();
            } else if (step == 1) {
                mPresenter.checkCode();
            } else if (step == 2) {
                mPresenter.resetPassword();
            } else if (step == 3) {
                Intent intent = new Intent();
                // At step 3 the caller gets the reset email back, trimmed, in the "account" extra.
                intent.putExtra("account", getAccount());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (id == R.id.iv_eye) {
            // Both eye toggles work the same way, each on its own field and icon: a selected icon
            // means the text is shown, so the tap masks it.
            mEtPassword.setTransformationMethod(mIvEye.isSelected() ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            mEtPassword.setSelection(getPassword().length());
            mIvEye.setSelected(!mIvEye.isSelected());

        } else if (id == R.id.iv_eye_re) {
            mEtRePassword.setTransformationMethod(mIvEyeRe.isSelected() ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            mEtRePassword.setSelection(getRePassword().length());
            mIvEyeRe.setSelected(!mIvEyeRe.isSelected());
        }
    }

    @Override
    public void onBackEvent() {
        if (mPresenter != null) {
            mPresenter.onBackPressed();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Each case sets every field and indicator explicitly, so moving backward, for example
        // from 2 to 1, clears the selections a later step had set.
        switch (state) {
            case 0: {
                // Step 0 shows only the email field and clears all indicator selections.
                mTvTitle.setText(getLocalString(R.string.wellevex_forgot_password));
                mTvTip.setText(getLocalString(R.string.wellevex_reset_tips1));
                mBtnNext.setText(getLocalString(R.string.wellevex_btn_next));
                mEtAccount.setVisibility(View.VISIBLE);
                mEtCode.setVisibility(View.GONE);
                mViewPasswordArea.setVisibility(View.GONE);
                mViewRePasswordArea.setVisibility(View.GONE);
                mIvEmailState.setSelected(false);
                mIvCodeState.setSelected(false);
                mIvResetState.setSelected(false);
                mTvCodeState.setSelected(false);
                mTvResetState.setSelected(false);

                break;
            }
            case 1: {
                // At step 1 the email icon and the code label become selected, marking the first
                // step as done.
                mTvTitle.setText(getLocalString(R.string.wellevex_forgot_password));
                mTvTip.setText(getLocalString(R.string.wellevex_reset_tips2));
                mBtnNext.setText(getLocalString(R.string.wellevex_btn_next));
                mEtCode.setVisibility(View.VISIBLE);
                mEtAccount.setVisibility(View.GONE);
                mViewPasswordArea.setVisibility(View.GONE);
                mViewRePasswordArea.setVisibility(View.GONE);
                mIvEmailState.setSelected(true);
                mTvCodeState.setSelected(true);
                mIvCodeState.setSelected(false);
                mTvResetState.setSelected(false);
                mIvResetState.setSelected(false);
                break;
            }
            case 2: {
                // At step 2 the code icon and the reset label are added, and both password areas
                // are shown.
                mTvTitle.setText(getLocalString(R.string.wellevex_forgot_password));
                mTvTip.setText(getLocalString(R.string.wellevex_reset_tips3));
                mBtnNext.setText(getLocalString(R.string.wellevex_btn_next));
                mViewPasswordArea.setVisibility(View.VISIBLE);
                mViewRePasswordArea.setVisibility(View.VISIBLE);
                mEtAccount.setVisibility(View.GONE);
                mEtCode.setVisibility(View.GONE);
                mIvEmailState.setSelected(true);
                mTvCodeState.setSelected(true);
                mIvCodeState.setSelected(true);
                mTvResetState.setSelected(true);
                mIvResetState.setSelected(false);
                break;
            }
            case 3: {
                // At step 3 no inputs remain, every indicator is selected, and the button reads
                // "log in" so its tap returns to the caller.
                mTvTitle.setText(getLocalString(R.string.wellevex_complete_title));
                mTvTip.setText(getLocalString(R.string.wellevex_reset_tips4));
                mBtnNext.setText(getLocalString(R.string.wellevex_log_in));
                mEtAccount.setVisibility(View.GONE);
                mEtCode.setVisibility(View.GONE);
                mViewPasswordArea.setVisibility(View.GONE);
                mViewRePasswordArea.setVisibility(View.GONE);
                mIvEmailState.setSelected(true);
                mIvCodeState.setSelected(true);
                mIvResetState.setSelected(true);
                mTvCodeState.setSelected(true);
                mTvResetState.setSelected(true);
                break;
            }
            // Unknown states leave the screen as it is.
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter is notified through goBack when the screen is destroyed. The null
            // check covers a destroy that happens before onCreate has created the presenter.
            mPresenter.goBack();
        }
    }

    @Override
    public void closeView() {
        // A close from this screen is tracked with parameter 3; the sign-up screen uses 1.
        BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(3));
        finish();
    }

    @Override
    public String getAccount() {
        // All getters trim whitespace before the presenter validates the values.
        return mEtAccount.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return mEtCode.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString().trim();
    }

    @Override
    public String getRePassword() {
        return mEtRePassword.getText().toString().trim();
    }

    @Override
    public void sendCodeFailure(String msg) {
        // Each failure callback shows the presenter's message as a toast and leaves the step
        // unchanged.
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void sendCodeSuccess() {
    }

    @Override
    public void checkCodeFailure(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void checkCodeSuccess() {
    }

    @Override
    public void resetPasswordFailure(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void resetPasswordSuccess() {
    }
}
