/*
 * Pins down how LoginType maps a pair of numeric login and bind values to a constant, and what
 * each constant reports about its bind type and kind, using plain JUnit without Android.
 */
package com.galnotra.sdk.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTypeTest {
    @Test
    public void parseValueTakesTheFirstMatchingPair() {
        // The pairs (1, 0) and (1, 1) give different constants, so the second value takes part in
        // matching. A pair that matches nothing, such as (2, 0), yields null rather than a
        // default.
        assertEquals(LoginType.TYPE_LILITH_LOGIN, LoginType.parseValue(1, 0));
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, LoginType.parseValue(1, 1));
        assertEquals(LoginType.TYPE_STEAM_LOGIN, LoginType.parseValue(16, -1));
        assertEquals(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
                LoginType.parseValue(LoginConstants.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, -1));
        assertNull(LoginType.parseValue(2, 0));
    }

    @Test
    public void bindTypesAndKinds() {
        assertEquals(0, LoginType.TYPE_EMAIL_LOGIN.getBindType());
        assertEquals(-1, LoginType.TYPE_LILITH_LOGIN.getBindType());
        assertEquals(16, LoginType.TYPE_STEAM_LOGIN.getBindType());
        assertTrue(LoginType.TYPE_EMAIL_LOGIN.isPlatformLogin());
        assertFalse(LoginType.TYPE_EMAIL_LOGIN.isThirdParty());
        assertTrue(LoginType.TYPE_DISCORD_LOGIN.isThirdParty());
        assertFalse(LoginType.TYPE_AUTO_LOGIN.isThirdParty());
    }
}
