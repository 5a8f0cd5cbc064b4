package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

/** Auto-login params of the domestic SDK. */
class DomesticAutoLoginParams : AutoLoginParams()
