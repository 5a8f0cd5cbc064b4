/*
 * Activates an account through the account service while a loading dialog is shown, then logs in
 * with the activated account's uid, token and login type. Login runs only after activation reports
 * success. Each stage broadcasts its failure, and when the flow was started automatically a
 * failure in either stage also closes the SDK UI.
 */
package com.galnotra.sdk.special.uiless.activate_account

import android.app.Activity

import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.AccountServiceFactory
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.ActivateAccountError
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.common.util.runOnUiThread
import com.galnotra.sdk.common.widget.LoadingDialog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.special.uiless.base.CommSendBroadcast

object ActivateAccountManager {
    fun activateAccountRequest(activity: Activity, isFromAuto: Boolean) {
        // The dialog is created inside a runnable handed to runOnUiThread, so the variable stays
        // nullable and the callback dismisses it with a null-checked call.
        var loadingDialog: LoadingDialog? = null
        runOnUiThread(runnable = {
            loadingDialog = LoadingDialog(activity, true)
            loadingDialog!!.show()
        })
        // Dismisses the dialog before branching, so it closes on both success and error.
        AccountServiceFactory.getInstance().activeAccount { result ->
            loadingDialog?.dismiss()
            when (result) {
                is CallResult.Success -> {
                    autoLogin(activity, isFromAuto)
                }

                is CallResult.Error -> {
                    // Shows the error to the user, passing ActivateAccountError along with the
                    // returned code; the failure broadcast that follows reports the quick-login
                    // type.
                    CommonWidgetUtils.handleCommonError(
                        activity,
                        result.errCode,
                        ActivateAccountError
                    )
                    //发送登录失败的广播
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(
                        activity,
                        LoginType.TYPE_QUICK_LOGIN, result.errCode
                    )
                    // The SDK UI is closed only for the automatic flow; otherwise it stays open
                    // after the error.
                    if (isFromAuto) {
                        LilithSDK.getInstance().closeSDKUI()
                    }
                }
            }
        }
    }
    private fun autoLogin(context: Activity, isFromAuto: Boolean) {
        // Reads the active account's uid, token and login type into a User before logging in, so
        // these values are captured ahead of the login call.
        val user = User(
            AccountHelper.getActiveAccountAppUid(),
            AccountHelper.getActiveAccountAppToken(),
            AccountHelper.getActiveAccountLoginType()
        )
        val abroadAutoLoginParams = AbroadAutoLoginParams()
        abroadAutoLoginParams.user = user
        AccountServiceFactory.getInstance().loginOrRegister(context, abroadAutoLoginParams) {
            when (it) {
                is CallResult.Success -> {
                    // Only an existing auto-login record for this uid gets its login type
                    // refreshed; with none stored, nothing is written and the success broadcast
                    // still goes out. The login type is the one read before the login, since a
                    // successful login clears the active account.
                    val autoLoginUser = AutoLoginUtil.getAutoLoginUser(user.appUid)
                    if (autoLoginUser != null) {
                        autoLoginUser.loginType = user.loginType
                        AutoLoginUtil.putAutoLoginUser(autoLoginUser)
                    }
                    CommSendBroadcast.getInstance().sendSwitchAccountSuccessBroadcast(context)
                }

                is CallResult.Error -> {
                    //发送登录失败的广播
                    CommSendBroadcast.getInstance().sendLoginAccountFailBroadcast(
                        context,
                        LoginType.TYPE_AUTO_LOGIN, it.errCode
                    )
                    // Mirrors the activation failure path, but the broadcast reports the
                    // auto-login type.
                    if (isFromAuto) {
                        LilithSDK.getInstance().closeSDKUI()
                    }
                }
            }
        }
    }
}
