/*
 * Stand-in for a mobile operator's one-key authorization screen (the operator SDK is not served
 * here): Sign in with this number, or Cancel. Sign in gives the listener a new one-time token;
 * Cancel, back or closing cancels.
 */
package operator.onekey;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener;

import java.security.SecureRandom;

public class OperatorAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button signIn = new Button(this);
        signIn.setText("Sign in with this number");
        signIn.setOnClickListener(v -> answer(true));
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> answer(false));
        layout.addView(signIn);
        layout.addView(cancel);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        answer(false);
        super.onDestroy();
    }

    /** Answers the page's listener once. */
    private void answer(boolean signIn) {
        OneKeyAuthListener listener = OperatorOneKeyLogin.pending;
        OperatorOneKeyLogin.pending = null;
        if (listener != null && signIn) {
            listener.onAuthSuccess(newToken());
        } else if (listener != null) {
            listener.onAuthCanceled();
        }
        finish();
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
