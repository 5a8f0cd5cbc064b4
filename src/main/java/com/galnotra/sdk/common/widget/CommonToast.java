/*
 * Wraps one platform Toast made by makeCommonText. showAtCenter sets the gravity on that same
 * Toast, so a later show() on the object also appears centered.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast.
 */
public class CommonToast {
    private final Toast toast;

    private CommonToast(Toast toast) {
        this.toast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        return new CommonToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }

    public void showAtCenter() {
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
