/*
 * Listens to global layouts of the activity's first content child and sets that view's height to
 * the visible window frame. The listener holds the helper, so assist keeps no reference.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

// Keeps the content view's height in line with the visible window area (e.g. when the soft keyboard shows).
public class WindowResizeHelper {
    public View contentView;
    public FrameLayout.LayoutParams contentLayoutParams;
    public int previousVisibleHeight;

    public static void assist(Activity activity) {
        new WindowResizeHelper(activity);
    }

    public WindowResizeHelper(Activity activity) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged(WindowResizeHelper.this);
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void onLayoutChanged(WindowResizeHelper windowResizeHelper) {
        windowResizeHelper.resizeContent();
    }

    private void resizeContent() {
        int visibleHeight = computeVisibleHeight();
        // previousVisibleHeight starts at 0, so the first layout always applies. After that, an
        // unchanged frame skips requestLayout, which would otherwise fire another global layout.
        if (visibleHeight != previousVisibleHeight) {
            int height = contentView.getRootView().getHeight();
            // height minus (height minus visible) equals visibleHeight: with a 1920-pixel root and
            // an 1100-pixel visible frame, the content becomes 1100 tall.
            contentLayoutParams.height = height - (height - visibleHeight);
            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }
}
