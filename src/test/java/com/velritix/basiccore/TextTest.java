/*
 * Checks the tab-separated encoding of TabDataStream and the field editing of DelimitedText,
 * comparing exact text so any format change shows up here. Reads go in the same order as the
 * appends, with peekInt looking ahead without moving on.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextTest {

    @Test
    public void tabDataStreamReadsBackWhatWasAppended() {
        StringBuilder buf = new StringBuilder();
        TabDataStream.appendInt(buf, -7).append('\t');
        TabDataStream.appendLong(buf, 1L << 40).append('\t');
        TabDataStream.appendFloat(buf, 2.0f).append('\t');
        TabDataStream.appendFloat(buf, 1e10f).append('\t');
        TabDataStream.appendDouble(buf, 3.0).append('\t');
        TabDataStream.appendDouble(buf, 0.25).append('\t');
        TabDataStream.appendBoolean(buf, true).append('\t');
        TabDataStream.appendBoolean(buf, false).append('\t');
        TabDataStream.appendInts(buf, new int[] {4, 5}).append('\t');
        TabDataStream.appendStrings(buf, new String[] {"a\tb", "c d+"});
        // 1L << 40 is 1099511627776, 2.0f prints as 2 and 1e10f as 1E10, booleans as 1 and 0;
        // arrays lead with their count, and strings are URL-encoded so a tab becomes %09, a space
        // + and a plus %2B.
        assertEquals("-7\t1099511627776\t2\t1E10\t3\t0.25\t1\t0\t2\t4\t5\t2\ta%09b\tc+d%2B", buf.toString());

        TabDataStream in = new TabDataStream(buf);
        // peekInt gives the next int without consuming it, so readInt then returns the same -7.
        assertEquals(-7, in.peekInt());
        assertEquals(-7, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals(2.0f, in.readFloat(), 0);
        assertEquals(1e10f, in.readFloat(), 0);
        assertEquals(3.0, in.readDouble(), 0);
        assertEquals(0.25, in.readDouble(), 0);
        assertTrue(in.readBoolean());
        assertFalse(in.readBoolean());
        assertArrayEquals(new int[] {4, 5}, in.readInts());
        assertArrayEquals(new String[] {"a\tb", "c d+"}, in.readStrings());
        assertTrue(in.atEnd());
        // Past the end, readToken gives an empty string instead of failing.
        assertEquals("", in.readToken());
        // A count of 0 reads back as null, not an empty array.
        assertNull(new TabDataStream(new StringBuilder("0")).readInts());
        // With a null buffer appendStrings makes its own builder, and empty trailing strings still
        // count.
        StringBuilder empties = TabDataStream.appendStrings(null, new String[] {"a", "", ""});
        assertArrayEquals(new String[] {"a", "", ""}, new TabDataStream(empties).readStrings());
    }

    @Test
    public void compareOrdersAsStringsDo() {
        assertEquals("abc".compareTo("abd"), TabDataStream.compare(new StringBuilder("abc"), new StringBuilder("abd")));
        // A proper prefix orders first, as with String.compareTo.
        assertEquals(-1, TabDataStream.compare(new StringBuilder("ab"), new StringBuilder("abc")));
        assertEquals(0, TabDataStream.compare(new StringBuilder("ab"), new StringBuilder("ab")));
    }

    @Test
    public void delimitedFieldsAreCountedAndRead() {
        assertEquals(0, DelimitedText.countFields("", ','));
        // Each delimiter starts a new field, so a trailing comma adds an empty fourth field, while
        // empty text has none.
        assertEquals(4, DelimitedText.countFields("a,,b,", ','));
        assertEquals("b", DelimitedText.getField("a,b,c", 1, ','));
        assertEquals("c", DelimitedText.getField("a,b,c", 2, ','));
        // Field indexes start at 0; an empty field or one past the end reads as "".
        assertEquals("", DelimitedText.getField("a,b,", 2, ','));
        assertEquals("", DelimitedText.getField("a,b", 5, ','));
        assertEquals("x", DelimitedText.joinWith("", "x", ','));
        assertEquals("a,x", DelimitedText.joinWith("a", "x", ','));
    }

    @Test
    public void delimitedFieldsAreInsertedAndRemoved() {
        assertEquals("X,a", DelimitedText.insertFields("a", "X", 0, ','));
        assertEquals("a,X,b", DelimitedText.insertFields("a,b", "X", 1, ','));
        // Inserting past the end pads with empty fields: "a" with X at 3 becomes "a,,,X".
        assertEquals("a,,,X", DelimitedText.insertFields("a", "X", 3, ','));
        assertEquals("b,c", DelimitedText.removeField("a,b,c", 0, ','));
        assertEquals("a,c", DelimitedText.removeField("a,b,c", 1, ','));
        assertEquals("a,b", DelimitedText.removeField("a,b,c", 2, ','));
        // Removing past the last field leaves the text as it was, and removing the only field
        // leaves "".
        assertEquals("a,b", DelimitedText.removeField("a,b", 3, ','));
        assertEquals("", DelimitedText.removeField("a", 0, ','));
    }

    @Test
    public void whitespaceIsTrimmed() {
        // Each trim works on one side only, so trimLeading keeps the trailing space and newline;
        // all-whitespace input trims to "".
        assertEquals("a b \n", DelimitedText.trimLeading(new StringBuilder(" \ta b \n")));
        assertEquals(" a b", DelimitedText.trimTrailing(new StringBuilder(" a b \t\n")));
        assertEquals("", DelimitedText.trimLeading(new StringBuilder("  ")));
        assertEquals("", DelimitedText.trimTrailing(new StringBuilder("  ")));
    }
}
