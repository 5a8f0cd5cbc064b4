/*
 * Runs a password reset, or a first password set, for an email account. On creation it reads the
 * account and mode from the launching intent, inflates the layout for the current orientation and
 * asks for a verification code right away. While a countdown held in AttrHolder runs, the resend
 * link stays disabled; the countdown is polled once a second on the main looper and cancelled in
 * onDestroy. Confirming checks the password, then calls setPwd when FROM_TYPE is 3 and forgetPwd
 * otherwise. A reply that carries an app token either logs in with the new password first or
 * broadcasts success directly, and then finishAll is called.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.account.abroad.bean.PassParams;
import com.galnotra.sdk.account.abroad.bean.PassResult;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.AttrHolder;
import com.galnotra.sdk.base.model.SpanDialogText;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.error.ResetPassByCodeError;
import com.galnotra.sdk.common.error.SendCodeError;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.common.widget.ParkDialog;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

import kotlin.Unit;

@NotifyLifeCycle
public class UILessForgetPassActivity extends BaseDialogActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "UILessForgetPassActivity";
    private TextView tv_get_code;
    private EditText et_code;
    private LinearLayout ll_pwd;
    private EditText et_pwd;
    private Button btn_confirm;
    /**
     * A value of 3 selects setPwd and skips the login step after success; any other value uses
     * forgetPwd and then logs in. It is 0 when the extra is absent.
     */
    private int mFromType = 0;
    /**
     * Only the values 10, 5 and 1 send the login-success broadcast; any other value, including the
     * default 0, sends the switch-account broadcast.
     */
    private int mActionType = 0;
    private TextView icon_see;
    /**
     * Tracks whether the password is shown as plain text. It starts false to match the masked
     * input type set in onCreate, and each tap on the eye area flips it.
     */
    private boolean isVisible = false;
    /**
     * mAccount comes from the "phone" extra, and sendCode requires it to contain "@". mPwd is
     * stored by resetPassword and reused by loginAccount, so the login uses the same trimmed
     * password that was submitted.
     */
    private String mAccount, mPwd;
    /**
     * Bound to the main looper so countDown can change views from its posted callbacks; onDestroy
     * removes everything pending on it.
     */
    private final Handler countDownHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every view id looked up below, because the lookups that follow
        // do not depend on orientation.
        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_set_and_forget_pwd_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            mActionType = intent.getIntExtra("ACTION_TYPE", 0);
            mFromType = intent.getIntExtra("FROM_TYPE", 0);
            mAccount = intent.getStringExtra("phone").trim();
        }
        TextView tvTitle = findViewById(R.id.tv_common_title_context);
        ImageView ivTitleLeft = findViewById(R.id.iv_common_title_left_btn);
        tvTitle.setText(getString(R.string.lilith_sdk_new_forget_pass));
        ivTitleLeft.setVisibility(View.VISIBLE);
        ivTitleLeft.setOnClickListener(this);

        TextView tvCodeCannotGet = findViewById(R.id.tv_code_cannot_receive);
        TextView tv_title = findViewById(R.id.tv_lilith_park_abroad_setpwd_title);
        TextView tv_special_alert = findViewById(R.id.tv_lilith_park_abroad_setpwd_special_alert);
        et_code = findViewById(R.id.et_lilith_park_abroad_setpwd_email);
        tv_get_code = findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);
        ll_pwd = findViewById(R.id.ll_lilith_park_abroad_common_login_pwd);
        et_pwd = findViewById(R.id.et_lilith_park_abroad_common_login_pwd);
        RelativeLayout ll_see = findViewById(R.id.rl_lilith_park_abroad_common_login_see);
        icon_see = findViewById(R.id.icon_see);
        btn_confirm = findViewById(R.id.btn_lilith_park_abroad_setpwd_next);
        et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        ll_pwd.setVisibility(View.VISIBLE);

        tvCodeCannotGet.setOnClickListener(new SingleClickListener(this));
        tv_get_code.setOnClickListener(new SingleClickListener(this));
        ll_see.setOnClickListener(new SingleClickListener(this));
        btn_confirm.setOnClickListener(new SingleClickListener(this));

        // Both fields share this activity as their watcher, so afterTextChanged checks both fields
        // whenever either one changes.
        et_code.addTextChangedListener(this);
        et_pwd.addTextChangedListener(this);

        tv_title.setText(getString(R.string.lilith_sdk_new_verification_code_send, mAccount));

        String special_characters = getResources().getString(R.string.lilith_sdk_abroad_special_characters);
        // The appended span is clickable only because LinkMovementMethod is installed on the same
        // view on the next line.
        tv_special_alert.append(
                new SpanDialogText(special_characters, special_characters, getString(R.string.lilith_sdk_abroad_special_characters_list))
                        .setOnClickText(this));
        tv_special_alert.setMovementMethod(LinkMovementMethod.getInstance());

        // A code is requested as soon as the screen opens, so the user does not have to tap resend
        // first.
        sendCode();
    }


    /**
     * Swaps the eye icon and the input type, then stores the new state. The current text is set
     * again and the cursor is moved to its end so the caret stays after the last character once
     * the type changes; an empty field is left untouched.
     */
    private void setPasswordVisible(boolean show) {
        String pwd = et_pwd.getText().toString();
        if (show) {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            icon_see.setBackground(getResources().getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        isVisible = show;
        if (!TextUtils.isEmpty(pwd)) {
            et_pwd.setText(pwd);
            et_pwd.setSelection(pwd.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only when both fields hold text. A field containing only spaces
        // still counts as filled here, although resetPassword trims the values before using them.
        btn_confirm.setEnabled(!TextUtils.isEmpty(et_code.getText().toString()) && !TextUtils.isEmpty(et_pwd.getText().toString()));
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    /**
     * Routes every click by view id. The title back button is the only handler not wrapped in
     * SingleClickListener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_lilith_park_abroad_setpwd_next) {
            resetPassword();
        } else if (id == R.id.rl_lilith_park_abroad_common_login_see) {
            setPasswordVisible(!isVisible);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_abroad_setpwd_count_down) {
            sendCode();
        } else if (id == R.id.tv_code_cannot_receive) {
            // Builds a five-line message, one step per line, and shows it in a ParkDialog.
            StringBuilder cannotReceive = new StringBuilder();
            cannotReceive.append(getString(R.string.lilith_park_sdk_email_not_receive_step_0)).append("\n");
            cannotReceive.append(getString(R.string.lilith_park_sdk_email_not_receive_step_1)).append("\n");
            cannotReceive.append(getString(R.string.lilith_park_sdk_email_not_receive_step_2)).append("\n");
            cannotReceive.append(getString(R.string.lilith_park_sdk_email_not_receive_step_3)).append("\n");
            cannotReceive.append(getString(R.string.lilith_park_sdk_email_not_receive_step_4)).append("\n");
            new ParkDialog(this).setMessage(cannotReceive.toString()).setDefault().show();
        }
    }

    public void onBackAction(View view) {
        finish();
    }

    /**
     * The broadcast depends on mActionType: for example 5 sends the login-success broadcast and 2
     * sends the switch-account broadcast. Either way it ends with finishAll.
     */
    private void sendAccountSuccessBroadcast() {
        LLog.reportTraceLog(TAG, "sendSwitchAccountSuccessBroadcast, mActionType = " + mActionType);
        if (mActionType == 10 || mActionType == 5 ||
                mActionType == 1) {
            CommSendBroadcast.getInstance().sendLoginAccountSuccessBroadcast(this);
        } else {
            CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(this);
        }

        finishAll();
    }

    /**
     * Re-reads the remaining time from AttrHolder and schedules itself on the main looper every
     * 1000 ms until it reaches 0 or the screen is destroyed. Integer division truncates: 59500 ms
     * shows 59", and 800 ms already counts as 0, which re-enables the resend link.
     */
    private void countDown() {
        long seconds = AttrHolder.getInstance().getCountDownInMillis() / 1000;
        if (seconds <= 0) {
            tv_get_code.setEnabled(true);
            tv_get_code.setText(R.string.lilith_sdk_new_resend_verification_code);
        } else {
            tv_get_code.setEnabled(false);
            tv_get_code.setText(seconds + "\"");
            // Each tick posts exactly one follow-up tick. The chain stops only when the remaining
            // time reaches 0 or onDestroy clears the handler.
            countDownHandler.postDelayed(() -> countDown(), 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so countDown cannot touch the views of a destroyed screen.
        countDownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Checks the password locally and then sends the account, code and password to the account
     * service. Exceptions raised while the request is being built are only printed, and in that
     * case no loading dialog stays open.
     */
    private void resetPassword() {
        try {
            mPwd = et_pwd.getText().toString().trim();
            // This check runs before any loading dialog appears, so the early return has nothing
            // to dismiss.
            if (!ParamsUtils.isValidPassword(mPwd)) {
                showToast(R.string.lilith_sdk_password_format_error);
                return;
            }

            final String code = et_code.getText().toString().trim();
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            SimpleResultCallback<PassResult, Unit> callBack = new SimpleResultCallback<PassResult, Unit>() {
                @Override
                public void onSuccess(PassResult r) {
                    dismissLoadingDialog();
                    // A success without an app token skips both the login and the broadcast, and
                    // only calls finishAll.
                    if (!TextUtils.isEmpty(r.getAppToken())) {
                        // With FROM_TYPE 0, loginAccount runs and the return defers closing to the
                        // login result. With FROM_TYPE 3, the broadcast runs, which already calls
                        // finishAll, and finishAll is then called again below.
                        if (mFromType != 3) {
                            loginAccount();
                            return;
                        } else {
                            sendAccountSuccessBroadcast();
                        }
                    }
                    finishAll();
                }

                @Override
                public void onError(int errorCode, String errorMessage, Unit error) {
                    dismissLoadingDialog();
                    // The screen stays open so the user can correct the code and retry. The shared
                    // handler receives the error code, the verify-fail text and
                    // ResetPassByCodeError.
                    CommonWidgetUtils.handleCommonError(UILessForgetPassActivity.this,
                            errorCode, getResources().getString(R.string.lilith_sdk_verify_fail), ResetPassByCodeError.INSTANCE);
                }
            };

            // Both calls get the same PassParams; only the service method differs.
            if (mFromType == 3) {
                AccountServiceFactory.getInstance().setPwd(this,
                        new PassParams(mAccount, code, mPwd), callBack);
            } else {
                AccountServiceFactory.getInstance().forgetPwd(this,
                        new PassParams(mAccount, code, mPwd), callBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void sendCode() {
        // The link is disabled and the AttrHolder countdown is reset before each request, so
        // another tap cannot start a second request while one is pending.
        tv_get_code.setEnabled(false);
        AttrHolder.getInstance().reset();
        // Only emptiness and the presence of "@" are checked; a value such as "abc" is rejected
        // with a toast before any request is sent.
        if (TextUtils.isEmpty(mAccount) || !mAccount.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }

        showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
        AccountServiceFactory.getInstance().sendEmailCode(mAccount, new SimpleResultCallback<Unit, Unit>() {
            @Override
            public void onSuccess(Unit r) {
                dismissLoadingDialog();
                try {
                    // The countdown starts only after the service confirms the send. If starting
                    // it fails, the error is reported with code 0 and no error table.
                    AttrHolder.getInstance().startCountDown();
                    countDown();
                } catch (Exception e) {
                    CommonWidgetUtils.handleCommonError(UILessForgetPassActivity.this,
                            0, getResources().getString(R.string.lilith_sdk_send_captcha_fail), null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage, Unit error) {
                dismissLoadingDialog();
                CommonWidgetUtils.handleCommonError(UILessForgetPassActivity.this,
                        errorCode, getResources().getString(R.string.lilith_sdk_send_captcha_fail), SendCodeError.INSTANCE);
                // Even when sending fails, a shorter countdown runs, so the resend link re-enables
                // only after a wait.
                AttrHolder.getInstance().startCountDownShort();
                countDown();
            }
        });
    }

    /**
     * In this file it is called only from the reset success callback, using the stored mAccount
     * and mPwd.
     */
    public void loginAccount() {
        try {
            showLoadingDialog(getString(R.string.lilith_sdk_abroad_connecting));
            EmailLoginParams emailLoginParams = new EmailLoginParams();
            emailLoginParams.setAccount(mAccount);
            emailLoginParams.setPassword(mPwd);
            AccountServiceFactory.getInstance().loginOrRegister(this,
                    emailLoginParams, new SimpleResultCallback<User, ExtraInfo>() {
                        @Override
                        public void onSuccess(User r) {
                            dismissLoadingDialog();
                            // sendAccountSuccessBroadcast already calls finishAll, so the next
                            // line calls it a second time.
                            sendAccountSuccessBroadcast();
                            finishAll();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage, ExtraInfo error) {
                            dismissLoadingDialog();
                            // A login failure goes to the shared login-failure handler and leaves
                            // this screen open.
                            CommonResultHandler.handleCommonLoginFail(UILessForgetPassActivity.this, errorCode,
                                    error);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
