package com.velritix.basiccore;

/** An object variable, type 1009, whose value has the object type objectType. */
public final class ObjectVariable extends Variable {

    int objectType;
    Object value;

    public ObjectVariable(int objectType, Object value) {
        super(1009, false);
        this.objectType = objectType;
        this.value = value;
    }
}
