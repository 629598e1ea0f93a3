/*
 * Email and password login screen. Input goes to LoginPresenter, which answers with
 * onAccountSuccess or onAccountFailure. The sign-up link goes through AgeCheckPresenter, which
 * calls goRegister or goRegisterFailure. Forgot-password opens the reset screen for a result that
 * can refill the account. sInstance exposes the live screen between onCreate and finish.
 * isNormalFinish is set in finish and read in onDestroy, so a screen destroyed without finish
 * still reports a login cancel, while the cancel paths in onClick and onBackEvent report it
 * directly.
 */
package com.wellevex.platform.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevex.common.utils.DeviceUtils;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.ToastUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.LoginCallbackHolder;
import com.wellevex.platform.bean.WellevexUser;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.data.cache.UserCache;
import com.wellevex.platform.presenter.AgeCheckPresenter;
import com.wellevex.platform.presenter.LoginPresenter;
import com.wellevex.platform.view.LoginView;
import com.wellevex.platform.view.RegisterView;
import com.wellevex.platform.widget.SpaceInputFilter;

public class WellevexLoginActivity extends NewBaseActivity implements View.OnClickListener
        , LoginView, RegisterView {

    /**
     * Assigned in onCreate and cleared in finish, so it is null once this screen has started
     * finishing.
     */
    public static WellevexLoginActivity sInstance;
    public static final String NAME = "WellevexLoginActivity";
    /**
     * Request code for the reset-password screen, matched in onActivityResult.
     */
    private final int RC_RESET_PASSWORD = 101;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private ImageView mIvEye;
    private ImageView mIvCleanInput;
    private LoginPresenter mLoginPresenter;
    private AgeCheckPresenter mGoRegisterPresenter;
    /**
     * False until finish runs; onDestroy uses it to tell a finish apart from any other
     * destruction.
     */
    private boolean isNormalFinish = false;

    private void initView() {
        TextView tvWelcome = findViewById(R.id.tv_welcome);
        tvWelcome.setText(getLocalString(R.string.wellevex_welcome_back));

        TextView tvNewPlayer = findViewById(R.id.tv_new_player);
        tvNewPlayer.setText(getLocalString(R.string.wellevex_new_player));

        TextView tvSignUp = findViewById(R.id.tv_sign_up);
        tvSignUp.setText(getLocalString(R.string.wellevex_sign_up));

        Button btnLogin = findViewById(R.id.btn_login);
        btnLogin.setText(getLocalString(R.string.wellevex_continue));

        TextView tv_find_password = findViewById(R.id.tv_forgot_password);
        tv_find_password.setText(getLocalString(R.string.wellevex_find_password));

        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);

        mEtAccount.setFilters(new InputFilter[]{new SpaceInputFilter()});
        mEtPassword.setFilters(new InputFilter[]{new SpaceInputFilter()});

        mEtAccount.setHint(getLocalString(R.string.wellevex_enter_email_hint));
        mEtPassword.setHint(getLocalString(R.string.wellevex_enter_password_hint));

        mIvEye = findViewById(R.id.iv_eye);

        mIvCleanInput = findViewById(R.id.iv_clean_input);
        mIvCleanInput.setVisibility(View.GONE);
        mIvCleanInput.setOnClickListener(this);

        // The last used account is prefilled; the clean button is shown by hand here because the
        // text watcher is added only afterwards.
        String lastEmail = UserCache.getInstance().getUserAccount();
        if(!TextUtils.isEmpty(lastEmail)){
            mEtAccount.setText(lastEmail);
            mIvCleanInput.setVisibility(View.VISIBLE);
        }

        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clean button visible exactly while the account field has text,
                // including after the clean button empties it.
                mIvCleanInput.setVisibility(s.length()>0?View.VISIBLE:View.GONE);
            }
        });

        // The overlap check runs only in landscape; it waits for the first global layout so both
        // buttons have real positions.
        if (DeviceUtils.isLandscape(this)) {
            LogUtils.d("isLandscape, check login button and go_register button layout");
            final View bottomView = findViewById(R.id.btn_go_sign_up);
            btnLogin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before adjusting so the check runs once; the setLayoutParams calls
                    // inside it cause new layouts that would otherwise run it again.
                    btnLogin.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustBottomViewIfOverlap(btnLogin, bottomView);
                }
            });
        }
    }

    /**
     * 调整底部布局，确保mainButton和bottomView之间有间隔
     *
     * 策略：
     * 1. 如果父布局剩余空间足够：底部按钮在剩余空间中居中放置
     * 2. 如果父布局剩余空间不够：压缩mainButton的topMargin，并按实际节省量设置底部按钮的间隔
     *
     * @param mainButton 主按钮（登录按钮）
     * @param bottomView 底部按钮（注册按钮）
     */
    private void adjustBottomViewIfOverlap(final View mainButton, final View bottomView) {
        Rect mainRect = new Rect();
        Rect bottomRect = new Rect();

        // Window-level rectangles of both buttons; gap is the distance from the login button's
        // bottom to the sign-up button's top, so a bottom of 600 and a top of 580 give -20, an
        // overlap of 20 px.
        mainButton.getGlobalVisibleRect(mainRect);
        bottomView.getGlobalVisibleRect(bottomRect);

        // 直接计算间隔，负数表示重叠，正数表示有间隔
        int gap = bottomRect.top - mainRect.bottom;

        LogUtils.d("[OverlapCheck-Login] mainButton bottom=" + mainRect.bottom +
                ", bottomView top=" + bottomRect.top + ", gap=" + gap);

        // 如果没有重叠，无需调整
        if (gap >= 0) {
            LogUtils.d("[OverlapCheck-Login] 没有重叠，无需调整");
            return;
        }

        // 获取父布局信息
        View parentView = (View) bottomView.getParent();
        // From here on, positions are measured in the parent's coordinates, since the sign-up
        // button's space is bounded by its parent's height.
        int parentHeight = parentView.getHeight();

        // 计算按钮在父布局中的位置
        int[] mainLocation = new int[2];
        mainButton.getLocationInWindow(mainLocation);
        int[] parentLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);

        // Login button bottom relative to the parent: with the parent at y=100 and the button at
        // y=300 and 80 high, this is 280, and a 400-high parent then leaves remainingSpace 120.
        int relativeMainBottom = mainLocation[1] - parentLocation[1] + mainButton.getHeight();
        int remainingSpace = parentHeight - relativeMainBottom;
        int bottomViewHeight = bottomView.getHeight();

        LogUtils.d("[OverlapCheck-Login] parentBottom=" + parentHeight + ", mainBottomInParent=" + relativeMainBottom
                + ", remainingSpace=" + remainingSpace + ", bottomViewHeight=" + bottomViewHeight);

        // 情况a: 父布局剩余空间足够，底部按钮在剩余空间中居中
        if (remainingSpace >= bottomViewHeight) {
            // Case a example: remainingSpace 120 and a sign-up button 80 high give topMargin 20,
            // leaving 20 above it and 20 below it.
            int topMargin = (remainingSpace - bottomViewHeight) / 2;

            LogUtils.d("[OverlapCheck-Login] 情况a: 剩余空间足够，居中放置, topMargin=" + topMargin);

            ConstraintLayout.LayoutParams bottomLayoutParams =
                    (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
            // Dropping the bottom anchor and anchoring the top to the login button leaves only the
            // top constraint, so topMargin alone sets the position.
            bottomLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            bottomLayoutParams.topToBottom = mainButton.getId();
            bottomLayoutParams.topMargin = topMargin;
            bottomLayoutParams.bottomMargin = 0;
            bottomView.setLayoutParams(bottomLayoutParams);
        }
        // 情况b: 父布局剩余空间不够，压缩间隔
        else {
            // 获取mainButton的当前信息
            ConstraintLayout.LayoutParams mainLayoutParams =
                    (ConstraintLayout.LayoutParams) mainButton.getLayoutParams();
            int mainTopMargin = mainLayoutParams.topMargin;

            // Case b example: remainingSpace 40 and height 80 give deficit 40 and halfDeficit 20,
            // so a login topMargin of 30 becomes 10.
            int deficit = bottomViewHeight - remainingSpace;  // 剩余空间不足的量
            int halfDeficit = deficit / 2;  // 各压缩一半

            LogUtils.d("[OverlapCheck-Login] 情况b: 剩余空间不足, deficit=" + deficit +
                    ", halfDeficit=" + halfDeficit + ", originalMainTopMargin=" + mainTopMargin);

            // mainButton: 向上移动一半，topMargin减小
            int newMainTopMargin = Math.max(0, mainTopMargin - halfDeficit);
            mainLayoutParams.topMargin = newMainTopMargin;
            mainButton.setLayoutParams(mainLayoutParams);
            LogUtils.d("[OverlapCheck-Login] 压缩 mainButton topMargin: " + mainTopMargin + " -> " + newMainTopMargin);

            // bottomView: 紧接在mainButton下方，topMargin取实际节省量的一半
            int actualSaved = mainTopMargin - newMainTopMargin;
            // Half of what was actually saved, rounded down: 20 saved gives 10, 12 gives 6, and an
            // odd 5 gives 2.
            int bottomTopMargin = actualSaved / 2;

            LogUtils.d("[OverlapCheck-Login] bottomView topMargin=" + bottomTopMargin + ", actualSaved=" + actualSaved);

            ConstraintLayout.LayoutParams bottomLayoutParams =
                    (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
            bottomLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            bottomLayoutParams.topToBottom = mainButton.getId();
            bottomLayoutParams.topMargin = bottomTopMargin;
            bottomLayoutParams.bottomMargin = 0;
            bottomView.setLayoutParams(bottomLayoutParams);
        }

        LogUtils.d("[OverlapCheck-Login] 调整完成");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wellevex_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        mLoginPresenter = new LoginPresenter(this);
        mGoRegisterPresenter = new AgeCheckPresenter(this);
        mLoginPresenter.setView(this);
        mGoRegisterPresenter.setView(this);

        sInstance = this;
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils.e("WellevexLogin- finish");
        // Set after super.finish but before onDestroy, which the platform calls later, so
        // onDestroy sees true.
        isNormalFinish = true;
        sInstance = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLoginPresenter!=null){
            mLoginPresenter.detachView();
        }
        if(mGoRegisterPresenter!=null){
            mGoRegisterPresenter.detachView();
        }
        // Reached when the screen is destroyed without finish, for example by the system, so the
        // caller still gets a cancel.
        if(!isNormalFinish){
            LogUtils.e("Acme登录Activity异常退出，需要回调登录失败");
            LoginCallbackHolder.INSTANCE.notifyFailure(getLocalString(R.string.wellevex_login_cancel));
        }
    }

    @Override
    public String getAccount() {
        return mEtAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed like the account, so leading and trailing spaces are dropped from what this
        // returns.
        return mEtPassword.getText().toString().trim();
    }

    @Override
    public boolean getAcceptPrivacyState() {
        // Always true; no control is consulted.
        return true;
    }

    @Override
    public void onAccountSuccess(WellevexUser user) {
        // Saved before finish; finish marks the exit as normal, so onDestroy sends no cancel.
        LoginCallbackHolder.INSTANCE.notifySuccess(user);
        finish();
    }

    @Override
    public void onAccountFailure(String errorMsg) {
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    public void goRegister() {
        Intent intent = new Intent(this, WellevexRegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void goRegisterFailure(String errorMsg) {
        ToastUtils.showToast(this, errorMsg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned account, if any, replaces the field; the password is cleared whenever data
        // is present, with or without an account.
        if (requestCode == RC_RESET_PASSWORD && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String account = data.getStringExtra("account");
                if (!TextUtils.isEmpty(account)) {
                    mEtAccount.setText(account);
                    mEtPassword.setText("");
                }
                mEtPassword.setText("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            mLoginPresenter.login();
        } else if (v.getId() == R.id.btn_go_sign_up) {
            mGoRegisterPresenter.onRegisterClick();
        } else if (v.getId() == R.id.tv_forgot_password) {
            BiEventReporter.getInstance().reportEvent("wellevex_forget", BiParams.stepParams(0));
            Intent intent = new Intent(this, WellevexResetPasswordActivity.class);
            // The current account text prefills the reset screen, and the result comes back under
            // RC_RESET_PASSWORD.
            intent.putExtra("account", getAccount());
            startActivityForResult(intent, RC_RESET_PASSWORD);
        } else if (v.getId() == R.id.btn_contact) {
            // NAME tells the contact screen to label its final button as going back to login.
            WellevexContactUsActivity.startView(this,NAME);
        } else if (v.getId() == R.id.btn_close) {
            BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(0));
            // finish runs before the cancel is reported and sets isNormalFinish, so onDestroy does
            // not report the cancel a second time.
            finish();
            LoginCallbackHolder.INSTANCE.notifyFailure(getLocalString(R.string.wellevex_login_cancel));
        } else if (v.getId() == R.id.iv_eye) {
            // A selected eye means the password is shown, so tapping a selected eye switches back
            // to masking and tapping an unselected one shows plain text; the flag flips
            // afterwards. The cursor is then moved to the end of the trimmed text.
            mEtPassword.setTransformationMethod(mIvEye.isSelected() ? PasswordTransformationMethod.getInstance() :
                    HideReturnsTransformationMethod.getInstance());
            mEtPassword.setSelection(getPassword().length());
            mIvEye.setSelected(!mIvEye.isSelected());
        } else if (v.getId() == R.id.iv_clean_input) {
            // Emptying the field triggers the watcher, which hides this button.
            mEtAccount.setText("");
        }
    }

    @Override
    public void onBackEvent() {
        // Back counts as a close with code 0, like the close button, but reports the cancel before
        // finishing.
        BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(0));
        LoginCallbackHolder.INSTANCE.notifyFailure(getLocalString(R.string.wellevex_login_cancel));
        finish();
    }
}
