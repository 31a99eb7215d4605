/*
 * Holds a sprite's drawing, motion, animation, path, orbit, scaling and collision state and writes
 * it as tab-separated text. save walks the fields in one fixed order through four small helpers
 * that each put a tab before every value, then hands the property map to a type 9 Operand to
 * append. Operand.load depends on that exact order, so a field added, removed or moved here must
 * change there at the same position. The Bitmap lives only in memory and is not part of the saved
 * text.
 */
package com.velritix.basiccore.objects;

import android.graphics.Bitmap;

import com.velritix.basiccore.ObjectValue;
import com.velritix.basiccore.Operand;
import com.velritix.basiccore.TabDataStream;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A sprite: an image with its position, motion, animation and collision state. Operand.load reads
 * the fields in the order that save writes them.
 */
public final class Sprite {

    /**
     * Not written by save, so the saved text carries no image.
     */
    Bitmap image;
    public int id;
    float x, y, width, height;
    /**
     * Saved as its URL-encoded name, or as an empty field when null, the same empty text for which
     * CodeRef.parse gives null.
     */
    CodeRef codeRef;
    int frame;
    public float velocityX, velocityY;
    float accelerationX, accelerationY;
    public float minX, minY, maxX, maxY;
    float angle;
    public float rotationSpeed, scaleX, scaleY, alpha, fadeSpeed;
    public boolean visible, active, flipHorizontal, flipVertical, wrapAround, bounce;
    public float friction, gravity;
    long startTime, endTime, frameTime, lastFrameTime;
    public boolean animating, looping, reverse;
    public int firstFrame, lastFrame, frameStep;
    public float frameRate;
    public int loopCount;
    public long animationStart;
    public boolean paused;
    public int[] frameSequence;
    public int sequenceIndex, sequenceLength;
    public long moveStartTime, moveEndTime, fadeStartTime, fadeEndTime;
    public float targetX, targetY;
    public int moveMode;
    public boolean moving;
    public float targetAlpha, alphaStep;
    public boolean fading, rotating;
    public float pathStartX, pathStartY, pathControlX1, pathControlY1, pathControlX2, pathControlY2, pathEndX, pathEndY;
    public boolean followingPath;
    public float orbitCenterX, orbitCenterY, orbitRadius, orbitAngle;
    public boolean orbiting;
    public float scaleTarget, scaleStep;
    public long scaleEndTime;
    public boolean scaling;
    public float collisionLeft, collisionTop, collisionRight, collisionBottom, collisionRadius;
    public float depth;
    public int layer;
    public boolean collidable;
    /**
     * May be null; save passes it as it is to a hash map operand, and OperandTest expects a null
     * map to load back as null.
     */
    public HashMap<String, ObjectValue> properties;

    /**
     * Only the image is set; every other field starts at Java's default of 0, false or null.
     */
    public Sprite(Bitmap image) {
        this.image = image;
    }

    /**
     * These setters give code outside this package write access to the fields that are not public.
     */
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    public void setWidth(float width) { this.width = width; }
    public void setHeight(float height) { this.height = height; }
    public void setCodeRef(CodeRef codeRef) { this.codeRef = codeRef; }
    public void setFrame(int frame) { this.frame = frame; }
    public void setAccelerationX(float accelerationX) { this.accelerationX = accelerationX; }
    public void setAccelerationY(float accelerationY) { this.accelerationY = accelerationY; }
    public void setAngle(float angle) { this.angle = angle; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setFrameTime(long frameTime) { this.frameTime = frameTime; }
    public void setLastFrameTime(long lastFrameTime) { this.lastFrameTime = lastFrameTime; }

    /**
     * Appends every field, each after a tab, in the order that Operand.load reads them, and then
     * the properties as a hash map operand, which is null when there are none.
     */
    public StringBuilder save(StringBuilder buf) {
        appendInt(buf, id);
        appendFloats(buf, x, y, width, height);
        // The tab comes first even for a null codeRef, so an absent reference still takes one
        // empty field and the fields after it stay aligned; URLEncoder turns "on hit" into
        // "on+hit".
        buf.append('\t');
        if (codeRef != null) {
            buf.append(URLEncoder.encode(codeRef.toString(), StandardCharsets.UTF_8));
        }
        appendInt(buf, frame);
        appendFloats(buf, velocityX, velocityY, accelerationX, accelerationY, minX, minY, maxX, maxY, angle,
                rotationSpeed, scaleX, scaleY, alpha, fadeSpeed);
        appendBooleans(buf, visible, active, flipHorizontal, flipVertical, wrapAround, bounce);
        appendFloats(buf, friction, gravity);
        appendLongs(buf, startTime, endTime, frameTime, lastFrameTime);
        appendBooleans(buf, animating, looping, reverse);
        appendInt(buf, firstFrame);
        appendInt(buf, lastFrame);
        appendInt(buf, frameStep);
        appendFloats(buf, frameRate);
        appendInt(buf, loopCount);
        appendLongs(buf, animationStart);
        appendBooleans(buf, paused);
        // appendInts writes the count and then each value, so {3, 1, 2} becomes a tab, then 3, 3,
        // 1 and 2 joined by tabs.
        buf.append('\t');
        TabDataStream.appendInts(buf, frameSequence);
        appendInt(buf, sequenceIndex);
        appendInt(buf, sequenceLength);
        appendLongs(buf, moveStartTime, moveEndTime, fadeStartTime, fadeEndTime);
        appendFloats(buf, targetX, targetY);
        appendInt(buf, moveMode);
        appendBooleans(buf, moving);
        appendFloats(buf, targetAlpha, alphaStep);
        appendBooleans(buf, fading, rotating);
        appendFloats(buf, pathStartX, pathStartY, pathControlX1, pathControlY1, pathControlX2, pathControlY2,
                pathEndX, pathEndY);
        appendBooleans(buf, followingPath);
        appendFloats(buf, orbitCenterX, orbitCenterY, orbitRadius, orbitAngle);
        appendBooleans(buf, orbiting);
        appendFloats(buf, scaleTarget, scaleStep);
        appendLongs(buf, scaleEndTime);
        appendBooleans(buf, scaling);
        appendFloats(buf, collisionLeft, collisionTop, collisionRight, collisionBottom, collisionRadius, depth);
        appendInt(buf, layer);
        appendBooleans(buf, collidable);
        // buf already holds data here, so the operand's save puts its own tab before the map's id;
        // the builder it returns is what save returns.
        return new Operand(9, properties).save(buf);
    }

    /**
     * Each helper puts the tab before the value, so values are joined by single tabs and the text
     * starts with a tab.
     */
    private static void appendInt(StringBuilder buf, int value) {
        buf.append('\t');
        TabDataStream.appendInt(buf, value);
    }

    /**
     * TabDataStream.appendFloat writes 2.0f as "2" and 1e10f as "1E10".
     */
    private static void appendFloats(StringBuilder buf, float... values) {
        for (float value : values) {
            buf.append('\t');
            TabDataStream.appendFloat(buf, value);
        }
    }

    private static void appendLongs(StringBuilder buf, long... values) {
        for (long value : values) {
            buf.append('\t');
            TabDataStream.appendLong(buf, value);
        }
    }

    /**
     * Booleans go out as 1 for true and 0 for false, so visible true and active false give a tab,
     * 1, a tab, 0.
     */
    private static void appendBooleans(StringBuilder buf, boolean... values) {
        for (boolean value : values) {
            buf.append('\t');
            TabDataStream.appendBoolean(buf, value);
        }
    }
}
