/*
 * Builds its layout in code: a title, then one row per stored auto-login account in the order of
 * AutoLoginUtil's reversed list, each row showing the icon and name that AutoLoginUI picks.
 * Tapping a row calls the static switchTo, which logs in through the account service with the
 * stored uid, token and login type. The outcome is reported with CommSendBroadcast, and a success
 * closes every open SDK activity through BaseActivity's list.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.autologin.AutoLoginUI;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.core.async.SimpleResultCallback;
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast;
import com.galnotra.sdk.special.uiless.base.CommonResultHandler;

/**
 * The accounts stored on this device, latest first; a tap logs in with one.
 */
public class LocalAccountsActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.lilith_sdk_new_local_accounts);
        list.addView(title);
        // With no stored accounts, only the title is shown.
        for (final AutoLoginUser user : AutoLoginUtil.INSTANCE.getReversedAutoLoginUsers()) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(this);
            TextView name = new TextView(this);
            AutoLoginUI.INSTANCE.refreshAutoLoginIconAndName(this, icon, name, user);
            row.addView(icon);
            row.addView(name);
            // SingleClickListener drops a second tap within 500 ms, so a double tap does not start
            // two logins; inside the lambda, this is the activity.
            row.setOnClickListener(new SingleClickListener(v -> switchTo(this, user)));
            list.addView(row);
        }
        setContentView(list);
    }

    /**
     * Logs in with the stored user: the switch broadcast and all SDK screens close, or the login
     * error, the fail broadcast and the screen closes.
     */
    public static void switchTo(final Activity activity, final AutoLoginUser autoLoginUser) {
        AbroadAutoLoginParams params = new AbroadAutoLoginParams();
        // Only uid, token and login type go into the login; the stored name and last login time
        // are not sent.
        params.setUser(new User(autoLoginUser.getAppUid(), autoLoginUser.getAppToken(), autoLoginUser.getLoginType()));
        AccountServiceFactory.getInstance().loginOrRegister(activity, params, new SimpleResultCallback<User, ExtraInfo>() {
            @Override
            public void onSuccess(User user) {
                CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(activity);
                // Closes every activity still in BaseActivity's list, including the one passed to
                // switchTo.
                finishAllActivities();
            }

            @Override
            public void onError(int errCode, String message, ExtraInfo extra) {
                CommonResultHandler.handleCommonLoginFail(activity, errCode, extra);
                // A cancelled login goes only to handleCommonLoginFail: no fail broadcast is sent
                // and the screen stays open, so another account can be picked.
                if (errCode != CommonResultHandler.ERROR_USER_CANCELLING) {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(activity,
                            autoLoginUser.getLoginType(), errCode);
                    activity.finish();
                }
            }
        });
    }
}
