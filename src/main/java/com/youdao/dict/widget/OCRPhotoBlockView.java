/*
 * Displays a bitmap that can be panned and zoomed inside the view, with translucent fills over the
 * text-block boxes of a Leptonica Pixa and one highlighted box in a second colour. A bitmap pixel
 * maps to the view by multiplying by zoomScale / picRate and adding the drawTopX/drawTopY offset,
 * and getResizeRect applies that same mapping to the boxes. setScreen must run before setImage,
 * because picRate divides the bitmap width by screenWidth. A pan is setDownPoint then repeated
 * setMoveToPoint calls, then doLimitDraw to clamp. A pinch is setCenterPoint, then zoomPhoto
 * calls, then doLimitPhoto. The ZoomControls buttons scale by SCALE_RATE through zoomIn and
 * zoomOut.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomControls;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pixa;

public class OCRPhotoBlockView extends View {
	private Bitmap bm;
	private Pixa pixa;
	private Handler zoomHandler;
	private boolean showBlock;
	private int screenWidth, screenHeight;
	private Rect highLight;

	/**
	 * zoomIn divides zoomScale by SCALE_RATE (×1.25) and zoomOut multiplies by it. These limits
	 * only switch the buttons off; doLimitPhoto also clamps the value.
	 */
	private final float MAX_SCALE = 5;
	private final float MIN_SCALE = 1.2f;
	private final float SCALE_RATE = 0.8f;
	/**
	 * drawTopX/drawTopY are the view coordinates of the image's top-left corner. The Buf fields
	 * snapshot the offset and scale when a gesture starts, and x2y holds the finger distance when
	 * the pinch starts.
	 */
	private float downX, downY, drawTopX, drawTopY, drawTopXBuf, drawTopYBuf,
			centerX, centerY, zoomScaleBuf, zoomScale, picRate, x2y;
	private boolean isZooming;

	private Rect src, dst;
	int bmWidth = 0, bmHeight = 0;

	private final int ALPHA_VALUE = 76;
	private final String BLOCK_COLOR = "#70d4f3";
	private final String HIGH_LIGHT_COLOR = "#FF5151";

	public OCRPhotoBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		bm = null;
		pixa = null;
		zoomControl = null;
		zoomHandler = null;
		showBlock = true;
		screenWidth = 0;
		screenHeight = 0;
		highLight = null;

		picRate = 1.0f;
		zoomScale = 1.0f;
		src = new Rect();
		dst = new Rect();

		drawTopX = 0.0f;
		drawTopY = 0.0f;
		downX = 0.0f;
		downY = 0.0f;
		drawTopXBuf = 0.0f;
		drawTopYBuf = 0.0f;
		centerX = 0.0f;
		centerY = 0.0f;
		zoomScaleBuf = 0.0f;
		x2y = 0.0f;
		isZooming = false;
	}

	public void clearHighLightRect() {
		highLight = null;
	}

	public void doLimitDraw() {
		limitDrawPoint();
		invalidate();
	}

	public void doLimitPhoto() {
		isZooming = false;
		if (zoomScale < MIN_SCALE) {
			setZoomOutEnabled(false);
			zoomScale = MIN_SCALE - 0.01f;
		} else {
			setZoomOutEnabled(true);
		}

		if (zoomScale > MAX_SCALE) {
			setZoomInEnabled(false);
			zoomScale = MAX_SCALE + 0.01f;
		} else {
			setZoomInEnabled(true);
		}
		limitDrawPointToCenter();

		invalidate();
	}

	/**
	 * Maps a rect from bitmap pixels to view pixels, truncating to int. Example: a 1440-wide
	 * bitmap on a 720-wide screen gives picRate 2; with zoomScale 1 and drawTopX -100, left 400
	 * becomes 400 / 2 - 100 = 100.
	 */
	public Rect getResizeRect(Rect r) {
		Rect ret = new Rect(r);

		ret.top = (int) (ret.top * zoomScale / picRate + drawTopY);
		ret.bottom = (int) (ret.bottom * zoomScale / picRate + drawTopY);
		ret.left = (int) (ret.left * zoomScale / picRate + drawTopX);
		ret.right = (int) (ret.right * zoomScale / picRate + drawTopX);

		return ret;
	}

	public boolean isZooming() {
		return isZooming;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		Paint p = new Paint();
		p.setAlpha(255);
		p.setStrokeWidth(3);
		
		if (bm == null) {
			return;
		}

		if (bm.isRecycled()) {
			bm = null;
			return;
		}

		// The destination size is the bitmap size × zoomScale / picRate, so at zoomScale 1 the
		// image width equals screenWidth.
		dst.set((int) drawTopX, (int) drawTopY, (int) (drawTopX + bmWidth
				* zoomScale / picRate), (int) (drawTopY + bmHeight * zoomScale
				/ picRate));
		canvas.drawBitmap(bm, src, dst, p);

		if (!showBlock) {
			return;
		}

		p.setColor(Color.parseColor(BLOCK_COLOR));
		p.setAlpha(ALPHA_VALUE);
		p.setStyle(Paint.Style.FILL);
		if (pixa != null) {
			for (int i = 0; i < pixa.size(); i++) {
				Box b = pixa.getBox(i);
				if (b != null) {
					int bbox[] = b.getGeometry();
					Rect originRect = new Rect();
					originRect.set(bbox[0], bbox[1], bbox[0] + bbox[2],
							bbox[1] + bbox[3]);
					// The highlighted box is skipped here so it is drawn only once, in the
					// highlight colour. Rect.equals compares coordinates, so highLight must be in
					// bitmap pixels.
					if (!originRect.equals(highLight)) {
						originRect = this.getResizeRect(originRect);

						canvas.drawRect(originRect, p);
					}
				}
			}
		}

		if (highLight != null) {
			p.setColor(Color.parseColor(HIGH_LIGHT_COLOR));
			p.setAlpha(ALPHA_VALUE);
			p.setStyle(Paint.Style.FILL);

			Rect lightRect = this.getResizeRect(highLight);
			canvas.drawRect(lightRect, p);
		}
	}

	private void limitDrawPoint() {
		if (bm != null) {
			// The right edge sits at drawTopX + screenWidth × zoomScale. If a drag moved it left
			// of the view's middle, it snaps back to the right border. The Y check does the same
			// for the bottom edge.
			if (drawTopX < screenWidth * (0.5f - zoomScale)) {
				drawTopX = screenWidth * (1 - zoomScale);
			}
			if (drawTopY < screenHeight - (bmHeight * zoomScale / picRate)
					- 0.5f * screenHeight) {
				drawTopY = screenHeight - (bmHeight * zoomScale / picRate);
			}
		}
		// A left or top edge dragged past the middle snaps back to 0.
		if (drawTopX > 0.5f * screenWidth) {
			drawTopX = 0.f;
		}
		if (drawTopY > 0.5f * screenHeight) {
			drawTopY = 0.f;
		}
	}

	private void limitDrawPointToCenter() {
		float deltaX = centerX - drawTopXBuf;
		float deltaY = centerY - drawTopYBuf;
		// k is the scale change since the pinch began. Example: drawTopXBuf 0, centerX 300, k 2
		// gives drawTopX = 300 × (1 - 2) = -300, so the point under the pinch centre stays fixed.
		float k = zoomScale / zoomScaleBuf;

		drawTopX = drawTopXBuf + deltaX * (1 - k);
		drawTopY = drawTopYBuf + deltaY * (1 - k);

		// Unlike limitDrawPoint, these bounds leave no gap between the image edges and the view
		// borders.
		if (bm != null) {
			if (drawTopX < screenWidth * (1 - zoomScale)) {
				drawTopX = screenWidth * (1 - zoomScale);
			}
			if (drawTopY < screenHeight - (bmHeight * zoomScale / picRate)) {
				drawTopY = screenHeight - (bmHeight * zoomScale / picRate);
			}
		}
		if (drawTopX > 0.f) {
			drawTopX = 0.f;
		}
		if (drawTopY > 0.f) {
			drawTopY = 0.f;
		}

	}

	/**
	 * Used by the button zooms, which keep the current offset and only apply the loose half-screen
	 * clamp.
	 */
	private void resizePhotoAndDraw() {
		limitDrawPoint();
		if (zoomHandler != null) {
			zoomHandler.sendEmptyMessage(0);
		}
		invalidate();
	}

	/**
	 * Starts a pinch. The current offset and scale become the base that zoomPhoto and
	 * limitDrawPointToCenter scale from.
	 */
	public void setCenterPoint(float x, float y, float distance) {
		centerX = x;
		centerY = y;

		drawTopXBuf = drawTopX;
		drawTopYBuf = drawTopY;
		zoomScaleBuf = zoomScale;

		x2y = distance;
		isZooming = true;
	}

	public void setDownPoint(float x1, float x2) {
		downX = x1;
		downY = x2;
		drawTopXBuf = drawTopX;
		drawTopYBuf = drawTopY;
	}

	public void setHighLightRect(Rect rec) {
		this.highLight = rec;
		this.invalidate();
	}

	public void setImage(Bitmap b) {
		this.bm = b;

		if (bm != null) {
			drawTopX = 0;
			drawTopY = 0;

			bmWidth = bm.getWidth();
			bmHeight = bm.getHeight();

			src.set(0, 0, bmWidth, bmHeight);

			picRate = (float) bmWidth / (float) screenWidth;
			// zoomScale starts at 1, so the image is first drawn with its width filling the
			// screen.
			zoomScale = 1.0f;
		}

	}

	public void setMoveToPoint(float x, float y) {
		// The offset becomes the snapshot plus how far the finger moved. Example: down at x 100,
		// snapshot 0, finger now at 160 gives drawTopX 60. The redraw and notify are posted to run
		// after the current call.
		drawTopX = x + (drawTopXBuf - downX);
		drawTopY = y + (drawTopYBuf - downY);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (zoomHandler != null) {
					zoomHandler.sendEmptyMessage(0);
				}
				invalidate();
			}
		});

	}

	public void setPixa(Pixa p) {
		this.pixa = p;
	}

	public void setScreen(int w, int h) {
		screenWidth = w;
		screenHeight = h;

	}

	private ZoomControls zoomControl;

	private void setZoomInEnabled(boolean enabled) {
		if (zoomControl != null) {
			zoomControl.setIsZoomInEnabled(enabled);
		}
	}

	private void setZoomOutEnabled(boolean enabled) {
		if (zoomControl != null) {
			zoomControl.setIsZoomOutEnabled(enabled);
		}
	}

	/**
	 * Sets the initial button states from zoomScale and routes the button clicks to zoomIn and
	 * zoomOut. Zoom-in always starts enabled.
	 */
	public void setZoomControl(ZoomControls c) {
		zoomControl = c;
		if (zoomControl != null) {
			zoomControl.setIsZoomInEnabled(true);

			if (zoomScale < MIN_SCALE) {
				zoomControl.setIsZoomOutEnabled(false);
			} else {
				zoomControl.setIsZoomOutEnabled(true);
			}

			zoomControl.setOnZoomInClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					zoomIn();
				}
			});

			zoomControl.setOnZoomOutClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					zoomOut();
				}
			});
		}
	}

	/**
	 * Example: 1.0 becomes 1.25, then 1.5625. Going past MAX_SCALE only disables the button, and
	 * the value is left as is.
	 */
	private void zoomIn() {
		zoomScale = zoomScale / SCALE_RATE;

		if (zoomScale > MAX_SCALE) {
			setZoomInEnabled(false);
		}

		if (zoomScale > MIN_SCALE) {
			setZoomOutEnabled(true);
		}

		resizePhotoAndDraw();
	}

	private void zoomOut() {
		zoomScale = zoomScale * SCALE_RATE;

		if (zoomScale < MAX_SCALE) {
			setZoomInEnabled(true);
		}

		if (zoomScale < MIN_SCALE) {
			setZoomOutEnabled(false);
		}
		resizePhotoAndDraw();
	}

	/**
	 * k arrives as the current finger distance and is divided by the starting distance x2y.
	 * Nothing is clamped until doLimitPhoto runs.
	 */
	public void zoomPhoto(float k) {
		float deltaX = centerX - drawTopXBuf;
		float deltaY = centerY - drawTopYBuf;
		k = k / x2y;

		drawTopX = drawTopXBuf + deltaX * (1 - k);
		drawTopY = drawTopYBuf + deltaY * (1 - k);

		zoomScale = zoomScaleBuf * k;

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});

	}

	public void setZoomHandler(Handler h) {
		zoomHandler = h;
	}

	/**
	 * Takes effect on the next redraw; it does not invalidate.
	 */
	public void showBlock(boolean isShow) {
		showBlock = isShow;
	}
}
