/*
 * Carries lifecycle events from SDK activities to observers over the internal Observables channel.
 * The package-level static methods pack the activity's class name, an event number and the result
 * values into one notification under CMD_LIFE_CYCLE. Every registered observer receives it and
 * keeps only events for the class name it was built with. onUpdate is final, so subclasses
 * override only the three hooks.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

/**
 * Receives onActivityResult, onResume and onDestroy of the SDK activities of one class (those
 * marked @NotifyLifeCycle hand them on) once added with SDKRuntime.addObserver.
 */
public class ActivityLifeCycleObserver extends BaseObserver {
    /**
     * Shared cmd of all lifecycle notifications; the other observers skip it because it matches
     * none of their cmds.
     */
    private static final int CMD_LIFE_CYCLE = -1000;
    private static final int EVENT_ACTIVITY_RESULT = 1;
    private static final int EVENT_RESUME = 2;
    private static final int EVENT_DESTROY = 3;

    private final String activityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    static void notifyActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        notify(activity, EVENT_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    static void notifyResume(Activity activity) {
        notify(activity, EVENT_RESUME, 0, 0, null);
    }

    static void notifyDestroy(Activity activity) {
        notify(activity, EVENT_DESTROY, 0, 0, null);
    }

    /**
     * Resume and destroy send 0, 0 and null as result values, which onUpdate does not pass on for
     * them.
     */
    private static void notify(Activity activity, int event, int requestCode, int resultCode, Intent data) {
        Observables.getInternal().notifyObservers(CMD_LIFE_CYCLE, true,
                new Object[]{activity.getClass().getName(), event, requestCode, resultCode, data});
    }

    @Override
    protected final void onUpdate(int cmd, boolean success, Object[] data) {
        // Matching is by full class name, so a subclass of the watched activity does not match.
        if (cmd != CMD_LIFE_CYCLE || !activityClassName.equals(data[0])) {
            return;
        }
        switch ((Integer) data[1]) {
            case EVENT_ACTIVITY_RESULT:
                onActivityResult((Integer) data[2], (Integer) data[3], (Intent) data[4]);
                break;
            case EVENT_RESUME:
                onResume();
                break;
            // Any other event number is treated as destroy; EVENT_DESTROY is the only other one
            // sent.
            default:
                onDestroy();
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }
}
