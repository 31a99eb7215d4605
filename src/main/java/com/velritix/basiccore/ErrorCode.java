/*
 * Gives each runtime error a small int code, 1 through 13 in a row, that doubles as its index into
 * MESSAGES. Slot 0 of MESSAGES is empty because Run keeps 0 in errorCode to mean no error, and
 * resourceString returns an empty string for any code outside the table.
 */
package com.velritix.basiccore;

/**
 * Runtime error codes, each with its message text. Run.resourceString gives the message of a code.
 */
public final class ErrorCode {

    /**
     * Codes and MESSAGES entries must stay in the same order, so a new code needs its text at the
     * matching index.
     */
    public static final int ERR_ILLEGALARRAYINDEX = 1;
    public static final int ERR_CONSTANTVARIABLE = 2;
    public static final int ERR_TYPEMISMATCH = 3;
    public static final int ERR_TYPEMISMATCHARRAYTYPES = 4;
    public static final int ERR_TYPEMISMATCHOBJECTTYPES = 5;
    public static final int ERR_ARRAYDIMENSIONS = 6;
    public static final int ERR_SUBARRAY_HASNBRDIMS = 7;
    public static final int ERR_OUTOFMEMORY = 8;
    public static final int ERR_SAVECODEFORMATERROR = 9;
    public static final int ERR_SAVECODEOBJECT = 10;
    public static final int ERR_LOADCODEERROR_OBJ = 11;
    public static final int ERR_LOADCODEERROR_HASH_KEY = 12;
    public static final int ERR_LOADCODEERROR_DIMSTR_DECODE = 13;

    /** Message texts, indexed by code. "(*)" and "(@)" are filled in by the caller. */
    static final String[] MESSAGES = {
        "",
        "Illegal array index",
        "Constant variable cannot be changed",
        "Type mismatch",
        "Type mismatch between array types",
        "Type mismatch between object types",
        "Array dimensions differ",
        "Sub array needs (*) dimensions but has (@)",
        "Out of memory",
        "Format error while saving",
        "Object type cannot be saved",
        "Load error: object expected",
        "Load error: bad hash map key",
        "Load error: string array cannot be decoded",
    };
}
