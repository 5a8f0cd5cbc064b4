/*
 * Owner side of PermissionChecker. It supplies the asking activity and an optional explanation,
 * and receives the grant results with two flags telling whether denied permissions may still be
 * asked for.
 */
package sh.lilith.lilithforum.common;

import android.app.Activity;

/**
 * The side of a PermissionChecker that owns the requests and gets their results.
 */
public interface IPermissionCheck {
    // The explanation shown before asking again; null for none.
    String onShowRationalDialog(int requestCode, String[] permissions);

    /**
     * Used both to ask and to match incoming result events, so it must keep returning the same
     * activity while a request is pending.
     */
    Activity getOwnerActivity();

    /**
     * permissionsNeverAsk: a permission was denied with "don't ask again", only the settings can
     * grant it. deniedButDoNoAsk: denied, but it may be asked for again.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean permissionsNeverAsk, boolean deniedButDoNoAsk);
}
