/*
 * Exercises the device check scorer and the DRM probe under Robolectric. The scorer's result is
 * cached once computed: the second start reports the same score even after the system feature it
 * was based on is turned off.
 */
package com.galnotra.sdk.check.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckScorerTest {
    private static final String HPE = "com.google.android.play.feature.HPE_EXPERIENCE";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> scores = new ArrayList<>();

    @Before
    public void clearStoredScore() {
        // Both statics must be cleared, or a score cached by an earlier test would be replayed
        // here instead of being computed.
        CheckScorer.instance = null;
        CheckScorer.checked = false;
    }

    @Test
    public void hpeDeviceScoresTenAndTheScoreIsReplayed() {
        // libcheck.so is absent here: the class must still load and skip the native check.
        shadowOf(context.getPackageManager()).setSystemFeature(HPE, true);
        CheckScorer.getInstance().start(context, scores::add);

        shadowOf(context.getPackageManager()).setSystemFeature(HPE, false);
        CheckScorer.getInstance().start(context, scores::add);

        assertEquals(List.of(10, 10), scores);
    }

    @Test
    public void aDrmWithoutUniqueIdIsFlagged() {
        // Robolectric's MediaDrm gives no deviceUniqueId.
        assertTrue(DeviceFeatureChecker.hasNullDrmId());
    }
}
