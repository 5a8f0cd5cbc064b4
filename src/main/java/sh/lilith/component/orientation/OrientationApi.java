/*
 * Each component keeps the activity and the last actual and device orientations, all seeded in
 * onActivityCreate. That call must come first, since getActualOrientation and the device check
 * read the stored activity. A configuration change always reports the raw configuration
 * orientation. It reports the actual and device orientations only when they differ from the stored
 * values. Requested orientations are passed straight through.
 */
package sh.lilith.component.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;

import sh.lilith.component.base.Components;

/**
 * Tells of the activity's orientations: the requested one, its configuration's, the actual one
 * (ActivityInfo portrait or landscape) and the display's rotation as an ActivityInfo orientation.
 */
public class OrientationApi {
    public static final Components.Api<OrientationComponent, OrientationComponentListener> API = new Components.Api<OrientationComponent, OrientationComponentListener>() {
        @Override
        public OrientationComponent create(OrientationComponentListener listener) {
            return new OrientationComponent(listener);
        }
    };

    public interface OrientationComponentListener {
        void onRequestedOrientationChanged(int orientation);

        void onConfigurationOrientationChanged(int orientation);

        void onActualOrientationChanged(int orientation);

        void onDeviceOrientationChanged(int orientation);
    }

    public static class OrientationComponent extends Components.Component {
        public final OrientationComponentListener listener;
        public Activity activity;
        /**
         * Both start at -1 and are set in onActivityCreate; after that they change only together
         * with a listener call.
         */
        public int actual = -1;
        public int device = -1;

        public OrientationComponent(OrientationComponentListener listener) {
            this.listener = listener;
        }

        public int getActualOrientation() {
            return actualOf(activity.getResources().getConfiguration());
        }

        @Override
        public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
            this.activity = activity;
            actual = getActualOrientation();
            device = deviceOrientation();
        }

        @Override
        public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
            // This is sent on every configuration change, even without a rotation, and carries a
            // Configuration constant, unlike the ActivityInfo values of the other two callbacks.
            listener.onConfigurationOrientationChanged(newConfig.orientation);
            if (actualOf(newConfig) != actual) {
                actual = actualOf(newConfig);
                listener.onActualOrientationChanged(actual);
            }
            // Rotation is read from the display at this moment, not from newConfig.
            if (deviceOrientation() != device) {
                device = deviceOrientation();
                listener.onDeviceOrientationChanged(device);
            }
        }

        @Override
        public void onActivitySetRequestedOrientation(Activity activity, int requestedOrientation) {
            listener.onRequestedOrientationChanged(requestedOrientation);
        }

        private static int actualOf(Configuration configuration) {
            // Anything that is not landscape, including an undefined orientation, counts as
            // portrait.
            return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        private int deviceOrientation() {
            // For example, ROTATION_90 maps to landscape and ROTATION_270 to reverse landscape,
            // while ROTATION_0 and any other value map to portrait.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }
}
