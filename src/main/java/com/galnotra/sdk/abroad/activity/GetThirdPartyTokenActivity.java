/*
 * Runs a third-party login strategy's token request and reports the outcome to the rest of the SDK
 * as a broadcast. onCreate reads the requested login type from the intent, asks DependencyManager
 * for a strategy with this activity as its pre-login listener, and starts the get-token action.
 * The action's listener and the onFail callback both pass their result to onGetTokenResult, which
 * broadcasts it and finishes the page. If no strategy exists for the type, a failure is broadcast
 * at once. mType is kept so every path reports the type that was asked for.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.ActionConstants;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * 在游戏需要打开第三方登录界面，并需要把token拿回去使用时会打开本页
 */
@NotifyLifeCycle
public class GetThirdPartyTokenActivity extends BaseDialogActivity implements BaseLoginStrategy.PreLoginListener, View.OnClickListener {

    private static final String TAG = "GetThirdPartyToken";

    /**
     * Raw login type from the intent's "type" extra, -1 when absent, echoed back as "login_type"
     * in the result broadcast.
     */
    private int mType;

    private BaseLoginStrategy baseLoginStrategy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mType = getIntent().getIntExtra("type", -1);
        LoginType loginType = LoginType.parseValue(mType, -1);
        // Passing this activity as the listener routes the strategy's onSuccess/onFail calls to
        // the methods below; a null result means no strategy is available for the type.
        baseLoginStrategy = DependencyManager.getInstance().getLoginStrategy(GetThirdPartyTokenActivity.this, loginType, this);
        if(baseLoginStrategy != null) {
            baseLoginStrategy.doAction(ActionConstants.ACTION_GET_TOKEN, null, new BaseLoginStrategy.ActionListener() {
                @Override
                public void onResult(boolean bSuccess, int errorCode, Bundle outKeyValues) {
                    // The four values are read by key from the action's output bundle and passed
                    // on unchanged, so any missing key reaches the broadcast as null.
                    String token = outKeyValues.getString("token");
                    String application_id = outKeyValues.getString("application_id");
                    String user_id = outKeyValues.getString("user_id");
                    String graph_domain = outKeyValues.getString("graph_domain");
                    onGetTokenResult(mType, bSuccess, token, application_id, user_id, graph_domain);
                    LLog.d(TAG, "onResult==");
                }
            });
        } else {
            // No strategy for this type: report failure with empty strings, which also finishes
            // the page.
            onGetTokenResult(mType, false, "", "", "", "");
        }
    }


    @Override
    public boolean getIsHiddenTitleView(){
        return true;
    }

    @Override
    public boolean getIsFullScreen(){
        return true;
    }

    @Override
    public void onSuccess(int loginType, Map<String, String> mapValues, BaseLoginStrategy baseLoginStrategy) {
        LLog.d(TAG, "onSuccess==");
        // Success only closes the page; the token itself reaches listeners through the
        // ActionListener path above.
        finish();
    }

    @Override
    public void onFail(int loginType, Map<String, String> mapValues, BaseLoginStrategy baseLoginStrategy) {
        onGetTokenResult(mType, false, "", "", "", "");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The broadcast's "type" extra is always 44, while the requested login type travels separately
     * under "login_type". Calling finish() here means every caller of this method ends the
     * activity.
     */
    protected void onGetTokenResult(final int type, boolean success, String token, String application_id, String user_id, String graph_domain) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 44);
        intent.putExtra("success", success);
        intent.putExtra("login_type", type);
        intent.putExtra("token", token);
        intent.putExtra("application_id", application_id);
        intent.putExtra("user_id", user_id);
        intent.putExtra("graph_domain", graph_domain);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        //启动第三方登录界面
        baseLoginStrategy.startLogin();
    }
}
