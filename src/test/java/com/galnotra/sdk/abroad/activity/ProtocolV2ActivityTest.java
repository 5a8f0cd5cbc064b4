/*
 * Tests the agreement screen, with the SDK initialised and a Broadcasts recorder registered before
 * each activity starts. One test opens an agreement link in the embedded WebView, closes it with
 * back and accepts. The other declines through a confirmation step. Both check the stored
 * agreement flag read through ProtocolUtil.getTag and the exact list of broadcast types.
 */
package com.galnotra.sdk.abroad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkTestSupport;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.compliance.useragreement.internal.ProtocolUtil;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProtocolV2ActivityTest {
    private SdkTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.setUp();
        broadcasts = new SdkTestSupport.Broadcasts();
    }

    @Test
    public void linksOpenInTheWebViewAndAcceptStoresAndBroadcasts() {
        ProtocolV2Activity activity = Robolectric.buildActivity(ProtocolV2Activity.class).setup().get();
        Spanned content = (Spanned) ((TextView) activity.findViewById(R.id.tv_abroad_protocol_content)).getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        // The agreement text is expected to carry six clickable links; the first is the one
        // clicked below.
        assertEquals(6, links.length);

        links[0].onClick(null);
        assertEquals(View.VISIBLE, activity.llWebView.getVisibility());
        // The WebView is the second child of llWebView, at index 1.
        WebView webView = (WebView) ((android.view.ViewGroup) activity.llWebView).getChildAt(1);
        // Only the URL the WebView was asked to load is compared; its port 8787 is not the SDK
        // server's 18787.
        assertEquals("http://127.0.0.1:8787/agreement/terms", Shadows.shadowOf(webView).getLastLoadedUrl());
        // back closes the document, not the agreement
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, activity.llWebView.getVisibility());

        activity.findViewById(R.id.btn_abroad_protocol_g2_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Boolean.TRUE, ProtocolUtil.getTag(SDKConfig.INSTANCE.getContext()));
        // Exactly one broadcast, type 29, so accepting sends nothing else.
        assertEquals(Arrays.asList(29), broadcasts.types());
    }

    @Test
    public void declineAsksAgainThenStoresClosesAllAndBroadcasts() {
        ActivityController<ProtocolV2Activity> controller = Robolectric.buildActivity(ProtocolV2Activity.class).setup();
        ProtocolV2Activity activity = controller.get();
        // the first back press only shows the decline confirmation
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_abroad_protocol_content_confirm).getVisibility());

        activity.findViewById(R.id.btn_protocol_confirm_noagree).performClick();
        assertTrue(activity.isFinishing());
        // The activity is destroyed before the checks, so anything it does on destroy is covered
        // by them.
        controller.destroy();
        assertEquals(Boolean.FALSE, ProtocolUtil.getTag(SDKConfig.INSTANCE.getContext()));
        // Declining sends two broadcasts, 23 and then 56, in that order.
        assertEquals(Arrays.asList(23, 56), broadcasts.types());
    }
}
