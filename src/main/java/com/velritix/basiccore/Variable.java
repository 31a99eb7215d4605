package com.velritix.basiccore;

/**
 * A variable of the BASIC program. type is the type code that ArrayVariable switches on, and a
 * readOnly variable is a constant that refuses writes.
 */
public class Variable {

    int type;
    boolean readOnly;

    Variable(int type, boolean readOnly) {
        this.type = type;
        this.readOnly = readOnly;
    }
}
