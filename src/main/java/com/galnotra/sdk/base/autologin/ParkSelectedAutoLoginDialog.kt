/*
 * Wraps an AlertDialog.Builder: each setter returns this so calls chain, and show adds the list of
 * "name (uid)" labels and builds the dialog. Buttons must therefore be set before show, and each
 * button passes the account at the current selection to its callback.
 */
package com.galnotra.sdk.base.autologin

import android.app.Activity
import android.app.AlertDialog
import com.galnotra.sdk.R
import com.galnotra.sdk.base.model.AutoLoginUser

/**
 * The stored accounts as a single-choice list (the latest chosen at first); the buttons get the
 * chosen account.
 */
class ParkSelectedAutoLoginDialog(private val activity: Activity, private val users: List<AutoLoginUser>) {
    private val builder = AlertDialog.Builder(activity)
    /**
     * Index into users: 0 until the user taps another item, and kept across show calls.
     */
    private var selected = 0

    fun setTitle(title: String) = apply { builder.setTitle(title) }

    fun setCancelable(cancelable: Boolean) = apply { builder.setCancelable(cancelable) }

    /** A closable dialog has a close button that only dismisses it. */
    fun setClosable(closable: Boolean) = apply {
        if (closable) builder.setNeutralButton(R.string.lilith_sdk_close, null)
    }

    fun setNegativeBtn(text: String, onClick: (AutoLoginUser?) -> Unit) = apply {
        // getOrNull gives null when users is empty.
        builder.setNegativeButton(text) { _, _ -> onClick(users.getOrNull(selected)) }
    }

    fun setPositiveBtn(text: String, onClick: (AutoLoginUser?) -> Unit) = apply {
        builder.setPositiveButton(text) { _, _ -> onClick(users.getOrNull(selected)) }
    }

    fun show(): ParkSelectedAutoLoginDialog? {
        val names = users.map { "${AutoLoginUI.getFinalName(activity, it.name, it.loginType)} (${it.appUid})" }
        // Labels look like "Guest (1001)", with the name coming from AutoLoginUI.getFinalName;
        // tapping an item only moves the selection.
        builder.setSingleChoiceItems(names.toTypedArray(), selected) { _, which -> selected = which }
        builder.show()
        return this
    }
}
