/*
 * Starts account activation and reports its result through a ResultCallback. With a non-null
 * callback, activeAccount stores it and subscribes a shared observer to the internal observable.
 * It then hands ActivateHandler the uid and token that AccountHelper currently holds as the active
 * account. The observer unsubscribes itself on either outcome before forwarding it. Success
 * arrives as Unit; failure arrives as an Error carrying the reported errCode and an empty message.
 * The returned ValueHolderTask is built before anything else, so it comes back whether or not a
 * request was sent.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.ActivateHandler
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.observer.ActivateObserver
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.handler.HandlerFactory
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

internal class ActiveAccountImpl : BaseAccountImpl<Unit?, Unit?>(), IActiveAccount {
    companion object {
        private const val TAG = "ActiveAccountImpl"
    }

    /**
     * A single observer instance is reused across calls, and it reads the callback field at
     * delivery time, so a later activeAccount call replaces whoever receives the pending result.
     */
    private val activateObserver: ActivateObserver = object : ActivateObserver() {
        override fun onSuccess(requestAttr: MutableMap<String, String>?, response: JSONObject?) {
            Observables.getInternal().deleteObserver(this)
            callback?.onComplete(CallResult.Success(Unit))
        }

        override fun onFail(errCode: Int, response: JSONObject?, requestAttr: MutableMap<String, String>?) {
            Observables.getInternal().deleteObserver(this)
            LLog.re(TAG, "onFail: $errCode")
            callback?.onComplete(CallResult.Error(errCode, "", Unit))
        }
    }

    override fun activeAccount(callback: ResultCallback<Unit?, Unit?>?): Task {
        val task = ValueHolderTask<Unit?>(callback)
        try {
            // With a null callback nothing is subscribed or sent, and only the bare task is
            // returned.
            if (callback != null) {
                //回调
                this.callback = callback
                //添加observer监听
                Observables.getInternal().addObserver(activateObserver, 0)

                val handler = HandlerFactory.get(ActivateHandler::class.java)

                val queryMap: MutableMap<String, String> = HashMap()
                // Both values are read at call time, so they must have been stored earlier, for
                // example by the cancelling-auth flow that saves them.
                queryMap["app_uid"] = AccountHelper.activeAccountAppUid.toString()
                queryMap["app_token"] = AccountHelper.activeAccountAppToken.toString()
                handler.activateAccount(queryMap)
            }
        } catch (e: Exception) {
            // An exception here is only logged; the callback is not invoked, and the task is still
            // returned.
            LLog.reportTraceLog(TAG, "activeAccount fail $e")
        }
        return task
    }
}
