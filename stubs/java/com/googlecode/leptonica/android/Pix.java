/*
 * Stand-in for tess-two's Leptonica Pix (not served as a JVM library): an 8-bit grey image held
 * in Java memory, with the OCR rectangle that the app's variant of tess-two adds.
 */
package com.googlecode.leptonica.android;

import android.graphics.Rect;

public class Pix {
    private byte[] data;
    private final int width;
    private final int height;
    private final int depth;
    private Rect ocrRect;

    Pix(byte[] data, int width, int height, int depth) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public static Pix createFromPix(byte[] data, int width, int height, int depth) {
        return new Pix(data.clone(), width, height, depth);
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDepth() {
        return depth;
    }

    public Rect getOCRRect() {
        return ocrRect;
    }

    public void setOCRRect(Rect rect) {
        ocrRect = rect;
    }

    public void recycle() {
        data = null;
    }
}
