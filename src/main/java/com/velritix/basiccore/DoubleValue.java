/*
 * Holds a number variable's double under type code 1003 plus Variable's read-only flag.
 */
package com.velritix.basiccore;

/** A number variable, type 1003. */
public final class DoubleValue extends Variable {

    double value;

    public DoubleValue(boolean readOnly, double value) {
        super(1003, readOnly);
        this.value = value;
    }
}
