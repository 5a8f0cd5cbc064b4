/*
 * Builds a fresh client from the shared defaults on each call, adding RetryInterceptor while still
 * sharing the dispatcher and connection pool.
 */
package com.galnotra.sdk.gamekit.devicescore

import com.galnotra.sdk.httpkit.OkHttpDefaults
import com.galnotra.sdk.httpkit.RetryInterceptor
import okhttp3.OkHttpClient

private object DeviceScoreManagerOkHttpClient : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        return OkHttpDefaults.defaultClientBuilder()
                .addInterceptor(RetryInterceptor())
                .build()
    }

}
