/*
 * Collects the message and buttons on one AlertDialog.Builder through chained calls. show then
 * builds, displays and returns a dialog, and calling it again builds a further dialog from the
 * same settings.
 */
package com.galnotra.sdk.common.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.galnotra.sdk.R;

/**
 * The SDK's message dialog.
 */
public class ParkDialog {
    private final AlertDialog.Builder builder;

    public ParkDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ParkDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * The default form: one confirm button that closes the dialog.
     */
    public ParkDialog setDefault() {
        builder.setPositiveButton(R.string.lilith_sdk_confirm, (dialog, which) -> dialog.dismiss());
        return this;
    }

    public AlertDialog show() {
        return builder.show();
    }
}
