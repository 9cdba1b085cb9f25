/*
 * Draws the OCR capture overlay: a guide bitmap centred on the camera framing rect, with a
 * translucent mask colour over everything around it. The bitmap is chosen once, when the view is
 * built, from a shared preference read through isHandGlassMode. onDraw gets the framing rect from
 * CameraManager and keeps it, so drawing waits until the camera manager is available. setIsShow
 * toggles visibility and forces a redraw.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.ocr.CameraManager;

public final class CaptureLayout extends View {

    /**
     * Preference key. The value "1" selects the ocr_area_bg bitmap, and any other value, including
     * the default "0", selects ocr_capture.
     */
    private static final String OCR_AREA_STYLE_KEY = "ocr_area_style_type";

    private Rect mBox;
    private Paint mPaint;
    private int mMaskColor;
    private int frontColor;
    Rect frame;
    private Bitmap mOcrAreaBg;
    int bgWidth;
    int bgHeight;
    boolean isAnimateOn = true;
    int count;
    long time;
    private Context mContext;

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mBox = new Rect();
        Resources resources = getResources();
        mMaskColor = resources.getColor(R.color.capturelayout_mask);
        frontColor = resources.getColor(R.color.black);
        PreferenceManager.getDefaultSharedPreferences(context).getString(OCR_AREA_STYLE_KEY, "0");
        // The bitmap size is cached in bgWidth and bgHeight because onDraw uses it to place both
        // the bitmap and the mask rectangles.
        mOcrAreaBg = ((BitmapDrawable) getResources().getDrawable(isHandGlassMode(getContext()) ? R.drawable.ocr_area_bg : R.drawable.ocr_capture)).getBitmap();
        bgWidth = mOcrAreaBg.getWidth();
        bgHeight = mOcrAreaBg.getHeight();

        count = 0;
        time = System.currentTimeMillis();
        isAnimateOn = false;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    public static boolean isHandGlassMode(Context context) {
        return "1".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                OCR_AREA_STYLE_KEY, "0"));
    }

    @Override
    public void onDraw(Canvas canvas) {

        // frame is fetched lazily and kept. It stays null when CameraManager.get() is null, and
        // nothing is drawn until it is available.
        if (frame == null && CameraManager.get() != null) {
            frame = CameraManager.get().GetFramingRect(mContext, true);
        }
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The bitmap is centred vertically on the canvas and horizontally on the frame's centre.
        // Example: canvas height 800, bitmap 400x200, frame 40..440 gives top 300 and left 240 -
        // 200 = 40.
        int top = (height - bgHeight) / 2;
        int left = frame.left + (frame.right - frame.left) / 2 - bgWidth / 2;

        mPaint.setColor(frontColor);
        canvas.drawBitmap(mOcrAreaBg, left, top, mPaint);
        // Four mask rectangles cover the left strip, the area above, the area below and the right
        // strip, leaving only the bitmap area unmasked. With the example above: x 0..40, y 0..300,
        // y 500..800 and x 440..width.
        mPaint.setColor(mMaskColor);
        mBox.set(0, 0, left, height);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left, 0, left + bgWidth, top);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left, top + bgHeight, left + bgWidth, height);
        canvas.drawRect(mBox, mPaint);
        mBox.set(left + bgWidth, 0, width, height);
        canvas.drawRect(mBox, mPaint);
    }

    public void setIsShow(boolean isShow) {
        if (isShow) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
        // The redraw makes the overlay repaint on its next frame after being shown again.
        invalidate();
    }
}
