package com.velritix.basiccore;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A string variable, type 1002, and the parent of Operand. As an element of a saved container a
 * string is written as its id 1002 and its URL-encoded text.
 */
public class ObjectValue extends Variable {

    private String value;

    public ObjectValue(boolean readOnly, String value) {
        super(1002, readOnly);
        this.value = value;
    }

    public ObjectValue(int type, boolean readOnly) {
        super(type, readOnly);
    }

    public final String get() {
        return value;
    }

    public final void set(String value) {
        this.value = value;
    }

    /** Gives an empty object for the id that a saved element starts with, or null for an unknown id. */
    public static ObjectValue create(int objectId) {
        switch (objectId) {
            case 1002:
                return new ObjectValue(false, "");
            case 1009:
                return new Operand(0);
            default:
                return null;
        }
    }

    public void load(TabDataStream loadBuffer) {
        loadBuffer.readInt();
        try {
            value = URLDecoder.decode(loadBuffer.readToken(), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            Run.reportError(ErrorCode.ERR_LOADCODEERROR_OBJ, ex.getMessage());
        }
    }

    public StringBuilder save(StringBuilder saveBuffer) {
        // Like Operand.save, a tab goes before the id only when the buffer already holds data.
        if (saveBuffer.length() > 0) {
            saveBuffer.append('\t');
        }
        TabDataStream.appendInt(saveBuffer, 1002);
        saveBuffer.append('\t');
        saveBuffer.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        return saveBuffer;
    }

    public void release() {
        value = null;
    }

    public ObjectValue copy() {
        return new ObjectValue(readOnly, value);
    }
}
