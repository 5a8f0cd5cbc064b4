/*
 * Keeps observers in one list sorted by descending priority, with a parallel list holding each
 * priority at the same index. add and delete are synchronized and keep both lists aligned.
 * notifyObservers calls every observer in that order on the calling thread.
 */
package com.galnotra.sdk.base.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's observer registry. Observers with a higher priority are told first; null observers are
 * ignored.
 */
public class Observables {
    private static final Observables INTERNAL = new Observables();

    private final List<BaseObserver> observers = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public static Observables getInternal() {
        return INTERNAL;
    }

    public synchronized void addObserver(BaseObserver observer, int priority) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        int i = 0;
        // Skips every entry with an equal or higher priority, so equal priorities keep insertion
        // order: adding 5, 0, 5 gives the order 5, 5, 0.
        while (i < priorities.size() && priorities.get(i) >= priority) {
            i++;
        }
        observers.add(i, observer);
        priorities.add(i, priority);
    }

    public synchronized void deleteObserver(BaseObserver observer) {
        int i = observers.indexOf(observer);
        if (i >= 0) {
            observers.remove(i);
            priorities.remove(i);
        }
    }

    public void notifyObservers(int cmd, boolean success, Object[] data) {
        List<BaseObserver> copy;
        synchronized (this) {
            // observers may delete themselves while being told
            copy = new ArrayList<>(observers);
        }
        for (BaseObserver observer : copy) {
            // Observers added or removed during a notification do not change who is told this
            // time, since the loop walks the snapshot.
            observer.onUpdate(cmd, success, data);
        }
    }
}
