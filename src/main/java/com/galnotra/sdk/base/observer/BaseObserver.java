package com.galnotra.sdk.base.observer;

/**
 * Receives what handlers report with notifyObservers; each observer picks out the cmds it knows.
 */
public abstract class BaseObserver {
    /**
     * @param data the handler's notifyObservers arguments after cmd and success, in its order
     */
    protected abstract void onUpdate(int cmd, boolean success, Object[] data);
}
