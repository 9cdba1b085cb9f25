/*
 * Lays its children side by side as full-width pages and lets the user drag between them
 * horizontally, then settles on a page with an animated scroll. Touch events reach onTouchEvent,
 * which scrolls directly while the finger moves. On release it picks a page from the fling
 * velocity or the nearest page and hands the movement to the Scroller, which computeScroll replays
 * frame by frame. mCurScreen holds the settled page and is also used by onMeasure to restore the
 * scroll position. A registered listener hears each page change and, on release after a drag past
 * the last page, a finish signal.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DictGuideScrollLayout extends ViewGroup {

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	/**
	 * Fling speed in pixels per second (velocity is computed over 1000 ms) above which a release
	 * turns the page no matter how far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;

	private int mCurScreen;
	private int mDefaultScreen = 0;

	private float mLastMotionX;
	private OnViewChangeListener mOnViewChangeListener;
	
	/**
	 * Set by IsCanMove once a drag pushes beyond the last page and not reset anywhere in this
	 * class, so every later release calls OnGuideFinish.
	 */
	private boolean isFinish = false;
	
	public DictGuideScrollLayout(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation has ended, which stops the
		// postInvalidate loop.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public DictGuideScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DictGuideScrollLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mCurScreen = mDefaultScreen;
		mScroller = new Scroller(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (changed) {
			// Each visible child is placed right after the previous one, so with equal widths
			// child i starts at i times that width.
			int childLeft = 0;
			final int childCount = getChildCount();

			for (int i = 0; i < childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Keeps the current page in view after a resize, e.g. page 2 at width 480 scrolls to 960.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
			}
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;

		case MotionEvent.ACTION_MOVE:
			// A positive delta means the finger moved left, so the content scrolls towards later
			// pages.
			int deltaX = (int) (mLastMotionX - x);
			if (IsCanMove(deltaX)) {
				if (mVelocityTracker != null) {
					mVelocityTracker.addMovement(event);
				}
				mLastMotionX = x;
				scrollBy(deltaX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
				mVelocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) mVelocityTracker.getXVelocity();
			}
			
			// A positive velocity is a rightward fling and goes back a page, e.g. 800 px/s on page
			// 1 snaps to page 0.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			
			if(isFinish){
				mOnViewChangeListener.OnGuideFinish();
			}
			break;
		}

		return true;
	}
	
	/**
	 * Refuses a drag left of page 0 or right of the last page; the right-edge refusal also marks
	 * the guide as finished.
	 */
	private boolean IsCanMove(int i){
		if((getScrollX() <= 0)&&(i<0))
			return false;
		if((getScrollX() >= (getChildCount()-1)*getWidth())&&(i>0)){
			isFinish = true;
			return false;
		}
		return true;
	}

	public void snapToDestination() {
		final int screenWidth = getWidth();
		// Rounds to the nearest page: at width 480, scrollX 700 gives (700 + 240) / 480 = 1.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {

		// Clamps the index to the range of children, so out-of-range requests land on the first or
		// last page.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (getScrollX() != (whichScreen * getWidth())) {

			final int delta = whichScreen * getWidth() - getScrollX();
			// The animation lasts two milliseconds per pixel, so a 480-pixel move takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math
					.abs(delta) * 2);
			// mCurScreen changes when the animation starts, and the listener fires only when the
			// page position actually differs.
			mCurScreen = whichScreen;
			invalidate();

			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public interface OnViewChangeListener {
		public void OnViewChange(int viewIndex);
		public void OnGuideFinish();
	}

	

}
