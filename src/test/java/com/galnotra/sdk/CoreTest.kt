/*
 * Robolectric tests of the SDK core against the local SdkServer. They cover singleton and account
 * accessors reached both as Kotlin properties and as Java getters, configuration loaded with test
 * overrides, account activation over the network, and the shared error, loading and close UI. Each
 * test starts from SdkTestSupport.setUp, which starts the server once and clears the current user.
 * The activation test appends every callback result to one list and polls it with
 * SdkTestSupport.await, which pumps the main looper until the expected count arrives.
 */
package com.galnotra.sdk

import android.widget.TextView
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.domestic.impl.ActiveAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.activity.BaseDialogActivity
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.jni.JniBridge
import com.galnotra.sdk.base.observer.Observables
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.error.ActivateAccountError
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.core.async.CallResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Before
    fun setUp() = SdkTestSupport.setUp()

    @Test
    fun dualAccessFormsResolveFromKotlinToTheSameState() {
        assertSame(LilithSDK.instance, LilithSDK.getInstance())
        assertNotNull(JniBridge.getInstance())
        // 42L is an arbitrary uid; it is read back through the property, and then the property and
        // the getter are compared for both uid and token.
        AccountHelper.initActiveAccountAppUidAndToken(42L, "tok", LoginType.TYPE_EMAIL_LOGIN)
        assertEquals(42L, AccountHelper.activeAccountAppUid)
        assertEquals(AccountHelper.activeAccountAppUid, AccountHelper.getActiveAccountAppUid())
        assertEquals(AccountHelper.activeAccountAppToken, AccountHelper.getActiveAccountAppToken())
        AccountHelper.clearActiveAccountAppUidAndToken()
        // After clearing, the getter is expected to report 0L.
        assertEquals(0L, AccountHelper.getActiveAccountAppUid())
    }

    @Test
    fun settingsComeFromResourcesWithTestOverrides() {
        val config = SDKRuntime.getInstance().configParmsInfo
        // Port 18787 is the one SdkTestSupport starts SdkServer on, so the SDK's requests reach
        // the local server.
        assertEquals("http://127.0.0.1:18787/", config.serverUrl)
        assertTrue(SDKConfig.isForeign() && LilithSDK.getInstance().isForeign)
        assertEquals(4, config.slsLogLevel)
    }

    @Test
    fun activeAccountAnswersSuccessOrTheServersErrorOnce() {
        val user = SdkTestSupport.login("device-activate")
        val results = mutableListOf<CallResult<Unit?, Unit?>>()
        AccountHelper.initActiveAccountAppUidAndToken(user.appUid, user.appToken, LoginType.TYPE_QUICK_LOGIN)
        // Each call uses a new ActiveAccountImpl, and results are appended in arrival order, so
        // results[0] is the first activation.
        ActiveAccountImpl().activeAccount { results.add(it) }
        SdkTestSupport.await { results.isNotEmpty() }
        assertEquals(CallResult.Success(Unit), results[0])

        // Same uid, but with the token "stale"; the server rejects it with code 10002 and an empty
        // message.
        AccountHelper.initActiveAccountAppUidAndToken(user.appUid, "stale", LoginType.TYPE_QUICK_LOGIN)
        ActiveAccountImpl().activeAccount { results.add(it) }
        SdkTestSupport.await { results.size == 2 }
        assertEquals(CallResult.Error(10002, "", Unit), results[1])

        // each observer removed itself: a later activation result reaches neither callback
        Observables.getInternal().notifyObservers(340, true, arrayOf(0, null, null))
        assertEquals(2, results.size)
    }

    @Test
    fun errorUiLoadingDialogAndCloseSdkUi() {
        // BaseDialogActivity hosts the error toast, the loading dialog and the closeSDKUI check.
        val activity = Robolectric.buildActivity(BaseDialogActivity::class.java).setup().get()
        CommonWidgetUtils.handleCommonError(activity, 10002, ActivateAccountError)
        // The expected toast carries the code 10002 in parentheses after the message.
        assertEquals("Account activation failed (10002)", ShadowToast.getTextOfLatestToast())

        activity.showLoadingDialog("Connecting")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Connecting", dialog.findViewById<TextView>(R.id.lilith_sdk_loading_text).text.toString())

        LilithSDK.getInstance().closeSDKUI()
        // closeSDKUI is expected to finish the SDK activity that is open.
        assertTrue(activity.isFinishing)
    }
}
