/*
 * Every client built here shares one dispatcher and one connection pool, so clients derived from
 * it share threads and pooled connections.
 */
package com.galnotra.sdk.httpkit

import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

object OkHttpDefaults {

    private val dispatcher = Dispatcher()

    private val connectionPool = ConnectionPool()

    fun defaultClient(): OkHttpClient = defaultClient

    /**
     * Each call returns a new builder, so callers can add interceptors without changing the shared
     * default client.
     */
    fun defaultClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectionPool(connectionPool)
            .connectTimeout(10, TimeUnit.SECONDS)
            .callTimeout(60, TimeUnit.SECONDS)

    /**
     * Must stay below dispatcher and connectionPool, because initializers run in declaration order
     * and the builder reads both.
     */
    private val defaultClient = defaultClientBuilder().build()

}
