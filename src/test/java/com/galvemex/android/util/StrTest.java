/*
 * Checks Str's email validation, HTML escaping and capitalisation on plain, empty and malformed
 * input.
 */
package com.galvemex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric with a plain android.app.Application instead of the app's own application
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StrTest {

    @Test
    public void emailRuleRefusesBlankAndMalformedAddresses() {
        assertTrue(Str.isValidEmail("ann@example.com"));
        // An empty address is refused rather than treated as missing.
        assertFalse(Str.isValidEmail(""));
        assertFalse(Str.isValidEmail("ann.example.com"));
        assertFalse(Str.isValidEmail("ann@"));
    }

    @Test
    public void escapeAndCapitalize() {
        // Each of the four characters <, >, & and " is replaced by its entity.
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", Str.escapeHTML("a <b> & \"c\""));
        assertEquals("Samsung", Str.capitalize("samsung"));
        // Capitalising an empty string gives an empty string, not an error.
        assertEquals("", Str.capitalize(""));
    }
}
