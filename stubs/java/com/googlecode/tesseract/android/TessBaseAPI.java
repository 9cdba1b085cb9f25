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
import java.util.List;

public class TessBaseAPI {
    private ITessAPI.TessBaseAPI handle;
    private boolean debug;

    public boolean init(String dataPath, String language) {
        handle = TessAPI.INSTANCE.TessBaseAPICreate();
        return TessAPI.INSTANCE.TessBaseAPIInit3(handle, dataPath + "tessdata", language) == 0;
    }

    public void setDebug(boolean debug) {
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
        ByteBuffer buffer = ByteBuffer.allocateDirect(pix.getWidth() * pix.getHeight());
        buffer.put(pix.getData(), 0, pix.getWidth() * pix.getHeight()).flip();
        TessAPI.INSTANCE.TessBaseAPISetImage(handle, buffer, pix.getWidth(), pix.getHeight(), 1,
                pix.getWidth());
    }

    public void setRectangle(Rect rect) {
        TessAPI.INSTANCE.TessBaseAPISetRectangle(handle, rect.left, rect.top, rect.width(),
                rect.height());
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
