/*
 * Every code but ERROR_USER_CANCELLING goes straight to the shared error UI. For that one code, a
 * dialog that cannot be dismissed shows the cancellation end time and makes the player choose.
 * Reactivating registers a one-shot receiver on the activity before ActivateAccountManager's
 * request starts. Declining reports the failure itself and closes the activity.
 */
package com.galnotra.sdk.special.uiless.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnotra.sdk.R;
import com.galnotra.sdk.account.base.helper.AccountHelper;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.special.uiless.activate_account.ActivateAccountManager;

/**
 * The UILess answer to a failed login: the error UI, or for an account being cancelled (11030,
 * with its "endTime") the offer to reactivate it; declining sends the fail broadcast and closes the
 * screen, reactivating closes it once the switch or fail broadcast has gone out.
 */
public class CommonResultHandler {
    public static final int ERROR_USER_CANCELLING = 11030;

    public static void handleCommonLoginFail(final Activity activity, final int errCode, ExtraInfo extra) {
        if (errCode != ERROR_USER_CANCELLING) {
            CommonWidgetUtils.handleCommonError(activity, errCode);
            return;
        }
        // This check only guards the dialog path; a dialog needs a live activity to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Tells the reactivation request whether the failure came from the auto-login screen.
        final boolean fromAuto = activity instanceof CommonAutoLoginActivity;
        // With no extra or no "endTime" key, the message is formatted with an empty string instead
        // of null.
        String endTime = extra == null ? null : extra.getValues().get("endTime");
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lilith_sdk_account_cancelling, endTime == null ? "" : endTime))
                .setCancelable(false)
                .setPositiveButton(R.string.lilith_sdk_account_reactivate, (dialog, which) -> {
                    // The receiver is registered first and the request sent second, so the
                    // receiver is already listening when the request's outcome is broadcast.
                    finishOnOutcome(activity);
                    ActivateAccountManager.INSTANCE.activateAccountRequest(activity, fromAuto);
                })
                .setNegativeButton(R.string.lilith_sdk_cancel, (dialog, which) -> {
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(activity,
                            AccountHelper.getActiveAccountLoginType(), errCode);
                    activity.finish();
                })
                .show();
    }

    private static void finishOnOutcome(final Activity activity) {
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("type", 0);
                // Only a switch success or a login fail ends it; other types, such as bind
                // results, leave the receiver registered and the activity open.
                if (type == CommSendBroadcast.TYPE_SWITCH_SUCCESS || type == CommSendBroadcast.TYPE_LOGIN_FAIL) {
                    activity.unregisterReceiver(this);
                    activity.finish();
                }
            }
        }, new IntentFilter(Constants.BroadcastConstants.getRequiredAction(activity)));
    }
}
