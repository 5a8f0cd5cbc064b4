/*
 * Tests the captcha screen's broadcast result, the FileProvider that shares app files, and the
 * password rules. The captcha tests start the activity, answer its alert dialog, and read the type
 * 49 broadcast captured by a Broadcasts registered in setUp. The provider test writes a file and
 * reads its name and size back through the content resolver.
 */
package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CaptchaShareAndRulesTest {
    private SdkTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        broadcasts = new SdkTestSupport.Broadcasts();
    }

    @Test
    public void solvedCaptchaIsVerifiedByTheServerAndBroadcastWithItsId() throws Exception {
        LilithCaptchaActivity activity = Robolectric.buildActivity(LilithCaptchaActivity.class).setup().get();
        // The positive button is expected to solve the captcha; the result arrives after a server
        // round trip, hence the await.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent result = broadcasts.await(49);
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertTrue(result.getBooleanExtra("success", false));
        assertTrue(result.getStringExtra("captcha_id").startsWith("captcha-"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledCaptchaBroadcastsItsErrorCode() throws Exception {
        Robolectric.buildActivity(LilithCaptchaActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent result = broadcasts.await(49);
        // Here too the defaults, true and 0, differ from the expected false and -1.
        assertFalse(result.getBooleanExtra("success", true));
        assertEquals(-1, result.getIntExtra("error_code", 0));
        // A cancelled captcha carries an empty id rather than no id at all.
        assertEquals("", result.getStringExtra("captcha_id"));
    }

    @Test
    public void shareProviderServesAppFilesAsContentUris() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "share/shot.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "picture".getBytes(StandardCharsets.UTF_8));
        Uri uri = FileProvider.getUriForFile(context, "com.galnotra.sdk.lilith.shareprovider", file);
        // files/ stands for the app's files directory, and the path below it is kept as it is.
        assertEquals("content://com.galnotra.sdk.lilith.shareprovider/files/share/shot.txt", uri.toString());
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("shot.txt", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // "picture" is 7 bytes in UTF-8.
            assertEquals(7, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void passwordRules() {
        // Accepted examples are 9 and 18 characters long and mix letters, digits and the listed
        // symbols.
        assertTrue(ParamsUtils.isValidPassword("secret123"));
        assertTrue(ParamsUtils.isValidPassword("a1!@#$%^&*()_+-=.?"));
        // The rejected lengths 7 and 21 bound the accepted range from outside.
        assertFalse("too short", ParamsUtils.isValidPassword("abc1234"));
        assertFalse("too long", ParamsUtils.isValidPassword("abcdefghij1234567890x"));
        assertFalse("no digit", ParamsUtils.isValidPassword("abcdefgh"));
        assertFalse("no letter", ParamsUtils.isValidPassword("12345678"));
        // A space is not in the allowed character set.
        assertFalse("not an allowed character", ParamsUtils.isValidPassword("secret 123"));
        // Null is expected to return false rather than throw.
        assertFalse(ParamsUtils.isValidPassword(null));
    }
}
