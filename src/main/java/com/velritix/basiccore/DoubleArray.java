package com.velritix.basiccore;

/** A number array, type 1004, with its elements in flat storage, first index fastest. */
public final class DoubleArray extends ArrayBase {

    double[] values;

    public DoubleArray(boolean shared, int[] dims) {
        super(1004, shared, dims);
        values = new double[declaredCount()];
    }

    /** Whole-array assignment: takes the source's dimensions and a copy of its values. */
    public boolean copyFrom(DoubleArray source) {
        setDims(source.sizes);
        values = source.values.clone();
        return true;
    }
}
