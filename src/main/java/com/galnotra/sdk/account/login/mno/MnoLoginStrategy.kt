/*
 * Runs the pre-login step for one-key login through an injected authorization service.
 * setAuthManager must be called before doPreLogin; otherwise pre-login fails immediately.
 * doPreLogin launches the service's auth page and turns each listener event into a
 * notifyPreLoginFinish call on the same loginInfo map. On success the map is filled with the token
 * and auth fields and reported with code 0. Launch failure, auth failure and cancellation each
 * report their own code and show a toast when an activity is available.
 */
package com.galnotra.sdk.account.login.mno

import android.app.Activity
import android.widget.Toast
import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.widget.CommonToast

class MnoLoginStrategy(activity: Activity?, type: LoginType, listener: BaseLoginStrategy.PreLoginListener?) : BaseLoginStrategy(activity, type, listener) {
    private var authManager: OneKeyLoginAuthService? = null

    fun setAuthManager(authManager: OneKeyLoginAuthService?) {
        this.authManager = authManager
    }

    protected override fun doPreLogin(loginInfo: MutableMap<String?, String?>) {
        val authManager = authManager
        if (authManager == null) {
            // The -22 result is reported before the toast, so the caller learns of the failure
            // even when no activity exists.
            notifyPreLoginFinish(false, -22, loginInfo)
            showFailToast()
            return
        }
        authManager.launchAuthPage(object : OneKeyAuthListener {
            override fun onLaunchAuthPage(success: Boolean) {
                // A successful launch reports nothing here; the outcome arrives later through one
                // of the auth callbacks below.
                if (!success) {
                    notifyPreLoginFinish(false, 10027002, loginInfo)
                    showFailToast()
                }
            }

            override fun onAuthSuccess(token: String) {
                loginInfo["player_id"] = ""
                loginInfo["pass"] = token //token信息填充
                // The auth type comes from the strategy's LoginType, and login_mode is fixed at
                // "2" for this path.
                loginInfo["auth_type"] = type.getAuthType().toString()
                loginInfo["login_mode"] = "2"
                notifyPreLoginFinish(true, 0, loginInfo) //返回三个参数
            }

            override fun onAuthFailed() {
                notifyPreLoginFinish(false, 10027003, loginInfo)
                showFailToast()
            }

            override fun onAuthCanceled() {
                // Cancellation is reported with -20 and shows the cancel toast rather than the
                // failure toast.
                notifyPreLoginFinish(false, -20, loginInfo)
                showCancelToast()
            }
        })
    }

    private fun showFailToast() {
        val activity = activity
        // Without an activity the toast is skipped silently; this never affects the result already
        // reported.
        if (activity == null) {
            return
        }
        CommonToast.makeCommonText(activity, "免验证码授权失败", Toast.LENGTH_SHORT).show()
    }

    private fun showCancelToast() {
        val activity = activity
        if (activity == null) {
            return
        }
        CommonToast.makeCommonText(activity, "用户取消获取本机号码的授权", Toast.LENGTH_SHORT).show()
    }
}
