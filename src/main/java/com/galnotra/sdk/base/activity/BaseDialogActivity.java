/*
 * Dialog-style base screen. During onCreate it asks the subclass hooks getIsHiddenTitleView and
 * getIsFullScreen, and sets the window features before BaseActivity's onCreate runs. It holds at
 * most one LoadingDialog at a time and dismisses it on destroy. The back button goes to the
 * overridable onBackEvent, which finishes the screen by default.
 */
package com.galnotra.sdk.base.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.LoadingDialog;

/**
 * Base of the SDK's dialog-style screens: full screen and title per subclass, notch handling, a
 * toast, a loading dialog and a back event.
 */
public class BaseDialogActivity extends BaseActivity {
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate. The hooks are called before any subclass onCreate code runs, so they
        // must not rely on state set there.
        if (getIsHiddenTitleView()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (getIsFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    public boolean getIsFullScreen() {
        return false;
    }

    public boolean getIsHiddenTitleView() {
        return false;
    }

    /**
     * The layout's Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE: a landscape screen
     * may draw into the notch's short edges.
     */
    public void doNotchHandler(int orientation) {
        // Cutout modes exist only from API 28; in portrait, or on older devices, the window keeps
        // its default mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    public void showToast(int resId) {
        CommonToast.makeCommonText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog(String text) {
        // Dismisses any earlier dialog first, so two loading dialogs never stack.
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setText(text);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onBackPressed() {
        // Subclasses override onBackEvent, not this method, to change what back does.
        onBackEvent();
    }

    protected void onBackEvent() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away, so no dialog window stays attached to a
        // destroyed activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
