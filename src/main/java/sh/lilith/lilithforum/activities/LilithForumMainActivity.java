/*
 * Hosts the forum web page in a WebView and connects it to native features. Startup reads the
 * saved server URL from a SharedPreferences file named after this class, appends account and
 * platform query parameters taken from the launching intent, and loads the result. The page calls
 * back in two ways: through "jsbridge" URLs intercepted in shouldOverrideUrlLoading, and through a
 * JavaScript interface on this activity. Each bridge request stores its handler name in a field,
 * then starts a permission check, a picker, a chooser or a broadcast. When that finishes, the
 * result is posted back to the page as JSON, either through JSBridgeModel.sendResult or through
 * Bridge.postMessage. The activity also pads the content for display cutouts, draws coloured
 * strips over the unsafe edges, and keeps itself in portrait.
 */
package sh.lilith.lilithforum.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.component.base.Components;
import sh.lilith.component.notch.NotchApi;
import sh.lilith.component.orientation.OrientationApi;
import sh.lilith.lilithforum.ForumCallbackNotifier;
import sh.lilith.lilithforum.ForumConfig;
import sh.lilith.lilithforum.ForumConstants;
import sh.lilith.lilithforum.ForumEvent;
import sh.lilith.lilithforum.ForumEventDispatcher;
import sh.lilith.lilithforum.ImageSize;
import sh.lilith.lilithforum.JsBridgeRegistry;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.LilithForumManager;
import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.SdkVersion;
import sh.lilith.lilithforum.AppUtils;
import sh.lilith.lilithforum.BitmapUtils;
import sh.lilith.lilithforum.ContextHelper;
import sh.lilith.lilithforum.DeviceInfoUtils;
import sh.lilith.lilithforum.NetworkStateHelper;
import sh.lilith.lilithforum.SnackbarUtils;
import sh.lilith.lilithforum.TaskExecutor;
import sh.lilith.lilithforum.WindowResizeHelper;
import sh.lilith.lilithforum.common.IPermissionCheck;
import sh.lilith.lilithforum.common.ImageUploadManager;
import sh.lilith.lilithforum.common.JSBridgeModel;
import sh.lilith.lilithforum.common.LilithForumJavascriptCallbackHelper;
import sh.lilith.lilithforum.compat.OptionalCompatManager;
import sh.lilith.lilithforum.receivers.LilithForumSendActionReceiver;
import sh.lilith.lilithforum.webview.LilithForumWebViewClient;

/**
 * One instance holds all bridge state in plain fields, so only one pending request of each kind is
 * tracked; a new request of the same kind replaces the stored handler or callback. The activity is
 * its own web view client callback, notch and orientation listener, permission-check owner and
 * toolbar click listener.
 */
public class LilithForumMainActivity extends AppCompatActivity implements LilithForumWebViewClient.Callback, NotchApi.NotchComponentListener, OrientationApi.OrientationComponentListener, IPermissionCheck, View.OnClickListener {

    /**
     * Request codes for startActivityForResult. FILE_CHOOSER_RESULT_CODE answers the page's own
     * file input through uploadMessage or uploadMessageAboveL. FILE_CHOOSER_JS_RESULT_CODE answers
     * the bridge select-image action by posting a file list to the page.
     */
    public final static int FILE_CHOOSER_RESULT_CODE = 20000;
    public final static int FILE_CHOOSER_JS_RESULT_CODE = 20001;
    /**
     * Codes passed to mChecker.request. The five-argument onRequestPermissionsResult branches on
     * them, and onShowRationalDialog maps the write, read and read-input codes to the album
     * explanation text.
     */
    public final static int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2001;
    public final static int REQUEST_SETTINGS_WRITE_EXTERNAL_STORAGE = 2005;
    public final static int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 2003;
    public final static int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT = 2006;

    /**
     * Keys in the SharedPreferences file named after this class. startLoad reads the server URL,
     * access type and game server. loadWebPage reads the last orientation, and setViewOrientation
     * writes it.
     */
    public final static String SP_PARAM_SERVER_URL = "lilith_forum_sp_param_server_url";
    public final static String SP_PARAM_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
    public final static String SP_PARAM_GAME_SERVER = "lilith_forum_sp_param_game_server";
    public final static String SP_PARAM_LAST_ORIENTATION = "lilith_forum_sp_param_last_orientation";
    public final static String SP_PARAM_ONLINE_TIME = "lilith_forum_sp_param_online_time";

    /**
     * uploadMessage is set by the openFileChooser overloads and uploadMessageAboveL by
     * onShowFileChooser. Each is answered once and then set to null, so a later picker result is
     * never delivered to a stale callback.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    public ViewGroup mContentView;
    public WebView mWebView;

    public PermissionChecker mChecker;
    public Components components;

    public BroadcastReceiver mReceiver;
    public BroadcastReceiver mSendActionReceiver;
    public View mBtnBg;
    public View mTitleBar;

    public ImageView mExitImg;
    public ImageView mHasMoreImg;

    public ProgressBar mLoadingProgress;

    /**
     * Set from the save-image bridge parameters. It is read later by saveImageToAlbum, which runs
     * in the background only after the write permission is granted.
     */
    public String imgUrl;
    public Context context;
    /**
     * Handler names remembered per bridge action. Results that arrive later, from a permission
     * result, an activity result or a broadcast, use these names to find the matching model in
     * JsBridgeRegistry.
     */
    public String mSaveImageHandler;
    public String mSelectImageHandler;
    public String mBindAccountHandler;
    public String mBindPhoneHandler;
    public String mSharePostHandler;

    /**
     * Both start empty rather than null, so createParams produces "access_type=" and
     * "game_server=" even before startLoad copies the saved values in.
     */
    public String mAccessType = "";
    public String mGameServer = "";

    /**
     * Holds the whole saved server URL, not only its host. shouldOverrideUrlLoading compares links
     * against it through isServerUrl. It stays null when no server URL is saved, and then every
     * non-bridge link stays inside the WebView.
     */
    public String serverUrlHost;

    /**
     * Set to true by loadWebPage before anything is loaded and cleared only by reloadWebPage. As a
     * result, only the first loadWebPage call after creation or after each reload has any effect.
     */
    public boolean mIsStartLoadWebPage = false;

    /**
     * Maps the decoded URI string, which the page receives as "uri", to the original Uri. It is
     * cleared on each select-image request, filled by the picker result, and drained entry by
     * entry as uploadImageWithJs consumes entries. Because it is a HashMap, the files array
     * follows hash order rather than the order of picking.
     */
    public Map<String, Uri> mResultUriList = new HashMap<>();

    /**
     * onProgressChanged only makes the progress bar visible while this is true, so a page that hid
     * the title bar does not get a bar back on the next navigation.
     */
    public boolean mIsTitleBarVisible = true;


    // virtual back key pressed when a page is switched using js.
    public boolean mIsSwitchPage = false;

    /**
     * Set in onStart and subtracted in onStop to get the whole seconds the forum was visible.
     */
    public long mOpenForumTime;


    @Override
    public void attachBaseContext(Context newBase) {
        // The locale wrapper must be applied before super, because a base context can be attached
        // only once and every resource this activity resolves comes from it.
        newBase = ContextHelper.attachLocale(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Returns the display name for content: URIs by querying the content resolver. For other
     * schemes, or when the query gives nothing, it falls back to the text after the last '/' of
     * the path. For example, the path "/sdcard/a/b.jpg" gives "b.jpg". It returns null when the
     * uri is null or has no scheme.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri != null) {
            if(uri.getScheme() != null) {
                if (uri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        // The cursor is closed in finally, so a failing getString does not leak
                        // it.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                // The content query can also leave result null, for example when the provider
                // returns no rows. The same path fallback then applies to content URIs too.
                if (result == null) {
                    result = uri.getPath();
                    if (result != null) {
                        int cut = result.lastIndexOf('/');
                        if (cut != -1) {
                            result = result.substring(cut + 1);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Called from the back-press script in onBackPressed with the value returned by the page's
     * router. JavascriptInterface methods run off the main thread, so the native back action is
     * posted to the main looper. A value of true means the page handled back itself, and nothing
     * happens natively.
     */
    @JavascriptInterface
    public void getGoBackResult(boolean value) {
        android.util.Log.e("getGoBackResult", "value = " + value);
        if (!value) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Calling the superclass directly skips this class's onBackPressed
                        // override, which would only ask the page again. If the framework's back
                        // handling throws NullPointerException, the activity finishes instead.
                        LilithForumMainActivity.super.onBackPressed();
                    } catch (NullPointerException e) {
                        android.util.Log.e("LilithForumMainActivity", "Catch the NullPointException in FragmentActivity.onBackPressed");
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE:
            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT:
                return getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
            default:
                return null;
        }
    }

    /**
     * API 33 and above use the media-read permissions; older levels use the external-storage pair.
     * The result handlers look only at grantResults[0], so the first entry of each array decides
     * whether the request counts as granted.
     */
    public String[] getPermissionList() {
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        } else {
            permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }

        return permissions;
    }

    @Override
    public Activity getOwnerActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean permissionsNeverAsk, boolean deniedButDoNoAsk) {

        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The save downloads the bitmap from imgUrl, so it runs on a background thread.
                // onSaveImageFinished later moves the reply back to the UI thread.
                TaskExecutor.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        saveImageToAlbum(imgUrl);
                    }
                });
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                AppUtils.getBooleanResource(context, "lilith_sdk_is_show_privacy_dialog", false);
                showPermissionDialog(requestCode, permissionsNeverAsk, deniedButDoNoAsk, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, getPermissionList(), true);
            }
        } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                openImageChooser(FILE_CHOOSER_JS_RESULT_CODE);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showPermissionDialog(requestCode, permissionsNeverAsk, deniedButDoNoAsk, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE, getPermissionList(), true);
            }
        } else if (requestCode == REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooser(FILE_CHOOSER_RESULT_CODE);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The page's pending file input is released with an empty array before the dialog
                // is shown. If the user retries from the dialog, the retry goes through the normal
                // read-input path again.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }

                showPermissionDialog(requestCode, permissionsNeverAsk, deniedButDoNoAsk, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT, getPermissionList(), true);
            }
        }
    }

    /**
     * Picks one of three outcomes from the two flags. If permissionsNeverAsk is true, it shows a
     * snackbar whose action opens settings. If it is false and deniedButDoNoAsk is true, it shows
     * a modal dialog whose OK button requests again. If both are false, nothing is shown.
     */
    private void showPermissionDialog(int requestCode, boolean permissionsNeverAsk, boolean deniedButDoNoAsk, final int retryRequestCode, final String[] permissions, final boolean showPrivacy) {
        String message = onShowRationalDialog(requestCode, null);

        if (!permissionsNeverAsk) {
            if (deniedButDoNoAsk) {
                AlertDialog dialog = new AlertDialog.Builder(getOwnerActivity())
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.lilithchat_sdk_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Runtime permission requests exist only from API 23, so below
                                    // that OK only closes the dialog.
                                    mChecker.request(retryRequestCode, permissions, showPrivacy);
                                }
                            }
                        })
                        .setNegativeButton(R.string.lilithchat_sdk_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();

                                // Cancel gives up on the page's file input. It receives an empty
                                // array so its callback does not stay pending.
                                if (uploadMessageAboveL != null) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                                    uploadMessageAboveL = null;
                                }
                            }
                        })
                        .create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                try {
                    Window window = dialog.getWindow();
                    Display display = getOwnerActivity().getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // The dialog is sized to 90% of the display width, for example 972 px on a
                    // 1080 px wide display. Any failure here is ignored and leaves the default
                    // size.
                    attributes.width = (int) (display.getWidth() * 0.9);
                    attributes.gravity = Gravity.CENTER;
                    window.setAttributes(attributes);
                } catch (Exception e) {
                    // ignore
                }
            }

            return;
        }

        Snackbar snackbar = SnackbarUtils.make(this, message)
                .setAction(R.string.lilithchat_sdk_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry code is passed along with the settings request, so the checker
                        // can tie its later result to the same action.
                        mChecker.openSettings(retryRequestCode);
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));

        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackbar.show();
    }

    /**
     * Only handles FILE_CHOOSER_RESULT_CODE while uploadMessageAboveL is pending. Multiple picks
     * are read from clip data, but when the intent also has a data string, that single URI
     * replaces the clip list because it is assigned last. A cancel, or a result with no intent,
     * sends an empty array.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results == null) {
            uploadMessageAboveL.onReceiveValue(new Uri[]{});
        } else {
            uploadMessageAboveL.onReceiveValue(results);
        }
        // Cleared in every path, so the next file input from the page gets a fresh callback.
        uploadMessageAboveL = null;
    }

    /**
     * Can be called from the background save thread, so the reply to the page is built and sent on
     * the UI thread. The model is looked up by the handler stored when the save-image request
     * arrived.
     */
    private void onSaveImageFinished(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSBridgeModel model = JsBridgeRegistry.getInstance().getModel(mSaveImageHandler);

                JSONObject callback = new JSONObject();

                try {
                    callback.put("handler", model.handler);

                    JSONObject data = new JSONObject();

                    data.put("success", success);

                    callback.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                model.sendResult(mWebView, callback);
            }
        });
    }

    /**
     * Used only for the page's own file input. The read-input code makes a granted request open
     * the picker with FILE_CHOOSER_RESULT_CODE. The privacy flag comes from a boolean resource and
     * defaults to true.
     */
    private void openImageCheckJsPermission() {
        boolean showPrivacy = AppUtils.getBooleanResource(context, "lilith_sdk_is_show_privacy_dialog", true);
        mChecker.request(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT, getPermissionList(), showPrivacy);
    }

    /**
     * From KitKat on, it picks from external media images; older levels use ACTION_GET_CONTENT for
     * images. The request code passed in decides which branch of onActivityResult handles the
     * result.
     */
    private void openImageChooser(int forumRequestCode) {
        Intent i;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
        } else {
            i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
        }

        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        startActivityForResult(chooserIntent, forumRequestCode);
    }

    /**
     * Wires the web view client callback, a chrome client for file input and progress, the
     * settings the bridge depends on, and two JavaScript interfaces. Nothing is done when the
     * layout has no WebView.
     */
    private void initWebView() {
        if (mWebView != null) {
            LilithForumWebViewClient client = new LilithForumWebViewClient();
            client.setCallback(this);
            mWebView.setWebViewClient(client);

            WebChromeClient chromeClient = new WebChromeClient() {

                // These openFileChooser overloads are not declared by the public WebChromeClient,
                // so they carry no @Override. All of them route into the same permission check as
                // onShowFileChooser.
                public void openFileChooser(ValueCallback<Uri> valueCallback) {
                    uploadMessage = valueCallback;

                    openImageCheckJsPermission();
                }

                public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                    uploadMessage = valueCallback;
                    openImageCheckJsPermission();

                }

                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                    uploadMessage = valueCallback;
                    openImageCheckJsPermission();

                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    uploadMessageAboveL = filePathCallback;
                    openImageCheckJsPermission();
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // The bar is shown when a load is under 100%, the bar is hidden, and the title
                    // bar is visible. It is hidden again at 100%. For example, progress 30 with a
                    // visible title bar shows it, and progress 100 hides it.
                    if (progress < 100 && mLoadingProgress.getVisibility() == ProgressBar.GONE) {

                        if (mIsTitleBarVisible) {
                            mLoadingProgress.setVisibility(ProgressBar.VISIBLE);
                        }

                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Animated progress updates exist only from API 24; older levels set the
                        // value directly.
                        mLoadingProgress.setProgress(progress, true);
                    } else {
                        mLoadingProgress.setProgress(progress);
                    }
                    if (progress >= 100) {
                        mLoadingProgress.setVisibility(ProgressBar.GONE);
                    }
                }
            };

            mWebView.setWebChromeClient(chromeClient);

            WebSettings settings = mWebView.getSettings();

            settings.setSavePassword(false);
            // JavaScript is required for both the jsbridge URLs and the registered interfaces. DOM
            // storage and database support keep the page's local storage working.
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setLightTouchEnabled(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Registers this activity under the JavaScript name that the onBackPressed script
            // calls for getGoBackResult, so the two strings must stay the same.
            mWebView.addJavascriptInterface(this, "LilithForumCallbackHelper");

            mWebView.addJavascriptInterface(LilithForumJavascriptCallbackHelper.getInstance(), LilithForumJavascriptCallbackHelper.getJavaScriptName());
        }
    }

    /**
     * Builds the query string from intent extras, the access type and game server fields, the
     * platform helper and the configured environment id. The url parameter is reused as the
     * separator: "?" when the URL has no query yet, otherwise "&". It returns null when app_id,
     * app_uid, app_token, role_id or locale is missing.
     */
    private String createParams(String url) {
        String appId = getIntent().getStringExtra("app_id");
        String userId = getIntent().getStringExtra("app_uid");
        String userToken = getIntent().getStringExtra("app_token");
        String roleId = getIntent().getStringExtra("role_id");
        String locale = getIntent().getStringExtra("locale");

        String extInfo = "";

        // ext_info and env_id are added only when present. Without them the string ends at
        // forum_sdk_version.
        if (getIntent().hasExtra("ext_info")) {
            extInfo = "&ext_info=" + getIntent().getStringExtra("ext_info");
        }

        String envInfo = "";

        if (!TextUtils.isEmpty(ForumConfig.getInstance().envId)) {
            envInfo = "&env_id=" + ForumConfig.getInstance().envId;
        }

        String accessType = mAccessType;
        String gameServer = mGameServer;

        if (url.contains("?")) {
            url = "&";
        } else {
            url = "?";
        }

        if (appId == null || userId == null || userToken == null || roleId == null || locale == null) {
            return null;
        }

        // For a URL without '?', the result starts "?forum_id=1&forum_sdk_platform=", followed by
        // the remaining key=value pairs in this fixed order. Values are joined in exactly as they
        // are read.
        String params = url + "forum_id=1&forum_sdk_platform="
                + DeviceInfoUtils.getSdkPlatform(context)
                + "&access_type=" + accessType
                + "&game_server=" + gameServer
                + "&app_id=" + appId
                + "&app_token=" + userToken
                + "&app_uid=" + userId
                + "&role_id=" + roleId
                + "&locale=" + locale
                + "&forum_sdk_version=" + SdkVersion.versionName + extInfo + envInfo;

        return params;
    }

    /**
     * Splits off any fragment, appends the parameters from createParams, and puts the fragment
     * back at the end. For example, "…/f?a=1#top" becomes
     * "…/f?a=1&forum_id=1…&orientation=portrait#top". A null or empty URL, or a missing WebView,
     * is ignored.
     */
    final void loadWebPage(String url) {
        if (url == null || url.length() <= 0 || mWebView == null) {
            return;
        }

        // ignore repeated load requests until the flag is reset
        if (mIsStartLoadWebPage) {
            return;
        }

        String tagPart = "";

        if (url.contains("#")) {
            // The split limit of 2 keeps any later '#' characters inside the fragment.
            String[] urls = url.split("#", 2);
            tagPart = urls[1];
            url = urls[0];
        }

        // The flag is set before the parameters are built. If createParams returns null, nothing
        // loads, and later calls are still blocked until reloadWebPage clears the flag.
        mIsStartLoadWebPage = true;

        String params = createParams(url);

        // When the URL already mentions "orientation", as the URLs built by the load-page bridge
        // action do, no orientation parameter is added. Otherwise the value appended is always
        // portrait.
        if (!url.contains("orientation")) {
            String sharedPreferencesName = LilithForumMainActivity.class.getName();
            SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);

            int orientation = sharedPreferences.getInt(SP_PARAM_LAST_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                orientation = OptionalCompatManager.getInstance().getCompat().getDefaultOrientation();
            }

            if (params != null) {
                params += "&orientation=portrait";
            }
        }

        url += params;

        // A page is loaded only when all required intent extras were present.
        if (params != null) {
            if (tagPart.length() > 0) {
                url += "#" + tagPart;
            }

            mWebView.loadUrl(url);
        }
    }

    /**
     * Does nothing when no server URL is saved. The access type and game server fields are filled
     * before loadWebPage, because createParams reads them. The intent's page_url is used only when
     * isServerUrl accepts it against the saved server; otherwise the server URL itself is loaded.
     */
    public void startLoad() {
        String sharedPreferencesName = LilithForumMainActivity.class.getName();
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);

        String serverUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);

        if (serverUrl == null || serverUrl.length() <= 0) {
            return;
        }
        String pageUrl = null;
        if (getIntent().hasExtra("page_url")) {
            pageUrl = getIntent().getStringExtra("page_url");
        }

        serverUrlHost = serverUrl;
        mAccessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
        mGameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");

        if (pageUrl != null && pageUrl.length() > 0 && isServerUrl(pageUrl, serverUrl)) {
            loadWebPage(pageUrl);
        } else {
            loadWebPage(serverUrl);
        }
    }

    /**
     * A URL counts as belonging to the server only if three checks pass: it contains the whole
     * saved server string, its host equals the server host ignoring case, and its scheme matches
     * when the server has one. So a link on the same host that is served over a different scheme
     * is treated as external.
     */
    private boolean isServerUrl(String url, String serverUrl) {
        if (url == null || serverUrl == null || !url.contains(serverUrl)) {
            return false;
        }
        Uri server = Uri.parse(serverUrl);
        String serverHost = server.getHost();
        String serverScheme = server.getScheme();
        if (serverHost == null) {
            // A saved value without a scheme parses with a null host. Prefixing "//" makes the
            // text up to the first '/' parse as the host, and any scheme is then accepted.
            serverHost = Uri.parse("//" + serverUrl).getHost();
            serverScheme = null;
        }
        Uri target = Uri.parse(url);
        if (serverHost == null || !serverHost.equalsIgnoreCase(target.getHost())) {
            return false;
        }
        return serverScheme == null || serverScheme.equalsIgnoreCase(target.getScheme());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is told to finish, but the rest of onCreate still runs. Its
        // receivers and checker therefore exist for onDestroy to release.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_forum_main);

        // Registers the activity with the manager and reports the forum as open. onDestroy does
        // the reverse with removeActivity and notifyForumClosed.
        LilithForumManager.getInstance().stopRedPointTimer();
        LilithForumManager.getInstance().addActivity(this);
        ForumCallbackNotifier.getInstance().notifyForumOpen();

        WindowResizeHelper.assist(this);
        // Requests portrait before components exist. The setRequestedOrientation override
        // therefore skips notifying components here, and on API 26 and 27 it drops the request
        // entirely.
        initViewOrientation();

        // Must be assigned before startLoad, because createParams passes context to the platform
        // helper.
        context = this;

        mContentView = findViewById(R.id.lilithforum_content);

        mWebView = findViewById(R.id.lilithforum_webview);

        mBtnBg = findViewById(R.id.lilithforum_titlebar_buttons);

        // This activity is registered as the click listener. onClick then compares view ids
        // against the ids reported by the same toolbar helper.
        OptionalCompatManager.getInstance().getToolbarHelper().registerToolBarItem(this, this);

        mTitleBar = findViewById(R.id.lilithforum_titlebar);

        // The colour resource is looked up by name. A result of 0 means it is not defined, and the
        // default notch background colour is used instead; UnsafeAreaView follows the same rule.
        int color = AppUtils.getColorResId(context, "lilith_forum_title_bar_color");

        if (color != 0) {
            mTitleBar.setBackgroundColor(context.getResources().getColor(color));
        } else {
            mTitleBar.setBackgroundColor(context.getResources().getColor(R.color.notchBg));
        }

        mLoadingProgress = findViewById(R.id.lilithforum_progress);

        startLoad();

        // Both receivers are unregistered in onDestroy, so these two calls must stay paired.
        registerReceivers();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // This activity is the listener for both components. The notch component is what delivers
        // onSafeAreaInsetsChanged.
        components = new Components.Builder(this)
                .withComponent(NotchApi.API, this)
                .withComponent(OrientationApi.API, this)
                .build();

        components.onActivityCreate(this, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        initWebView();

        mChecker = new PermissionChecker(this);
        // Attached here and detached in onDestroy. Permission results reach the five-argument
        // onRequestPermissionsResult through this checker.
        mChecker.attach();

        LilithForumManager.getInstance().quickLogin();
    }

    private void initViewOrientation() {
        // Always portrait. On API 26 and 27 the override below ignores the call.
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Other listeners get the result first. Any exception they throw is swallowed, so the
            // forum's own handling below always runs.
            ForumEventDispatcher.getInstance().dispatch(ForumEvent.ForumEventType.ACTIVITY_RESULT_CALLBACK, new Object[]{requestCode, resultCode, data}, 1, this);

            if (components != null) {
                components.onActivityResult(this, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // ignore
        }

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null)
                return;
            // The result is null when the user cancelled or no intent came back. The single-Uri
            // callback then receives Uri.EMPTY instead of null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When the array callback is pending, it takes priority and is handled by
            // onActivityResultAboveL.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                if (result == null) {
                    result = Uri.EMPTY;
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == FILE_CHOOSER_JS_RESULT_CODE) {

            // The reply has the shape {"handler":…, "data":{"selected":…, "files":[…]}} and is
            // posted through Bridge.postMessage. A null intent means cancel and yields selected
            // false with no files.
            JSONObject callback = new JSONObject();

            try {
                callback.put("handler", mSelectImageHandler);

                JSONObject callbackData = new JSONObject();

                if (data == null) {
                    callbackData.put("selected", false); // cancel
                } else {
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            // The decoded string is the key the page receives as "uri" and later
                            // sends back to uploadImageWithJs. Picking the same URI twice keeps a
                            // single entry.
                            mResultUriList.put(Uri.decode(uri.toString()), uri);
                        }
                    } else {
                        Uri intentData = data.getData();

                        if (intentData != null) {
                            mResultUriList.put(Uri.decode(intentData.toString()), intentData);
                        }
                    }

                    JSONArray files = new JSONArray();

                    // The map was cleared when the select-image request arrived, so it holds only
                    // this pick.
                    for (String uriKey : mResultUriList.keySet()) {
                        Uri uri = mResultUriList.get(uriKey);

                        JSONObject file = new JSONObject();

                        String fileName = getFileName(uri);

                        // Each file reports its scaled dimensions and its byte size from
                        // getImageSize. Unreadable files report 0 for both.
                        final Pair<Long /* fileSize */, ImageSize /* imageSize */> imageParam = getImageSize(uri);

                        ImageSize imageSize = imageParam.second;

                        file.put("width", imageSize.width);
                        file.put("height", imageSize.height);

                        long fileSize = imageParam.first;

                        file.put("size", fileSize);

                        // The extension is taken from the last dot. The regex keeps the dot plus
                        // the alphanumeric run after it, so "photo.JPG?x=1" yields ".JPG". A name
                        // without a dot gets no ext_name key.
                        int extDotIndex = fileName.lastIndexOf(".");

                        if (extDotIndex != -1) {
                            String extName = fileName.substring(extDotIndex);

                            extName = extName.replaceAll("(\\.[0-9a-zA-Z]+).*$", "$1");

                            file.put("ext_name", extName);
                        }

                        file.put("uri", uriKey);

                        files.put(file);
                    }

                    callbackData.put("files", files);

                    callbackData.put("selected", true);
                }

                callback.put("data", callbackData);

                // The JSON text is embedded directly in a javascript: URL and evaluated by the
                // page.
                String url = "javascript:Bridge.postMessage(" + callback.toString() + ");void(0);";

                mWebView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a file path for the Uri through the upload manager, reads the file length, and
     * decodes only the bounds. The size is then scaled to ImageUploadManager.SIZE_LIMIT by
     * BitmapUtils. A FileNotFoundException gives size 0 and 0×0 dimensions.
     */
    private Pair<Long, ImageSize> getImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated. Undecodable files leave them at -1.
        options.inJustDecodeBounds = true;

        String path;

        try {
            path = ImageUploadManager.getInstance().getFilePath(uri);

            File file = new File(path);

            long fileSize = file.length();

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

            ImageSize imageSize = new ImageSize(actualWidth, actualHeight);

            imageSize = BitmapUtils.scaleSize(imageSize, ImageUploadManager.SIZE_LIMIT);

            return new Pair<>(fileSize, imageSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return new Pair<>(0L, new ImageSize(0, 0));
    }


    @Override
    public void onBackPressed() {
        // The page decides first. When window.lilith_native_router.goBack is absent, the
        // expression evaluates to false, so getGoBackResult falls back to native back. Super is
        // never called here, which is why getGoBackResult calls it instead.
        String js = "javascript:LilithForumCallbackHelper.getGoBackResult(" + "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false" + ");void(0);";
        mWebView.loadUrl(js);
    }

    @Override
    public void onClick(View v) {
        OptionalCompatManager.IToolbarHelperCompat compat = OptionalCompatManager.getInstance().getToolbarHelper();

        // The exit button finishes the activity directly. The more and rotate buttons only post a
        // message to the page and leave the rest to it.
        if (v.getId() == compat.getExitButtonId()) {
            finish();
        } else if (v.getId() == compat.getMoreButtonId()) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("handler", "has_more");
            } catch (JSONException e) {
                // ignore
            }

            String js = "javascript:Bridge.postMessage(" + jsonObject.toString() + ");void(0);";
            mWebView.loadUrl(js);
        } else if (v.getId() == compat.getRotateButtonId()) {
            int orientation = components.getComponent(OrientationApi.API).getActualOrientation();
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("handler", "page_switch");

                // The page is asked for the opposite of the current actual orientation: landscape
                // when portrait, otherwise portrait.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    jsonObject.put("orientation", "landscape");
                } else {
                    jsonObject.put("orientation", "portrait");
                }
            } catch (JSONException e) {
                // ignore
            }

            String js = "javascript:Bridge.postMessage(" + jsonObject.toString() + ");void(0);";
            // Set before posting, so the page's load-page bridge request that follows is accepted
            // by shouldOverrideUrlLoading.
            mIsSwitchPage = true;
            mWebView.loadUrl(js);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (components != null) {
            components.onActivityConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mOpenForumTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        long user_logout_time = System.currentTimeMillis();
        // Whole seconds visible, truncated; for example, 125,900 ms gives 125. A report is sent on
        // every stop, not only when the forum closes.
        long mOnLineTime = (user_logout_time - mOpenForumTime) / 1000;


        // The content array always holds one string, the online seconds.
        String[] list = new String[]{String.valueOf(mOnLineTime)};
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < list.length; i++) {
            jsonArray.put(list[i]);
        }
        JSONObject report = new JSONObject();

        try {
            report.put("event_time", String.valueOf(user_logout_time));
            report.put("event", "user_logout");
            report.put("content", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LilithForumManager.getInstance().reportOnlineTime(report);
    }

    @Override
    public void onDestroy() {
        // Tears down in roughly the reverse order of onCreate, then asks the manager for its
        // current activity and adjusts that activity's orientation.
        super.onDestroy();

        if (components != null) {
            components.onActivityDestroy(this);
        }

        LilithForumManager.getInstance().removeActivity(this);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mSendActionReceiver);

        mChecker.detach();

        ForumCallbackNotifier.getInstance().notifyForumClosed();

        if (mWebView != null) {
            // Child views are removed before destroy, and nothing may use mWebView after this
            // point.
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        Activity activity = LilithForumManager.getInstance().getCurrentActivity();
        if (activity != null) {
            setRequestedOrientationIfNeeded(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ForumEventDispatcher.getInstance().dispatch(ForumEvent.ForumEventType.REQUEST_PERMISSION_CALLBACK, new Object[]{requestCode, permissions, grantResults}, 1, this);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 and 27, every orientation request from this activity is dropped, and
        // components are not notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O /* api 26 */ && Build.VERSION.SDK_INT < Build.VERSION_CODES.P /* api 28 */) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);

        if (components != null) {
            components.onActivitySetRequestedOrientation(this, requestedOrientation);
        }
    }

    /**
     * Acts only on API 26 and 27, only when the given activity requests portrait and the default
     * orientation is not portrait. A registered listener can veto by returning true; otherwise the
     * activity gets sensor landscape.
     */
    private void setRequestedOrientationIfNeeded(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                return;

            if (OptionalCompatManager.getInstance().getCompat().getDefaultOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return;
            }

            LilithForum.OrientationRequestListener listener = LilithForumManager.getInstance().getOrientationListener();
            boolean result = false;

            if (listener != null) {
                result = listener.onInterceptOrientationRequest(LilithForum.ORIENTATION_LANDSCAPE);
            }

            if (result) {
                return;
            }

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

    }

    /**
     * Stores the value under SP_PARAM_LAST_ORIENTATION and then applies it. apply() writes
     * asynchronously, so a read made right away still sees the new value in memory.
     */
    private void setViewOrientation(int orientation) {
        String sharedPreferencesName = LilithForumMainActivity.class.getName();
        SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesName, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(SP_PARAM_LAST_ORIENTATION, orientation);

        editor.apply();

        setRequestedOrientation(orientation);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Every jsbridge URL is consumed by returning true, even when no action matches. The close
        // action must match exactly; the other actions match by prefix, so they can carry a query
        // such as handler.
        if (url != null && url.startsWith("jsbridge")) {

            if (url.equals(JsBridgeRegistry.CLOSE_ACTION)) {
                finish();
            } else if (url.startsWith(JsBridgeRegistry.SHOW_TITLE_BAR_ACTION)) {
                // Showing the title bar also shows the progress bar, and hiding it hides both. The
                // flag keeps onProgressChanged consistent with this.
                mIsTitleBarVisible = true;
                mTitleBar.setVisibility(View.VISIBLE);
                mLoadingProgress.setVisibility(View.VISIBLE);
            } else if (url.startsWith(JsBridgeRegistry.HIDE_TITLE_BAR_ACTION)) {
                mIsTitleBarVisible = false;
                mTitleBar.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.GONE);
            } else if (url.startsWith(JsBridgeRegistry.SHOW_EXIT_BTN_ACTION)) {
                mBtnBg.setVisibility(View.VISIBLE);
            } else if (url.startsWith(JsBridgeRegistry.HIDE_EXIT_BTN_ACTION)) {
                mBtnBg.setVisibility(View.GONE);
            } else if (url.startsWith(JsBridgeRegistry.SELECT_IMAGE_ACTION)) {
                // A request without a handler parameter is ignored. The previous pick list is
                // cleared before the permission request, so the result lists only the new
                // selection.
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {
                    mSelectImageHandler = handler;

                    mResultUriList.clear();

                    boolean showPrivacy = AppUtils.getBooleanResource(context, "lilith_sdk_is_show_privacy_dialog", true);
                    mChecker.request(REQUEST_PERMISSION_READ_EXTERNAL_STORAGE, getPermissionList(), showPrivacy);
                }
            } else if (url.startsWith(JsBridgeRegistry.UPLOAD_IMAGE_ACTION)) {
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {
                    // The model asks the page for its parameters asynchronously. Only when they
                    // arrive does uploadImageWithJs run with them.
                    JSBridgeModel model = JsBridgeRegistry.getInstance().createModel(handler);

                    model.fetchParams(mWebView, new JSBridgeModel.Callback() {

                        @Override
                        public void getParams(String jsParams, JSBridgeModel model) {
                            uploadImageWithJs(jsParams, model);
                        }
                    });
                }
            } else if (url.startsWith(JsBridgeRegistry.BIND_ACCOUNT_ACTION)) {
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {

                    // The model is registered so that the bind receiver can later find it through
                    // getModel with the stored handler.
                    JsBridgeRegistry.getInstance().createModel(handler);

                    mBindAccountHandler = handler;

                    startBindAccount();
                }
            } else if (url.startsWith(JsBridgeRegistry.BIND_PHONE_ACTION)) {
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {
                    JsBridgeRegistry.getInstance().createModel(handler);
                    mBindPhoneHandler = handler;

                    startBindPhone();
                }
            } else if (url.startsWith(JsBridgeRegistry.SAVE_IMAGE_ACTION)) {
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {

                    final JSBridgeModel model = JsBridgeRegistry.getInstance().createModel(handler);

                    mSaveImageHandler = handler;

                    model.fetchParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String jsParams, JSBridgeModel model) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsParams);

                                // A missing "url" raises JSONException before the permission
                                // request, so no save starts and no reply is sent.
                                imgUrl = jsonObject.getString("url");

                                boolean showPrivacy = AppUtils.getBooleanResource(context, "lilith_sdk_is_show_privacy_dialog", true);
                                mChecker.request(REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE, getPermissionList(), showPrivacy);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (url.startsWith(JsBridgeRegistry.SHARE_POST_ACTION)) {
                Uri uri = Uri.parse(url);

                String handler = uri.getQueryParameter("handler");

                if (handler != null) {
                    final JSBridgeModel model = JsBridgeRegistry.getInstance().createModel(handler);

                    mSharePostHandler = handler;

                    model.fetchParams(mWebView, new JSBridgeModel.Callback() {
                        @Override
                        public void getParams(String jsParams, JSBridgeModel model) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsParams);

                                String shareText = jsonObject.getString("url");

                                Intent sendIntent = new Intent();

                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                sendIntent.setType("text/plain");

                                // From API 22, the chooser gets an IntentSender, and the system
                                // fires that broadcast to the send-action receiver class when a
                                // target is chosen. Below that, the chooser is shown without any
                                // notification.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                    Intent receiver = new Intent(LilithForumMainActivity.this, LilithForumSendActionReceiver.class);

                                    receiver.putExtra(ForumConfig.KEY_EXTRA_KEY, ForumConfig.KEY_EXTRA_VALUE);

                                    // API 31 and above require a mutability flag on PendingIntent,
                                    // so FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT
                                    // before.
                                    int pendingFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(LilithForumMainActivity.this, 0, receiver, pendingFlag);
                                    startActivity(Intent.createChooser(sendIntent, null, pendingIntent.getIntentSender()));
                                } else {
                                    startActivity(Intent.createChooser(sendIntent, null));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (url.startsWith(JsBridgeRegistry.DEVICE_INFO_ACTION)) {
                Uri uri = Uri.parse(url);

                final String handler = uri.getQueryParameter("handler");

                if (handler != null) {

                    // Device details are collected on a background thread. Only the sendResult
                    // call is posted back to the main thread, because it touches the WebView.
                    TaskExecutor.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            final JSBridgeModel model = JsBridgeRegistry.getInstance().createModel(handler);

                            JSONObject deviceInfo = new JSONObject();

                            try {
                                deviceInfo.put("device_brand", DeviceInfoUtils.getDeviceBrand());
                                deviceInfo.put("device_model", DeviceInfoUtils.getDeviceModel());
                                deviceInfo.put("device_type", DeviceInfoUtils.getDeviceType(LilithForumMainActivity.this));
                                deviceInfo.put("os_name", "android");
                                deviceInfo.put("os_version", DeviceInfoUtils.getOsVersion());
                                deviceInfo.put("package_name", LilithForumMainActivity.this.getPackageName());
                                deviceInfo.put("android_id", DeviceInfoUtils.getAndroidId(LilithForumMainActivity.this));
                                deviceInfo.put("google_aid", DeviceInfoUtils.getGoogleAid(LilithForumMainActivity.this));

                                deviceInfo.put("network_state", NetworkStateHelper.getNetworkState(LilithForumMainActivity.this, true).describe());

                                final JSONObject callback = new JSONObject();
                                callback.put("handler", model.handler);

                                JSONObject callbackData = new JSONObject();
                                callbackData.put("device_info", deviceInfo);

                                callback.put("data", callbackData);

                                TaskExecutor.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        model.sendResult(mWebView, callback);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else if (url.startsWith(JsBridgeRegistry.LOAD_PAGE_ACTION)) {
                // Accepted only after a rotate click set mIsSwitchPage. The flag is cleared at
                // once, so one click allows exactly one reload.
                if (mIsSwitchPage) {
                    mIsSwitchPage = false;
                    Uri uri = Uri.parse(url);
                    String handler = uri.getQueryParameter("handler");

                    if (handler != null) {
                        JsBridgeRegistry.getInstance().createModel(handler).fetchParams(mWebView, new JSBridgeModel.Callback() {
                            @Override
                            public void getParams(final String jsParams, final JSBridgeModel model) {
                                TaskExecutor.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String separator = "?";
                                            JSONObject jsonObject = new JSONObject(jsParams);
                                            String webUrl = jsonObject.getString("url");
                                            // Read on the main thread. The orientation appended is
                                            // the opposite of the current one, matching the
                                            // page_switch message. For example, in portrait
                                            // "/p?id=3" becomes "/p?id=3&orientation=landscape".
                                            int orientation = components.getComponent(OrientationApi.API).getActualOrientation();

                                            if (webUrl.contains("?")) {
                                                separator = "&";
                                            }

                                            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                                webUrl += separator + "orientation=landscape";
                                            } else {
                                                webUrl += separator + "orientation=portrait";
                                            }

                                            reloadWebPage(webUrl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }

            return true;

        } else if (!TextUtils.isEmpty(url)
                && !url.startsWith("jsbridge")
                && !TextUtils.isEmpty(serverUrlHost)
                && !isServerUrl(url, serverUrlHost)) {

            // open links outside the forum host in an external app
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri contentUrl = Uri.parse(url);

            // NEW_TASK starts the viewer in its own task. If no app can handle the link, the
            // exception is only logged and the WebView still does not navigate.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(contentUrl);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }

        // Returning false lets the WebView load server links itself.
        return false;
    }

    /**
     * Reads "host" and "uri" from the page's parameters, takes the matching picked Uri, and
     * removes those two keys. Whatever JSON remains is passed to the upload manager along with the
     * host and file. Success is reported when the response's error_code is 0; a parse failure
     * replies with success false.
     */
    private void uploadImageWithJs(String jsParams, final JSBridgeModel model) {
        try {
            JSONObject jsonObject = new JSONObject(jsParams);

            String host = jsonObject.optString("host");

            String fileUri = jsonObject.optString("uri");

            Uri file = mResultUriList.get(fileUri);

            // Each picked file can be taken for upload only once; a second request with the same
            // key finds no entry.
            mResultUriList.remove(fileUri);

            if (!TextUtils.isEmpty(host)) {
                jsonObject.remove("host");
            }

            if (!TextUtils.isEmpty(fileUri)) {
                jsonObject.remove("uri");
            }

            ImageUploadManager.getInstance().upload(host, jsonObject.toString(), file, new ImageUploadManager.Callback() {
                @Override
                public void complete(JSONObject response) {
                    try {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("handler", model.handler);

                        JSONObject data = new JSONObject();

                        if (response != null) {
                            data.put("success", response.getInt("error_code") == 0);
                        } else {
                            data.put("success", false);
                        }

                        jsonObject.put("data", data);

                        model.sendResult(mWebView, jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception jsonException) {
            // jsparams parse error
            jsonException.printStackTrace();

            JSONObject callback = new JSONObject();

            try {
                callback.put("handler", model.handler);

                JSONObject data = new JSONObject();
                data.put("success", false);

                callback.put("data", data);

                model.sendResult(mWebView, callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveImageToAlbum(String url) {
        // Runs on a background thread because the bitmap is loaded from a URL. A null bitmap
        // replies failure immediately.
        Bitmap bitmap = BitmapUtils.loadBitmap(url);
        if (bitmap == null) {
            onSaveImageFinished(false);
            return;
        }

        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "LilithForum");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The name is the current epoch milliseconds plus ".jpg", inside a folder in the app's
        // external pictures directory.
        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(dir, filename);

        FileOutputStream fileOutputStream;

        try {
            file.createNewFile();

            fileOutputStream = new FileOutputStream(file);
            try {
                // JPEG at quality 100. A write failure is only logged, and the outcome then
                // depends on insertImage below.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // insertImage adds a copy to the shared image collection. A FileNotFoundException
            // reports failure and skips the scan.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), filename, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            onSaveImageFinished(false);

            return;
        }

        // The scan broadcast asks the media scanner to index the private copy too. Success is
        // reported only after it is sent.
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        scannerIntent.setData(uri);
        sendBroadcast(scannerIntent);

        onSaveImageFinished(true);
    }

    private void startBindAccount() {
        // The broadcast carries type 1000 on a package-specific action. mReceiver listens on the
        // same action and replies to the page only for types 1001 and 1003, so it ignores this
        // outgoing broadcast.
        String filterAction = getPackageName() + ".lilith.outside";

        Intent intent = new Intent(filterAction);
        intent.putExtra(ForumConstants.ParamKeys.KEY_TYPE, 1000);

        sendBroadcast(intent);
    }

    private void startBindPhone() {
        String filterAction = getPackageName() + ".lilith.outside";

        Intent intent = new Intent(filterAction);
        // Same action as startBindAccount, with type 1002.
        intent.putExtra(ForumConstants.ParamKeys.KEY_TYPE, 1002);

        sendBroadcast(intent);
    }

    private void registerReceivers() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing type reads as -1 and is ignored.
                int type = intent.getIntExtra(ForumConstants.ParamKeys.KEY_TYPE, -1);

                if (type == 1001) { // bind account

                    final JSBridgeModel model = JsBridgeRegistry.getInstance().getModel(mBindAccountHandler);

                    JSONObject callback = new JSONObject();

                    boolean success = intent.getBooleanExtra(ForumConstants.ParamKeys.KEY_SUCCESS, false);

                    try {
                        // The bind-account reply puts success at the top level next to handler.
                        // The bind-phone reply below nests it inside "data".
                        callback.put("handler", model.handler);
                        callback.put("success", success);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    model.sendResult(mWebView, callback);

                } else if (type == 1003) { // bind phone
                    final JSBridgeModel model = JsBridgeRegistry.getInstance().getModel(mBindPhoneHandler);

                    JSONObject callback = new JSONObject();

                    boolean success = intent.getBooleanExtra(ForumConstants.ParamKeys.KEY_SUCCESS, false);



                    String token = intent.getStringExtra(ForumConstants.ParamKeys.KEY_TOKEN);
                    long uid = intent.getLongExtra(ForumConstants.ParamKeys.KEY_UID, 0);


                    try {
                        callback.put("handler", model.handler);

                        JSONObject data = new JSONObject();
                        data.put("success", success);

                        // Token and uid are sent to the page only on success; a missing uid extra
                        // reads as 0.
                        if (success) {
                            data.put("token", token);
                            data.put("uid", uid);
                        }

                        callback.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    model.sendResult(mWebView, callback);

                }
            }
        };

        // Registered through the manager's not-exported helper on the same package-specific action
        // used by the two bind methods.
        LilithForumManager.registerNotExportedReceiver(this, mReceiver, new IntentFilter(getPackageName() + ".lilith.outside"));

        mSendActionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Always reports success true to the handler stored by the share action. Receiving
                // the broadcast is the only signal it has.
                final JSBridgeModel model = JsBridgeRegistry.getInstance().getModel(mSharePostHandler);

                JSONObject callback = new JSONObject();

                try {
                    callback.put("handler", model.handler);

                    JSONObject data = new JSONObject();

                    data.put("success", true);

                    callback.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                model.sendResult(mWebView, callback);
            }
        };

        LilithForumManager.registerNotExportedReceiver(this, mSendActionReceiver, new IntentFilter(ForumConfig.ACTION_RECEIVED_SEND));
    }

    /**
     * Sets the content margins equal to the insets, then rebuilds the coloured strips. When the
     * insets are null, the margins are left as they were, the old strips are removed and no new
     * ones are added.
     */
    @Override
    public void onSafeAreaInsetsChanged(Rect safeAreaInsets, List<Rect> safeAreaRects) {
        if (safeAreaInsets != null) {
            // The cast requires the content view's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            params.leftMargin = safeAreaInsets.left;
            params.topMargin = safeAreaInsets.top;
            params.rightMargin = safeAreaInsets.right;
            params.bottomMargin = safeAreaInsets.bottom;

            mContentView.setLayoutParams(params);
        }

        FrameLayout root = findViewById(android.R.id.content);

        clearUnsafeAreaView(root);
        createUnsafeAreaView(root, safeAreaInsets);
    }

    private void clearUnsafeAreaView(FrameLayout root) {
        int childCount = root.getChildCount();

        // The strips are collected first and removed afterwards, because removing during the index
        // loop would shift later children.
        ArrayList<UnsafeAreaView> viewsToRemove = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View child = root.getChildAt(i);

            if (child instanceof UnsafeAreaView) {
                UnsafeAreaView unsafeAreaView = (UnsafeAreaView) child;

                viewsToRemove.add(unsafeAreaView);
            }
        }

        if (!viewsToRemove.isEmpty()) {
            for (UnsafeAreaView view : viewsToRemove) {
                root.removeView(view);
            }
        }
    }

    /**
     * Adds one strip for each edge with a positive inset. For example, a top inset of 80 gives a
     * full-width, 80 px strip pinned to the top. The left and right strips span the full height,
     * so they overlap the corners of the top and bottom strips.
     */
    private void createUnsafeAreaView(FrameLayout root, Rect safeAreaRect) {
        if (safeAreaRect == null) {
            return;
        }

        if (safeAreaRect.top > 0) {
            UnsafeAreaView view = new UnsafeAreaView(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, safeAreaRect.top);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = 0;
            params.topMargin = 0;

            root.addView(view, params);
        }

        if (safeAreaRect.bottom > 0) {
            UnsafeAreaView view = new UnsafeAreaView(this);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, safeAreaRect.bottom);

            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.leftMargin = 0;
            params.bottomMargin = 0;

            root.addView(view, params);
        }

        if (safeAreaRect.left > 0) {
            UnsafeAreaView view = new UnsafeAreaView(this);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(safeAreaRect.left, FrameLayout.LayoutParams.MATCH_PARENT);

            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = 0;
            params.topMargin = 0;

            root.addView(view, params);
        }

        if (safeAreaRect.right > 0) {
            UnsafeAreaView view = new UnsafeAreaView(this);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(safeAreaRect.right, FrameLayout.LayoutParams.MATCH_PARENT);

            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.rightMargin = 0;
            params.topMargin = 0;

            root.addView(view, params);
        }
    }

    /**
     * Orientation callbacks are required by the listener interface; this activity takes no action
     * on them.
     */
    @Override
    public void onRequestedOrientationChanged(int orientation) {

    }

    @Override
    public void onConfigurationOrientationChanged(int orientation) {

    }

    @Override
    public void onActualOrientationChanged(int orientation) {

    }

    @Override
    public void onDeviceOrientationChanged(int orientation) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        try {
            if ("file:///android_asset/park/index.html".equals(url)) {
                String language = ForumConfig.getInstance().locale;
                if (mWebView != null) {
                    mWebView.loadUrl("javascript:show('" + language + "')");
                    return;
                }
            }
            mWebView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description) {
        try {
            // Only a failed host lookup switches to the bundled page. onPageFinished then calls
            // show on it.
            if (mWebView != null && errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                mWebView.loadUrl("file:///android_asset/park/index.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A marker type for the strips, so clearUnsafeAreaView can find exactly these views among the
     * root's children. It uses the same colour rule as the title bar.
     */
    public static class UnsafeAreaView extends View {

        public UnsafeAreaView(Context context) {
            super(context);

            int color = AppUtils.getColorResId(context, "lilith_forum_title_bar_color");

            if (color != 0) {
                setBackgroundColor(context.getResources().getColor(color));
            } else {
                setBackgroundColor(context.getResources().getColor(R.color.notchBg));
            }
        }
    }

    @Override
    public Set<String> getDisabledBrands() {
        // Returning null leaves the set of disabled brands empty from this activity's side.
        return null;
    }

    /**
     * Clears the load guard, restores the title and progress bars, and blanks the page.
     * loadWebPage is posted as a separate main-thread task, so the blank load is issued before the
     * new page.
     */
    private void reloadWebPage(final String webUrl) {
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mIsStartLoadWebPage = false;
                mLoadingProgress.setProgress(0);
                mLoadingProgress.setVisibility(View.VISIBLE);
                mIsTitleBarVisible = true;
                mTitleBar.setVisibility(View.VISIBLE);
                mWebView.loadUrl("about:blank");
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadWebPage(webUrl);
                    }
                });
            }
        });
    }

}
