/*
 * Wraps a bound Variable so that one element of a scalar or of a multi-dimensional array can be
 * addressed, read, written, copied or resized. bind records the type code and gives the cursor one
 * slot per dimension. Callers then place the cursor with setIndex for each dimension and read or
 * write through the typed get/set methods, which find the element via getFlatIndex. In compact
 * mode, driven by count, dims, offsets and indexMap, the dimension count, the dimension sizes and
 * the cursor writes are routed through a mapping onto the underlying array. copyValue, redim and
 * toValue all use the recursive assignFrom walker, which moves two cursors in step and copies the
 * overlapping region element by element.
 */
package com.velritix.basiccore;

import java.util.ArrayList;

public final class ArrayVariable {

    /**
     * The bound variable. Its type code decides which concrete subclass the casts below expect.
     */
    Variable value;
    /**
     * Cursor with one position per dimension, sized by getLength() at bind time. getFlatIndex
     * combines these positions into a flat element offset.
     */
    int[] indices;
    /** Variable type code: 1002 string, 1003 number, 1004 number array,
     *  1005 string array, 1009 object, 1010 object array. */
    int type;
    /**
     * Only reset writes this in the code shown. Writes are guarded by isConstant, which reads the
     * bound variable's own readOnly flag instead.
     */
    boolean readOnly;
    /**
     * True only for array type codes 1004, 1005 and 1010. Every ArrayBase cast here is guarded by
     * this flag.
     */
    private boolean hasArray;

    /**
     * When set, getLength returns count, getElement reads dims, and setIndex writes through
     * indexMap and offsets instead of using the array's own shape.
     */
    boolean compact;
    int[] offsets;
    int[] sizes;
    /**
     * Number of dimensions visible in compact mode. Zero makes isZeroLength true, and getLength
     * then reports 1.
     */
    int count;
    int[] indexMap;
    int[] dims;

    ArrayVariable() {
        reset();
    }

    ArrayVariable(Variable value) {
        bind(value);
    }

    public final void reset() {
        value = null;
        indices = null;
        type = 0;
        hasArray = false;
        readOnly = false;
        resetArrayState();
    }

    /**
     * Starts from reset, so compact state left over from an earlier binding is cleared. Binding
     * null leaves type at 0, so every typed accessor falls to its default branch.
     */
    public final void bind(Variable value) {
        reset();
        this.value = value;
        if (value != null) {
            type = value.type;
            if (type == 1004 || type == 1005 || type == 1010) {
                hasArray = true;
                // Since reset just cleared compact, getLength here is the array's rank. A 3x4
                // array therefore gets two cursor slots.
                indices = new int[getLength()];
            } else {
                hasArray = false;
                indices = null;
            }
        }
    }

    public final void resetArrayState() {
        compact = false;
        offsets = null;
        sizes = null;
        count = 0;
        indexMap = null;
        dims = null;
    }

    public final boolean isConstant() {
        return value == null ? false : value.readOnly;
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    /**
     * A compact view is never shared, whatever the underlying array says.
     */
    public final boolean isShared() {
        return value == null || !hasArray || compact ? false : ((ArrayBase) value).shared;
    }

    public final boolean isNumeric() {
        return value != null && (value.type == 1003 || value.type == 1004);
    }

    public final boolean isStringType() {
        return value != null && (value.type == 1002 || value.type == 1005);
    }

    public final boolean isObjectType() {
        return value != null && (value.type == 1009 || value.type == 1010);
    }

    public final boolean isTypeReference() {
        return value != null && value.type == 1008;
    }

    public final boolean isZeroLength() {
        return compact && count == 0;
    }

    public final Variable getValue() {
        return value;
    }

    /**
     * For arrays this is the number of dimensions, not the element count.
     */
    public final int getLength() {
        if (!hasArray) {
            return 0;
        } else if (isZeroLength()) {
            return 1;
        } else {
            return compact ? count : ((ArrayBase) value).length;
        }
    }

    /**
     * Returns the size of one dimension. An out-of-range dimension raises ERR_ILLEGALARRAYINDEX,
     * and 0 is returned if Run.error comes back.
     */
    public final int getElement(int index) {
        int elem = 0;
        if (hasArray) {
            if (index >= 0 && index < getLength()) {
                elem = compact ? dims[index] : ((ArrayBase) value).sizes[index];
            } else {
                Run.error(ErrorCode.ERR_ILLEGALARRAYINDEX);
            }
        }
        return elem;
    }

    public final int[] getDims() {
        return !hasArray ? null : compact ? dims : ((ArrayBase) value).getDims();
    }

    /**
     * Checks the dimension number and then the position against that dimension's size, and reports
     * ERR_ILLEGALARRAYINDEX on either failure. Returns true only when a cursor slot was written.
     */
    public final boolean setIndex(int index, int value) {
        boolean set = false;
        if (hasArray) {
            if (index >= 0 && index < getLength()) {
                if (value >= 0 && value < getElement(index)) {
                    if (!compact) {
                        indices[index] = value;
                        set = true;
                    } else if (isZeroLength() && value > 0) {
                        Run.error(ErrorCode.ERR_ILLEGALARRAYINDEX);
                    } else {
                        // In compact mode the slot is the mapped underlying dimension, and the
                        // stored position is shifted by that dimension's offset.
                        indices[indexMap[index]] = offsets[indexMap[index]] + value;
                        set = true;
                    }
                } else {
                    Run.error(ErrorCode.ERR_ILLEGALARRAYINDEX);
                }
            } else {
                Run.error(ErrorCode.ERR_ILLEGALARRAYINDEX);
            }
        }
        return set;
    }

    /**
     * Uses column-major order, so dimension 0 varies fastest. For sizes {3,4} and indices {2,1}
     * the loop gives 2*1 + 1*3 = 5.
     */
    public final int getFlatIndex() {
        int index;
        if (!hasArray) {
            index = 0;
        } else {
            ArrayBase array = (ArrayBase) value;
            index = 0;
            int m = 1;
            int length = array.length;
            for (int i = 0; i < length; ++i) {
                index += indices[i] * m;
                m *= array.sizes[i];
            }
        }
        return index;
    }

    public final int getType() {
        return value.type;
    }

    /**
     * Raises ERR_CONSTANTVARIABLE if the bound variable is read-only. Array types write at the
     * current cursor position, and types other than 1003/1004 are silently ignored.
     */
    public final void setDouble(double value) {
        if (isConstant()) {
            Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
        } else {
            switch (type) {
                case 1003:
                    ((DoubleValue) this.value).value = value;
                    break;
                case 1004:
                    ((DoubleArray) this.value).values[getFlatIndex()] = value;
                    break;
            }
        }
    }

    public final void setString(String value) {
        if (isConstant()) {
            Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
        } else {
            switch (type) {
                case 1002:
                    ((ObjectValue) this.value).set(value);
                    break;
                case 1005:
                    ((ArrayValue) this.value).values[getFlatIndex()] = value;
                    break;
            }
        }
    }

    /**
     * Writes flat index `index` directly, without the cursor and without checking against the
     * array's dimensions.
     */
    public final void setStringAt(int index, String value) {
        if (isConstant()) {
            Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
        } else if (type == 1005) {
            ((ArrayValue) this.value).values[index] = value;
        }
    }

    public final void setObject(Object value) {
        if (isConstant()) {
            Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
        } else {
            switch (type) {
                case 1009:
                    ((ObjectVariable) this.value).value = value;
                    break;
                case 1010:
                    ((ObjectArray) this.value).values[getFlatIndex()] = value;
                    break;
            }
        }
    }

    /**
     * Non-numeric types read as 0, while getString and getObject return null for a wrong type.
     */
    public final double getDouble() {
        switch (type) {
            case 1003:
                return ((DoubleValue) this.value).value;
            case 1004:
                return ((DoubleArray) this.value).values[getFlatIndex()];
            default:
                return 0;
        }
    }

    public final String getString() {
        switch (type) {
            case 1002:
                return ((ObjectValue) this.value).get();
            case 1005:
                return ((ArrayValue) this.value).getString(getFlatIndex());
            default:
                return null;
        }
    }

    /**
     * Reads a flat index without the cursor. Unlike getString(), this returns "" rather than null
     * when the type is not 1005.
     */
    public final String getString(int elem) {
        return type == 1005 ? ((ArrayValue) this.value).getString(elem) : "";
    }

    public final Object getObject() {
        switch (type) {
            case 1009:
                return ((ObjectVariable) this.value).value;
            case 1010:
                return ((ObjectArray) this.value).values[getFlatIndex()];
            default:
                return null;
        }
    }

    public final int getObjectType() {
        switch (type) {
            case 1009:
                return ((ObjectVariable) this.value).objectType;
            case 1010:
                return ((ObjectArray) this.value).objectType;
            default:
                return 0;
        }
    }

    /**
     * Type codes must match exactly, and object types must also match. Scalars are copied at once
     * and return true.
     */
    public final boolean copyValue(ArrayVariable source) {
        boolean success = false;
        if (type != source.value.type) {
            if (hasArray) {
                Run.error(ErrorCode.ERR_TYPEMISMATCHARRAYTYPES);
            } else {
                Run.error(ErrorCode.ERR_TYPEMISMATCH);
            }
        } else if (isObjectType() && getObjectType() != source.getObjectType()) {
            Run.error(ErrorCode.ERR_TYPEMISMATCHOBJECTTYPES);
        } else {
            if (!hasArray) {
                switch (type) {
                    case 1003:
                        setDouble(source.getDouble());
                        return true;
                    case 1002:
                        setString(source.getString());
                        return true;
                    case 1009:
                        setObject(source.getObject());
                        return true;
                }
            }
            // When neither side is compact, the typed copyFrom replaces the whole array, including
            // its dimensions.
            if (!compact && !source.compact) {
                switch (type) {
                    case 1004:
                        success = ((DoubleArray) this.value).copyFrom((DoubleArray) source.value);
                        break;
                    case 1005:
                        success = ((ArrayValue) this.value).copyFrom((ArrayValue) source.value);
                        break;
                    case 1010:
                        success = ((ObjectArray) this.value).copyFrom((ObjectArray) source.value);
                        break;
                }
                // The copy takes the source's dims, so the cursor gets one index per new dimension.
                indices = new int[getLength()];
            } else {
                // A shared source skips this shape check. Otherwise rank and every dimension size
                // must match, or ERR_ARRAYDIMENSIONS is raised.
                if (!source.isShared()) {
                    boolean identical = true;
                    if (getLength() == source.getLength()) {
                        for (int i = 0; i < getLength(); ++i) {
                            if (getElement(i) != source.getElement(i)) {
                                identical = false;
                                break;
                            }
                        }
                    } else {
                        identical = false;
                    }
                    if (!identical) {
                        Run.error(ErrorCode.ERR_ARRAYDIMENSIONS);
                        return success;
                    }
                }
                // Starts the walk at the highest dimension, so the recursion visits every
                // dimension down to 0.
                success = assignFrom(getLength() - 1, source);
            }
        }
        return success;
    }

    /**
     * Resizes in place. The same Variable object keeps its identity and receives new dims and new
     * storage, so other holders of that Variable see the change.
     */
    public final boolean redim(int numDims, int[] dimSizes) {
        if (!hasArray) {
            return false;
        } else {
            boolean unchanged = true;
            if (getLength() != numDims) {
                unchanged = false;
            } else {
                for (int i = 0; i < numDims; ++i) {
                    if (getElement(i) != dimSizes[i]) {
                        unchanged = false;
                        break;
                    }
                }
            }
            // A rank and sizes equal to the current shape leave the contents untouched.
            if (unchanged) {
                return true;
            } else {
                ArrayVariable resized;
                switch (type) {
                    case 1004:
                        resized = new ArrayVariable(new DoubleArray(false, dimSizes));
                        break;
                    case 1005:
                        resized = new ArrayVariable(new ArrayValue(false, dimSizes));
                        break;
                    case 1010:
                        resized = new ArrayVariable(new ObjectArray(false, getObjectType(), dimSizes));
                        break;
                    default:
                        return false;
                }

                // Copies the region that overlaps between the old and new shapes into a fresh
                // array. Elements outside the old shape keep the new array's initial values.
                if (!resized.assignFrom(numDims - 1, this)) {
                    return false;
                } else {
                    ((ArrayBase) this.value).setDims(resized.getDims());
                    indices = new int[getLength()];

                    switch (type) {
                        case 1004:
                            ((DoubleArray) this.value).values = ((DoubleArray) resized.value).values;
                            break;
                        case 1005:
                            ((ArrayValue) this.value).values = ((ArrayValue) resized.value).values;
                            break;
                        case 1010:
                            ((ObjectArray) this.value).values = ((ObjectArray) resized.value).values;
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Recursive copy from source into this at both cursors. Starting at `dimension`, it first
     * steps down past dimensions that either side lacks, returning false if it falls below 0. It
     * then loops positions 0..limit-1, recursing into lower dimensions and copying one element at
     * dimension 0. Example: this 2x3, source 3x2 gives limit min(3,2)=2 at dimension 1 and
     * min(2,3)=2 at dimension 0, so four elements are copied.
     */
    private boolean assignFrom(int dimension, ArrayVariable source) {
        while (true) {
            if (dimension < 0) {
                return false;
            }

            int limit;
            // With a shared source only this array's shape bounds the walk, and the source cursor
            // is never moved.
            if (source.isShared()) {
                if (dimension > getLength() - 1) {
                    --dimension;
                    continue;
                }
                limit = getElement(dimension);
            } else {
                if (dimension > Math.min(getLength(), source.getLength()) - 1) {
                    --dimension;
                    continue;
                }
                limit = Math.min(getElement(dimension), source.getElement(dimension));
            }

            for (int i = 0; i < limit; ++i) {
                setIndex(dimension, i);
                // The source cursor follows only when the source is a real, non-empty array, so
                // both sides read the same coordinates.
                if (!source.isShared() && !source.isZeroLength()) {
                    source.setIndex(dimension, i);
                }
                if (dimension > 0) {
                    if (!assignFrom(dimension - 1, source)) {
                        return false;
                    }
                } else {
                    switch (type) {
                        case 1004:
                            setDouble(source.getDouble());
                            break;
                        case 1005:
                            setString(source.getString());
                            break;
                        case 1010:
                            setObject(source.getObject());
                            break;
                    }
                }
            }
            return true;
        }
    }

    /**
     * Fills from the front of `values`, taking one item per element and removing it, so the
     * caller's list is consumed. Dimension 0 is the outer loop and the last dimension the
     * innermost. The walk stops early once the list runs out.
     */
    private void setDoubleList(int dimension, ArrayList values) {
        int lastDim = getLength() - 1;
        int limit = getElement(dimension);
        for (int i = 0; i < limit && values.size() > 0; ++i) {
            setIndex(dimension, i);
            // Non-final dimensions recurse, so the same list keeps draining across sub-arrays.
            if (dimension < lastDim) {
                setDoubleList(dimension + 1, values);
            } else {
                setDouble(((Double) values.get(0)).doubleValue());
                values.remove(0);
            }
        }
    }

    private void setStringList(int dimension, ArrayList values) {
        int lastDim = getLength() - 1;
        int limit = getElement(dimension);
        for (int i = 0; i < limit && values.size() > 0; ++i) {
            setIndex(dimension, i);
            if (dimension < lastDim) {
                setStringList(dimension + 1, values);
            } else {
                setString((String) values.get(0));
                values.remove(0);
            }
        }
    }

    private void setObjectList(int dimension, ArrayList values) {
        int lastDim = getLength() - 1;
        int limit = getElement(dimension);
        for (int i = 0; i < limit && values.size() > 0; ++i) {
            setIndex(dimension, i);
            if (dimension < lastDim) {
                setObjectList(dimension + 1, values);
            } else {
                setObject(values.get(0));
                values.remove(0);
            }
        }
    }

    /**
     * Returns 0 for scalars and compact views, which makes the non-glob loops below write nothing
     * in those cases.
     */
    private int declaredLength() {
        return hasArray && !compact ? ((ArrayBase) value).declaredCount() : 0;
    }

    /**
     * With fromGlob the values follow the cursor walk of setDoubleList and are removed from the
     * list. Otherwise they are copied in flat order, up to the shorter of the two lengths, and the
     * list is left unchanged.
     */
    public final void setDoubles(ArrayList values, boolean fromGlob) {
        if (fromGlob) {
            setDoubleList(0, values);
        } else {
            // Extra values beyond the array are ignored, and a shorter list leaves the remaining
            // elements as they were.
            int limit = Math.min(declaredLength(), values.size());
            for (int i = 0; i < limit; ++i) {
                double d = ((Double) values.get(i)).doubleValue();
                if (isConstant()) {
                    Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
                } else if (type == 1004) {
                    ((DoubleArray) value).values[i] = d;
                }
            }
        }
    }

    /**
     * Same two modes as setDoubles. The flat path goes through setStringAt, which handles the
     * read-only check and the type check.
     */
    public final void setStrings(ArrayList values, boolean fromGlob) {
        if (fromGlob) {
            setStringList(0, values);
        } else {
            int limit = Math.min(declaredLength(), values.size());
            for (int i = 0; i < limit; ++i) {
                setStringAt(i, (String) values.get(i));
            }
        }
    }

    /**
     * Same two modes as setDoubles, applied to object arrays with type code 1010.
     */
    public final void setObjects(ArrayList values, boolean fromGlob) {
        if (fromGlob) {
            setObjectList(0, values);
        } else {
            int limit = Math.min(declaredLength(), values.size());
            for (int i = 0; i < limit; ++i) {
                Object value = values.get(i);
                if (isConstant()) {
                    Run.error(ErrorCode.ERR_CONSTANTVARIABLE);
                } else if (type == 1010) {
                    ((ObjectArray) this.value).values[i] = value;
                }
            }
        }
    }

    /**
     * Fills the "(*)" placeholder with the expected count and the "(@)" placeholder with the
     * actual count, each wrapped in parentheses.
     */
    static String dimsMismatchMessage(int expected, int got) {
        return Run.resourceString(ErrorCode.ERR_SUBARRAY_HASNBRDIMS).replace("(*)", "(" + expected + ")").replace("(@)", "(" + got + ")");
    }

    /**
     * Fills only the "(*)" placeholder of the given resource message.
     */
    static String dimMessage(int dim, int errorid) {
        return Run.resourceString(errorid).replace("(*)", "(" + dim + ")");
    }

    /**
     * Builds a new, detached Variable holding the current value. A scalar yields its current
     * element, and an array yields a full copy with the same dims and shared flag.
     */
    public final Variable toValue() {
        switch (type) {
            case 1003:
                return new DoubleValue(false, getDouble());
            case 1002:
                return new ObjectValue(false, getString());
            case 1004: {
                ArrayVariable array = new ArrayVariable(new DoubleArray(isShared(), getDims()));
                // Null is returned when the copy walk fails.
                return !array.assignFrom(getLength() - 1, this) ? null : array.value;
            }
            case 1005: {
                ArrayVariable array = new ArrayVariable(new ArrayValue(isShared(), getDims()));
                return !array.assignFrom(getLength() - 1, this) ? null : array.value;
            }
            case 1009:
                return new ObjectVariable(getObjectType(), getObject());
            case 1010: {
                ArrayVariable array = new ArrayVariable(new ObjectArray(isShared(), getObjectType(), getDims()));
                return !array.assignFrom(getLength() - 1, this) ? null : array.value;
            }
            default:
                return null;
        }
    }
}
