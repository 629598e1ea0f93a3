/*
 * Drives the sign-up screen. It sets localized text on the account and password fields and shows a
 * clear button only while the account field has text. It turns the agreement sentence's two
 * phrases into tappable links, and in landscape it moves the go-login button once after first
 * layout if it overlaps the register button. Clicks are routed by view id, and registering is
 * handed to LoginPresenter, which reads the account, password and checkbox state back through the
 * LoginView getters and answers through onAccountFailure or onAccountSuccess. The presenter is
 * created after initView and detached in onDestroy.
 */
package com.wellevex.platform.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.wellevex.common.utils.AppUtils;
import com.wellevex.common.utils.DeviceUtils;
import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.MultiLanguageUtils;
import com.wellevex.common.utils.ToastUtils;
import com.wellevex.platform.LoginCallbackHolder;
import com.wellevex.platform.R;
import com.wellevex.platform.bean.WellevexUser;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.presenter.LoginPresenter;
import com.wellevex.platform.view.LoginView;
import com.wellevex.platform.widget.SpaceInputFilter;
import com.wellevex.platform.widget.ValidCharsInputFilter;

import java.util.Locale;

public class WellevexRegisterActivity extends NewBaseActivity implements View.OnClickListener, LoginView {

    public static final String NAME = "WellevexRegisterActivity";
    private EditText mEtAccount;
    private EditText mEtPassword;
    private ImageView mIvEye;
    private ImageView mIvCleanInput;
    private LoginPresenter mPresenter;

    /**
     * Agreement checkbox; its checked state is what getAcceptPrivacyState reports to the
     * presenter.
     */
    private CheckBox mCheckBox;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wellevex_register;
    }

    /**
     * 横屏模式下检查注册按钮和goLogin按钮是否重叠（按钮区域），
     * 如果重叠则动态调整上下间隙。
     *
     * @param registerBtn    btn_register
     * @param goLoginBtn     btn_go_login
     */
    private void adjustGoLoginMarginIfOverlap(View registerBtn, View goLoginBtn) {
        // 检查两个按钮的可见区域是否有交叉
        Rect registerRect = new Rect();
        Rect goLoginRect = new Rect();
        registerBtn.getGlobalVisibleRect(registerRect);
        goLoginBtn.getGlobalVisibleRect(goLoginRect);
        // A negative gap means the go-login button starts above the register button's bottom edge.
        // For example, a register bottom of 500 and a go-login top of 480 give a gap of -20, which
        // is an overlap.
        int verticalGap = goLoginRect.top - registerRect.bottom;
        LogUtils.d("[OverlapCheck] btn_register bottom=" + registerRect.bottom
                + ", btn_go_login top=" + goLoginRect.top + ", gap=" + verticalGap);

        if (verticalGap >= 0) {
            LogUtils.d("[OverlapCheck] 没有重叠，无需调整");
            return;
        }

        // 有重叠：计算 register 下方的剩余空间
        View bottomAreaContainer = (View) goLoginBtn.getParent();
        // The parent's height is taken as the vertical space go-login may use below the register
        // button.
        int containerHeight = bottomAreaContainer.getHeight();

        // 计算 register 底部在父容器中的位置
        int[] registerBtnLoc = new int[2];
        registerBtn.getLocationInWindow(registerBtnLoc);
        int[] containerLoc = new int[2];
        bottomAreaContainer.getLocationInWindow(containerLoc);

        // Converts the register button's bottom from window coordinates into the parent's
        // coordinates. For example, a register top of 300, a parent top of 100 and a button height
        // of 80 give 280, so a 400-high parent leaves availableSpace 120.
        int registerBottomInContainer = (registerBtnLoc[1] - containerLoc[1]) + registerBtn.getHeight();
        int availableSpace = containerHeight - registerBottomInContainer;
        int goLoginHeight = goLoginBtn.getHeight();

        LogUtils.d("[OverlapCheck] parentBottom=" + containerHeight
                + ", registerBottomInParent=" + registerBottomInContainer
                + ", remainingSpace=" + availableSpace
                + ", goLoginHeight=" + goLoginHeight);

        ConstraintLayout.LayoutParams goLoginParams = (ConstraintLayout.LayoutParams) goLoginBtn.getLayoutParams();

        // With availableSpace 120 and a go-login height of 60, the button fits, and topMargin
        // becomes (120-60)/2 = 30, centring it in the gap.
        if (availableSpace >= goLoginHeight) {
            // ===== 情况a：剩余空间足够 =====
            // 将 goLogin 居中放置在剩余空间中
            int centeredTopMargin = (availableSpace - goLoginHeight) / 2;
            LogUtils.d("[OverlapCheck] 情况a: 剩余空间足够，居中放置 btn_go_login, topMargin=" + centeredTopMargin);
            // Dropping the bottom anchor leaves go-login positioned only by its top edge against
            // the register bottom, so topMargin fully sets where it lands.
            goLoginParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            goLoginParams.topToBottom = registerBtn.getId();
            goLoginParams.topMargin = centeredTopMargin;
            goLoginParams.bottomMargin = 0;
        } else {
            // ===== 情况b：剩余空间不足，压缩 register 上方空白间隙 =====
            View privacyLayout = findViewById(R.id.tv_privacy);

            // register 上方的 margin
            ConstraintLayout.LayoutParams registerParams =
                    (ConstraintLayout.LayoutParams) registerBtn.getLayoutParams();
            // In this branch the space is made by shrinking the gap above the register button, not
            // by moving go-login upward.
            int registerTopMargin = registerParams.topMargin;

            // 空间不足量
            int overlap = goLoginHeight - availableSpace;
            // 压缩量：把 register 上方的 margin 减小不足量的一半
            int compression = overlap / 2;
            LogUtils.d("[OverlapCheck] 情况b: 剩余空间不足, deficit=" + overlap
                    + ", halfDeficit=" + compression
                    + ", originalRegisterTopMargin=" + registerTopMargin);

            // 只修改 register 的上方间隙
            int newRegisterTopMargin = Math.max(0, registerTopMargin - compression);
            registerParams.topMargin = newRegisterTopMargin;
            registerBtn.setLayoutParams(registerParams);

            // Uses the margin actually removed, not the requested compression, because of the
            // clamp. In the example above this is 6, giving go-login a topMargin of 3.
            int actualCompression = registerTopMargin - newRegisterTopMargin;
            LogUtils.d("[OverlapCheck] 压缩 btn_register topMargin: "
                    + registerTopMargin + " -> " + newRegisterTopMargin);

            // goLogin 放到 register 下方，margin 为实际压缩量的一半
            int goLoginTopMargin = actualCompression / 2;
            LogUtils.d("[OverlapCheck] btn_go_login topMargin=" + goLoginTopMargin
                    + ", actualSaved=" + actualCompression);
            goLoginParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            goLoginParams.topToBottom = registerBtn.getId();
            goLoginParams.topMargin = goLoginTopMargin;
            goLoginParams.bottomMargin = 0;
        }

        goLoginBtn.setLayoutParams(goLoginParams);
        LogUtils.d("[OverlapCheck] 调整完成");
    }

    private void initView() {
        TextView tvWelcomeTitle = findViewById(R.id.tv_welcome);
        tvWelcomeTitle.setText(getLocalString(R.string.wellevex_sign_up));

        TextView tvHaveAccount = findViewById(R.id.tv_have_account);
        tvHaveAccount.setText(getLocalString(R.string.wellevex_have_account));
        TextView tvLogin = findViewById(R.id.tv_log_in);
        tvLogin.setText(getLocalString(R.string.wellevex_log_in));

        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setText(getLocalString(R.string.wellevex_continue));

        mEtAccount = findViewById(R.id.et_account);
        mEtPassword = findViewById(R.id.et_password);
        // setFilters replaces the whole filter array, so each field keeps only its one custom
        // filter.
        mEtAccount.setFilters(new InputFilter[]{new SpaceInputFilter()});
        mEtPassword.setFilters(new InputFilter[]{new ValidCharsInputFilter()});

        mEtAccount.setHint(getLocalString(R.string.wellevex_enter_email_hint));
        mEtPassword.setHint(getLocalString(R.string.wellevex_enter_password_hint));

        mIvEye = findViewById(R.id.iv_eye);
        mIvCleanInput = findViewById(R.id.iv_clean_input);
        mIvCleanInput.setVisibility(View.GONE);
        mIvCleanInput.setOnClickListener(this);
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button tracks emptiness after every edit, including the setText("")
                // done by the clear button itself, which hides it again.
                mIvCleanInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        mCheckBox = findViewById(R.id.checkbox);
        TextView agreementTextView = findViewById(R.id.tv_privacy);
        String eulaUrl = "https://www.gameportal.example/eula.html";
        String privacyUrl = "https://www.gameportal.example/privacypolicy.html";
        // Only Korean swaps the privacy link; the EULA link is the same for every language.
        if (Locale.KOREAN.getLanguage().equals(MultiLanguageUtils.getGameLang())) {
            // 韩语
            privacyUrl = "https://www.gameportal.example/pravicypolicy_kr.html";
        }

        String content = getLocalString(R.string.wellevex_eula_and_privacy_content);
        String eulaText = getLocalString(R.string.wellevex_eula);
        String privacyText = getLocalString(R.string.wellevex_privacy);
        SpannableString ss = new SpannableString(content);

        // If a translation of the sentence does not contain the exact link phrase, indexOf returns
        // -1 and that link is skipped, leaving the sentence as plain text there.
        int eulaStart = content.indexOf(eulaText);
        if (eulaStart >= 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppUtils.goToOutsideWeb(WellevexRegisterActivity.this, eulaUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#007AFF")); // 设置链接颜色为蓝色
                    ds.setUnderlineText(false); // 不显示下划线
                }
            }, eulaStart, eulaStart + eulaText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int privacyStart = content.indexOf(privacyText);
        if (privacyStart >= 0) {
            // A copy is needed because privacyUrl is reassigned above, and an anonymous class can
            // only capture an effectively final local.
            String finalPrivacyUrl = privacyUrl;
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    AppUtils.goToOutsideWeb(WellevexRegisterActivity.this, finalPrivacyUrl);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#007AFF")); // 设置链接颜色为蓝色
                    ds.setUnderlineText(false); // 不显示下划线
                }
            }, privacyStart, privacyStart + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        agreementTextView.setText(ss);
        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpans, so
        // the links would not respond.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A fully transparent highlight stops the tapped link from showing a coloured background.
        agreementTextView.setHighlightColor(0);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Ticking the box removes focus from both fields and hides the soft keyboard, so
                // the keyboard no longer covers the agreement area.
                mEtAccount.clearFocus();
                mEtPassword.clearFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // 横屏模式：延迟到布局完成后检测按钮是否重叠
        if (DeviceUtils.isLandscape(this)) {
            LogUtils.d("isLandscape, check register button and go_login button layout");
            View goLoginBtn = findViewById(R.id.btn_go_login);
            // The overlap check needs measured positions, so it waits for a global layout pass
            // instead of running during onCreate.
            btnRegister.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the adjustment runs only once. Its own
                    // setLayoutParams calls trigger another layout, and a listener left in place
                    // would run again and shrink the margins repeatedly.
                    btnRegister.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustGoLoginMarginIfOverlap(btnRegister, goLoginBtn);
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The presenter is built after initView, so the fields its getters read already exist.
        mPresenter = new LoginPresenter(this);
        mPresenter.setView(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_close) {
            BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(1));
            finish();
        } else if (viewId == R.id.btn_contact) {
            WellevexContactUsActivity.startView(this, NAME);
        } else if (viewId == R.id.btn_register) {
            mPresenter.register();
        } else if (viewId == R.id.btn_go_login) {
            finish();
        } else if (viewId == R.id.iv_eye) {
            // A selected eye icon means the password is currently visible, so the tap masks it
            // again; otherwise the tap reveals it. The cursor is then moved to the end of the
            // trimmed text.
            mEtPassword.setTransformationMethod(mIvEye.isSelected() ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            mEtPassword.setSelection(getPassword().length());
            mIvEye.setSelected(!mIvEye.isSelected());

        } else if (viewId == R.id.iv_clean_input) {
            mEtAccount.setText("");
        }
    }

    @Override
    public void onBackEvent() {
        // The system back action is tracked the same way as the close button before the screen
        // finishes.
        BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(1));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public void onAccountFailure(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onAccountSuccess(WellevexUser user) {
        // After a successful sign-up the login screen beneath is closed as well, if it is still
        // alive, so the user does not return to it.
        if (WellevexLoginActivity.sInstance != null && !WellevexLoginActivity.sInstance.isFinishing()) {
            LogUtils.d("注册成功，结束掉MattelLoginActivity");
            WellevexLoginActivity.sInstance.finish();
        }
        finish();
        // The platform manager is told of the new user after both screens have been asked to
        // finish.
        LoginCallbackHolder.INSTANCE.notifySuccess(user);
    }

    @Override
    public boolean getAcceptPrivacyState() {
        return mCheckBox.isChecked();
    }

    @Override
    public String getAccount() {
        // Both getters trim, so leading or trailing spaces are never sent to the presenter.
        return mEtAccount.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return mEtPassword.getText().toString().trim();
    }
}
