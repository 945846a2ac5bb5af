/*
 * Tests that a.a() gives the same object on each call and that its two-argument check refuses bad
 * inputs.
 */
package com.tencent.map.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class KeyCheckTest {
    /**
     * 29 characters, all in the alphabet, with VVV as its first three.
     */
    private static final String WELL_FORMED = "VVV0123456789ABCDEFGHIJKLMNOP";

    @Test
    public void oneSharedInstance() {
        assertSame(a.a(), a.a());
    }

    @Test
    public void refusesMalformedOrForeignSignatures() {
        assertFalse(a.a().a(null, WELL_FORMED));
        // 28 characters, one fewer than the 29 that i.b requires.
        assertFalse(a.a().a("K3A", WELL_FORMED.substring(0, 28)));
        // 'z' is outside the uppercase alphabet.
        assertFalse(a.a().a("K3A", WELL_FORMED.replace('5', 'z')));
        // well formed, but its first three digits (32767) are not the key's hash
        assertFalse(a.a().a("K3A", WELL_FORMED));
    }
}
