package com.velritix.basiccore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Shows the library in use: mvn -B -q test-compile exec:java */
public final class Example {

    public static void main(String[] args) {
        // A 3 x 4 number array, filled from a list with the last dimension fastest.
        ArrayVariable grid = new ArrayVariable(new DoubleArray(false, new int[] {3, 4}));
        ArrayList<Double> numbers = new ArrayList<>();
        for (int i = 0; i < 12; ++i) {
            numbers.add((double) i);
        }
        grid.setDoubles(numbers, true);
        grid.redim(2, new int[] {2, 2});
        System.out.println("after redim to " + Arrays.toString(grid.getDims()) + ":");
        for (int i = 0; i < 2; ++i) {
            grid.setIndex(0, i);
            StringBuilder row = new StringBuilder();
            for (int j = 0; j < 2; ++j) {
                grid.setIndex(1, j);
                row.append(' ').append(grid.getDouble());
            }
            System.out.println(row);
        }

        // A list holding a hash map and a string, saved and loaded back.
        HashMap<String, ObjectValue> map = new HashMap<>();
        map.put("name", new ObjectValue(false, "Ada Lovelace"));
        ArrayList<ObjectValue> list = new ArrayList<>();
        list.add(new Operand(9, map));
        list.add(new ObjectValue(false, "tab\there"));
        StringBuilder saved = new Operand(8, list).save(new StringBuilder());
        Operand loaded = new Operand(0);
        loaded.load(new TabDataStream(saved));
        System.out.println("saved:    " + saved.toString().replace('\t', '|'));
        System.out.println("reloaded: " + loaded.save(new StringBuilder()).toString().replace('\t', '|'));

        // One comma-delimited line, edited field by field.
        String line = DelimitedText.insertFields("red,green,blue", "yellow", 1, ',');
        line = DelimitedText.removeField(line, 3, ',');
        System.out.println("line: " + line + " (" + DelimitedText.countFields(line, ',') + " fields, second "
                + DelimitedText.getField(line, 1, ',') + ")");
    }
}
