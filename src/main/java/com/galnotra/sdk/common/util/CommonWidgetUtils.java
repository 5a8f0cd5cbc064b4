/*
 * Turns a failure into a short toast. Three overloads all feed the four-argument method, which
 * picks the text, adds the error code through a format resource and shows it on the UI thread. A
 * separate method looks up a string resource by name, choosing between a foreign and a domestic
 * name.
 */
package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.error.CommonError;
import com.galnotra.sdk.common.widget.CommonToast;

/**
 * The SDK's error UI: a toast telling what failed, with the error code.
 */
public class CommonWidgetUtils {

    public static void handleCommonError(Activity activity, int errCode) {
        handleCommonError(activity, errCode, null, null);
    }

    public static void handleCommonError(Activity activity, int errCode, String message) {
        handleCommonError(activity, errCode, message, null);
    }

    public static void handleCommonError(Activity activity, int errCode, CommonError error) {
        handleCommonError(activity, errCode, null, error);
    }

    /**
     * Shows message, else the error's message, else the common one; nothing for a finishing activity.
     */
    public static void handleCommonError(final Activity activity, int errCode, String message, CommonError error) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            // Example: a null message with error SendCodeError uses the send-code failure string.
            // A null message with no error uses the common error string.
            message = activity.getString(error != null ? error.getMessageRes() : R.string.lilith_sdk_common_error);
        }
        final String text = activity.getString(R.string.lilith_sdk_error_with_code, message, errCode);
        LLog.d("CommonWidgetUtils", text);
        // runOnUiThread lets callers on any thread use this.
        activity.runOnUiThread(() -> CommonToast.makeCommonText(activity, text, Toast.LENGTH_SHORT).show());
    }

    /**
     * The string resource named abroadName when foreign, else domesticName; "" when missing.
     */
    public static String getLocalStringResource(Context context, boolean foreign, String abroadName,
                                                String domesticName) {
        if (context == null) {
            return "";
        }
        // getIdentifier answers 0 when no string has that name, which becomes "".
        int id = context.getResources().getIdentifier(foreign ? abroadName : domesticName, "string",
                context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
