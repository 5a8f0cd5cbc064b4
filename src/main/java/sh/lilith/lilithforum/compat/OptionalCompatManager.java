/*
 * Singleton that hands out the forum's title-bar helper and an ICompat that reads the current
 * activity's declared screen orientation from the package manager.
 */
package sh.lilith.lilithforum.compat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

import sh.lilith.lilithforum.LilithForumManager;
import sh.lilith.lilithforum.ToolbarHelper;

public class OptionalCompatManager {
    public static final OptionalCompatManager INSTANCE = new OptionalCompatManager();

    /**
     * Created with the singleton, so all callers share one ToolbarHelper.
     */
    public final IToolbarHelperCompat toolbarHelper = new ToolbarHelper();
    public final ICompat compat = new ICompat() {
        // The orientation the game's activity declares in its manifest.
        @Override
        public int getDefaultOrientation() {
            // getActivityInfo with no flags reads the manifest entry of the current activity. A
            // null activity or a failed lookup goes to the catch.
            Activity activity = LilithForumManager.getInstance().getCurrentActivity();
            try {
                return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
            } catch (Exception e) {
                // UNSPECIFIED leaves the choice of orientation to the system.
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        }
    };

    public static OptionalCompatManager getInstance() {
        return INSTANCE;
    }

    public IToolbarHelperCompat getToolbarHelper() {
        return toolbarHelper;
    }

    public ICompat getCompat() {
        return compat;
    }

    public interface ICompat {
        int getDefaultOrientation();
    }

    /**
     * The forum title bar's views and their ids.
     */
    public interface IToolbarHelperCompat {
        /**
         * The id getters let a listener tell the items apart, and the view getters return each
         * view cast to whatever type the caller assigns it to.
         */
        int getToolbarItemBackgroundId();

        <T extends View> T getToolbarItemBackground();

        int getMoreButtonId();

        <T extends View> T getMoreButton();

        int getExitButtonId();

        <T extends View> T getExitButton();

        <T extends View> T getRotateButton();

        int getRotateButtonId();

        void registerToolBarItem(Activity activity, View.OnClickListener onClickListener);
    }
}
