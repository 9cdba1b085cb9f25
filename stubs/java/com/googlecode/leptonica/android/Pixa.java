/*
 * Stand-in for tess-two's Leptonica Pixa: the boxes of the regions the engine found.
 */
package com.googlecode.leptonica.android;

import java.util.ArrayList;
import java.util.List;

public class Pixa {
    private final List<Box> boxes = new ArrayList<Box>();

    public void add(Box box) {
        boxes.add(box);
    }

    public int size() {
        return boxes.size();
    }

    public Box getBox(int index) {
        return boxes.get(index);
    }

    public void recycle() {
        boxes.clear();
    }
}
