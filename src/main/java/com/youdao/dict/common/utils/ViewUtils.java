/*
 * Draws a string rotated to read bottom-to-top, choosing between two methods by
 * SdkVersionUtils.isNewerThanV14(). One renders the text into an offscreen bitmap, rotates it 270
 * degrees and draws it centered near a point. The other lays the text along an upward vertical
 * Path. The font-metric helpers supply the text height and a centering offset.
 */
package com.youdao.dict.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.SystemClock;

public class ViewUtils {

	private static final int DRAW_AREA_MARGIN = 5;

	public static void drawLine(String text, Canvas canvas, Paint paint,
			int start, int end, int fontSize, Rect textBounds) {
		if (SdkVersionUtils.isNewerThanV14()) {
			drawLineAfterSDK14(text, canvas, paint, start, end, textBounds);
		} else {
			drawLineBeforeSDK14(text, canvas, paint, start, end, fontSize);
		}
	}

	public static void drawLineAfterSDK14(String text, Canvas canvas,
			Paint paint, int start, int end, Rect textBounds) {
		try {
			paint.setTextAlign(Paint.Align.LEFT);

			// Width gets 15 px of slack and height is doubled, so a baseline at 4/3 of the text
			// height leaves room for descenders; a 30 px tall bound gives a 60 px bitmap with its
			// baseline at 40.
			Bitmap image = Bitmap.createBitmap(textBounds.width() + 15,
					2 * textBounds.height(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(image);
			c.drawText(text, 0, 4 * textBounds.height() / 3, paint);

			SystemClock.sleep(10);

			Matrix matrix = new Matrix();
			matrix.postRotate(270);
			Bitmap rotate = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
					image.getHeight(), matrix, true);
			canvas.drawBitmap(rotate, start - rotate.getWidth() / 2, end
					- (int) (textBounds.width()) / 2 - rotate.getHeight() / 2,
					paint);

			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
			if (rotate != null && !rotate.isRecycled()) {
				rotate.recycle();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws the text along a vertical path, for SDK versions up to 14.
	 */
	public static void drawLineBeforeSDK14(String text, Canvas canvas,
			Paint paint, int start, int end, int fontSize) {
		int desStart = start;
		// The path runs upward from a margin below end to a margin above end minus fontSize, so
		// drawTextOnPath lays the glyphs bottom-to-top.
		int desEnd = end - fontSize;
		Path path = new Path();
		path.moveTo(desStart, end + DRAW_AREA_MARGIN);
		path.lineTo(desStart, desEnd - DRAW_AREA_MARGIN);
		canvas.drawTextOnPath(text, path, 0, getvOffset(paint), paint);
	}

	public static int getFontHeight(Paint paint) {
	    FontMetrics fm = paint.getFontMetrics();
	    return (int)(fm.bottom - fm.top);
	}
 
	/**
	 * Negated midpoint of ascent and descent; ascent is negative, so ascent -20 and descent 6 give
	 * 7, which shifts the glyphs so their middle rides on the path.
	 */
	public static int getvOffset(Paint paint) {
	    FontMetrics fm = paint.getFontMetrics();
	    float fontHeight = fm.descent / 2 + fm.ascent / 2;
	    return (int) - fontHeight;
	}

}
