/*
 * Checks the regex helpers: find yields an optional first group, or the first match's first N
 * groups as an array; extract yields them directly and throws IllegalArgumentException when
 * nothing matches.
 */
package org.solvevik.fast.regex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class FastRegExTest {

    @Test
    public void findsAndExtractsGroups() {
        assertEquals("42", FastRegEx.find("id=(\\d+)", "x id=42 y").get());
        assertArrayEquals(new String[] { "a", "1" }, FastRegEx.find("(\\w)=(\\d)", "a=1, b=2", 2).get());
        assertFalse(FastRegEx.find("id=(\\d+)", "none").isPresent());
        assertEquals("42", FastRegEx.extract("id=(\\d+)", "id=42"));
        // The match begins after "a=1, ", so extract searches the text instead of anchoring at its
        // start.
        assertArrayEquals(new String[] { "b", "2" }, FastRegEx.extract("(b)=(\\d)", "a=1, b=2", 2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void extractThrowsWithoutMatch() {
        FastRegEx.extract("id=(\\d+)", "none");
    }
}
