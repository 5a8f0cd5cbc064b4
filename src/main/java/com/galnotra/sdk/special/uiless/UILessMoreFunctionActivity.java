/*
 * Shows the "more" menu for the signed-in user. Entries are shown or hidden by whether saved
 * auto-login users exist, whether the user has a bound email, and a common switch that hides
 * account cancellation. Clicks route by view id to the reset-login screen, the customer service
 * page with a close-account request, the change-password or set-password screen depending on
 * whether a password already exists, or the local accounts list. When there is no current user,
 * onCreate returns early and every click, including the title back button, is ignored.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.common.constant.CommonSwitchType;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessMoreFunctionActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; onClick depends on it being non-null and never reads it again.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isLandScape()) {
            setContentView(R.layout.lilith_park_sdk_uiless_more_landscape);
            doNotchHandler(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setContentView(R.layout.lilith_park_sdk_uiless_more_portrait);
            doNotchHandler(Configuration.ORIENTATION_PORTRAIT);
        }
        TextView tvTitle = findViewById(R.id.tv_common_title_context);
        ImageView ivTitleLeft = findViewById(R.id.iv_common_title_left_btn);
        tvTitle.setText(getString(R.string.lilith_sdk_new_more));
        ivTitleLeft.setVisibility(View.VISIBLE);
        ivTitleLeft.setOnClickListener(this);

        TextView tv_reset = findViewById(R.id.tv_lilith_park_more_reset);
        TextView tv_unregister = findViewById(R.id.tv_lilith_park_more_unregister);
        TextView tv_change_pwd = findViewById(R.id.tv_lilith_park_more_change_pwd);
        TextView tv_local_accounts = findViewById(R.id.tv_lilith_park_local_accounts);
        tv_reset.setOnClickListener(new SingleClickListener(this));
        tv_unregister.setOnClickListener(new SingleClickListener(this));
        tv_change_pwd.setOnClickListener(new SingleClickListener(this));
        // The local accounts entry is hidden when the reversed auto-login list is empty.
        if (AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers().size() == 0) {
            tv_local_accounts.setVisibility(View.GONE);
        } else {
            tv_local_accounts.setVisibility(View.VISIBLE);
            tv_local_accounts.setOnClickListener(new SingleClickListener(this));
        }

        user = UserManager.getInstance().getCurrentUser();
        // Returning here leaves the remaining entries as the layout defines them and skips the
        // listener set at the end of onCreate.
        if (user == null) {
            return;
        }
        // Without a bound email, the reset and password entries are hidden, because the password
        // screens are opened with that email.
        if (TextUtils.isEmpty(user.userInfo.getBindEmail())) {
            tv_reset.setVisibility(View.GONE);
            tv_change_pwd.setVisibility(View.GONE);
        } else {
            tv_change_pwd.setVisibility(View.VISIBLE);
            // The label matches the screen onClick opens: change password when one exists, set
            // password otherwise.
            if (user.userInfo.isHasPass()) {
                tv_change_pwd.setText(getString(R.string.lilith_sdk_new_change_pass));
            } else {
                tv_change_pwd.setText(getString(R.string.lilith_sdk_new_set_pass));
            }
        }

        // When this switch is valid, the cancel-account entry is hidden no matter what else is
        // true.
        if (DependencyManager.getInstance().commonSwitchValid(CommonSwitchType.TYPE_HIDE_CANCEL_ACCOUNT)) {
            tv_unregister.setVisibility(View.GONE);
        }

        tv_local_accounts.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    public boolean getIsHiddenTitleView() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // With no current user, every click is ignored, including the title back button.
        if (user == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_lilith_park_more_reset) {
            toResetLogin();
        } else if (id == R.id.tv_lilith_park_more_unregister) {
            try {
                JSONObject message = new JSONObject();
                // The message sent is {"source":2,"action":"close_account"}.
                message.put("source", 2);
                message.put("action", "close_account");

                // The debug flag is applied before the page opens, so the page uses the current
                // SDK debug setting.
                LilithSDK.getInstance().setCustomerServiceDebug(SDKConfig.INSTANCE.isDebug());
                LilithSDK.getInstance().showCustomerServicePage(message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.tv_lilith_park_more_change_pwd) {
            Intent intent;
            if (user.userInfo.isHasPass()) {
                intent = new Intent(UILessMoreFunctionActivity.this, UILessChangePassActivity.class);
            } else {
                intent = new Intent(UILessMoreFunctionActivity.this, UILessSetPasswordsActivity.class);
            }
            // Both target screens receive the bound email under the "account" extra. The choice of
            // screen uses the same isHasPass test as the label set in onCreate.
            intent.putExtra("account", user.userInfo.getBindEmail());
            startActivity(intent);
        } else if (id == R.id.iv_common_title_left_btn) {
            finish();
        } else if (id == R.id.tv_lilith_park_local_accounts) {
            startActivity(new Intent(UILessMoreFunctionActivity.this, LocalAccountsActivity.class));
        }
    }

    private void toResetLogin() {
        startActivity(new Intent(UILessMoreFunctionActivity.this, UILessResetLoginActivity.class));
    }

    public void onBackAction(View view) {
        finish();
    }

    @Override
    protected void onBackEvent() {
        finish();
    }
}
