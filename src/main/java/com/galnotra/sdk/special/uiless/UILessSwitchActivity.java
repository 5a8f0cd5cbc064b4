/*
 * Opens the stored-accounts dialog over a transparent activity and serves as its result listener.
 * A picked account is switched to. Failure, or a request for a fresh login, hands over to
 * UILessBindActivity in login mode and ends this screen.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUI;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.model.AutoLoginUser;

/**
 * Switches to another account: with two or more stored accounts the picker offers them, else (or
 * when the player picks a new login) the login choices open.
 */
public class UILessSwitchActivity extends BaseActivity implements AutoLoginUtil.onAutoLoginResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        AutoLoginUI.INSTANCE.showAutoLoginDialog(this, getString(R.string.lilith_sdk_switch_account), false, this);
    }

    @Override
    public void shouldLogin() {
        startActivity(new Intent(this, UILessBindActivity.class).putExtra("ACTION_TYPE", UILessBindActivity.ACTION_LOGIN));
        finish();
    }

    @Override
    public void onSuccess(AutoLoginUser user) {
        // This activity is not finished here; the switch is left to
        // LocalAccountsActivity.switchTo.
        LocalAccountsActivity.switchTo(this, user);
    }

    @Override
    public void onFail() {
        // A failure takes the same path as asking for a new login.
        shouldLogin();
    }
}
