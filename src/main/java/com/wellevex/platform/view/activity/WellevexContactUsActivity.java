/*
 * Contact-us screen where the user enters a message and an email address, and ContactUsPresenter
 * sends them and answers through sendEmailSuccess or sendEmailFailed. mState holds one of two
 * states. Before success the main button sends. After success the inputs are hidden, a tip is
 * shown and the same button closes the screen. startView is the entry point; it tracks an event
 * and passes the caller's name, which later picks the button label.
 */
package com.wellevex.platform.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.common.utils.ToastUtils;
import com.wellevex.platform.R;
import com.wellevex.platform.bi.BiParams;
import com.wellevex.platform.bi.BiEventReporter;
import com.wellevex.platform.presenter.ContactUsPresenter;
import com.wellevex.platform.view.EmailView;
import com.wellevex.platform.widget.SpaceInputFilter;

public class WellevexContactUsActivity extends BaseActivity implements View.OnClickListener, EmailView {

    private TextView mTvTips;
    private EditText mEtContent;
    private EditText mEtEmail;

    private static final int STATE_FIRST = 0;
    private static final int STATE_COMPLETE = 1;


    private Button mButton;
    private ContactUsPresenter mPresenter;
    private String mFromActivity = "";
    /**
     * Moves only from STATE_FIRST to STATE_COMPLETE, in sendEmailSuccess; onClick uses it to
     * decide what the main button does.
     */
    private int mState = STATE_FIRST;

    private void initView() {

        ((TextView) findViewById(R.id.tv_title)).setText(getLocalString(R.string.wellevex_contact_title));

        mTvTips = findViewById(R.id.tv_success_tip);

        mEtContent = findViewById(R.id.et_content);
        mEtContent.setHint(getLocalString(R.string.wellevex_contact_content_hint));
        mEtEmail = findViewById(R.id.et_email);

        // setFilters replaces any filters the fields already have, so SpaceInputFilter becomes the
        // only filter on each.
        mEtContent.setFilters(new InputFilter[]{new SpaceInputFilter()});
        mEtEmail.setFilters(new InputFilter[]{new SpaceInputFilter()});

        mEtEmail.setHint(getLocalString(R.string.wellevex_enter_email_hint));
        mButton = findViewById(R.id.button);
        mButton.setText(getLocalString(R.string.wellevex_send_email));
        mButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wellevex_contact_us;
    }

    public static void startView(Context context, String callbackXSDKActivity) {
        BiEventReporter.getInstance().logEvent("wellevex_contact_us");
        Intent intent = new Intent(context, WellevexContactUsActivity.class);
        // Read back in onCreate; the values matched later are "WellevexRegisterActivity" and
        // "WellevexLoginActivity".
        intent.putExtra("activity",callbackXSDKActivity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (getIntent()!=null) {
            mFromActivity = getIntent().getStringExtra("activity");
            // When the test extra is set and state is 1, the screen opens already in the complete
            // state without sending anything.
            boolean isTest = getIntent().getBooleanExtra("test",false);
            if(isTest){
                int state = getIntent().getIntExtra("state",0);
                if(state==1){
                    // Runs before the presenter is created; it only touches views, which initView
                    // has already found.
                    sendEmailSuccess();
                }
            }
        }
        mPresenter = new ContactUsPresenter(this);
        mPresenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public String getContent() {
        return mEtContent.getText().toString().trim();
    }

    @Override
    public String getEmail() {
        return mEtEmail.getText().toString().trim();
    }

    @Override
    public void sendEmailSuccess() {

        // Any caller other than the register screen gets the back-to-login label.
        switch (mFromActivity){
            case "WellevexRegisterActivity":
                mButton.setText(getLocalString(R.string.wellevex_back_to_register));
                break;
            case "WellevexLoginActivity":
                mButton.setText(getLocalString(R.string.wellevex_back_to_login));
                break;
            default:
                mButton.setText(getLocalString(R.string.wellevex_back_to_login));
                break;
        }

        mEtContent.setVisibility(View.GONE);
        mEtEmail.setVisibility(View.GONE);

        mTvTips.setText(getLocalString(R.string.wellevex_send_success_tips));
        mTvTips.setVisibility(View.VISIBLE);

        // From now on the main button finishes the screen instead of sending again.
        mState = STATE_COMPLETE;
    }

    @Override
    public void sendEmailFailed(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            // Close events from this screen carry code 2; the login screen uses 0.
            BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(2));
            finish();
        } else if (v.getId() == R.id.button) {
            if (mState == STATE_FIRST) {
                mPresenter.send();
            } else if(mState == STATE_COMPLETE){
                finish();
            }
        }
    }

    @Override
    public void onBackEvent() {
        BiEventReporter.getInstance().reportEvent("wellevex_close", BiParams.viewTypeParams(2));
        finish();
    }

}
