/*
 * Checks that StringUtils.replaceSpace gives the same eleven digits for a number written with +86,
 * spaces and dashes, and for one written with spaces only.
 */
package com.bradaria.sdkplay;

import static org.junit.Assert.assertEquals;

import com.bradaria.sdkplay.utils.StringUtils;

import org.junit.Test;

/** The public utilities (StringUtils) on their own. */
public class UtilitiesTest {

    @Test
    public void aPhoneLosesItsSpacesDashesAndCountryCodeOnly() {
        assertEquals("13812345678", StringUtils.replaceSpace(" +86 138-1234-5678"));
        assertEquals("13812345678", StringUtils.replaceSpace("138 1234 5678"));
    }
}
