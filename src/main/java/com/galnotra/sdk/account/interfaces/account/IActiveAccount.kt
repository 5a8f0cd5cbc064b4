/*
 * Declares the account-activation entry point, which reports through a nullable callback and
 * returns a Task.
 */
package com.galnotra.sdk.account.interfaces.account

import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

interface IActiveAccount {
    /**
     * 账户信息或状态异常时调用该接口，引导玩家完成账号激活
     * @param callback 回调
     * @return Task
     */
    fun activeAccount(callback: ResultCallback<Unit?, Unit?>?): Task?
}
