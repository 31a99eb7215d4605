package com.velritix.basiccore;

/** An object array, type 1010, whose elements all have the object type objectType. */
public final class ObjectArray extends ArrayBase {

    Object[] values;
    int objectType;

    public ObjectArray(boolean shared, int objectType, int[] dims) {
        super(1010, shared, dims);
        this.objectType = objectType;
        values = new Object[declaredCount()];
    }

    /** Whole-array assignment: takes the source's dimensions and a copy of its values. */
    public boolean copyFrom(ObjectArray source) {
        setDims(source.sizes);
        values = source.values.clone();
        return true;
    }
}
