/*
 * Loading dialog with its own style and layout, whose single text view shows an optional message.
 */
package com.wellevex.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellevex.platform.R;

public class LoadingDialog extends Dialog {

    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.WellevexLoadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wellevex_loading);
        messageView = findViewById(R.id.text);
        // message is read once, in onCreate; when it is null or empty the text view is set GONE,
        // so it takes no space instead of showing an empty line.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
