/*
 * Relays the chooser's result as a broadcast inside this app, but only when the intent's extra
 * under KEY_EXTRA_KEY equals KEY_EXTRA_VALUE.
 */
package sh.lilith.lilithforum.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sh.lilith.lilithforum.ForumConfig;

/**
 * Told by the share chooser that the user picked a target; passes that on to the forum activity
 * as ForumConfig.ACTION_RECEIVED_SEND.
 */
public class LilithForumSendActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so a missing extra reads as null and simply skips the
        // relay.
        if (ForumConfig.KEY_EXTRA_VALUE.equals(intent.getStringExtra(ForumConfig.KEY_EXTRA_KEY))) {
            context.sendBroadcast(new Intent(ForumConfig.ACTION_RECEIVED_SEND).setPackage(context.getPackageName()));
        }
    }
}
