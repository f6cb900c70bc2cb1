package com.galvemex.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetTest {

    /** Server image paths come trimmed, with slashes for backslashes and %20 for spaces. */
    @Test
    public void normalizesTheServersImageUrls() {
        assertEquals("http://localhost:8089/content/promo/a%20b.png",
                Net.normalizaURL("  http://localhost:8089/content\\promo\\a b.png \n"));
    }
}
