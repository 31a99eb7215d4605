/*
 * Checks that Operand containers save to tab-separated text and load back to the same text and
 * container class, that copies are deep, and that release empties containers and frees what they
 * hold. The type codes used here are 8 ArrayList, 9 HashMap, 10 LinkedList, 11 SparseArray, 12
 * Stack, 15 Sprite, 16 Font, 2 Bitmap and 13 CodeRef. Errors are read from the static
 * Run.errorCode.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.velritix.basiccore.objects.CodeRef;
import com.velritix.basiccore.objects.Font;
import com.velritix.basiccore.objects.Sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric gives SparseArray, Bitmap and Typeface working bodies on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class OperandTest {

    @Before
    public void clearError() {
        Run.errorCode = 0;
    }

    /** A string with a tab and a space, a nested list and a null element. */
    private static List<ObjectValue> elements() {
        ArrayList<ObjectValue> inner = new ArrayList<>();
        inner.add(new ObjectValue(false, "in"));
        // The tab and space check that encoded text stays one field, the inner list checks
        // nesting, and null checks empty elements.
        return Arrays.asList(new ObjectValue(false, "a\tb c"), new Operand(8, inner), null);
    }

    /** Each container kind holding elements(). */
    private static Operand[] containers() {
        List<ObjectValue> e = elements();
        HashMap<String, ObjectValue> map = new HashMap<>();
        map.put("key one", e.get(0));
        map.put("Nested", e.get(1));
        // Null values, a key with a space and a negative sparse key -3 each have to survive the
        // round trip.
        map.put("none", null);
        SparseArray<ObjectValue> sparse = new SparseArray<>();
        sparse.put(40, e.get(0));
        sparse.put(-3, e.get(1));
        sparse.put(7, null);
        Stack<ObjectValue> stack = new Stack<>();
        stack.addAll(e);
        return new Operand[] {
            new Operand(8, new ArrayList<>(e)), new Operand(9, map), new Operand(10, new LinkedList<>(e)),
            new Operand(11, sparse), new Operand(12, stack)
        };
    }

    /**
     * Starts from an empty Operand(0); the class check below expects load to take the container
     * kind from the stream.
     */
    private static Operand load(StringBuilder saved) {
        Operand loaded = new Operand(0);
        loaded.load(new TabDataStream(saved));
        return loaded;
    }

    @Test
    public void containersSaveAndLoadBack() {
        for (Operand operand : containers()) {
            String saved = operand.save(new StringBuilder()).toString();
            Operand loaded = load(new StringBuilder(saved));
            assertEquals(0, Run.errorCode);
            // Comparing saved text rather than objects checks every element, and the class check
            // keeps a LinkedList from coming back as another list.
            assertEquals(saved, loaded.save(new StringBuilder()).toString());
            assertEquals(operand.value.getClass(), loaded.value.getClass());
        }
        Operand stack = load(containers()[4].save(new StringBuilder()));
        // The null element was pushed last, so it must still be on top after loading.
        assertNull(((Stack<?>) stack.value).peek());
        Operand sparse = load(containers()[3].save(new StringBuilder()));
        ObjectValue text = ((SparseArray<ObjectValue>) sparse.value).get(40);
        assertEquals("a\tb c", text.get());
    }

    @Test
    public void spriteInAListSavesAndLoadsBack() {
        Sprite sprite = new Sprite(null);
        sprite.id = 4;
        sprite.setX(1.5f);
        sprite.setCodeRef(CodeRef.parse("on hit"));
        sprite.frameSequence = new int[] {3, 1, 2};
        // A time past the int range checks that longs are written in full.
        sprite.setLastFrameTime(123456789012L);
        sprite.visible = true;
        sprite.layer = 2;
        sprite.collidable = true;
        sprite.properties = new HashMap<>();
        sprite.properties.put("hp", new ObjectValue(false, "10"));
        ArrayList<ObjectValue> list = new ArrayList<>();
        list.add(new Operand(15, sprite));
        // A second sprite left at defaults, with null properties and null frameSequence, must not
        // shift what follows.
        list.add(new Operand(15, new Sprite(null)));
        // The string after the sprites is read correctly only if loading stops exactly at each
        // sprite's last field.
        list.add(new ObjectValue(false, "after"));
        StringBuilder saved = new Operand(8, list).save(new StringBuilder());

        Operand loaded = load(saved);
        List<ObjectValue> back = (List<ObjectValue>) loaded.value;
        assertEquals(3, back.size());
        Sprite s = (Sprite) ((Operand) back.get(0)).value;
        assertEquals(4, s.id);
        assertArrayEquals(new int[] {3, 1, 2}, s.frameSequence);
        assertTrue(s.visible && s.collidable);
        assertEquals(2, s.layer);
        assertEquals("10", s.properties.get("hp").get());
        assertNull(((Sprite) ((Operand) back.get(1)).value).properties);
        assertEquals("after", back.get(2).get());
        assertEquals(saved.toString(), loaded.save(new StringBuilder()).toString());
    }

    @Test
    public void badStreamsAndUnsavableTypesRecordErrors() {
        // A stream holding a bare string id 1002 instead of a container records
        // ERR_LOADCODEERROR_OBJ; the error stays set until cleared by hand.
        load(new StringBuilder("1002\tx"));
        assertEquals(ErrorCode.ERR_LOADCODEERROR_OBJ, Run.errorCode);
        Run.errorCode = 0;
        // A Font operand cannot be saved, and saving records ERR_SAVECODEOBJECT rather than
        // throwing.
        new Operand(16, new Font(Typeface.DEFAULT)).save(new StringBuilder());
        assertEquals(ErrorCode.ERR_SAVECODEOBJECT, Run.errorCode);
    }

    @Test
    public void copiesOfContainersAreDeep() {
        for (Operand operand : containers()) {
            Operand copy = (Operand) operand.copy();
            String saved = operand.save(new StringBuilder()).toString();
            assertNotSame(operand.value, copy.value);
            assertEquals(saved, copy.save(new StringBuilder()).toString());
            // Releasing the copy must leave the original's saved text unchanged, which holds only
            // if nothing is shared.
            copy.release();
            assertEquals(saved, operand.save(new StringBuilder()).toString());
        }
    }

    @Test
    public void releaseEmptiesContainersAndRecyclesBitmaps() {
        ObjectValue text = new ObjectValue(false, "t");
        ArrayList<ObjectValue> list = new ArrayList<>(Arrays.asList(text, null));
        Operand operand = new Operand(8, list);
        // release clears the list, releases each string element so its text is null, and sets
        // value to null; the null element does not stop it.
        operand.release();
        assertTrue(list.isEmpty());
        assertNull(text.get());
        assertNull(operand.value);

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Operand picture = new Operand(2, bitmap);
        // A Bitmap operand recycles its bitmap when released.
        picture.release();
        assertTrue(bitmap.isRecycled());
        assertNull(picture.value);

        CodeRef handler = CodeRef.parse("on tick");
        // A CodeRef operand releases the reference, leaving its name null.
        new Operand(13, handler).release();
        assertNull(handler.toString());
    }
}
