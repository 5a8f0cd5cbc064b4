package com.galnotra.sdk.account.abroad.bean

/** A password set or reset: the account's email, the emailed code and the new password. */
class PassParams(val account: String, val code: String, val pwd: String)

/** The account's token after a password set or reset. */
class PassResult(val appToken: String)
