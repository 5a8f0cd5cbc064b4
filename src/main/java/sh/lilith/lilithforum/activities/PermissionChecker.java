/*
 * Runs a runtime permission request for an IPermissionCheck owner. request checks the current
 * grants, may show an explanation dialog, and then asks the system. The system's answer reaches
 * this checker only as a REQUEST_PERMISSION_CALLBACK event through ForumEventDispatcher.
 * onForumEvent keeps events from the owner's activity, and onResult sorts the denials before
 * calling the owner. attach must come before request. Until detach, the dispatcher's list keeps
 * this checker reachable.
 */
package sh.lilith.lilithforum.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import sh.lilith.lilithforum.ForumEvent;
import sh.lilith.lilithforum.ForumEventDispatcher;
import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.common.IPermissionCheck;

/**
 * Asks for runtime permissions on behalf of an IPermissionCheck and reports the outcome to it.
 * The results reach it through ForumEventDispatcher while attached.
 */
public class PermissionChecker implements ForumEventDispatcher.Listener {
    public final IPermissionCheck check;

    public PermissionChecker(IPermissionCheck check) {
        this.check = check;
    }

    public void attach() {
        ForumEventDispatcher.getInstance().register(this);
    }

    public void detach() {
        ForumEventDispatcher.getInstance().unregister(this);
    }

    /**
     * Granted permissions are reported at once. Otherwise, with showPrivacy and an explanation
     * from onShowRationalDialog, the explanation is shown first and the system is asked on OK.
     */
    public void request(final int requestCode, final String[] permissions, boolean showPrivacy) {
        final Activity activity = check.getOwnerActivity();
        // results holds each permission's current state, and granted stays true only if all of
        // them are granted. An empty array counts as granted and is reported at once.
        int[] results = new int[permissions.length];
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            granted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            check.onRequestPermissionsResult(requestCode, permissions, results, false, false);
            return;
        }
        // Without showPrivacy the owner is never asked for an explanation, and a null explanation
        // goes straight to the system prompt.
        String message = showPrivacy ? check.onShowRationalDialog(requestCode, permissions) : null;
        if (message == null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        // setCancelable(false) forces a button choice, so the owner hears back either through the
        // system prompt or through the cancel branch.
        new AlertDialog.Builder(activity).setCancelable(false).setMessage(message)
                .setPositiveButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(R.string.lilithchat_sdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports every permission as denied without asking the system, so
                        // both flags stay false.
                        int[] denied = new int[permissions.length];
                        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                        check.onRequestPermissionsResult(requestCode, permissions, denied, false, false);
                    }
                }).show();
    }

    // Opens the app's system settings page, where "don't ask again" permissions can be granted.
    public void openSettings(int requestCode) {
        Activity activity = check.getOwnerActivity();
        // The package: uri selects this app's own details page. Coming back from it arrives as an
        // activity result under requestCode, which this class does not handle.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onForumEvent(ForumEvent event) {
        // Results from other activities are dropped. Any request code passes, so every checker
        // attached for the same activity hears each result.
        if (event.type == ForumEvent.ForumEventType.REQUEST_PERMISSION_CALLBACK && event.activity == check.getOwnerActivity()) {
            // args must be an Integer, a String[] and an int[] in that order; any other layout
            // throws ClassCastException.
            onResult((Integer) event.args[0], (String[]) event.args[1], (int[]) event.args[2]);
        }
    }

    private void onResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean neverAsk = false;
        boolean askAgain = false;
        // After a denial, the system shows no rationale when the user chose not to be asked again,
        // and that counts as neverAsk; otherwise it counts as askAgain. Example: [GRANTED, DENIED
        // with rationale, DENIED without rationale] sets both flags to true.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(check.getOwnerActivity(), permissions[i])) {
                    askAgain = true;
                } else {
                    neverAsk = true;
                }
            }
        }
        check.onRequestPermissionsResult(requestCode, permissions, grantResults, neverAsk, askAgain);
    }
}
