/*
 * Returns the one shared default client, so every call gives the same instance.
 */
package com.galnotra.sdk.gamekit.gamedata

import com.galnotra.sdk.httpkit.OkHttpDefaults
import okhttp3.OkHttpClient

private object GameUserInfoManagerClient : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        return OkHttpDefaults.defaultClient()
    }

}
