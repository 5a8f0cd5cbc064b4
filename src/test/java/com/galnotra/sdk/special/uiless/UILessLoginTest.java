/*
 * Drives the no-UI login flows: first launch and auto login, account switching, the local accounts
 * list, and switch-or-link with a third-party sign-in. Each SDK call only starts an activity. The
 * helpers pop that intent from the game activity's shadow, build the screen from it so that it
 * runs, and wait for a broadcast of the expected type. store saves a logged-in user in the
 * auto-login store so the switch and local-account screens have accounts to list, and
 * UILessAccountScreensTest reuses it.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.account.base.manager.UserManager;
import com.galnotra.sdk.base.activity.LocalAccountsActivity;
import com.galnotra.sdk.base.autologin.AutoLoginUtil;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.LoginStrategiesTest;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.jni.UILessJniBridge;
import com.linecorp.linesdk.auth.LineAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UILessLoginTest {
    private Activity game;
    private SdkTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        broadcasts = new SdkTestSupport.Broadcasts();
    }

    /** Runs the screen the game's call opened and returns the broadcast of type it ends in. */
    private Intent run(Class<? extends Activity> screen, int type) throws Exception {
        // The opened screen is checked by class before it is built, so a wrong screen fails here
        // instead of timing out while waiting for the broadcast.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
        return broadcasts.await(type);
    }

    @Test
    public void startLoginRegistersAGuestThenLogsInWithTheStoredAccount() throws Exception {
        // The shared setup must install the no-UI SDK and its JNI bridge, since every flow below
        // goes through them.
        assertTrue(LilithSDK.getInstance() instanceof LilithUILess);
        assertTrue(JniBridge.getInstance() instanceof UILessJniBridge);

        LilithSDK.getInstance().startLogin(game);
        // With nothing stored, the auto login registers a new guest through quick login and ends
        // in the type 1 login broadcast.
        Intent first = run(UILessAutoLoginActivity.class, 1);
        assertEquals(LoginType.TYPE_QUICK_LOGIN.getLoginType(), first.getIntExtra("login_type", -1));
        // no stored account: the new guest login is reported as unexpected
        assertTrue(broadcasts.types().contains(51));

        // Clearing the list keeps the first run's 51 from counting in the check on the second run.
        broadcasts.received.clear();
        LilithSDK.getInstance().startCodeTest(game, "Checking your code");
        Intent second = run(UILessAutoLoginActivity.class, 1);
        // The second run reuses the stored guest. Defaults of 0 and -1 keep two missing uids from
        // comparing equal.
        assertEquals(first.getLongExtra("app_uid", 0), second.getLongExtra("app_uid", -1));
        assertEquals("Checking your code", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.lilith_sdk_loading_text)).getText().toString());
        assertEquals(-1, broadcasts.types().indexOf(51));
    }

    @Test
    public void switchOffersTheStoredAccountsOrANewLogin() throws Exception {
        LilithSDK.getInstance().showSwitchAccount(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // nothing stored: straight to the login choices
        Activity switchScreen = Robolectric.buildActivity(UILessSwitchActivity.class, intent).setup().get();
        Intent choices = shadowOf(switchScreen).getNextStartedActivity();
        assertEquals(UILessBindActivity.class.getName(), choices.getComponent().getClassName());
        // With no stored accounts, the switch screen hands straight over to the bind screen in
        // login mode.
        assertEquals(UILessBindActivity.ACTION_LOGIN, choices.getIntExtra("ACTION_TYPE", 0));

        User older = store(SdkTestSupport.login("device-switch-a"));
        store(SdkTestSupport.login("device-switch-b"));
        // The same intent is reused; with two accounts stored, the screen now shows a picker
        // dialog.
        Robolectric.buildActivity(UILessSwitchActivity.class, intent).setup();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getListView().performItemClick(null, 1, 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The type 2 broadcast and the current user both confirm that position 1 selected the
        // account stored first.
        assertEquals(older.getAppUid(), broadcasts.await(2).getLongExtra("app_uid", 0));
        assertEquals(older.getAppUid(), UserManager.getInstance().getCurrentUser().getAppUid());
    }

    @Test
    public void moreFunctionsListTheLocalAccountsAndATapLogsIn() throws Exception {
        User stored = store(SdkTestSupport.login("device-local"));
        Activity more = Robolectric.buildActivity(UILessMoreFunctionActivity.class).setup().get();
        more.findViewById(R.id.tv_lilith_park_local_accounts).performClick();
        Intent intent = shadowOf(more).getNextStartedActivity();
        Activity local = Robolectric.buildActivity(LocalAccountsActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) local.findViewById(android.R.id.content)).getChildAt(0);
        // The list is built in code; child 1 is the row the test taps for the one stored account.
        list.getChildAt(1).performClick();
        assertEquals(stored.getAppUid(), broadcasts.await(2).getLongExtra("app_uid", 0));
        // Logging in from the list finishes both the list and the screen that opened it.
        assertTrue(local.isFinishing() && more.isFinishing());
    }

    /** Switch-or-link with LINE: the first player binds it, the second is sent to the first's account. */
    @Test
    public void switchOrLinkBindsAThirdPartyOrLogsInToTheAccountItIsBoundTo() throws Exception {
        User first = SdkTestSupport.login("device-link-1");
        // The first player binds LINE as bob and gets a successful result. The second device signs
        // in as the same bob and is switched to the first player's account, reported by uid.
        assertEquals(true, linkLine("bob").getBooleanExtra("success", false));
        SdkTestSupport.login("device-link-2");
        assertEquals(first.getAppUid(), linkLine("bob").getLongExtra("app_uid", 0));
        assertEquals(first.getAppUid(), UserManager.getInstance().getCurrentUser().getAppUid());
    }

    /** Chooses LINE on the switch-or-link screen and signs in there as account; the bind or switch broadcast. */
    private Intent linkLine(String account) throws Exception {
        broadcasts.received.clear();
        LilithSDK.getInstance().switchOrLinkAccount(game);
        ActivityController<UILessBindActivity> controller =
                Robolectric.buildActivity(UILessBindActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Activity bind = controller.get();
        ViewGroup choices = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Choices are matched by their label, and the click starts the third-party sign-in for
            // a result.
            if ("LINE".equals(((TextView) choices.getChildAt(i)).getText().toString())) choices.getChildAt(i).performClick();
        }
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        Activity line = Robolectric.buildActivity(LineAuthActivity.class, signIn.intent).setup().get();
        ((EditText) LoginStrategiesTest.child(line, 0)).setText(account);
        LoginStrategiesTest.child(line, 1).performClick();
        // Robolectric does not route results between activities, so the sign-in result is handed
        // back to the bind screen with receiveResult.
        shadowOf(bind).receiveResult(signIn.intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        // Either a bind (4) or a switch (2) ends the flow. The list was cleared at the start, so
        // index 0 is this call's first broadcast.
        SdkTestSupport.await(() -> broadcasts.types().contains(4) || broadcasts.types().contains(2));
        controller.destroy();
        return broadcasts.received.get(0);
    }

    /**
     * Returns the same user so that a caller can store and keep it in one expression.
     */
    static User store(User user) {
        AutoLoginUtil.INSTANCE.putAutoLoginUser(new AutoLoginUser(user.getAppUid(), user.getAppToken(),
                user.getLoginType(), "", 0));
        return user;
    }
}
