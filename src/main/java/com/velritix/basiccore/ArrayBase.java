package com.velritix.basiccore;

/**
 * Parent of the array variables: length is the number of dimensions and sizes holds the size of
 * each. A shared array is never indexed as a copy source.
 */
public class ArrayBase extends Variable {

    boolean shared;
    int length;
    int[] sizes;

    ArrayBase(int type, boolean shared, int[] dims) {
        super(type, false);
        this.shared = shared;
        setDims(dims);
    }

    public final int[] getDims() {
        return sizes;
    }

    public final void setDims(int[] dims) {
        sizes = dims.clone();
        length = dims.length;
    }

    /** Gives the number of elements, the product of the dimension sizes. */
    public final int declaredCount() {
        int count = 1;
        for (int size : sizes) {
            count *= size;
        }
        return count;
    }
}
