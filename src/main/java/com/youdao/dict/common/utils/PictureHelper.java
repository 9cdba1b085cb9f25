/*
 * Turns camera preview frames or bitmaps into 8-bit grayscale leptonica Pix images for text
 * recognition. Camera data goes from decodeYUVToBytes to trimPix, which binarizes with an Otsu
 * threshold, trims rows using the black-and-white copy and copies the kept rows into a Pix;
 * prePixForTest sends bitmaps down the same trimPix path. The static buffers are allocated on
 * first use and reused by later calls. internalImage and internalBWImage hold the last trimmed
 * frame, so addLetter(Rect, String) and getPictureQuarity must run after a trimPix call. Debug
 * images are written only when DictSetting.ON_TEST is set.
 */
package com.youdao.dict.common.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Environment;
import android.util.FloatMath;

import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;
import com.youdao.dict.DictSetting;
import com.youdao.dict.common.ocr.CameraManager;
import com.youdao.dict.common.ocr.YDImage;
import com.youdao.dict.common.ocr.YDRange;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图像识别
 */
public class PictureHelper {

    /**
     * Grayscale image from the latest trimPix; addLetter(Rect, String) and getPictureQuarity read
     * it.
     */
    private static YDImage internalImage;
    /**
     * Binarized copy of internalImage built by grayToBW; its pixel array is the shared pixBW
     * buffer.
     */
    private static YDImage internalBWImage;
    /**
     * Shared int buffer whose size is fixed by whichever call allocates it first: 160000 in
     * prePixForTest, the crop area in decodeYUVToBytes. Both addLetter methods check their canvas
     * size against its length.
     */
    private static int[] pixelData;
    private static int[] pixTmp;
    /**
     * grayToBW writes into and returns this one array, so each call overwrites the previous
     * black-and-white result.
     */
    private static int[] pixBW;
    /**
     * Byte staging buffer that is handed to ReadFile.readBytes8.
     */
    private static byte[] grayData;

    public int unsignedByte2Int(byte value) {
        // Masking removes sign extension, so a byte of -1 yields 255 instead of -1.
        int temp = (int) value & 0xFF;
        return temp;
    }

    /**
     * The format argument is not used; the crop rectangle comes from the camera preview frame
     * rect. Any exception is swallowed, and the method then returns null.
     */
    public static Pix covertYUVToPix(byte[] data, int format, int width,
            int height) {
        Pix pix = null;
        try {
            Rect rect = CameraManager.get().GetPreviewFrameRect();
            pix = decodeYUVToBytes(data, width, height, rect);
        } catch (Exception e) {
        }
        return pix;
    }

    public static Pix prePixForTest(Bitmap bitmap) {
        Pix pix = null;
        if (bitmap == null)
            return null;
        if (pixelData == null) {
            // 160000 entries hold, for example, a 400 by 400 bitmap.
            int count = 160000;// max size
            pixelData = new int[count];
            pixBW = new int[count];
            grayData = new byte[count];
        }
        bitmap.getPixels(pixelData, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        // Each ARGB pixel is replaced in place by its luma; opaque white gives 255.
        for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
            int color = pixelData[i];
            pixelData[i] = rgbToGrayCode(color);
        }
        // Width and height are passed in natural order here, whereas decodeYUVToBytes passes them
        // swapped because its output is rotated.
        pix = trimPix(pixelData, bitmap.getWidth(), bitmap.getHeight());

        if (DictSetting.ON_TEST) {
            savePix(pix, "pics3",
                    com.youdao.dict.common.utils.RunTimeLogger.getCount());
        }
        return pix;
    }

    /**
     * Crops rect out of a YUV420 semi-planar frame (a full-size luma plane followed by interleaved
     * chroma at half resolution in both directions). Each pixel goes YUV to RGB to luma, and the
     * crop is then rotated so its columns become rows. The resulting image is rectH wide and rectW
     * tall.
     */
    public static Pix decodeYUVToBytes(byte[] yuv420sp, int width, int height,
            Rect rect) {
        final int frameSize = width * height;
        int left = rect.left;
        int top = rect.top;
        int rectW = rect.right - rect.left;
        int rectH = rect.bottom - rect.top;
        int bottom = top + rectH;
        int right = left + rectW;
        // Buffers are sized only on the first call; later calls reuse them at that size.
        if (pixelData == null) {
            pixelData = new int[rectH * rectW];
            grayData = new byte[rectH * rectW];
        }
        if (pixTmp == null) {
            pixTmp = new int[rectH * rectW];
        }
        int index = 0;
        for (int j = top; j < bottom; j++) {
            int curlineindex = j * width;
            // One chroma row serves two luma rows, so luma row j reads chroma row j >> 1.
            final int jad = j >> 1;
            for (int i = left; i < right; i++) {
                int y1 = yuv420sp[curlineindex + i];
                // Java bytes are signed, so luma values above 127 read as negative and are shifted
                // back up.
                if (y1 < 0) {
                    y1 = y1 + 255;
                }
                // Two horizontally adjacent pixels share one chroma pair, so (i >> 1) * 2 points
                // to the pair's first byte; for example, i = 5 on row j = 3 reads frameSize + 1 *
                // width + 4.
                final int ind = frameSize + jad * width + (i >> 1) * 2;
                // The first byte of the pair is used as v and the second as u, and both are
                // recentered around zero.
                int v = yuv420sp[ind];
                if (v < 0) {
                    v = v + 127;
                } else {
                    v = v - 128;
                }
                int u = yuv420sp[ind + 1];
                if (u < 0) {
                    u = u + 127;
                } else {
                    u = u - 128;
                }
                int y = y1;
                // Shift sums approximate multipliers without floating point: red adds about
                // 1.406u, green adds about -0.156v - 0.281u, and blue adds about 1.766v. Each
                // channel is then clamped to 0..255.
                int r = (int) (y + u + (u >> 2) + (u >> 3) + (u >> 5));
                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                int g = (int) (y - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1)
                        + (u >> 3) + (u >> 4) + (u >> 5));
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                int b = (int) (y + v + (v >> 1) + (v >> 2) + (v >> 6));
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;
                // pixTmp holds the crop's luma row by row, rounded by the added 0.5.
                pixTmp[index++] = (int) (0.299 * r + 0.587 * g + 0.114 * b + 0.5);
            }
        }
        // Output walks crop columns left to right and, within each column, rows bottom to top. For
        // rectW = 3 and rectH = 2, output row 0 is pixTmp[3], pixTmp[0].
        index = 0;
        if (DictSetting.ON_TEST) {
            for (int i = 0; i < rectW; i++)
                for (int j = rectH - 1; j >= 0; j--) {
                    pixelData[index] = pixTmp[i + j * rectW];
                    grayData[index++] = (byte) pixTmp[i + j * rectW];
                }
        } else
            for (int i = 0; i < rectW; i++)
                for (int j = rectH - 1; j >= 0; j--) {
                    pixelData[index++] = pixTmp[i + j * rectW];
                }

        if (DictSetting.ON_TEST) {
            // In test mode the rotated, untrimmed gray image is saved and its Pix is recycled
            // right away.
            Pix pix = ReadFile.readBytes8(grayData, rectH, rectW);
            savePix(pix, "pics",
                    com.youdao.dict.common.utils.RunTimeLogger.getCount());
            pix.recycle();
        }
        // Arguments are in width, height order for the rotated image.
        return trimPix(pixelData, rectH, rectW);
    }

    /**
     * Wraps data as a gray image and a binarized copy, then asks the binarized copy for its
     * trimmed row range and applies that range to both images. If that request throws, the range
     * stays at its default of rows 0 to h, and the rows of the gray data are copied out.
     */
    public static Pix trimPix(int[] data, int w, int h) {
        internalImage = new YDImage(data, w, h, 1);
        internalBWImage = grayToBW(internalImage);

        YDRange range = new YDRange(0, h);
        try {
            range = internalBWImage.getTrimedRange();
            internalImage.setRange(range);
            internalBWImage.setRange(range);
        } catch (Exception ex) {
        }

        boolean binary = false;
        if (binary) {
            return getTrimedPix(internalBWImage.getRawData(), w, h,
                    range.getStartY(), range.getEndY());
        } else {
            return getTrimedPix(internalImage.getRawData(), w, h,
                    range.getStartY(), range.getEndY());
        }
    }

    /**
     * Copies rows startY through endY inclusive, w values per row, keeping each value's low byte.
     * For example, w = 100, startY = 10 and endY = 19 copies indices 1000 to 1999 into a 100 by 10
     * Pix.
     */
    public static Pix getTrimedPix(int[] data, int w, int h, int startY,
            int endY) {
        int index = 0;
        for (int i = startY * w; i < w * (endY + 1); i++) {
            grayData[index++] = (byte) data[i];
        }
        return ReadFile.readBytes8(grayData, w, endY + 1 - startY);
    }

    /**
     * Otsu thresholding: for each t the histogram is split into values up to t and values above t,
     * and the t with the largest between-class variance wins. Ties keep the lower t, and a uniform
     * image returns 0.
     */
    public static int getThresholdOTSU(int data[], int w, int h) {
        // otsu algorithm.
        float[] personaltity = new float[256];

        for (int i = 0; i < 256; i++) {
            personaltity[i] = 0;
        }

        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                final int r = 0xff & data[row * w + col];
                // Only the low byte of each value is counted.
                personaltity[r]++;
            }
        }

        float w1 = 0f;
        float u1 = 0;

        float w2 = 0f;
        float u2 = 0;
        float variance = 0f;
        int threshold = 0;

        // the upper class starts with the whole histogram
        for (int t = 0; t < 256; t++) {
            w2 += personaltity[t];
            u2 += t * personaltity[t];
        }

        // Moves bin t from the upper class to the lower one. While a class is empty its mean is
        // NaN, the comparison below is false, and that t is skipped.
        for (int t = 0; t < 256; t++) {
            w1 += personaltity[t];
            u1 += t * personaltity[t];

            w2 = w2 - personaltity[t];
            u2 = u2 - t * personaltity[t];

            float u_1 = u1 / w1;
            float u_2 = u2 / w2;

            float w_1 = w1 / (w1 + w2);
            float w_2 = 1 - w_1;

            float u = u_1 * w_1 + u_2 * w_2;

            final float variance2 = (w_1 * (u_1 - u) * (u_1 - u) + w_2
                    * (u_2 - u) * (u_2 - u));
            if (variance2 > variance) {
                threshold = t;
                variance = variance2;
            }
        }

        return threshold;
    }

    public static int grayToRGBCode(int gray) {
        // Produces an opaque gray ARGB colour, so 128 becomes 0xFF808080; gray must lie in 0..255.
        return (255 << 24) | (gray << 16) | (gray << 8) | gray;
    }

    public static YDImage grayToBW(YDImage image) {
        return new YDImage(grayToBW(image.getRawData(), image.getWidth(),
                image.getHeight()), image.getWidth(), image.getHeight(),
                2);
    }

    /**
     * Values above the Otsu threshold become white, and values at or below it become black.
     */
    public static int[] grayToBW(int data[], int w, int h) {
        int threshold = getThresholdOTSU(data, w, h);
        if (pixBW == null) {
            pixBW = new int[w * h];
        }
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                final int color = 0xff & data[col + row * w];
                if (color > threshold) {
                    pixBW[col + row * w] = Color.WHITE;
                } else {
                    pixBW[col + row * w] = Color.BLACK;
                }
            }
        }
        return pixBW;
    }

    /**
     * Restricts the last trimmed images to safeRect and measures each column's span of black
     * pixels to find a typical glyph height. It then draws the reference letter "b" to the right
     * of the crop in the average text gray, on the average background gray. Returns null for a
     * null or empty rect, or when the canvas would not fit in pixelData.
     */
    public static Pix addLetter(Rect safeRect, String name) {
        Pix pix = null;
        if (safeRect == null)
            return pix;
        if (DictSetting.ON_TEST) {
            saveBitmap(internalImage.getRectBitmap(), "2", name);

        }
        int w = safeRect.right - safeRect.left;
        int h = safeRect.bottom - safeRect.top;
        internalImage.setRect(safeRect);
        internalBWImage.setRect(safeRect);

        if (w <= 0 || h <= 0)
            return pix;

        int colLength[] = new int[w];
        // background sum starts at white
        float colSum1 = 255.0f;
        float colSum2 = 0.0f;
        int histogram[] = new int[h + 1];
        for (int j = 0; j <= h; j++)
            histogram[j] = 0;
        int topY = 0, endY = h;
        int blackCount = 0, whiteCount = 0;
        // For each column, topY and endY are its first and last black rows; colLength is their
        // span, or 0 if the column has none. Black at rows 3 and 9 gives a length of 7.
        for (int i = 0; i < w; i++) {
            topY = -1;
            endY = h;
            for (int j = 0; j < h; j++) {
                // getPixelInRect is called with the row first and the column second.
                if (internalBWImage.getPixelInRect(j, i) == Color.BLACK) {
                    ++blackCount;
                    colSum2 += internalImage.getPixelInRect(j, i);
                    if (topY == -1)
                        topY = j;
                    endY = j;
                } else {
                    ++whiteCount;
                    colSum1 += internalImage.getPixelInRect(j, i);
                }
            }
            if (topY == -1) {
                colLength[i] = 0;
            } else {
                colLength[i] = 1 + endY - topY;
            }
            histogram[colLength[i]]++;
        }
        // The mean gray under black pixels becomes the font colour, and the mean under white
        // pixels becomes the background colour.
        if (blackCount > 0)
            colSum2 = colSum2 / blackCount;
        if (whiteCount > 0)
            colSum1 = colSum1 / whiteCount;
        float fontColor = colSum2;
        float backColor = colSum1;
        // longest column length reached by more than 15% of the columns
        int percent = 0;
        int targetLength = 0;
        // Scanning from the longest span down, the loop stops once more than 15% of columns reach
        // that length. It stops at 0 at the latest, because all w columns are counted there.
        for (int j = h; j >= 0; j--) {
            percent += histogram[j];
            if ((float) (1.0 * percent / w) > 0.15f) {
                targetLength = j;
                break;
            }
        }
        // normalize to font
        int targetX = 0;
        // Picks the rightmost column that has the target length.
        for (int i = w - 1; i >= 0; i--) {
            if (colLength[i] == targetLength) {
                targetX = i;
                break;
            }
        }
        // without a black pixel the last column's bottom is kept
        int gapTop = 0, gapBottom = endY;

        for (int j = 0; j < h; j++) {
            if (internalBWImage.getPixelInRect(j, targetX) == Color.BLACK) {
                gapTop = j;
                break;
            }
        }
        for (int j = h - 1; j >= 0; j--) {
            if (internalBWImage.getPixelInRect(j, targetX) == Color.BLACK) {
                gapBottom = j;
                break;
            }
        }

        // add font letter

        int letterHeight = (int) (0.5 + 1.36 * targetLength);
        // For example, targetLength 20 gives 27.2 + 0.5, truncated to 27.
        int letterWidth = letterHeight;
        // The letter's baseline sits at gapBottom; when gapHeight is not negative, the letter
        // would reach above the crop. The canvas then gains gapHeight + 2 rows on top, so
        // letterHeight 27 and gapBottom 20 give topGap 9.
        int gapHeight = letterHeight - gapBottom;

        // The letter is centred at x = w + 1.2 * letterHeight, inside the two added letter widths.
        int newWidth = w + letterWidth * 2;// two sides is enough
        int newHeight = h;
        int topGap = 0;

        if (gapHeight >= 0) {
            topGap = gapHeight + 2;
            newHeight += topGap;
        }

        // This check guards the pixel copy into pixelData below.
        if (newWidth * newHeight > pixelData.length) // prevent
                                                     // bug
            return pix;

        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Integer division is used, so letterHeight 27 gives a text size of 36.
        paint.setTextSize(letterHeight * 4 / 3);
        paint.setTextAlign(Align.CENTER);

        Rect rectBlack = new Rect(0, 0, newWidth, newHeight);
        Bitmap bmp;
        boolean binary = false;
        if (binary) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(rectBlack, paint);
            bmp = internalBWImage.getRectBitmap();
            canvas.drawBitmap(bmp, 0, topGap, null);
            bmp.recycle();
            paint.setColor(Color.BLACK);
            canvas.drawText("b", (float) (w + 1.2 * letterHeight), gapBottom + topGap,
                    paint);
        } else {

            // Fills the whole canvas with the background gray, pastes the crop topGap rows down,
            // and draws the letter in the font gray.
            paint.setColor(grayToRGBCode((int) backColor));
            canvas.drawRect(rectBlack, paint);
            bmp = internalImage.getRectBitmap();
            canvas.drawBitmap(bmp, 0, topGap, null);
            bmp.recycle();
            paint.setColor(grayToRGBCode((int) fontColor));
            canvas.drawText("b", (float) (w + 1.2 * letterHeight), gapBottom + topGap,
                    paint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Each ARGB pixel keeps only its low byte, which stands for the whole pixel because gray
        // pixels have equal channels.
        bitmap.getPixels(pixelData, 0, bitmap.getWidth(), 0, 0,
                bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
            grayData[i] = (byte) pixelData[i];
        }

        pix = ReadFile.readBytes8(grayData, bitmap.getWidth(),
                bitmap.getHeight());
        // The Pix is built from grayData, so the bitmap can be recycled after the copy.
        bitmap.recycle();
        if (pix != null && DictSetting.ON_TEST)
            savePix(pix, "1", name);

        return pix;
    }

    /**
     * Copies a region of bitmap that starts at safeRect, is widened right by two letter widths and
     * raised so its height equals letterHeight. A black "b" is then drawn with its baseline at
     * half the letter height. This variant needs pixelData to have been allocated, but not a prior
     * trimPix.
     */
    public static Pix addLetter(Bitmap bitmap, Rect safeRect) {
        int letterHeight = (int) (1.36 * safeRect.height());
        int letterWidth = letterHeight;
        int newWidth = safeRect.width() + letterWidth * 2;// two sides is enough
        int newHeight = letterHeight;
        if (newWidth * newHeight > pixelData.length) // prevent
                                                    // bug

            return null;
        // For safeRect (10, 50, 110, 70): letterHeight is 27 and newWidth is 154, so src becomes
        // (10, 43, 164, 70).
        Rect src = new Rect(safeRect);
        src.right += (newWidth - safeRect.width());
        src.top -= (newHeight - safeRect.height());
        Rect dest = new Rect();
        dest.set(0, 0, src.width(), src.height());

        Bitmap bmBlack = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmBlack);

        Paint paint = new Paint();
        paint.setTextSize(letterHeight * 4 / 3);
        paint.setTextAlign(Align.CENTER);

        canvas.drawBitmap(bitmap, src, dest, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText("b", (float) (safeRect.width() + 1.2 * letterHeight),
                letterHeight / 2, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // The same low-byte copy used for gray canvases.
        bmBlack.getPixels(pixelData, 0, bmBlack.getWidth(), 0, 0,
                bmBlack.getWidth(), bmBlack.getHeight());
        for (int i = 0; i < bmBlack.getWidth() * bmBlack.getHeight(); i++) {
            grayData[i] = (byte) pixelData[i];
        }
        Pix pix = ReadFile.readBytes8(grayData, bmBlack.getWidth(),
                bmBlack.getHeight());
        bmBlack.recycle();
        return pix;
    }

    /**
     * Population standard deviation over all pixels, read through getPixel with the row first. A
     * null image gives 0, and a zero-size image gives NaN. For example, pixels 0 and 255 have mean
     * 127.5 and std 127.5.
     */
    public static float getSTD(YDImage mImg) {
        if (mImg == null)
            return 0f;
        int width = mImg.getWidth();
        int height = mImg.getHeight();
        float total = 0.f;
        float mean = 0.f;
        float std = 0.f;
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++)
                total += mImg.getPixel(i, j);
        mean = total / (width * height);
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++)
                std += (mImg.getPixel(i, j) - mean)
                        * (mImg.getPixel(i, j) - mean);
        std /= (width * height);
        std = FloatMath.sqrt(std);
        return std;
    }

    /**
     * A null rect gives 1.0. Otherwise internalImage from the last trimPix is cropped to safeRect,
     * keeps its type, and the four numbers are passed on unchanged.
     */
    public static float getPictureQuarity(Rect safeRect) throws Exception {
        float quality = 1.0f;
        if (safeRect == null)
            return quality;
        internalImage.setRect(safeRect);
        YDImage image = internalImage.getRectImage(safeRect);
        image.setType(internalImage.getType());

        return image.getPictureQuality(1, 40, 100, 5000);
    }

    /**
     * Runs only in test mode and writes the bytes to OCR_IMG_PATH plus name; any error is ignored.
     */
    public static void saveJpg(byte[] jpeg, String name) {
        if (!DictSetting.ON_TEST)
            return;
        FileOutputStream outputS;
        try {
            outputS = new FileOutputStream(DictSetting.OCR_IMG_PATH + name);
            outputS.write(jpeg, 0, jpeg.length);
            outputS.close();
        } catch (Throwable e) {

        }
    }

    /**
     * Runs only in test mode and compresses to JPEG at quality 80 under external storage
     * folder/name.bmp; errors are ignored.
     */
    public static void saveBitmap(Bitmap bitmap, String folder, String name) {
        if (!DictSetting.ON_TEST)
            return;
        String str = Environment.getExternalStorageDirectory().getPath();
        File file = new File(str + "/Youdao/Dict/" + folder + "/" + name
                + ".bmp");
        try {
            OutputStream outputStream = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(CompressFormat.JPEG, 80, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Writes a copy of pix in the format implied by the file name and recycles only the copy, so
     * the caller still owns pix.
     */
    public static void savePix(Pix pix, String folder, String name) {
        if (!DictSetting.ON_TEST)
            return;
        Pix Newpix = Pix.createFromPix(pix.getData(), pix.getWidth(),
                pix.getHeight(), pix.getDepth());
        String str = Environment.getExternalStorageDirectory().getPath();
        File file = new File(str + "/Youdao/Dict/" + folder + "/" + name
                + ".bmp");

        WriteFile.writeImpliedFormat(Newpix, file);
        Newpix.recycle();

    }

    /**
     * Alpha is ignored and the luma is rounded; pure red 0xFFFF0000 gives 76.
     */
    public static int rgbToGrayCode(int rgb) {
        int R = (rgb >> 16) & 0xff;
        int G = (rgb >> 8) & 0xff;
        int B = rgb & 0xff;

        return (int) (0.299 * R + 0.587 * G + 0.114 * B + 0.5);
    }
}
