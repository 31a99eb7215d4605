/*
 * Checks how ArrayVariable reads and writes a wrapped scalar or array, with each element chosen by
 * setIndex before the access. Errors are read from the static Run.errorCode rather than caught, so
 * each test starts from 0 and resets it between expected failures. Expected flat positions follow
 * the first-index-fastest layout of the array classes.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class ArrayVariableTest {

    /**
     * Run.errorCode is static and shared by every test, so an error left by an earlier test would
     * otherwise fail the next assertion.
     */
    @Before
    public void clearError() {
        Run.errorCode = 0;
    }

    /**
     * Sets dimension 0, 1 and so on in turn and returns the same variable so an access can follow
     * on one line.
     */
    private static ArrayVariable at(ArrayVariable v, int... index) {
        for (int i = 0; i < index.length; ++i) {
            v.setIndex(i, index[i]);
        }
        return v;
    }

    @Test
    public void scalarsReadAndWriteAndConstantsRefuse() {
        ArrayVariable number = new ArrayVariable(new DoubleValue(false, 1));
        number.setDouble(2.5);
        assertEquals(2.5, number.getDouble(), 0);
        ArrayVariable text = new ArrayVariable(new ObjectValue(false, "a"));
        text.setString("b");
        assertEquals("b", text.getString());
        ArrayVariable object = new ArrayVariable(new ObjectVariable(7, null));
        object.setObject("x");
        assertEquals("x", object.getObject());
        assertEquals(7, object.getObjectType());

        ArrayVariable constant = new ArrayVariable(new DoubleValue(true, 3));
        // A read-only variable records ERR_CONSTANTVARIABLE instead of throwing, and the stored 3
        // stays unchanged.
        constant.setDouble(4);
        assertEquals(ErrorCode.ERR_CONSTANTVARIABLE, Run.errorCode);
        assertEquals(3, constant.getDouble(), 0);
    }

    @Test
    public void arrayElementsAreChosenBySetIndex() {
        ArrayVariable numbers = new ArrayVariable(new DoubleArray(false, new int[] {3, 4}));
        // With dims {3, 4} and first index fastest, [2][1] lands at flat 2 + 3 * 1 = 5.
        at(numbers, 2, 1).setDouble(9);
        assertEquals(5, numbers.getFlatIndex());
        assertEquals(9, ((DoubleArray) numbers.getValue()).values[5], 0);
        assertEquals(0, at(numbers, 1, 2).getDouble(), 0);
        assertEquals(9, at(numbers, 2, 1).getDouble(), 0);

        ArrayVariable strings = new ArrayVariable(new ArrayValue(false, new int[] {2, 2}));
        assertEquals("", at(strings, 1, 1).getString());
        at(strings, 0, 1).setString("s");
        assertEquals("s", at(strings, 0, 1).getString());
        ArrayVariable objects = new ArrayVariable(new ObjectArray(false, 5, new int[] {2, 2}));
        at(objects, 1, 0).setObject("o");
        assertEquals("o", at(objects, 1, 0).getObject());
        assertNull(at(objects, 0, 0).getObject());

        // Index 3 is past the last index 2 of a size-3 dimension; setIndex returns false and
        // records the error.
        assertFalse(numbers.setIndex(0, 3));
        assertEquals(ErrorCode.ERR_ILLEGALARRAYINDEX, Run.errorCode);
        Run.errorCode = 0;
        assertFalse(numbers.setIndex(2, 0));
        assertEquals(ErrorCode.ERR_ILLEGALARRAYINDEX, Run.errorCode);
    }

    @Test
    public void copyValueAssignsScalarsAndArraysAndRefusesMismatches() {
        ArrayVariable target = new ArrayVariable(new DoubleValue(false, 0));
        assertTrue(target.copyValue(new ArrayVariable(new DoubleValue(false, 6))));
        assertEquals(6, target.getDouble(), 0);

        ArrayVariable source = new ArrayVariable(new ArrayValue(false, new int[] {2, 3}));
        at(source, 1, 2).setString("last");
        ArrayVariable array = new ArrayVariable(new ArrayValue(false, new int[] {4}));
        // Copying a whole array replaces the target's {4} dimensions with the source's {2, 3};
        // [1][2] is flat 1 + 2 * 2 = 5.
        assertTrue(array.copyValue(source));
        assertArrayEquals(new int[] {2, 3}, array.getDims());
        assertEquals("last", array.getString(5));
        assertEquals("last", at(array, 1, 2).getString());
        // source still has [1][2] selected; the copy keeps "last" because its values were cloned,
        // not shared.
        source.setString("changed");
        assertEquals("last", array.getString(5));

        // Each mismatch returns false and records its own code: string from number, string array
        // from number array, object types 1 and 2.
        assertFalse(new ArrayVariable(new ObjectValue(false, "")).copyValue(target));
        assertEquals(ErrorCode.ERR_TYPEMISMATCH, Run.errorCode);
        assertFalse(array.copyValue(new ArrayVariable(new DoubleArray(false, new int[] {2, 3}))));
        assertEquals(ErrorCode.ERR_TYPEMISMATCHARRAYTYPES, Run.errorCode);
        ArrayVariable objects = new ArrayVariable(new ObjectArray(false, 1, new int[] {2}));
        assertFalse(objects.copyValue(new ArrayVariable(new ObjectArray(false, 2, new int[] {2}))));
        assertEquals(ErrorCode.ERR_TYPEMISMATCHOBJECTTYPES, Run.errorCode);
    }

    @Test
    public void redimKeepsTheOverlap() {
        ArrayVariable numbers = new ArrayVariable(new DoubleArray(false, new int[] {3, 4}));
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 4; ++j) {
                at(numbers, i, j).setDouble(10 * i + j + 1);
            }
        }
        double[] before = ((DoubleArray) numbers.getValue()).values;
        assertTrue(numbers.redim(2, new int[] {3, 4}));
        assertSame(before, ((DoubleArray) numbers.getValue()).values);

        // From {3, 4} to {5, 2} only i < 3 and j < 2 survive, moved to i + 5 * j: 22, once at flat
        // 5, now sits at 7; rows 3 and 4 are zero.
        assertTrue(numbers.redim(2, new int[] {5, 2}));
        assertArrayEquals(new int[] {5, 2}, numbers.getDims());
        // first index fastest: [i][j] at i + 5 * j
        assertArrayEquals(new double[] {1, 11, 21, 0, 0, 2, 12, 22, 0, 0},
                ((DoubleArray) numbers.getValue()).values, 0);

        // A third dimension of size 2 keeps the old data at k = 0; [1][1][1] is 1 + 5 + 10 = 16
        // and [1][1][0] still holds 12.
        assertTrue(numbers.redim(3, new int[] {5, 2, 2}));
        at(numbers, 1, 1, 1).setDouble(7);
        assertEquals(16, numbers.getFlatIndex());
        assertEquals(12, at(numbers, 1, 1, 0).getDouble(), 0);
    }

    @Test
    public void setListsFillFromAGlobOrFlat() {
        ArrayVariable numbers = new ArrayVariable(new DoubleArray(false, new int[] {2, 2}));
        ArrayList<Object> values = new ArrayList<>(Arrays.asList(1.0, 2.0, 3.0));
        // With true the list fills in last-index-fastest order, [0][0], [0][1], [1][0], and values
        // are taken out of the list; [1][1] keeps 0.
        numbers.setDoubles(values, true);
        assertTrue(values.isEmpty());
        assertEquals(2, at(numbers, 0, 1).getDouble(), 0);
        assertEquals(3, at(numbers, 1, 0).getDouble(), 0);
        assertEquals(0, at(numbers, 1, 1).getDouble(), 0);

        ArrayVariable strings = new ArrayVariable(new ArrayValue(false, new int[] {2}));
        // With false, only as many values as the array holds are stored; a shorter list later
        // leaves the remaining elements as they were.
        strings.setStrings(new ArrayList<>(Arrays.asList("a", "b", "c")), false);
        assertArrayEquals(new String[] {"a", "b"}, ((ArrayValue) strings.getValue()).values);
        strings.setStrings(new ArrayList<>(Arrays.asList("x")), true);
        assertArrayEquals(new String[] {"x", "b"}, ((ArrayValue) strings.getValue()).values);

        ArrayVariable objects = new ArrayVariable(new ObjectArray(false, 1, new int[] {2, 2}));
        // p, q and r fill flat slots 0 to 2, which are [0][0], [1][0] and [0][1]; with true, t
        // goes to [0][1].
        objects.setObjects(new ArrayList<>(Arrays.asList("p", "q", "r")), false);
        assertArrayEquals(new Object[] {"p", "q", "r", null}, ((ObjectArray) objects.getValue()).values);
        objects.setObjects(new ArrayList<>(Arrays.asList("s", "t")), true);
        assertEquals("t", at(objects, 0, 1).getObject());
    }

    @Test
    public void toValueIsASnapshot() {
        ArrayVariable numbers = new ArrayVariable(new DoubleArray(false, new int[] {2, 3}));
        at(numbers, 1, 2).setDouble(8);
        ArrayVariable copy = new ArrayVariable(numbers.toValue());
        at(numbers, 1, 2).setDouble(1);
        assertArrayEquals(new int[] {2, 3}, copy.getDims());
        assertEquals(8, at(copy, 1, 2).getDouble(), 0);

        ArrayVariable text = new ArrayVariable(new ObjectValue(false, "t"));
        Variable snapshot = text.toValue();
        text.setString("u");
        assertEquals("t", new ArrayVariable(snapshot).getString());
    }

    @Test
    public void arrayMessagesFillInTheDimensions() {
        // dimsMismatchMessage fills both placeholders; dimMessage fills only "(*)" and leaves
        // "(@)" as it was.
        assertEquals("Sub array needs (2) dimensions but has (3)", ArrayVariable.dimsMismatchMessage(2, 3));
        assertEquals("Sub array needs (4) dimensions but has (@)",
                ArrayVariable.dimMessage(4, ErrorCode.ERR_SUBARRAY_HASNBRDIMS));
    }
}
