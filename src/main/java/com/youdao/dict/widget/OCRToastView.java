/*
 * Draws a toast: a rounded box in bgColor with a message drawn through ViewUtils.drawLine, plus an
 * optional full-view background bitmap at the origin. The box is placed near the right edge and
 * centred vertically. Its geometry is computed on the first draw and reused after that. The
 * setters do not redraw on their own, and showToast runs a fade-out alpha animation.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;

public class OCRToastView extends View {

	private Context mContext;

	boolean isInitaled;
	private RectF bgRec;
	private Rect textRec;
	private int centerX, centerY;
	private Paint mPaint;

	int textColor;
	int bgColor;
	/**
	 * Dimensions in dp. HEIGHT sets the box extent along x and WIDTH sets it along y, and
	 * MARGIN_BOTTOM is the gap from the canvas's right edge.
	 */
	private final int WIDTH = 300;
	private final int HEIGHT = 54;
	private final int MARGIN_BOTTOM = 80;
	private final int FONT_SIZE = 27;
	int mFontSize;
	int mFontHeight;

	private String msg = "this is a test toast";
	private Bitmap background = null;
	private boolean showBackground = false;

	public OCRToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OCRToastView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		Resources resources = getResources();
		mPaint = new Paint();

		textColor = resources.getColor(R.color.ocr_result_text_color);
		bgColor = resources.getColor(R.color.ocr_toast_bg_color);

		textRec = new Rect();
		bgRec = new RectF();

		this.mContext = context;
		isInitaled = false;

		mFontSize = Util.dip2px(mContext, FONT_SIZE);
		mPaint.setTextSize(mFontSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
		mPaint.setSubpixelText(true);
	}

	/**
	 * Recycles the bitmap that setBackground stored, so the caller must not draw it again
	 * afterwards.
	 */
	public void clearBackground() {
		if (background != null) {
			background.recycle();
			background = null;
		}

		this.showBackground = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBackground && background != null) {
			canvas.drawBitmap(background, 0, 0, mPaint);
		}

		// Computed only once. If the canvas size changes later, the first box is kept.
		if (!isInitaled) {
			// Example: with a 1080×1920 canvas and dip2px returning its input, the box is left
			// 1080 - 80 - 54 = 946, top (1920 - 300) / 2 = 810, right 1000, bottom 1110.
			bgRec.set(canvas.getWidth() - Util.dip2px(mContext, MARGIN_BOTTOM)
					- Util.dip2px(mContext, HEIGHT),
					(canvas.getHeight() - Util.dip2px(mContext, WIDTH)) / 2,
					canvas.getWidth() - Util.dip2px(mContext, MARGIN_BOTTOM),
					canvas.getHeight()
							- (canvas.getHeight() - Util.dip2px(mContext,
									WIDTH)) / 2);

			// For that example, centerX is 973 and centerY is 960.
			centerX = (int) (bgRec.left + (bgRec.right - bgRec.left) / 2f);
			centerY = canvas.getHeight() / 2;

			isInitaled = true;
		}

		mPaint.setColor(bgColor);
		canvas.drawRoundRect(bgRec, 5, 5, mPaint);

		if (!TextUtils.isEmpty(msg)) {
			mPaint.setColor(textColor);
			mPaint.getTextBounds(msg, 0, msg.length(), textRec);
			int width = textRec.right - textRec.left;
			// Anchored at the box centre, with y shifted by half the measured text width.
			ViewUtils.drawLine(msg, canvas, mPaint, centerX, centerY + width / 2, width, textRec);
		}
	}

	/**
	 * The view keeps this bitmap until clearBackground recycles it. Calling this method does not
	 * redraw.
	 */
	public void setBackground(Bitmap bitmap) {
		background = bitmap;
		showBackground = true;
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void showToast() {
		this.setVisibility(View.VISIBLE);

		// Fades from fully opaque to transparent over 2000 ms.
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(2000);
		this.startAnimation(anim);
		this.setVisibility(View.GONE);
	}

}
