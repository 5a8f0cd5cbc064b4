/*
 * Builds a long-duration Snackbar on the activity's content view without showing it; the caller
 * must call show().
 */
package sh.lilith.lilithforum;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {
    public static Snackbar make(Activity activity, String text) {
        return Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
    }
}
