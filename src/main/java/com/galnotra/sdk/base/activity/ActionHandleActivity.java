/*
 * Runs one share, invite, like or re-authorization action through a login strategy on a
 * transparent screen, then reports how it ended and closes. onCreate reads the action id, the
 * optional callback key, the extra bundle and the login type from the Intent, asks
 * DependencyManager for a strategy and dispatches on the action id. Share actions show a loading
 * dialog and hand off to doAction, and they end either through onResult from the strategy or
 * through the delayed success in onResume. Re-authorization ends through onSuccess or onFail
 * instead. onResult maps the error code, calls back remotely when a key is present and finishes.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.share.RemoteCallbackManager;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.ActionConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

/**
 * 第三方统一处理分享的Activity
 *
 */
@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity
    implements BaseLoginStrategy.ActionListener, BaseLoginStrategy.PreLoginListener {
  /**
   * Set once in onCreate. If it is null, no strategy matched the type, and the activity ends at
   * once with a failure.
   */
  private BaseLoginStrategy mStrategy;
  private String mCallbackKey; // 分享独有的callbackKey
  /**
   * Set only by the share branches. onResume uses it to decide whether coming back here counts as
   * a successful share.
   */
  private boolean isShare = false;
  private boolean isFirstResume = true;

  /**
   * Replaced each time a share starts. Every exit path dismisses it if it is still showing.
   */
  private LoadingDialog mLoadingDialog;

  /**
   * Defaults to 0 when the Intent has no action id. It is kept so that onSuccess and onFail can
   * tell re-authorization apart from shares.
   */
  private int mActionId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentWithTransparentView(true);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      mActionId = intent.getIntExtra(ActionConstants.ATTR_ACTION_ID, 0);
      if (intent.hasExtra(ActionConstants.ATTR_ACTION_CALLBACK_KEY)) {
        mCallbackKey = intent.getStringExtra(ActionConstants.ATTR_ACTION_CALLBACK_KEY);
      }
      Bundle extra = intent.getBundleExtra(ActionConstants.ATTR_ACTION_BUNDLE);
      // A missing bundle becomes an empty one, so the strategy and the re-auth branch always get a
      // bundle they can write into.
      if (extra == null) {
        extra = new Bundle();
      }

      LoginType type = (LoginType) intent.getSerializableExtra(ActionConstants.ATTR_ACTION_TYPE);
      mStrategy = DependencyManager.getInstance().getShareStrategy(this, type, this);
      // No strategy for this type: failure is reported with errCode -1 and the activity finishes
      // before any dialog is shown.
      if (mStrategy == null) {
        onResult(false, -1, new Bundle());
        return;
      }

      switch (mActionId) {
        case ActionConstants.ACTION_LIKE:
        case ActionConstants.ACTION_APP_INVITE:
        case ActionConstants.ACTION_GAME_REQUEST:
        case ActionConstants.ATTR_SHARE_DEFAULT:
        case ActionConstants.ACTION_SHARE_PHOTO:
        case ActionConstants.ACTION_SHARE_LINK:
        case ActionConstants.ACTION_SHARE_TEXT:
        case ActionConstants.ACTION_SHARE_VIDEO:
        case ActionConstants.ACTION_SHARE_APP:
        case ActionConstants.ACTION_SHARE_QZONE:
          // A dialog left from an earlier start is closed before the reference is replaced,
          // otherwise it could stay on screen with nothing to dismiss it.
          if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          isShare = true;
          mLoadingDialog = new LoadingDialog(this, true);
          // The helper picks between the abroad and domestic resource names by the foreign flag.
          // An empty result hides the text instead of showing a blank label.
          String message =
              CommonWidgetUtils.getLocalStringResource(SDKConfig.INSTANCE.getContext(), SDKConfig.INSTANCE.isForeign(), "lilith_sdk_abroad_connecting",
                  "lilith_sdk_domestic_loading");
          if (!TextUtils.isEmpty(message)) {
            mLoadingDialog.setText(message);
          } else {
            mLoadingDialog.setTextVisibility(View.GONE);
          }
          mLoadingDialog.show();

          // The dialog is shown before doAction so it is visible while the strategy works. The
          // result comes back through onResult, because this activity is passed as the listener.
          mStrategy.doAction(mActionId, extra, this);
          break;
        case ActionConstants.ACTION_REAUTH:
          // Re-authorization shows no dialog and leaves isShare false, so onResume never reports a
          // success here. The callback key travels to the strategy inside extra.
          final int requestType = intent.getIntExtra(ActionConstants.ATTR_SUB_ACTION_ID, 0);

          if (mCallbackKey != null) {
            extra.putString(ActionConstants.ATTR_ACTION_CALLBACK_KEY, mCallbackKey);
          }

          mStrategy.startActionReAuth(requestType, extra);
          break;
        // Same handling as the share branch above, applied to these two actions.
        case ActionConstants.ACTION_SHARE_IMAGE_FROM_ALBUM:
        case ActionConstants.ACTION_SHARE_SUPER_GROUP:
          if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
          }
          isShare = true;
          mLoadingDialog = new LoadingDialog(this, true);
          String loadingMessage =
              CommonWidgetUtils.getLocalStringResource(SDKConfig.INSTANCE.getContext(), SDKConfig.INSTANCE.isForeign(), "lilith_sdk_abroad_connecting",
                  "lilith_sdk_domestic_loading");
          if (!TextUtils.isEmpty(loadingMessage)) {
            mLoadingDialog.setText(loadingMessage);
          } else {
            mLoadingDialog.setTextVisibility(View.GONE);
          }
          mLoadingDialog.show();
          mStrategy.doAction(mActionId, extra, this);
          break;
        default:
          // An unknown action id fails at once, with a null bundle.
          onResult(false, -1, null);
          break;
      }
    } else {
      onResult(false, -1, null);
    }
  }

  /**
   * Coming back to this screen after a share counts as success: 1000 ms later onResult(true, 0)
   * runs. The first resume, right after onCreate while the share is starting, is not a return. If
   * a strategy result already finished the activity, that earlier result is the one reported
   * remotely.
   */
  @Override protected void onResume() {
    super.onResume();
    // Skip the resume that follows onCreate. Only a later resume means the user came back from the
    // share screen.
    if (isFirstResume) {
      isFirstResume = false;
      return;
    }
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

    if (isShare) {
      // The Handler binds to the looper of the thread that runs onResume, which is the main
      // thread.
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          onResult(true , 0, null);
        }
      }, 1000);
    }
  }

  @Override public void onResult(boolean bSuccess, int errCode, Bundle retInfo) {
    // 隐藏Loading
    if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();

    // Without a callback key nothing is reported remotely and the activity just finishes. Codes
    // are mapped for the remote side: 0 stays 0, -20 becomes 6, and any other code becomes -1 (for
    // example the -1 sent when no strategy is found).
    if (!TextUtils.isEmpty(mCallbackKey)) {
      switch (errCode) {
        case 0:
          errCode = 0;
          break;
        case -20:
          errCode = 6;
          break;
        default:
          errCode = -1;
          break;
      }
      RemoteCallbackManager.getInstance().callbackRemote(mCallbackKey, bSuccess, errCode, retInfo);
    }

    finish();
  }

  @Override
  public void onSuccess(int sessionType, Map<String, String> result, BaseLoginStrategy strategy) {
    // Only re-authorization closes all activities here. Share actions end through onResult
    // instead.
    if (mActionId == ActionConstants.ACTION_REAUTH) {
      finishAll();
    }
  }

  @Override
  public void onFail(int sessionType, Map<String, String> errorInfo, BaseLoginStrategy strategy) {
    if (mActionId == ActionConstants.ACTION_REAUTH) {
      finishAll();
    }
  }
}
