/*
 * Draws a background bitmap, and over it the recognized word when one is set. The word is measured
 * with the paint and passed to ViewUtils.drawLine, anchored near the bitmap's horizontal centre
 * and offset from the view's vertical centre by half the text width. setWord shows the view and
 * redraws, and clearWord hides it.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;

public class OCRResultView extends View {
	private Paint mPaint;
	Bitmap mBackground;
	RectF mBox;
	Rect mRect;
	Path mPath;
	int backgroundColor;
	int textColor;
	int mWidth;
	String word;
	int mMarginTop;
	int mFontSize;

	public OCRResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		mPaint = new Paint();
		backgroundColor = resources.getColor(R.color.trans_gray);
		textColor = resources.getColor(R.color.ocr_result_text_color);

		// Although the field is named mMarginTop, onDraw uses it as the background's left offset:
		// 176 dp in hand-glass mode, 136 dp otherwise.
		mMarginTop = Util.dip2px(context, CaptureLayout.isHandGlassMode(getContext()) ? 176 : 176 - 40);
		mFontSize = Util.dip2px(context, 28);

		mPaint.setColor(backgroundColor);
		mPaint.setTextSize(mFontSize);
		Drawable d = getResources().getDrawable(
				R.drawable.ocr_ocred_result_bg);

		// The cast requires ocr_ocred_result_bg to resolve to a BitmapDrawable; any other drawable
		// type throws ClassCastException.
		mBackground = ((BitmapDrawable) d).getBitmap();
		mBox = new RectF();
		mPath = new Path();
		mRect = new Rect();
	}

	public void clearWord() {
		word = null;
		setVisibility(View.GONE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = canvas.getHeight();
		mWidth = height - 2 * mFontSize;
		
		// Centres the background vertically, using the canvas height.
		int bgMarginTop = (height - mBackground.getHeight()) / 2;
		int bgMarginLeft = mMarginTop;
		canvas.drawBitmap(mBackground, bgMarginLeft, bgMarginTop, mPaint);
		
		// The text starts half a bitmap width past the background's left edge, plus 4 dp in
		// hand-glass mode or 8 dp otherwise.
		int textMarginLeft = bgMarginLeft + mBackground.getWidth() / 2
				+ Util.dip2px(getContext(), CaptureLayout.isHandGlassMode(getContext()) ? 4 : 8);
		int textMarginTop = height / 2;
		
		if (!TextUtils.isEmpty(word)) {
			mPaint.getTextBounds(word, 0, word.length(), mRect);
			// Example: view height 600 and measured text width 200 give an anchor at 300 + 100 =
			// 400.
			textMarginTop = textMarginTop + (mRect.right - mRect.left) / 2;
			mPaint.setColor(textColor);
			ViewUtils.drawLine(word, canvas, mPaint, textMarginLeft, textMarginTop, 10 + mRect.right - mRect.left, mRect);
		}

	}

	public void setWord(String w) {
		word = w;
		setVisibility(View.VISIBLE);
		invalidate();
	}

}
