package com.galnotra.sdk.core.bean

/**
 * The parkway (remote) config of an env id: the user agreement's current EULA version and the
 * feature switches (setting name to value) that override the app's settings.
 */
class ParkWayInfo(val eulaVersion: Int, val switches: Map<String, Boolean>)
