/*
 * Wraps the rest of the auth chain and rewrites one failure. If the chain succeeds, the stored
 * active-account uid and token are cleared before the response is returned. An error with code
 * 11030 whose extra is a JSONObject is parsed as a cancel-account record. That record's uid and
 * token are saved as the active account, along with the request's login type. A new exception is
 * then thrown that keeps the code and the original as cause but carries only endTime. Every other
 * error is rethrown untouched.
 */
package com.galnotra.sdk.account.base.auth

import com.galnotra.sdk.account.base.Chain
import com.galnotra.sdk.account.base.Interceptor
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.base.model.JsonRsp
import com.galnotra.sdk.base.network.JsonConverter
import com.galnotra.sdk.core.async.GeneralException
import org.json.JSONObject

class UserCancellingAuthInterceptor : Interceptor<AuthRequest, AuthResponse, AuthContext> {
    override suspend fun intercept(request: AuthRequest, chain: Chain<AuthRequest, AuthResponse, AuthContext>): AuthResponse {
        try {
            // 正常链路
            val response = chain.proceed(request)

            // 走到这里说明请求成功，清除激活账号的状态
            AccountHelper.clearActiveAccountAppUidAndToken()
            return response
        } catch (e: GeneralException) {
            // 捕获指定错误码（用户注销中）
            if (e.errCode == 11030) {
                // Only a JSONObject extra can be converted; any other extra type, including null,
                // rethrows the original exception unchanged.
                val exData = e.extra

                if (exData !is JSONObject) {
                    // 数据结构不对，抛出原异常
                    throw e
                }

                // If conversion yields null, the uid falls back to 0L, the token to null and
                // endTime to an empty string, so the rewritten exception is still thrown.
                val json = JsonConverter.fromJson(exData, JsonRsp.JsonCancelAccount::class.java)
                // 注销中 状态需要保存account信息
                AccountHelper.initActiveAccountAppUidAndToken(json?.appUid ?: 0L, json?.appToken, request.loginType)

                // 改写异常：从 extra 的 cancellation 中拿到 endTime
                val endTime = json?.cancellation?.endTime ?: ""

                // 保留原 errCode，但用 extra 封装 endTime
                val ex = GeneralException(
                    e.errCode,
                    "user cancelling",
                    ExtraInfo(
                        mutableMapOf("endTime" to endTime)
                    ),
                    e  // 原异常作为 cause
                )
                throw ex
            } else {
                // 其他错误码，照常上抛
                throw e
            }
        }
    }
}
