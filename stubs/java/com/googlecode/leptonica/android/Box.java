/*
 * Stand-in for tess-two's Leptonica Box: a rectangle as x, y, width, height.
 */
package com.googlecode.leptonica.android;

public class Box {
    private final int[] geometry;

    public Box(int x, int y, int w, int h) {
        geometry = new int[] { x, y, w, h };
    }

    public int[] getGeometry() {
        return geometry.clone();
    }
}
