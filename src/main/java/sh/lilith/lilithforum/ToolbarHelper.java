/*
 * Supplies the forum activity's title-bar views and their ids to OptionalCompatManager.
 * registerToolBarItem finds the button container and the exit and more buttons in the activity and
 * wires both buttons to one click listener. Only after that do the getters return views.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import sh.lilith.lilithforum.compat.OptionalCompatManager;

public class ToolbarHelper implements OptionalCompatManager.IToolbarHelperCompat {
    public ImageView moreButton;
    public ImageView exitButton;
    public View titleBarContainer;
    public ImageView rotateButton;

    @Override
    public int getToolbarItemBackgroundId() {
        return R.id.lilithforum_titlebar_buttons;
    }

    /**
     * The cast is unchecked: if a caller asks for a type the view is not, a ClassCastException is
     * thrown where the result is used. Before registration the getter returns null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getToolbarItemBackground() {
        return (T) titleBarContainer;
    }

    @Override
    public int getMoreButtonId() {
        return R.id.lilithforum_more;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getMoreButton() {
        return (T) moreButton;
    }

    @Override
    public int getExitButtonId() {
        return R.id.lilithforum_exit;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getExitButton() {
        return (T) exitButton;
    }

    /**
     * There is no rotate button here; null and id -1 tell callers it is absent.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T getRotateButton() {
        return null;
    }

    @Override
    public int getRotateButtonId() {
        return -1;
    }

    @Override
    public void registerToolBarItem(Activity activity, View.OnClickListener onClickListener) {
        titleBarContainer = activity.findViewById(R.id.lilithforum_titlebar_buttons);
        exitButton = activity.findViewById(R.id.lilithforum_exit);
        moreButton = activity.findViewById(R.id.lilithforum_more);
        exitButton.setOnClickListener(onClickListener);
        moreButton.setOnClickListener(onClickListener);
    }
}
