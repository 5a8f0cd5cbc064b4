/*
 * Both constructors build the dialog through init, so textView is found before setText or
 * setTextVisibility can run. The Context constructor always makes a dialog that cannot be
 * cancelled.
 */
package com.galnotra.sdk.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.galnotra.sdk.R;

/**
 * The SDK's loading dialog: a spinner with a text.
 */
public class LoadingDialog extends Dialog {
    private TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        init(false);
    }

    public LoadingDialog(Activity activity, boolean cancelable) {
        super(activity);
        init(cancelable);
    }

    private void init(boolean cancelable) {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lilith_sdk_loading_dialog);
        textView = findViewById(R.id.lilith_sdk_loading_text);
        setCancelable(cancelable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }
}
