package com.velritix.basiccore;

/**
 * The runtime's error state. Errors are recorded, not thrown: the caller goes on and reads
 * errorCode and errorDetail, and clears them by setting errorCode back to 0.
 */
public final class Run {

    /** The last recorded error code, 0 when none. */
    static int errorCode;
    /** The detail given with the last error, or null. */
    static String errorDetail;

    public static void error(int code) {
        errorWithDetail(code, null);
    }

    public static void errorWithDetail(int code, String detail) {
        errorCode = code;
        errorDetail = detail;
    }

    public static void reportError(int code) {
        errorWithDetail(code, null);
    }

    public static void reportError(int code, String detail) {
        errorWithDetail(code, detail);
    }

    public static boolean hasError() {
        return errorCode != 0;
    }

    public static String resourceString(int code) {
        return code > 0 && code < ErrorCode.MESSAGES.length ? ErrorCode.MESSAGES[code] : "";
    }
}
