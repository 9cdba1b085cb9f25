/*
 * Stand-in for tess-two's TessBaseAPI (not served as a JVM library): hands on to Debian's
 * libtesseract through Tess4J. tess-two's page modes 0 and 2 are read as tesseract's 3 (auto)
 * and 6 (single block), and its data path is the folder that holds tessdata/.
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.Pixa;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import net.sourceforge.lept4j.Boxa;
import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TessBaseAPI {
    /** The white border, in pixels, around a rectangle that setRectangle hands to the engine. */
    private static final int MARGIN = 10;
    private ITessAPI.TessBaseAPI handle;
    private boolean debug;
    private Pix image;

    public boolean init(String dataPath, String language) {
        handle = TessAPI.INSTANCE.TessBaseAPICreate();
        return TessAPI.INSTANCE.TessBaseAPIInit3(handle, dataPath + "tessdata", language) == 0;
    }

    public void setDebug(boolean debug) {
        // Only stored; tess-two's setDebug makes its native code log more.
        this.debug = debug;
    }

    public void setPageSegMode(int mode) {
        if (handle == null) {
            return;
        }
        if (mode == 0) {
            mode = ITessAPI.TessPageSegMode.PSM_AUTO;
        } else if (mode == 2) {
            mode = ITessAPI.TessPageSegMode.PSM_SINGLE_BLOCK;
        }
        TessAPI.INSTANCE.TessBaseAPISetPageSegMode(handle, mode);
    }

    public void setImage(Pix pix) {
        image = pix;
        setImage(pix.getData(), pix.getWidth(), pix.getHeight());
    }

    private void setImage(byte[] data, int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height);
        buffer.put(data, 0, width * height).flip();
        // Always one byte per pixel whatever the Pix depth; tess-two hands over the Pix at its own
        // depth.
        TessAPI.INSTANCE.TessBaseAPISetImage(handle, buffer, width, height, 1, width);
    }

    /**
     * tess-two's engine read the rectangle whole; tesseract 5 misreads letters that touch the edge
     * of the crop, so the rectangle's part of the last image set is read inside a white margin.
     */
    public void setRectangle(Rect rect) {
        int width = rect.width() + 2 * MARGIN;
        int height = rect.height() + 2 * MARGIN;
        byte[] data = new byte[width * height];
        Arrays.fill(data, (byte) 255);
        for (int y = 0; y < rect.height(); y++) {
            System.arraycopy(image.getData(), (rect.top + y) * image.getWidth() + rect.left, data,
                    (y + MARGIN) * width + MARGIN, rect.width());
        }
        setImage(data, width, height);
    }

    public String getUTF8Text() {
        Pointer text = TessAPI.INSTANCE.TessBaseAPIGetUTF8Text(handle);
        if (text == null) {
            return "";
        }
        String result = text.getString(0, "UTF-8");
        TessAPI.INSTANCE.TessDeleteText(text);
        return result.trim();
    }

    /** The confidence of each word of the last recognition. */
    public int[] wordConfidences() {
        IntByReference ref = TessAPI.INSTANCE.TessBaseAPIAllWordConfidences(handle);
        List<Integer> list = new ArrayList<Integer>();
        if (ref != null) {
            Pointer p = ref.getPointer();
            for (int i = 0, c; (c = p.getInt(4L * i)) != -1; i++) {
                list.add(c);
            }
            TessAPI.INSTANCE.TessDeleteIntArray(p.getByteBuffer(0, 4L * (list.size() + 1)).asIntBuffer());
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    /** The layout regions of the current image. */
    public Pixa getPixa() {
        Boxa boxa = TessAPI.INSTANCE.TessBaseAPIGetRegions(handle, new PointerByReference());
        if (boxa == null) {
            return null;
        }
        Pixa pixa = new Pixa();
        // Read from the Boxa struct itself: Debian's leptonica is loaded by libtesseract under its
        // own soname, not the name lept4j's loader asks for.
        Pointer[] boxes = boxa.n == 0 ? new Pointer[0] : boxa.box.getPointer().getPointerArray(0, boxa.n);
        for (Pointer p : boxes) {
            net.sourceforge.lept4j.Box box = new net.sourceforge.lept4j.Box(p);
            box.read();
            pixa.add(new Box(box.x, box.y, box.w, box.h));
        }
        return pixa;
    }
}
