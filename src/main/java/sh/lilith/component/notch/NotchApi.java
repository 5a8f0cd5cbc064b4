/*
 * The component, made through API, installs a window-insets listener on the decor view at activity
 * create and clears it at destroy. On each insets pass it merges the status-bar and cutout insets
 * into one Rect. It reports to the listener only when that Rect differs from the last one
 * reported, passing the cutout's bounding rects alongside. Devices of a brand the listener
 * disables get no insets listener at all.
 */
package sh.lilith.component.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import sh.lilith.component.base.Components;

/**
 * Reports the window's safe area: the insets of the status bar and of a display cutout, and the
 * cutout's rects.
 */
public class NotchApi {
    public static final Components.Api<NotchComponent, NotchComponentListener> API = new Components.Api<NotchComponent, NotchComponentListener>() {
        @Override
        public NotchComponent create(NotchComponentListener listener) {
            return new NotchComponent(listener);
        }
    };

    public interface NotchComponentListener {
        void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> safeAreaRects);

        // Brands (Build.BRAND, lower case) whose devices get no safe-area reports; null for none.
        Set<String> getDisabledBrands();
    }

    public static class NotchComponent extends Components.Component {
        public final NotchComponentListener listener;
        /**
         * Holds the last reported insets; it is null until the first pass, so the first pass
         * always reports.
         */
        public Rect lastInsets;

        public NotchComponent(NotchComponentListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
            Set<String> disabled = listener.getDisabledBrands();
            // The brand is lower-cased with the root locale, so the disabled set must hold
            // lower-case names.
            if (disabled != null && disabled.contains(Build.BRAND.toLowerCase(Locale.ROOT))) {
                return;
            }
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                    // Asking for both types takes the larger value on each side: for example, a 24
                    // px status bar and an 80 px cutout at the top give top 80.
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
                    Rect rect = new Rect(insets.left, insets.top, insets.right, insets.bottom);
                    if (!rect.equals(lastInsets)) {
                        lastInsets = rect;
                        DisplayCutoutCompat cutout = windowInsets.getDisplayCutout();
                        // With no cutout, an empty list is passed rather than null.
                        listener.onSafeAreaInsetsChanged(rect, cutout == null ? new ArrayList<Rect>() : cutout.getBoundingRects());
                    }
                    // Hands the insets on to the view's default handling, so normal inset
                    // processing still happens.
                    return ViewCompat.onApplyWindowInsets(view, windowInsets);
                }
            });
        }

        @Override
        public void onActivityDestroy(Activity activity) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), null);
        }
    }
}
