/*
 * Returns the shared default client unchanged, with no extra interceptors.
 */
package com.galnotra.sdk.gamekit.lab

import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.OkHttpClient

private object LABManagerClient : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        return OkHttpDefaults.defaultClient()
    }

}
