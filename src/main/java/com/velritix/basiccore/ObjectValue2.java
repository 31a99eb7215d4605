package com.velritix.basiccore;

/**
 * An object variable. Variable.type is 1009, and the type field here, which shadows it, holds the
 * object type of the value.
 */
public final class ObjectValue2 extends Variable {

    int type;
    Object value;

    public ObjectValue2(int objectType, Object value) {
        super(1009, false);
        this.type = objectType;
        this.value = value;
    }
}
