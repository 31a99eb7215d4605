package com.velritix.basiccore;

/**
 * Static utility methods for character-delimited strings: counting fields,
 * extracting, inserting, removing and appending fields, and trimming
 * whitespace.
 */
public final class DelimitedText {

    /** Returns the number of delimited fields in {@code str}, separated by
     *  {@code delimiter}.  Empty strings yield 0. */
    public static int countFields(String str, char delimiter) {
        // An empty string has no fields, but any non-empty string has at least one. A null str
        // throws NullPointerException here.
        if (str.length() <= 0) return 0;
        int count = 0;
        int i = 0;
        while (i < str.length()) {
            i = str.indexOf(delimiter, i);
            if (i < 0) break;
            ++i;
            ++count;
        }
        // Fields are delimiters plus one, so empty fields count too: "a,,b," with ',' gives 4.
        return ++count;
    }

    /** Returns the {@code fieldIndex}'th field, or "" if out of range. */
    public static String getField(String line, int fieldIndex, char delimiter) {
        if (fieldIndex < 0) {
            return "";
        }
        // A line with no delimiter is itself field 0, including the empty line.
        if (fieldIndex == 0 && line.indexOf(delimiter, 0) < 0) {
            return line;
        }
        int i = 0;
        for (int count = 0; count < fieldIndex; ++count) {
            i = line.indexOf(delimiter, i);
            if (i < 0) {
                return "";
            }
            ++i;
        }
        // A line ending in a delimiter has an empty last field, which is returned here as "".
        if (i < 0 || i >= line.length()) {
            return "";
        }
        int j = line.indexOf(delimiter, i);
        // No further delimiter means this is the last field, so it runs to the end of the line.
        if (j < i) {
            return line.substring(i, line.length());
        }
        return line.substring(i, j);
    }


    /** Appends {@code field} to {@code line} using {@code delimiter}. */
    public static String joinWith(String line, String field, char delimiter) {
        // Appending to an empty line gives just field, with no leading delimiter. So "" followed
        // by "x" gives "x", not ",x".
        if (line.length() > 0) {
            line = line + delimiter + field;
        } else {
            line = field;
        }
        return line;
    }

    /**
     * Inserts the text {@code field} as a new field of {@code line} at field
     * position {@code fieldIndex}, separated by {@code delimiterChar}.
     * Returns the resulting line.
     */
    public static String insertFields(String line, String field, int fieldIndex, char delimiterChar) {
        if (fieldIndex <= 0) {
            if (line.length() > 0) {
                // Zero or negative positions insert at the front. On an empty line the text
                // becomes the whole line, with no delimiter.
                line = field + delimiterChar + line;
            } else {
                line = field;
            }
        } else {
            int pos = 0;
            for (int i = 0; i < fieldIndex; ++i) {
                pos = line.indexOf(delimiterChar, pos);
                if (pos < 0) {
                    // Missing fields are padded with empty ones, so inserting "X" at 3 into "a"
                    // gives "a,,,X".
                    line += delimiterChar;
                    pos = line.length();
                } else {
                    ++pos; // skip delimiter
                }
            }

            if (pos < line.length()) {
                // Text placed before an existing field needs its own trailing separator: inserting
                // "X" at 1 into "a,b" gives "a,X,b".
                field = field + delimiterChar;
            }
            if (pos >= line.length()) {
                line = line + field;
            } else if (pos > 0) {
                line = (line.substring(0, pos) + field) + line.substring(pos);
            } else {
                line = field + line;
            }
        }
        return line;
    }


    /** Trims leading whitespace, returning the resulting {@code String}. */
    public static String trimLeading(StringBuilder stringBuilder) {
        if (stringBuilder.length() <= 0) {
            return "";
        }
        int i = 0;
        // Content that is all whitespace yields "".
        while (i < stringBuilder.length() && Character.isWhitespace(stringBuilder.charAt(i))) {
            ++i;
        }
        return stringBuilder.substring(i);
    }


    /**
     * Removes the {@code fieldIndex}'th field from {@code line} (delimiter included).
     * Returns {@code line} modified with that field removed.
     */
    public static String removeField(String line, int fieldIndex, char delimiter) {
        if (line == null) {
            return "";
        }
        if (line.length() <= 0) {
            return "";
        }
        // Removing the only field leaves "".
        if (fieldIndex == 0 && line.indexOf(delimiter, 0) < 0) {
            return "";
        }
        int start = 0;
        // A negative fieldIndex skips this loop and so acts as 0.
        for (int i = 0; i < fieldIndex; ++i) {
            start = line.indexOf(delimiter, start);
            if (start < 0) {
                // Asking for a field past the last one returns the line unchanged.
                return line;
            }
            ++start; // skip delimiter
        }

        int end = line.indexOf(delimiter, start);
        // Removing the last field also drops the delimiter before it: field 2 of "a,b,c" gives
        // "a,b".
        if (end < 0) {
            if (start <= 0) {
                return "";
            }
            return line.substring(0, start - 1);
        }
        // An inner field goes together with the delimiter after it: field 1 of "a,b,c" gives
        // "a,c".
        return line.substring(0, start) + line.substring(end + 1);
    }


    /** Trims trailing whitespace, returning the resulting {@code String}. */
    public static String trimTrailing(StringBuilder stringBuilder) {
        int i = stringBuilder.length() - 1;
        if (i < 0) {
            return "";
        }
        while (i >= 0 && Character.isWhitespace(stringBuilder.charAt(i))) {
            --i;
        }
        return stringBuilder.substring(0, i + 1);
    }
}
