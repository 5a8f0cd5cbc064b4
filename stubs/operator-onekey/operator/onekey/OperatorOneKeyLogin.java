/*
 * Stand-in for a mobile operator's one-key login SDK (not served here), behind the SDK's
 * OneKeyLoginAuthService. launchAuthPage opens the operator's authorization screen
 * (OperatorAuthActivity), which answers the listener: a new one-time token, or a cancel.
 */
package operator.onekey;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.account.interfaces.account.OneKeyAuthListener;
import com.galnotra.sdk.account.interfaces.account.OneKeyLoginAuthService;

public class OperatorOneKeyLogin implements OneKeyLoginAuthService {
    /** The listener of the page on screen. */
    static OneKeyAuthListener pending;

    private final Context context;

    public OperatorOneKeyLogin(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void launchAuthPage(OneKeyAuthListener listener) {
        pending = listener;
        try {
            context.startActivity(new Intent(context, OperatorAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            pending = null;
            listener.onLaunchAuthPage(false);
            return;
        }
        listener.onLaunchAuthPage(true);
    }
}
