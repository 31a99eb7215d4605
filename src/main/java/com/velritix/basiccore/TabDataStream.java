package com.velritix.basiccore;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Token-stream reader/writer for a tab-separated state stream.
 *
 * <p>The static helpers append values to a stream; the instance methods read
 * tokens back from a buffer.
 */
public final class TabDataStream {

    /** The stream being read from. */
    StringBuilder buffer;
    /** Read cursor; mutated by every {@code readToken} call. */
    int pos = 0;
    /** Last token separator position (set by {@code readToken}). */
    int end = 0;

    public TabDataStream(StringBuilder buffer) {
        this.buffer = buffer;
    }

    // -------- static append helpers ----------

    /** Compares two StringBuilder instances character by character; returns the
     *  first character difference, or else the difference in length. */
    public static int compare(StringBuilder builder1, StringBuilder builder2) {
        // Gives the same ordering as String.compareTo: "abc" vs "abd" gives -1, and "ab" vs "abc"
        // gives -1.
        int minLen = builder1.length() < builder2.length() ? builder1.length() : builder2.length();
        for (int idx = 0; idx < minLen; idx++) {
            char c1 = builder1.charAt(idx);
            char c2 = builder2.charAt(idx);
            if (c1 != c2) {
                return c1 - c2;
            }
        }
        return builder1.length() - builder2.length();
    }

    /** Appends a {@code double} using a compact decimal representation. */
    public static StringBuilder appendDouble(StringBuilder buf, double value) {
        // Whole numbers within long range print without a fraction, so 3.0 gives "3". NaN,
        // infinities and larger magnitudes fail this round-trip test and take the text path, so
        // 1e20 becomes "1E20".
        if ((long)value == value) {
            buf.append(Long.toString((long)value));
        } else {
            appendNumberText(buf, Double.toString(value));
        }
        return buf;
    }

    /** Appends a {@code float} using a compact decimal representation. */
    public static StringBuilder appendFloat(StringBuilder buf, float value) {
        appendNumberText(buf, Float.toString(value));
        return buf;
    }

    /** Appends an {@code int} without locale grouping separators. */
    public static StringBuilder appendInt(StringBuilder buf, int value) {
        buf.append(Integer.toString(value));
        return buf;
    }

    /** Appends a {@code long} without locale grouping separators. */
    public static StringBuilder appendLong(StringBuilder buf, long value) {
        buf.append(Long.toString(value));
        return buf;
    }

    private static StringBuilder appendNumberText(StringBuilder buf, String text) {
        if (buf == null) {
            buf = new StringBuilder();
        }
        // A single character cannot carry a fraction to strip.
        if (text.length() < 2) {
            buf.append(text);
            return buf;
        }

        String exponent = "";
        int pos = text.indexOf('e');
        if (pos == -1) {
            pos = text.indexOf('E');
        }
        // The exponent is split off first so its digits are kept: "1.0E10" gives "1E10".
        if (pos > 1) {
            exponent = text.substring(pos);
            text = text.substring(0, pos);
        }

        int lastNonZero = text.length() - 1;
        while (lastNonZero > 0 && text.charAt(lastNonZero) == '0') {
            --lastNonZero;
        }

        // Trailing zeros are dropped, then a bare decimal point or comma: "0.0" gives "0".
        if (lastNonZero > 0) {
            if (text.charAt(lastNonZero) == '.' || text.charAt(lastNonZero) == ',') {
                --lastNonZero;
            }
            text = text.substring(0, lastNonZero + 1);
        }

        buf.append(text);
        buf.append(exponent);
        return buf;
    }

    /** Appends a {@code boolean} as {@code "1"} (true) or {@code "0"} (false). */
    public static StringBuilder appendBoolean(StringBuilder buf, boolean flag) {
        buf.append(flag ? "1" : "0");
        return buf;
    }

    /** Appends a count followed by tab-separated decimal {@code int} values. */
    public static StringBuilder appendInts(StringBuilder buf, int[] vals) {
        if (buf == null) {
            buf = new StringBuilder();
        }
        if (vals != null) {
            // The count comes first and no tab precedes it, so callers must add the separator
            // before this group. A null array writes nothing at all, not even a count.
            appendInt(buf, vals.length);
            for (int i = 0; i < vals.length; i++) {
                buf.append('\t');
                appendInt(buf, vals[i]);
            }
        }
        return buf;
    }

    /** Appends a count followed by URL-encoded values, each separated by a tab. */
    public static StringBuilder appendStrings(StringBuilder buf, String[] stringArray) {
        if (buf == null) {
            buf = new StringBuilder();
        }
        if (stringArray != null) {
            appendInt(buf, stringArray.length);
            for (int i = 0; i < stringArray.length; i++) {
                try {
                    buf.append('\t');
                    // URL encoding turns tabs into escapes, so a value can never split into two
                    // tokens.
                    buf.append(URLEncoder.encode(stringArray[i], "UTF-8"));
                } catch (Exception ex) {
                    Run.errorWithDetail(ErrorCode.ERR_SAVECODEFORMATERROR, ex.getMessage());
                } catch (Error er) {
                    // Any Error, not only running out of memory, is reported as out of memory.
                    Run.error(ErrorCode.ERR_OUTOFMEMORY);
                }
            }
        }
        return buf;
    }

    // -------- read side ----------

    /** Returns true when the cursor is at or past the end of the buffer or
     *  positioned at a tab character. */
    public boolean atEnd() {
        // A tab at the cursor means the next token is empty.
        return pos < 0 || pos >= buffer.length() || buffer.charAt(pos) == '\t';
    }

    /** Reads the next tab-separated token. */
    public String readToken() {
        String token;
        // At the end the token is "", and neither pos nor end moves.
        if (buffer.length() <= 0 || pos >= buffer.length()) {
            token = "";
        } else {
            end = buffer.indexOf("\t", pos);
            if (end < 0) {
                token = buffer.substring(pos, buffer.length());
                pos = buffer.length();
            } else {
                token = buffer.substring(pos, end);
                pos = end + 1;
            }
        }
        return token;
    }

    /** Reads the next token as a boolean (literal "1" → true, anything else → false). */
    public boolean readBoolean() {
        // Only the exact token "1" is true, matching appendBoolean.
        return readToken().equals("1");
    }

    /** Reads the next token as an {@code int}; returns 0 on parse failure. */
    public int readInt() {
        try {
            // The token is consumed even when it fails to parse.
            return Integer.parseInt(readToken());
        } catch (Exception except) {
            return 0;
        }
    }

    /** Peeks at the next token as an {@code int} without advancing the cursor. */
    public int peekInt() {
        // Only pos is restored; end keeps the value from the peeked read.
        int previousPointer = pos;
        try {
            return Integer.parseInt(readToken());
        } catch (Exception except) {
            return 0;
        } finally {
            // Restore the cursor so the token is not consumed
            pos = previousPointer;
        }
    }

    /** Reads the next token as a {@code long}; returns 0 on parse failure. */
    public long readLong() {
        try {
            return Long.parseLong(readToken());
        } catch (Exception except) {
            return 0;
        }
    }

    /** Reads the next token as a {@code float}; returns 0 on parse failure. */
    public float readFloat() {
        try {
            return Float.parseFloat(readToken());
        } catch (Exception except) {
            return 0;
        }
    }

    /** Reads the next token as a {@code double}; returns 0 on parse failure. */
    public double readDouble() {
        try {
            return Double.parseDouble(readToken());
        } catch (Exception except) {
            return 0;
        }
    }

    /** Reads a counted array of tab-separated {@code int}s. */
    public int[] readInts() {
        int[] valArray = null;
        int count = readInt();
        // A zero, negative or unreadable count yields null, not an empty array.
        if (count > 0) {
            valArray = new int[count];
            try {
                // If the buffer ends early, the remaining slots keep 0. A bad token returns null
                // and leaves the cursor inside the array.
                for (int i = 0; i < count && pos < buffer.length(); i++) {
                    valArray[i] = Integer.parseInt(readToken());
                }
            } catch (Exception except) {
                return null;
            }
        }
        return valArray;
    }

    /** Reads a counted array of tab-separated {@code double}s. */
    public double[] readDoubles() {
        double[] valArray = null;
        int count = readInt();
        if (count > 0) {
            valArray = new double[count];
            try {
                for (int i = 0; i < count && pos < buffer.length(); i++) {
                    valArray[i] = Double.parseDouble(readToken());
                }
            } catch (Exception except) {
                return null;
            }
        }
        return valArray;
    }

    /** Reads a counted array of tab-separated, URL-decoded {@code String}s. */
    public String[] readStrings() {
        String[] valArray = null;
        int count = readInt();
        if (count > 0) {
            valArray = new String[count];
            try {
                // If the buffer ends early, the remaining slots stay null. A tab just before the end
                // means the last string is empty, and it reads back as "".
                for (int i = 0; i < count && (pos < buffer.length() || buffer.charAt(pos - 1) == '\t'); i++) {
                    // Decoding reverses appendStrings, including turning '+' back into a space.
                    valArray[i] = URLDecoder.decode(readToken(), "UTF-8");
                }
            } catch (Exception except) {
                Run.errorWithDetail(ErrorCode.ERR_LOADCODEERROR_DIMSTR_DECODE, except.getMessage());
                return null;
            }
        }
        return valArray;
    }
}
