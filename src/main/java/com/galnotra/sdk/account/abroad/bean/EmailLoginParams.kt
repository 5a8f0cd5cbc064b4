/*
 * Stores the email and password in the fields map under the server's keys, player_id and pass, so
 * authRequest copies them unchanged; unset values read as "".
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.LoginParams
import com.galnotra.sdk.common.constant.LoginType

/** Email and password login. */
class EmailLoginParams : LoginParams(LoginType.TYPE_EMAIL_LOGIN) {
    var account: String
        get() = fields["player_id"] ?: ""
        set(value) {
            fields["player_id"] = value
        }
    var password: String
        get() = fields["pass"] ?: ""
        set(value) {
            fields["pass"] = value
        }
}
