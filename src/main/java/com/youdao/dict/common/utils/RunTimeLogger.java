/*
 * Records one line per recognition event. ocrStart logs the open event and starts a new one, the
 * setters fill the open event's fields, and ocrEnd logs it and, in test mode, appends it to a
 * file. The static count numbers events, and getCount passes it to PictureHelper for debug file
 * names. The setters need ocrStart to have run, because currentEvent is null until then.
 */
package com.youdao.dict.common.utils;

import android.text.TextUtils;

import com.youdao.dict.DictSetting;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunTimeLogger {
    private static RunTimeLogger instance = null;


    /**
     * debug purpose
     */
    private static int count = 1;

    public static String getCount() {
        synchronized (RunTimeLogger.class) {
            return String.valueOf(count);
        }
    }

    /**
     * Lazily created on the first call with an unsynchronized null check.
     */
    public static RunTimeLogger getRunTimeLogger() {
        if (instance == null)
            instance = new RunTimeLogger();
        return instance;
    }

    public static enum LOG_MODE {
        MODE_CAMERA, MODE_PICTURE,
    };

    private static class OCREventLog {
        public int id;
        public String name = null;
        public int interval;
        public float quality;
        public String result1 = "#";
        public String result2 = "#";
        public boolean hasTrans = false;

        /**
         * Spaces in both results become '#', so every field is one space-separated token; an empty
         * name falls back to the id. This method also rewrites result1 and result2 in place.
         * Example output: "12 340 0.8 hello#world # true ".
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            result1 = result1.replaceAll(" ", "#");
            result2 = result2.replaceAll(" ", "#");
            if (TextUtils.isEmpty(name)) {
                sb.append(id + " ");
            } else {
                sb.append(name + " ");
            }
            sb.append(interval + " ").append(quality + " ");
            sb.append(TextUtils.isEmpty(result1) ? "# " : result1 + " ");
            sb.append(TextUtils.isEmpty(result2) ? "# " : result2 + " ");
            sb.append(hasTrans + " ");
            return sb.toString();
        }
    }

    private LOG_MODE mode;
    private final List<OCREventLog> events = new ArrayList<OCREventLog>();

    /**
     * time holds the clock reading of the previous ocrStart.
     */
    long time = 0, time2 = 0;

    public void setName(String name) {
        currentEvent.name = name;
    }

    public void setQuality(float quality) {
        currentEvent.quality = quality;
    }

    public void setResult1(String result1) {
        currentEvent.result1 = result1;
    }

    public void setResult2(String result2) {
        currentEvent.result2 = result2;
    }

    public void setLogMode(LOG_MODE mode) {
        this.mode = mode;
    }

    /**
     * Logs the previous event first, then records the milliseconds since the last ocrStart as the
     * new event's interval.
     */
    public void ocrStart() {
        ocrEnd();
        currentEvent = new OCREventLog();
        currentEvent.id = count;
        currentEvent.interval = (int) (System.currentTimeMillis() - time);
        time = System.currentTimeMillis();
        events.add(currentEvent);
    }

    private OCREventLog currentEvent;

    public void ocrEnd() {
        // currentEvent is not cleared here, so a second call logs the same event again and
        // increments count again.
        if (currentEvent != null) {
            L.d(this, currentEvent.toString());
            if (DictSetting.ON_TEST) {
                writeLog(currentEvent.toString());
            }
            ++count;
        }
    }

    public void setHasTrans(boolean hasTrans) {
        currentEvent.hasTrans = hasTrans;
    }

    /**
     * In camera mode it appends to ROOT_DIR/log/ocr.txt, and otherwise to ocr_test.txt; IO errors
     * are dropped.
     */
    private void writeLog(String log) {
        FileWriter fw;
        try {
            if (mode == LOG_MODE.MODE_CAMERA)
                fw = new FileWriter(new StringBuilder(String.valueOf(DictSetting.ROOT_DIR))
                        .append("log/").append("ocr.txt").toString(), true);
            else
                fw = new FileWriter(new StringBuilder(String.valueOf(DictSetting.ROOT_DIR))
                        .append("log/").append("ocr_test.txt").toString(), true);
            fw.append(log + "\n");
            fw.close();
        } catch (IOException e) {
        }
    }
}
