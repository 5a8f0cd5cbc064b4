/*
 * Receives a page's progress from a OneKeyLoginAuthService; a false onLaunchAuthPage means the
 * page did not open.
 */
package com.galnotra.sdk.account.interfaces.account

/**
 * Outcome of OneKeyLoginAuthService.launchAuthPage: whether the page opened, then one of token,
 * failure or cancel.
 */
interface OneKeyAuthListener {
    fun onLaunchAuthPage(success: Boolean)

    fun onAuthSuccess(token: String)

    fun onAuthFailed()

    fun onAuthCanceled()
}
