/*
 * Base screen for verification flows: it copies the service type, notify URL, context string,
 * outside flag and flag from the launching Intent, and offers helpers that broadcast the result.
 * sendVerifyServiceBroadcast sends the outside result first, then the internal result, then a
 * work-state broadcast. It then finishes both the given activity and this one.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.constant.Constants;

public abstract class BaseVerifyServiceActivity extends BaseActivity {
  private static final String TAG = "BaseVerifyServiceActivity";
  /**
   * These fields keep their empty or false defaults when the matching extra is absent. The
   * "context" extra is stored in mExt.
   */
  public String mServiceType = "";
  public String mNotifyUrl = "";
  public String mExt = "";
  public String mFlag = "";
  public boolean canHandlerServer = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();

    if (intent.hasExtra("serviceType")) {
      mServiceType = intent.getStringExtra("serviceType");
    }
    if (intent.hasExtra("notifyUrl")) {
      mNotifyUrl = intent.getStringExtra("notifyUrl");
    }
    if (intent.hasExtra("context")) {
      mExt = intent.getStringExtra("context");
    }
    if (intent.hasExtra("outside")) {
      canHandlerServer = intent.getBooleanExtra("outside", false);
    }
    if (intent.hasExtra("flag")) {
      mFlag = intent.getStringExtra("flag");
    }
  }

  /**
   * Broadcasts type 35 on the required action with the given success value.
   * finishAndModifyWorkState calls it before finishing.
   */
  public void sendVerifyServiceWorkState(boolean success) {
    Intent broadcast =
        new Intent(Constants.BroadcastConstants.getRequiredAction(this));
    broadcast.putExtra("type", 35);
    broadcast.putExtra("success", success);
    sendBroadcast(broadcast);
  }

  public void sendVerifyServiceBroadcast(Activity activity, boolean bSuccess, String token,
                                         String notifyResult, int errCode) {
    Intent broadcast =
        new Intent(Constants.BroadcastConstants.getRequiredAction(getApplicationContext()));
    // The token and the notify result are added only when they are non-empty, so receivers see a
    // missing key rather than an empty value.
    broadcast.putExtra("type", 31);
    broadcast.putExtra("success", bSuccess);
    if (!TextUtils.isEmpty(token)) {
      broadcast.putExtra("token", token);
    }
    if (!TextUtils.isEmpty(notifyResult)) {
      broadcast.putExtra("notify_result", notifyResult);
    }
    // 发送广播给外部
    sendVerifyServiceBroadcastToOutSide(bSuccess, token, notifyResult, errCode);
    sendBroadcast(broadcast);
    // Passes false as the work state, whatever bSuccess was.
    finishAndModifyWorkState(activity, false);
  }

  private void sendVerifyServiceBroadcastToOutSide(boolean bSuccess, String token,
                                                   String notifyResult, int errCode) {
    Intent broadcast =
        new Intent(Constants.BroadcastConstants.getRequiredOutsideAction(
            getApplicationContext()));
    // The error code is attached only on failure. The flag is attached only when the launcher
    // supplied a non-empty one.
    broadcast.putExtra("type", 1005);
    broadcast.putExtra("success", bSuccess);
    if (!bSuccess) {
      broadcast.putExtra("error_code", errCode);
    }
    if (!TextUtils.isEmpty(token)) {
      broadcast.putExtra("token", token);
    }
    if (!TextUtils.isEmpty(notifyResult)) {
      broadcast.putExtra("notify_result", notifyResult);
    }
    if (!TextUtils.isEmpty(mFlag)) {
      broadcast.putExtra("flag", mFlag);
    }
    sendBroadcast(broadcast);
  }

  /**
   * Sends the work state first, then finishes the passed activity and this one.
   */
  protected void finishAndModifyWorkState(Activity activity, boolean success) {
    sendVerifyServiceWorkState(success);
    activity.finish();
    finish();
  }
}
