/*
 * Ties each failure kind to the string resource shown when no message is given. Each kind is a
 * singleton object naming one resource.
 */
package com.galnotra.sdk.common.error

import com.galnotra.sdk.R

/**
 * What failed, for CommonWidgetUtils.handleCommonError: the message shown when the caller gives
 * none.
 */
abstract class CommonError(val messageRes: Int)

object ActivateAccountError : CommonError(R.string.lilith_sdk_activate_account_fail)

object ResetPassByCodeError : CommonError(R.string.lilith_sdk_reset_pass_fail)

object SendCodeError : CommonError(R.string.lilith_sdk_send_code_fail)
