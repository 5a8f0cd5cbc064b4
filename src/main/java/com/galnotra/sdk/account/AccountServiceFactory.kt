/*
 * Runs the SDK server's account requests through one process-wide instance. loginOrRegister turns
 * LoginParams into an AuthRequest and runs it through a two-step interceptor chain in a coroutine.
 * On success it makes the user current and saves it for auto-login. The other calls go through
 * post, which wraps the fields, posts a cmd and maps the reply to a result. Every callback is
 * posted to the UI handler, whatever thread the network reply arrived on.
 */
package com.galnotra.sdk.account

import android.app.Activity
import android.content.Context
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.auth.AuthContext
import com.galnotra.sdk.account.base.auth.AuthRequest
import com.galnotra.sdk.account.base.auth.AuthServerInterceptor
import com.galnotra.sdk.account.base.auth.UserCancellingAuthInterceptor
import com.galnotra.sdk.account.base.manager.UserManager
import com.galnotra.sdk.account.domestic.impl.ActiveAccountImpl
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.LoginParams
import com.galnotra.sdk.base.autologin.AutoLoginUtil
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.GeneralException
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import org.json.JSONObject
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * The account operations against the SDK server: login or register, email codes, passwords and
 * activation. Results reach the callback on the main thread.
 */
class AccountServiceFactory private constructor() {
    companion object {
        private const val TAG = "AccountServiceFactory"
        /**
         * Server cmd numbers: authRequest chooses between CMD_LOGIN and CMD_AUTO_LOGIN, and each
         * of the other methods posts its own.
         */
        const val CMD_LOGIN = 201
        const val CMD_AUTO_LOGIN = 202
        const val CMD_SEND_EMAIL_CODE = 203
        const val CMD_FORGET_PWD = 204
        const val CMD_SET_PWD = 205
        private val INSTANCE = AccountServiceFactory()

        @JvmStatic
        fun getInstance() = INSTANCE
    }

    /**
     * Logs in through the auth chain (the cancelling-user check, then the SDK server). On success
     * the user becomes the current user and is stored for auto-login.
     */
    fun loginOrRegister(activity: Activity?, params: LoginParams, callback: ResultCallback<User, ExtraInfo>) {
        val request = authRequest(params)
        // Index 0 is the cancelling-user check; AuthServerInterceptor is last and never calls
        // proceed, so the chain does not run past its end.
        val chain = Chain(listOf(UserCancellingAuthInterceptor(), AuthServerInterceptor()), 0, AuthContext(activity))
        // With EmptyCoroutineContext there is no dispatcher, so the chain starts on the calling
        // thread and resumes on whichever thread the engine callback runs.
        suspend { chain.proceed(request) }.startCoroutine(Continuation(EmptyCoroutineContext) { result ->
            ThreadManager.getUIHandler().post {
                result.onSuccess { callback.onComplete(CallResult.Success(onLogin(it.user))) }.onFailure {
                    LLog.re(TAG, "loginOrRegister fail: $it")
                    // Errors that are not GeneralException get code -1. An extra that is not an
                    // ExtraInfo becomes an empty one, as does the JSONObject AuthServerInterceptor
                    // attaches.
                    val code = (it as? GeneralException)?.errCode ?: -1
                    val extra = (it as? GeneralException)?.extra as? ExtraInfo ?: ExtraInfo(HashMap())
                    callback.onComplete(CallResult.Error(code, it.message ?: "", extra))
                }
            }
        })
    }

    private fun authRequest(params: LoginParams): AuthRequest {
        // The map is copied, so the keys added below never reach the caller's params.fields.
        val fields = HashMap(params.fields)
        fields["session_id"] = params.sessionId.toString()
        // Explicit logins send type and auth_type from their LoginType under CMD_LOGIN.
        if (params !is AutoLoginParams) {
            fields["type"] = params.loginType.loginType.toString()
            fields["auth_type"] = params.loginType.authType.toString()
            return AuthRequest(params.loginType, CMD_LOGIN, fields)
        }
        // The stored list is consulted only when the config turns auto-login on; otherwise stored
        // is null.
        val stored = if (UserManager.getInstance().isAutoLoginSupported) {
            AutoLoginUtil.getReversedAutoLoginUsers().firstOrNull()
        } else null
        // params.user takes precedence over the stored user. For example, with no params.user and
        // a stored uid 42, the request sends app_uid 42 and that user's token under
        // CMD_AUTO_LOGIN.
        val user = params.user ?: stored?.let { User(it.appUid, it.appToken, it.loginType) }
        // With no user to log in as, the request falls back to a quick login registered under this
        // device's id.
        if (user == null) {
            fields["type"] = LoginType.TYPE_QUICK_LOGIN.loginType.toString()
            fields["player_id"] = deviceId()
            return AuthRequest(LoginType.TYPE_QUICK_LOGIN, CMD_LOGIN, fields)
        }
        fields["app_uid"] = user.appUid.toString()
        // A null token is sent as an empty string.
        fields["app_token"] = user.appToken ?: ""
        return AuthRequest(user.loginType, CMD_AUTO_LOGIN, fields)
    }

    /** The id quick logins register this device under, made once. */
    private fun deviceId(): String {
        // The !! throws NullPointerException when SDKConfig holds no context.
        val sp = SDKConfig.context!!.getSharedPreferences(Constants.SPConstants.SP_NAME_SDK, Context.MODE_PRIVATE)
        // The first call creates a random UUID and saves it with apply. Later calls read the saved
        // value, so the id stays the same until app data is cleared.
        return sp.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            sp.edit().putString("device_id", it).apply()
        }
    }

    private fun onLogin(user: User): User {
        UserManager.getInstance().currentUser = user
        // The name already stored for this uid is kept; only a uid without an entry takes the
        // bound email.
        val name = AutoLoginUtil.getAutoLoginUser(user.appUid)?.name ?: user.userInfo.bindEmail
        // The stored entry is refreshed with the new token and last login time, which the next
        // auto-login reads.
        AutoLoginUtil.putAutoLoginUser(AutoLoginUser(user.appUid, user.appToken, user.loginType, name, user.lastLoginTime))
        return user
    }

    fun sendEmailCode(email: String, callback: ResultCallback<Unit, Unit>) {
        // The reply data is dropped; success carries only Unit.
        post(CMD_SEND_EMAIL_CODE, mapOf("email" to email), callback) { }
    }

    /** Resets the password of the account bound to the email. */
    fun forgetPwd(activity: Activity?, params: PassParams, callback: ResultCallback<PassResult, Unit>) {
        // optString yields "" when the reply has no app_token.
        post(CMD_FORGET_PWD, passFields(params), callback) { PassResult(it.optString("app_token")) }
    }

    /** Sets the current user's password for its bound email; on success the user has one. */
    fun setPwd(activity: Activity?, params: PassParams, callback: ResultCallback<PassResult, Unit>) {
        val fields = passFields(params)
        val user = UserManager.getInstance().currentUser
        // With no current user, the request goes out without app_uid and app_token.
        user?.let {
            fields["app_uid"] = it.appUid.toString()
            fields["app_token"] = it.appToken ?: ""
        }
        post(CMD_SET_PWD, fields, callback) {
            // This runs on the UI thread and marks the user captured at call time, even if another
            // user has since become current.
            user?.userInfo?.isHasPass = true
            PassResult(it.optString("app_token"))
        }
    }

    private fun passFields(params: PassParams) =
        mutableMapOf("account" to params.account, "code" to params.code, "pwd" to params.pwd)

    /**
     * Hands off to ActiveAccountImpl and returns its Task unchanged.
     */
    fun activeAccount(callback: ResultCallback<Unit?, Unit?>?): Task = ActiveAccountImpl().activeAccount(callback)

    private fun <R> post(cmd: Int, fields: Map<String, String>, callback: ResultCallback<R, Unit>, value: (JSONObject) -> R) {
        // The fields are wrapped by the engine's params wrapper, as AuthServerInterceptor also
        // does.
        val params = HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(fields)
        HttpsEngine.getInstance().post(cmd, params, false) { success, code, data, rawData ->
            ThreadManager.getUIHandler().post {
                if (success) {
                    // A null data becomes an empty JSONObject, so value always receives an object.
                    callback.onComplete(CallResult.Success(value(data ?: JSONObject())))
                } else {
                    // The message comes from the raw reply's msg and is "" when that is absent;
                    // the extra is Unit.
                    callback.onComplete(CallResult.Error(code, rawData?.optString("msg") ?: "", Unit))
                }
            }
        }
    }
}
