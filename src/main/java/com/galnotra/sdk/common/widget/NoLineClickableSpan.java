/*
 * Lets the parent span set its link drawing first, then turns the underline off; subclasses still
 * supply onClick.
 */
package com.galnotra.sdk.common.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn without an underline.
 */
public abstract class NoLineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
