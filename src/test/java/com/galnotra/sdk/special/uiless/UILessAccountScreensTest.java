/*
 * Walks the no-UI account screens against the test server: binding an email, setting and resetting
 * a password, cancelling an account and activating it again, and the activation failure path. The
 * screens only start SendEmailCodeService, so runService must build and run it by hand after every
 * step that starts one. Results arrive as broadcasts collected by SdkTestSupport.Broadcasts, whose
 * await takes the broadcast type to wait for. Codes are read back from the test server's stub
 * outbox for each address, and timers are moved forward on the main looper.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.abroad.activity.CustomerServiceActivity;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.account.base.helper.AccountHelper;
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.core.async.CallResult;
import com.galnotra.sdk.special.uiless.activate_account.ActivateAccountManager;
import com.galnotra.sdk.special.uiless.service.SendEmailCodeService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UILessAccountScreensTest {
    private Activity game;
    private SdkTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        broadcasts = new SdkTestSupport.Broadcasts();
    }

    /** Runs the service the activity started last. */
    private static void runService(Activity from) {
        // getNextStartedService removes and returns the oldest started intent, so each call must
        // match one service start, in order.
        Intent intent = shadowOf(from).getNextStartedService();
        Robolectric.buildService(SendEmailCodeService.class, intent).create().startCommand(0, 1);
    }

    /** A current user with email bound through the SDK's services. */
    private User userWithEmail(String email) throws Exception {
        // The device id is built from the email, so each address gets its own account.
        User user = SdkTestSupport.login("device-" + email);
        LilithSDK.getInstance().startSendEmailCode(game, email);
        runService(game);
        // Type 5 follows the code send. Only its arrival matters here: the code must be in the
        // outbox before the bind reads it.
        broadcasts.await(5);
        LilithSDK.getInstance().startBindEmail(game, email, SdkTestSupport.get("stub/outbox?email=" + email));
        runService(game);
        // Type 4 carries the bind result. The list is cleared so the caller's own awaits see only
        // later broadcasts.
        assertTrue(broadcasts.await(4).getBooleanExtra("success", false));
        broadcasts.received.clear();
        return user;
    }

    @Test
    public void bindEmailScreenSendsTheCodeCountsDownAndBinds() throws Exception {
        User user = SdkTestSupport.login("device-bind-screen");
        LilithSDK.getInstance().startBindEmailUseSDK(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The bind screen is then built from this same intent, so it runs with ACTION_TYPE 2.
        assertEquals(2, intent.getIntExtra("ACTION_TYPE", 0));
        Activity screen = Robolectric.buildActivity(UILessBindEmailActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) screen.findViewById(android.R.id.content);
        // The form is built in code. Its first child holds, by index, the email field, the
        // send-code button, the code field and the confirm button.
        ViewGroup views = (ViewGroup) form.getChildAt(0);
        ((EditText) views.getChildAt(0)).setText("not-an-email");
        views.getChildAt(1).performClick();
        assertEquals(screen.getString(R.string.lilith_sdk_input_email_number_error), ShadowToast.getTextOfLatestToast());

        ((EditText) views.getChildAt(0)).setText("screen@mail.test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        views.getChildAt(1).performClick();
        runService(screen);
        broadcasts.await(5);
        Button sendCode = (Button) views.getChildAt(1);
        // After a successful send the button shows a 60 s countdown and is disabled. 61 s of
        // looper time later it is enabled again.
        assertEquals("60\"", sendCode.getText().toString());
        assertFalse(sendCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(sendCode.isEnabled());

        ((EditText) views.getChildAt(2)).setText(SdkTestSupport.get("stub/outbox?email=screen@mail.test"));
        views.getChildAt(3).performClick();
        runService(screen);
        assertTrue(broadcasts.await(4).getBooleanExtra("success", false));
        // Pending main-thread work has to run before the screen reports that it is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The bound email shows on the same User instance the login returned, so the bind updates
        // that object in place.
        assertEquals("screen@mail.test", user.userInfo.getBindEmail());
    }

    @Test
    public void setPasswordThenResetItAndLogInByEmail() throws Exception {
        User user = userWithEmail("pwd@mail.test");
        Activity more = Robolectric.buildActivity(UILessMoreFunctionActivity.class).setup().get();
        // With an email bound but no password yet, the item offers to set one. After the flow
        // below it offers to change it.
        assertEquals(more.getString(R.string.lilith_sdk_new_set_pass),
                ((TextView) more.findViewById(R.id.tv_lilith_park_more_change_pwd)).getText().toString());
        more.findViewById(R.id.tv_lilith_park_more_change_pwd).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        // The password screen gets the bound email as its account extra.
        assertEquals("pwd@mail.test", intent.getStringExtra("account"));

        // the code goes out on open; the password rules come first
        Activity setPwd = Robolectric.buildActivity(UILessSetPasswordsActivity.class, intent).setup().get();
        awaitCountDown(setPwd);
        // once the countdown ran out the code can be sent again
        String firstCode = SdkTestSupport.get("stub/outbox?email=pwd@mail.test");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        setPwd.findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down).performClick();
        awaitCountDown(setPwd);
        assertNotEquals(firstCode, SdkTestSupport.get("stub/outbox?email=pwd@mail.test"));
        ((EditText) setPwd.findViewById(R.id.et_lilith_park_abroad_setpwd_email))
                .setText(SdkTestSupport.get("stub/outbox?email=pwd@mail.test"));
        ((EditText) setPwd.findViewById(R.id.et_lilith_park_abroad_common_login_pwd)).setText("short1");
        setPwd.findViewById(R.id.btn_lilith_park_abroad_setpwd_next).performClick();
        assertEquals(setPwd.getString(R.string.lilith_sdk_password_format_error), ShadowToast.getTextOfLatestToast());
        ((EditText) setPwd.findViewById(R.id.et_lilith_park_abroad_common_login_pwd)).setText("secret123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        setPwd.findViewById(R.id.btn_lilith_park_abroad_setpwd_next).performClick();
        // FROM_TYPE 3: the broadcast at once, no login
        broadcasts.await(2);
        assertTrue(setPwd.isFinishing());
        more = Robolectric.buildActivity(UILessMoreFunctionActivity.class).setup().get();
        assertEquals(more.getString(R.string.lilith_sdk_new_change_pass),
                ((TextView) more.findViewById(R.id.tv_lilith_park_more_change_pwd)).getText().toString());

        // forgotten: reset and log in by email; ACTION_TYPE 1 gives the login broadcast
        broadcasts.received.clear();
        // The email goes in the phone extra, which this screen reads as the account.
        Intent forget = new Intent(game, UILessForgetPassActivity.class).putExtra("phone", "pwd@mail.test")
                .putExtra("ACTION_TYPE", 1);
        Activity reset = Robolectric.buildActivity(UILessForgetPassActivity.class, forget).setup().get();
        awaitCountDown(reset);
        ((EditText) reset.findViewById(R.id.et_lilith_park_abroad_setpwd_email))
                .setText(SdkTestSupport.get("stub/outbox?email=pwd@mail.test"));
        ((EditText) reset.findViewById(R.id.et_lilith_park_abroad_common_login_pwd)).setText("newer456");
        reset.findViewById(R.id.btn_lilith_park_abroad_setpwd_next).performClick();
        Intent login = broadcasts.await(1);
        // The reset logs in the same account whose password was set above, as the uid shows.
        assertEquals(user.getAppUid(), login.getLongExtra("app_uid", 0));
        assertEquals(1, login.getIntExtra("login_type", -1));
    }

    /** Waits until the code went out and the resend countdown runs. */
    private static void awaitCountDown(Activity screen) throws InterruptedException {
        // The countdown starts at 60" only after a successful send, so waiting for that text waits
        // for the code to be in the outbox.
        TextView countDown = screen.findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down);
        SdkTestSupport.await(() -> countDown.getText().toString().equals("60\""));
    }

    @Test
    public void forgetPasswordRefusesAnAccountThatIsNoEmail() {
        // 12345 is not an email address. The screen turns it down on open with a toast and leaves
        // the resend control disabled.
        Intent forget = new Intent(game, UILessForgetPassActivity.class).putExtra("phone", "12345");
        Activity screen = Robolectric.buildActivity(UILessForgetPassActivity.class, forget).setup().get();
        assertEquals(screen.getString(R.string.lilith_sdk_input_email_number_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.tv_lilith_park_abroad_setpwd_count_down).isEnabled());
    }

    @Test
    public void unregisterCancelsTheAccountAndActivationBringsItBack() throws Exception {
        User user = SdkTestSupport.login("device-unregister");
        Activity more = Robolectric.buildActivity(UILessMoreFunctionActivity.class).setup().get();
        // no bound email: no reset or password items
        assertEquals(View.GONE, more.findViewById(R.id.tv_lilith_park_more_reset).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.tv_lilith_park_more_change_pwd).getVisibility());
        more.findViewById(R.id.tv_lilith_park_more_unregister).performClick();
        // The cancel page is started from the application context, not from the screen, so it is
        // read from the application's shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The page URL names the close_account action and carries the current uid.
        assertTrue(url, url.contains("close_account") && url.contains("app_uid=" + user.getAppUid()));
        // the page, as the web view would load it
        assertTrue(SdkTestSupport.get(url).contains("will be deleted"));

        AbroadAutoLoginParams params = new AbroadAutoLoginParams();
        params.setUser(user);
        List<CallResult<?, ?>> results = new ArrayList<>();
        // The result arrives asynchronously and is polled until the list is non-empty.
        AccountServiceFactory.getInstance().loginOrRegister(game, params, results::add);
        SdkTestSupport.await(() -> !results.isEmpty());
        // The unchecked cast assumes the first result is an error; a success fails here with
        // ClassCastException.
        CallResult.Error<ExtraInfo> error = (CallResult.Error<ExtraInfo>) results.get(0);
        assertEquals(11030, error.getErrCode());
        assertNotNull(error.getExtra().getValues().get("endTime"));
        // A cancelled account fails login with 11030 and an endTime, and is recorded as the active
        // account.
        assertEquals(user.getAppUid(), AccountHelper.getActiveAccountAppUid());

        // the player picks it on the switch screen and reactivates it from the login failure
        UILessLoginTest.store(user);
        // With a second stored account, the switch screen shows a picker instead of going straight
        // to the login choices.
        UILessLoginTest.store(SdkTestSupport.login("device-unregister-other"));
        Activity screen = Robolectric.buildActivity(UILessSwitchActivity.class).setup().get();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 selects the account stored first, the same index UILessLoginTest uses for the
        // older of two.
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Picking the cancelled account makes the login fail, and a new dialog replaces the
        // picker. Its positive button starts activation.
        SdkTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != picker);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(user.getAppUid(), broadcasts.await(2).getLongExtra("app_uid", 0));
        // Successful activation resets the active uid to 0, and the type 2 broadcast carries the
        // restored account.
        assertEquals(0, AccountHelper.getActiveAccountAppUid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedActivationSendsTheFailBroadcastAndClosesTheSdkOnTheAutoPath() throws Exception {
        User user = SdkTestSupport.login("device-activate-fail");
        // A stale token is stored for the active account, so the activation request fails.
        AccountHelper.initActiveAccountAppUidAndToken(user.getAppUid(), "stale", LoginType.TYPE_QUICK_LOGIN);
        Activity screen = Robolectric.buildActivity(LocalAccountsActivity.class).setup().get();
        // The true argument selects the auto path, where a failure also finishes the hosting
        // screen.
        ActivateAccountManager.INSTANCE.activateAccountRequest(screen, true);
        Intent failed = broadcasts.await(3);
        // The fail broadcast carries error code 10002 and the login type given to
        // initActiveAccountAppUidAndToken.
        assertEquals(10002, failed.getIntExtra("error_code", 0));
        assertEquals(LoginType.TYPE_QUICK_LOGIN.getLoginType(), failed.getIntExtra("login_type", -1));
        assertTrue(screen.isFinishing());
    }
}
