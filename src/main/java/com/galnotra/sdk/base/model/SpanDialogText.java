/*
 * Holds a text, the part of it to make clickable and the message to show. setOnClickText builds a
 * new SpannableString on each call and attaches a ParkDialog opener to that part. The TextView
 * showing the result needs a movement method such as LinkMovementMethod for a tap to reach the
 * span.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.galnotra.sdk.common.widget.NoLineClickableSpan;
import com.galnotra.sdk.common.widget.ParkDialog;

/**
 * A text whose clickPart, when tapped, shows dialogMessage in a dialog.
 */
public class SpanDialogText {
    private final String text;
    private final String clickPart;
    private final String dialogMessage;

    public SpanDialogText(String text, String clickPart, String dialogMessage) {
        this.text = text;
        this.clickPart = clickPart;
        this.dialogMessage = dialogMessage;
    }

    public CharSequence setOnClickText(final Context context) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence becomes clickable: "Read the terms" with "terms" spans 9 to
        // 14. If the part is absent, the text comes back without a span.
        int start = text.indexOf(clickPart);
        if (start >= 0) {
            span.setSpan(new NoLineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    new ParkDialog(context).setMessage(dialogMessage).setDefault().show();
                }
            }, start, start + clickPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
