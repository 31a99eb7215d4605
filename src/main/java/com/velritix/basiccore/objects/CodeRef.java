package com.velritix.basiccore.objects;

/** A reference by name to a routine of the BASIC program. */
public final class CodeRef {

    private String name;

    private CodeRef(String name) {
        this.name = name;
    }

    /** Gives a reference to the routine named by text, or null for empty text. */
    public static CodeRef parse(String text) {
        return text.isEmpty() ? null : new CodeRef(text);
    }

    public void release() {
        name = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
