/*
 * Value object for one activity callback, passed from ForumEventDispatcher to each of its
 * listeners.
 */
package sh.lilith.lilithforum;

import android.app.Activity;

/**
 * An Activity callback of a forum activity, with the callback's arguments.
 */
public class ForumEvent {
    public enum ForumEventType {
        ACTIVITY_RESULT_CALLBACK,
        REQUEST_PERMISSION_CALLBACK
    }

    public final ForumEventType type;
    /**
     * For REQUEST_PERMISSION_CALLBACK, PermissionChecker reads args as an Integer request code, a
     * String[] of permissions and an int[] of grant results, in that order.
     */
    public final Object[] args;
    public final Activity activity;

    public ForumEvent(ForumEventType type, Object[] args, Activity activity) {
        this.type = type;
        this.args = args;
        this.activity = activity;
    }
}
