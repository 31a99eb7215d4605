package com.velritix.basiccore;

import java.util.Arrays;

/** A string array, type 1005, with each element "" when new. */
public final class ArrayValue extends ArrayBase {

    String[] values;

    public ArrayValue(boolean shared, int[] dims) {
        super(1005, shared, dims);
        values = new String[declaredCount()];
        Arrays.fill(values, "");
    }

    public String getString(int flatIndex) {
        return values[flatIndex];
    }

    /** Whole-array assignment: takes the source's dimensions and a copy of its values. */
    public boolean copyFrom(ArrayValue source) {
        setDims(source.sizes);
        values = source.values.clone();
        return true;
    }
}
