/*
 * Each proceed runs the interceptor at index with a new Chain one step further on, so every step
 * sees the same list and context. A proceed past the last interceptor throws
 * IndexOutOfBoundsException.
 */
package com.galnotra.sdk.account.base

/**
 * A step of an account request chain: handles the request itself or passes it on with
 * chain.proceed.
 */
interface Interceptor<Req, Resp, Ctx> {
    suspend fun intercept(request: Req, chain: Chain<Req, Resp, Ctx>): Resp
}

/**
 * The rest of a chain after the current interceptor; context is shared by all its steps.
 */
class Chain<Req, Resp, Ctx>(
    private val interceptors: List<Interceptor<Req, Resp, Ctx>>,
    private val index: Int,
    val context: Ctx
) {
    suspend fun proceed(request: Req): Resp =
        interceptors[index].intercept(request, Chain(interceptors, index + 1, context))
}
