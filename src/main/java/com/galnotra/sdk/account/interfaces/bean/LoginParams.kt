/*
 * Carries the login type and a mutable field map that subclasses such as EmailLoginParams write
 * into. sessionId starts at -1 and is sent as session_id. The auto-login subclass adds only an
 * optional user.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType

/**
 * What AccountServiceFactory.loginOrRegister logs in with: a login type and the fields the SDK
 * server takes for it (player_id, pass, ...).
 */
open class LoginParams(var loginType: LoginType, val fields: MutableMap<String, String> = HashMap()) {
    var sessionId: Int = -1
}

/**
 * Auto-login with a stored account: the given user, else the latest stored auto-login user, else a
 * new quick (guest) login.
 */
open class AutoLoginParams : LoginParams(LoginType.TYPE_AUTO_LOGIN) {
    var user: User? = null
}
