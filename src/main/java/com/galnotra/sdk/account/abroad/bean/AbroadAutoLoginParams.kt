package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

/** Auto-login params of the abroad SDK. */
class AbroadAutoLoginParams : AutoLoginParams()
