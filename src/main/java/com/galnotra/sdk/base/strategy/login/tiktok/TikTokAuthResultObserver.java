/*
 * Uses the shared internal Observables as the channel from the redirect activity to a waiting
 * strategy. startObserve registers at priority 0 and stopObserve removes it; between the two
 * calls, every dispatched result reaches onAuthResult.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * While observing, gets the TikTok authorization result that comes back to the app through its
 * redirect URI (TikTokAuthRedirectActivity hands the Intent on).
 */
public abstract class TikTokAuthResultObserver extends BaseObserver {
    static final int CMD_AUTH_RESULT = -1001;

    public abstract void onAuthResult(Intent resultIntent);

    public void startObserve() {
        Observables.getInternal().addObserver(this, 0);
    }

    public void stopObserve() {
        Observables.getInternal().deleteObserver(this);
    }

    static void dispatch(Intent resultIntent) {
        Observables.getInternal().notifyObservers(CMD_AUTH_RESULT, true, new Object[]{resultIntent});
    }

    @Override
    protected void onUpdate(int cmd, boolean success, Object[] data) {
        if (cmd == CMD_AUTH_RESULT) {
            // data holds exactly the one Intent that dispatch put there; other cmds sent on the
            // same registry are ignored.
            onAuthResult((Intent) data[0]);
        }
    }
}
