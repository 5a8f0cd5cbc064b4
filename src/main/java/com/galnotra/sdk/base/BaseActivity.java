/*
 * Tracks every SDK activity from onCreate to onDestroy in one static list, so finishAllActivities
 * can close all open SDK screens at once. Observers added through an activity's addObserver are
 * also recorded on that activity, and onDestroy removes them from Observables, so they live only
 * as long as the screen. Result, resume and destroy callbacks go on to ActivityLifeCycleObserver
 * only for classes that carry NotifyLifeCycle.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's activities: keeps the list of open ones (finishAll closes them all), removes
 * the observers an activity added when it is destroyed, and hands the lifecycle of activities
 * marked @NotifyLifeCycle on to ActivityLifeCycleObservers.
 */
public class BaseActivity extends Activity {
    /**
     * Shared by all activities. An entry stays until that activity's onDestroy, so an activity
     * that is finishing but not yet destroyed is still listed.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /**
     * Holds only the observers added through this activity's addObserver; onDestroy removes each
     * one, and deleteObserver drops one early so it is not deleted twice.
     */
    private final List<BaseObserver> observers = new ArrayList<>();

    /**
     * The orientation the app fixed for the SDK's screens (setting lilith_sdk_orientation; 1
     * portrait, 0 landscape), or -1 when none is set.
     */
    public static int getOrientation() {
        return SDKConfig.INSTANCE.getConfigParams().integer("lilith_sdk_orientation", -1);
    }

    public static void finishAllActivities() {
        // Iterates over a copy, so the list can change while activities finish without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (notifiesLifeCycle()) ActivityLifeCycleObserver.notifyActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (notifiesLifeCycle()) ActivityLifeCycleObserver.notifyResume(this);
    }

    private boolean notifiesLifeCycle() {
        // Checks the runtime class itself. NotifyLifeCycle is not @Inherited, so a subclass of an
        // annotated activity does not forward callbacks unless it is annotated too.
        return getClass().isAnnotationPresent(NotifyLifeCycle.class);
    }

    @Override
    protected void onDestroy() {
        // Lifecycle observers hear of the destroy before this activity's observers are removed and
        // before it leaves the list; super.onDestroy runs last.
        if (notifiesLifeCycle()) ActivityLifeCycleObserver.notifyDestroy(this);
        for (BaseObserver observer : observers) {
            Observables.getInternal().deleteObserver(observer);
        }
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * Call before super.onCreate: a transparent activity shows only its own views over the game.
     */
    protected void setContentWithTransparentView(boolean transparent) {
        if (transparent) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
    }

    public void addObserver(BaseObserver observer, int priority) {
        observers.add(observer);
        Observables.getInternal().addObserver(observer, priority);
    }

    public void deleteObserver(BaseObserver observer) {
        observers.remove(observer);
        Observables.getInternal().deleteObserver(observer);
    }

    public void finishAll() {
        finishAllActivities();
    }

    public boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
