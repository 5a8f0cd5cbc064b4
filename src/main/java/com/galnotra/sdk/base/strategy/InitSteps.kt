/*
 * Two init steps. showProtocol suspends until the user answers the agreement screen, and
 * onInitSuccessAction broadcasts init success to the game.
 */
package com.galnotra.sdk.base.strategy

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil
import com.galnotra.sdk.core.async.GeneralException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** "type" of the broadcast that tells the game the SDK's init succeeded. */
const val BROADCAST_TYPE_INIT_SUCCESS = 1006

/**
 * Shows the user agreement (ProtocolV2Activity) when ProtocolUtil says the parkway config's EULA
 * version needs it, and waits for the answer (broadcasts 29 accepted; 23 declined, 56 closed
 * unaccepted). Accepted stores the version; otherwise the result is a GeneralException(-20).
 */
suspend fun showProtocol(activity: Activity?): Result<Unit> {
    // A missing EULA version reads as -1, and ProtocolUtil alone decides whether that version
    // still needs showing.
    val eulaVersion = SDKRuntime.getInstance().configParmsInfo.integer(SDKRuntime.KEY_EULA_VERSION, -1).toLong()
    if (!ProtocolUtil.isShouldShowProtocolView(eulaVersion)) {
        return Result.success(Unit)
    }
    // Without an activity, the application context starts the screen, which is why
    // FLAG_ACTIVITY_NEW_TASK is added below.
    val context: Context = activity ?: SDKRuntime.getInstance().applicationContext
    // The receiver is registered on the application context so it outlives the activity that
    // launched the screen.
    val app = context.applicationContext
    val accepted = suspendCancellableCoroutine { cont ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                val type = intent.getIntExtra("type", -1)
                if (type == 29 || type == 23 || type == 56) {
                    // Unregisters on the first answer, so later broadcasts of these types are
                    // ignored; any other type keeps it waiting.
                    app.unregisterReceiver(this)
                    // The isActive check keeps a late answer from resuming a coroutine that was
                    // already cancelled.
                    if (cont.isActive) cont.resume(type == 29)
                }
            }
        }
        // Registered before the screen starts, so an answer sent right away cannot be missed.
        app.registerReceiver(receiver, IntentFilter(Constants.BroadcastConstants.getRequiredAction(app)))
        // runCatching absorbs the exception unregisterReceiver throws when onReceive already
        // unregistered the receiver.
        cont.invokeOnCancellation { runCatching { app.unregisterReceiver(receiver) } }
        val intent = Intent(context, ProtocolV2Activity::class.java)
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
    if (!accepted) {
        return Result.failure(GeneralException(-20, "user agreement not accepted"))
    }
    ProtocolUtil.putVersion(eulaVersion)
    return Result.success(Unit)
}

/** Tells the game that init succeeded: type BROADCAST_TYPE_INIT_SUCCESS on the outside action. */
fun onInitSuccessAction(context: Context) {
    context.sendBroadcast(
        Intent(Constants.BroadcastConstants.getRequiredOutsideAction(context))
            .putExtra("type", BROADCAST_TYPE_INIT_SUCCESS)
            .putExtra("success", true)
    )
}
