/*
 * Loops over chain.proceed and counts retries until a response below 500 arrives or the count
 * reaches the limit.
 */
package com.galnotra.sdk.httpkit

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retries a call that fails with an I/O error or a server error (5xx), at most [MAX_RETRIES]
 * times, and hands on the last outcome.
 */
class RetryInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var retries = 0
        while (true) {
            try {
                val response = chain.proceed(chain.request())
                // With MAX_RETRIES at 2 there are at most three tries. A 503 on tries one and two
                // is retried, and a 503 on try three is returned.
                if (response.code < 500 || retries >= MAX_RETRIES) {
                    return response
                }
                // The discarded response is closed so its connection is released before the next
                // try.
                response.close()
            } catch (e: IOException) {
                if (retries >= MAX_RETRIES) {
                    throw e
                }
            }
            retries++
        }
    }

    private companion object {
        const val MAX_RETRIES = 2
    }

}
