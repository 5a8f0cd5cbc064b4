/*
 * Builds a plain vertical form in code and hands each step to SendEmailCodeService through
 * startService. The service's answers come back as broadcasts on the SDK's required action. The
 * receiver turns those into a countdown on the send button, an error message, or closing the
 * screen. The countdown time itself lives in the AttrHolder singleton; this class only starts it
 * and reads what is left.
 */
package com.galnotra.sdk.special.uiless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;

/**
 * Binds an email to the current user: email, then the code mailed to it (SendEmailCodeService does
 * the work and broadcasts each result); closes once bound.
 */
public class UILessBindEmailActivity extends BaseDialogActivity {
    private EditText etEmail;
    private EditText etCode;
    private Button btnSendCode;

    /**
     * Every broadcast on the required action arrives here, but only the send-code and bind result
     * types are acted on. Missing extras read as type 0, success false and error_code 0.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            boolean success = intent.getBooleanExtra("success", false);
            int errCode = intent.getIntExtra("error_code", 0);
            if (type == CommSendBroadcast.TYPE_SEND_EMAIL_CODE_RESULT) {
                if (success) {
                    // A failed send still starts a countdown, the short variant, after the error
                    // is shown.
                    AttrHolder.getInstance().startCountDown();
                } else {
                    CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this, errCode,
                            getString(R.string.lilith_sdk_send_captcha_fail));
                    AttrHolder.getInstance().startCountDownShort();
                }
                // Runs for both outcomes and is what re-enables the send button that
                // startEmailService disabled.
                countDown();
            } else if (type == CommSendBroadcast.TYPE_BIND_RESULT) {
                if (success) {
                    // On failure the screen stays open with its fields filled, so the player can
                    // try the code again.
                    finish();
                } else {
                    CommonWidgetUtils.handleCommonError(UILessBindEmailActivity.this, errCode);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        etEmail = new EditText(this);
        etEmail.setHint(R.string.lilith_sdk_email);
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        btnSendCode = new Button(this);
        btnSendCode.setText(R.string.lilith_sdk_send_code);
        // 6 and 2 match the service's send-code and bind actions.
        btnSendCode.setOnClickListener(new SingleClickListener(v -> startEmailService(6)));
        etCode = new EditText(this);
        etCode.setHint(R.string.lilith_sdk_verification_code);
        Button btnConfirm = new Button(this);
        btnConfirm.setText(R.string.lilith_sdk_confirm);
        btnConfirm.setOnClickListener(new SingleClickListener(v -> startEmailService(2)));
        form.addView(etEmail);
        form.addView(btnSendCode);
        form.addView(etCode);
        form.addView(btnConfirm);
        setContentView(form);
        registerReceiver(resultReceiver, new IntentFilter(Constants.BroadcastConstants.getRequiredAction(this)));
    }

    /** 6 sends the code, 2 binds with it; an address without "@" is refused first. */
    private void startEmailService(int actionType) {
        String email = etEmail.getText().toString().trim();
        // Only an "@" is required: for example "a@" passes, while "player.mail" shows a toast and
        // starts no service.
        if (!email.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        if (actionType == 6) {
            btnSendCode.setEnabled(false);
        }
        // The code field is sent for both actions; the send-code branch of the service reads only
        // "email".
        startService(new Intent(this, SendEmailCodeService.class).putExtra("ACTION_TYPE", actionType)
                .putExtra("email", email).putExtra("code", etCode.getText().toString().trim()));
    }

    private void countDown() {
        // Integer division truncates: 5999 ms shows 5, while 999 ms counts as 0 and re-enables the
        // button.
        long seconds = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (seconds <= 0) {
            btnSendCode.setEnabled(true);
            btnSendCode.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            btnSendCode.setEnabled(false);
            btnSendCode.setText(seconds + "\"");
            // Remaining time is read again on each tick rather than counted down here, so the
            // label follows AttrHolder.
            new Handler(Looper.getMainLooper()).postDelayed(this::countDown, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }
}
