/*
 * Checks the image steps of the OCR path on small synthetic inputs. A grey image is converted to
 * black and white. ResultProcessor.Word chooses the word at the centre of a line and rejects text
 * that is not plain ASCII letters. PictureHelper cuts a rectangle out of a camera frame and turns
 * it a quarter turn into a Pix.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pix;
import com.youdao.dict.common.ocr.ResultProcessor;
import com.youdao.dict.common.ocr.YDImage;
import com.youdao.dict.common.utils.PictureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OCRRulesTest {

    @Test
    public void greyTurnsBlackAtOrBelowTheThresholdBetweenInkAndPaper() {
        // The image is one row of six pixels. Three are dark and three are light, with a wide gap
        // between them, so any threshold between ink and paper separates them the same way.
        int[] grey = {10, 20, 30, 200, 210, 220};
        YDImage bw = PictureHelper.grayToBW(new YDImage(grey, 6, 1, YDImage.IMAGE_TYPE_GRAY));
        assertEquals(YDImage.IMAGE_TYPE_BW, bw.getType());
        int[] expected = {Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE};
        // Only the first six values are compared, so the test does not depend on how long the raw
        // buffer is.
        assertTrue(Arrays.equals(expected, Arrays.copyOf(bw.getRawData(), 6)));
    }

    @Test
    public void theWordAtTheCentreIsChosenAndOnlyPlainTextIsValid() {
        ResultProcessor.Word line = new ResultProcessor.Word("art tea river", 90);
        line.init();
        assertTrue(line.isValid());
        assertEquals("tea", line.getCenterString(26, 10, new Rect(0, 0, 25, 10)));
        // The accented é makes the word invalid, even though it has the same length and confidence
        // as a valid word.
        ResultProcessor.Word other = new ResultProcessor.Word("t\u00e9a", 90);
        other.init();
        assertFalse(other.isValid());
    }

    @Test
    public void theFrameStripIsCutOutAndTurnedAQuarter() {
        int width = 40, height = 30;
        // The frame uses the YUV 4:2:0 layout: width × height luma bytes followed by half as many
        // chroma bytes. The luma is filled near white, and the chroma with 128, the neutral value.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 250);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        Rect strip = new Rect(8, 4, 14, 24);
        // One dark pixel is placed 5 rows above the strip's bottom and 2 columns in from its left
        // edge: row 4 + 20 − 1 − 5 = 18, column 10.
        frame[(strip.top + strip.height() - 1 - 5) * width + strip.left + 2] = 0;
        Pix pix = PictureHelper.decodeYUVToBytes(frame, width, height, strip);
        // After the quarter turn, the 6 × 20 strip becomes a Pix 20 wide and 6 high.
        assertEquals(strip.height(), pix.getWidth());
        assertEquals(strip.width(), pix.getHeight());
        byte[] data = pix.getData();
        // The source column offset 2 becomes output row 2, and the 5 rows up from the bottom
        // become output column 5. So data[45] must be dark, and its right neighbour must stay
        // bright.
        assertTrue((data[2 * pix.getWidth() + 5] & 0xff) < 50);
        assertTrue((data[2 * pix.getWidth() + 6] & 0xff) > 200);
    }
}
