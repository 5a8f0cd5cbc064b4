/*
 * Declares a single call that returns nothing; every result arrives through the listener.
 */
package com.galnotra.sdk.account.interfaces.account

/**
 * A mobile operator's one-key login: it shows the operator's authorization page for the phone
 * number of the SIM and hands back a one-time token for it.
 */
interface OneKeyLoginAuthService {
    fun launchAuthPage(listener: OneKeyAuthListener)
}
