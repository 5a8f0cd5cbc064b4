/*
 * Process-wide publish and subscribe hub. Listeners register on the single instance, and dispatch
 * builds one ForumEvent and hands it to each listener in registration order, on the calling
 * thread.
 */
package sh.lilith.lilithforum;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ForumEventDispatcher {
    public static final ForumEventDispatcher INSTANCE = new ForumEventDispatcher();

    public interface Listener {
        void onForumEvent(ForumEvent event);
    }

    public final List<Listener> listeners = new ArrayList<>();

    public static ForumEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // A listener added twice gets each event twice, and one unregister removes only its first
        // entry.
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void dispatch(ForumEvent.ForumEventType type, Object[] args, int source, Activity activity) {
        ForumEvent event = new ForumEvent(type, args, activity);
        // Iterating a copy lets a listener unregister itself or others during dispatch without a
        // ConcurrentModificationException. Listeners added meanwhile get only later events.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onForumEvent(event);
        }
    }
}
