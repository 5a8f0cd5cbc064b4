package com.galnotra.sdk.account.interfaces.bean

/**
 * Extra values of a failed login (e.g. "endTime" of an account being cancelled).
 */
class ExtraInfo(val values: MutableMap<String, String>)
