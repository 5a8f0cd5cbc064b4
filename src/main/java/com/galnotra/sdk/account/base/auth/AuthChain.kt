/*
 * Defines the login request, response and context types and the chain's final step.
 * AuthServerInterceptor wraps the request params, posts them and suspends until the engine
 * callback resumes it, then builds a User from the reply data. It never calls chain.proceed, so
 * nothing runs after it.
 */
package com.galnotra.sdk.account.base.auth

import android.app.Activity
import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.network.HttpsEngine
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** A login request: the SDK server cmd and its params, and the login type it logs in with. */
class AuthRequest(val loginType: LoginType?, val cmd: Int, val params: Map<String, String>)

/** The logged-in user. */
class AuthResponse(val user: User)

/** The screen a login runs for, if any. */
class AuthContext(val activity: Activity?)

/**
 * Last step of the login chain: posts the request to the SDK server. A failure throws
 * GeneralException with the server's code and its reply data as extra.
 */
class AuthServerInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        val params = HttpsEngine.getInstance().requestParamsWrapper.wrapRequestParams(request.params)
        // Suspends until the engine callback resumes it. If the callback never fires, the login
        // stays suspended; if it fires twice, the second resume throws IllegalStateException.
        val data = suspendCoroutine { cont ->
            HttpsEngine.getInstance().post(request.cmd, params, false) { success, code, data, rawData ->
                if (success) {
                    cont.resume(data ?: JSONObject())
                } else {
                    // The extra is the reply data, a JSONObject or null.
                    cont.resumeWithException(GeneralException(code, rawData?.optString("msg") ?: "", data))
                }
            }
        }
        // Missing keys give 0, "" and false, so an empty reply yields uid 0, an empty token, no
        // bound email and no password.
        val user = User(data.optLong("app_uid"), data.optString("app_token"), request.loginType)
        user.userInfo.bindEmail = data.optString("bind_email")
        user.userInfo.isHasPass = data.optBoolean("has_pass")
        return AuthResponse(user)
    }
}
