/*
 * Checks that withSubCode replaces the last three digits of the splash-load-failure code with the
 * zero-padded sub-code: 4 gives 1003004 and 17 gives 1003017.
 */
package com.sysatix.hremote.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdEventTest {
    @Test
    public void subCodeReplacesLastThreeDigits() {
        assertEquals("[Code:1003004 Msg:splash ad load failed]", AdEvent.LOAD_SPLASH_FAILED.withSubCode(4).toString());
        assertEquals("[Code:1003017 Msg:splash ad load failed]", AdEvent.LOAD_SPLASH_FAILED.withSubCode(17).toString());
    }
}
