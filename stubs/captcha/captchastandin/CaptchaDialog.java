/*
 * Stand-in for the Tencent captcha SDK (an outside sign-in-style service, not served here), built
 * with the SDK. Not the real service: a plain dialog whose "Verify" button "solves" the captcha and
 * returns a random string and a ticket for it, ticket = hex SHA-256 of "captcha:" + randStr, which
 * the SDK server stand-in (stubs/sdk-server) checks. "Cancel" fails with -1.
 */

package captchastandin;

import android.app.Activity;
import android.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class CaptchaDialog {
    public static final int ERROR_CANCELED = -1;

    public interface Listener {
        void onVerified(String ticket, String randStr);

        void onFailed(int errorCode);
    }

    private final Activity activity;

    public CaptchaDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final Listener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Security check")
                .setMessage("Tap Verify to prove you are not a robot.")
                .setCancelable(false)
                .setPositiveButton("Verify", (dialog, which) -> {
                    String randStr = String.format("%016x", new SecureRandom().nextLong());
                    listener.onVerified(ticketFor(randStr), randStr);
                })
                .setNegativeButton("Cancel", (dialog, which) -> listener.onFailed(ERROR_CANCELED))
                .show();
    }

    static String ticketFor(String randStr) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(("captcha:" + randStr).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
