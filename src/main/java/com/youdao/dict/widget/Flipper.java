/*
 * Shows slides supplied by a FlipperAdapter and keeps three of them as children: previous, current
 * and next. Each is tracked by a nullable index, where null means there is no slide on that side.
 * The children are laid out in place, and drawChild shifts them by one shared offset,
 * flipDistance, which horizontal drags change. On release or fling the offset picks moveToNext,
 * moveToPrevious or restorePosition. A move rotates the three slots, fetches the newly exposed
 * neighbour from the adapter and starts an animation that dispatchDraw steps back to offset 0 each
 * frame. setAdapter must come before setCurrentIndex, update or any move, because these call the
 * adapter without a null check.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Flipper：左右滑动控件
 * 
 * 负责展示前一张幻灯片，当前幻灯片和后一张幻灯片
 * 负责处理所有手势，过渡动画的播放
 *
 */
public class Flipper extends FrameLayout {
    /** 图片移动的动画效果 */
    private static final int ANIM_NONE = 0;
    /**
     * Direction of a running slide animation. The sign tells dispatchDraw which index pair to
     * report to onMoved when it ends, while ANIM_TRANS only springs back and reports nothing.
     */
    private static final int ANIM_TRANS_TO_PREVIOUS = -1;
    private static final int ANIM_TRANS_TO_NEXT = 1;
    private static final int ANIM_TRANS = 2;

    /**
     * Animation length in milliseconds is 30 plus up to 120 more, in proportion to how much of the
     * width is left to travel, so a full-width slide takes 150 ms.
     */
    private static final int ANIM_TRANS_DURATION1 = 30;
    private static final int ANIM_TRANS_DURATION2 = 150;

    /**
     * Horizontal motion must exceed this multiple of the vertical motion before a scroll or fling
     * counts as a swipe; with 1 it just has to be larger.
     */
    private static final int SENSITIVE = 1;
    /**
     * Fling speed in pixels per second beyond which a fling flips a slide, however far it was
     * dragged.
     */
    private static final int FLING_VELOCITY = 500;

    private final GestureDetector gestureDetector;
    private final OnGestureListener gestureListener;
    /**
     * Set once a horizontal scroll has been taken, so that the following ACTION_UP settles the
     * slides through onScrollXEnd.
     */
    private boolean isScrolling;
    
    // 前一张图的索引，当前图的索引，后一张图的索引
    protected Integer previousIndex, currentIndex, nextIndex;
    // 前一张图的View，当前VIew，后一张图的View
    protected View previousView, currentView, nextView;

    // 移动方式
    private int animationMode = ANIM_NONE;
    /**
     * Read by dispatchDraw: flipDistance runs linearly from animationX1 to animationX2 over
     * animationDuration ms, starting at animationStartMs.
     */
    private int animationDuration;
    private int animationX1, animationX2;
    private long animationStartMs;
    
    // 前一张和后一张图在屏幕上显示两边空白的调整
    private int mItemSpaceAdjust;
    // 动画过渡时前后图的距离
    private float flipDistance = 0;
    
    // 适配器
    protected FlipperAdapter adapter;
    // 小标
    protected NavigationDot navigationDot;

    public Flipper(final Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     */
    public Flipper(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // These callbacks feed the drag offset and the flip decisions below; touches reach the
        // detector only through onTouchEvent.
        gestureListener = new SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                    final float velocityY) {
                // Sensitive用于提高灵敏度，当横向触摸事件的速度比纵向速度大时才触发滑动
                if (Math.abs(velocityX) > (SENSITIVE * Math.abs(velocityY))) {
                    Flipper.this.onFling(velocityX);
                    return true;
                }
                
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                    final float distanceY) {
                // distanceX is the previous X minus the new X, so dragging left gives a positive
                // value that grows flipDistance and reveals the next slide.
                if (Math.abs(distanceX) > Math.abs(SENSITIVE * distanceY)) {
                    isScrolling = true;
                    onScrollX(distanceX);
                    return true;
                }
                
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onShowPress(final MotionEvent e) {
                // A press held still stops any running animation and leaves flipDistance where it
                // is, so a new drag continues from the slides' current position.
                animationMode = ANIM_NONE;
                super.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                onTap();
                return true;
            }
        };
        gestureDetector = new GestureDetector(gestureListener);
    }

    private boolean isEquals(final Object o1, final Object o2) {
        // Null-safe equality: two nulls are equal, and a null never equals a non-null index.
        return (o1 == o2) || ((o1 != null) && o1.equals(o2));
    }

    /**
     * Hands a view that no slot will reuse back to the adapter; it does nothing when either the
     * view or the adapter is null.
     */
    private void recycle(final View view) {
        if ((view != null) && (adapter != null)) {
            adapter.recycleView(view);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Animation Go
        if ((animationMode == ANIM_TRANS) || (animationMode == ANIM_TRANS_TO_PREVIOUS)
                || (animationMode == ANIM_TRANS_TO_NEXT)) {
            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // The comparison is strict, so at exactly the end time one more frame is drawn with k
            // = 1 and the animation finishes on a later frame.
            if ((animationStartMs + animationDuration) < currentTime) {
                if (animationMode == ANIM_TRANS_TO_PREVIOUS) {
                    // Reports the slide that was left and the one arrived at. After moveToPrevious
                    // the old current slide sits in nextIndex; after moveToNext it sits in
                    // previousIndex.
                    adapter.onMoved(nextIndex, currentIndex);
                } else if (animationMode == ANIM_TRANS_TO_NEXT) {
                    adapter.onMoved(previousIndex, currentIndex);
                }
                animationMode = ANIM_NONE;
                flipDistance = 0;
            } else {
                // Example: going from -700 to 0 over 114 ms, at 57 ms k = 0.5 and flipDistance =
                // -700 + 350 = -350. invalidate requests the next frame until the time runs out.
                final float k = (float)(currentTime - animationStartMs) / animationDuration;
                flipDistance = animationX1 + ((int)(k * (animationX2 - animationX1)));
                invalidate();
            }
        }
        // 画出上一张和下一张应该显示的图
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // The neighbours occupy the same layout area as the current slide and are only shifted
        // while drawing. They are hidden while ACTION_DOWN is dispatched so that the press reaches
        // the current slide's views and not a neighbour's.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int visible = 0;
            if (previousView != null) {
                visible = previousView.getVisibility();
                previousView.setVisibility(View.INVISIBLE);
            }
            int visible2 = 0;
            if (nextView != null) {
                visible2 = nextView.getVisibility();
                nextView.setVisibility(View.INVISIBLE);
            }
            // The finally block restores the saved visibilities even if dispatch throws.
            try {
                return super.dispatchTouchEvent(event);
            } finally {
                if (previousView != null) {
                    previousView.setVisibility(visible);
                }
                if (nextView != null) {
                    nextView.setVisibility(visible2);
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
        // The previous slide is drawn only while the offset is negative, one width left of the
        // current slide and moved inward by mItemSpaceAdjust; the next slide mirrors this on the
        // right for a positive offset.
        if ((child == previousView) && (flipDistance < 0)) {
            canvas.save();
            canvas.translate(-getWidth() + mItemSpaceAdjust - flipDistance, 0);
            final boolean b = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return b;
        } else if ((child == nextView) && (flipDistance > 0)) {
            canvas.save();
            canvas.translate(getWidth() - mItemSpaceAdjust - flipDistance, 0);
            final boolean b = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return b;
        } else if (child == currentView) {
            canvas.save();
            // The current slide moves opposite to the offset: a flipDistance of 300 draws it 300
            // px to the left.
            canvas.translate(-flipDistance, 0);
            final boolean b = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return b;
        } else {
            // Any other child, and a neighbour on the side that is not being revealed, is skipped
            // without drawing.
            return true;
        }
    }

    public Integer getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 滑到后一屏
     */
    public boolean moveToNext(final boolean transition) {
        // With no next slide the move is refused, the offset springs back and false is returned.
        if (nextIndex == null) {
            restorePosition(transition);
            return false;
        }

        // 回收上一张View，将当前View设置为上一张View
        // (上一张View已经被调出)
        final View proView = previousView;
        if (previousView != null) {
            removeView(previousView);
        }

        // 需要调整上一张的索引，当前的索引，后一张的索引
        previousIndex = currentIndex;
        // The old current view stays attached and becomes the previous slide, and the old next
        // view becomes current.
        previousView = currentView;
        currentIndex = nextIndex;
        currentView = nextView;

        nextIndex = adapter.getNextIndex(currentIndex);
        if (nextIndex != null) {
        	// 设置下一张图
            nextView = adapter.getView(nextIndex, proView);
        } else {
            recycle(proView);
            nextView = null;
        }

        if (nextView != null) {
            addView(nextView);
        }

        // 播放滑动动画
        if (transition) {
            final int width = getWidth();
            // Shifting the offset by one width keeps every slide where it was on screen. Example
            // with width 1000 and offset 300: the offset becomes -700, the new current slide is
            // drawn at x = 700 just as the next slide was, and the duration is 30 + (int)(120 *
            // 0.7) = 114 ms.
            flipDistance -= width;
            animationMode = ANIM_TRANS_TO_NEXT;
            animationX1 = (int)flipDistance;
            animationX2 = 0;
            animationStartMs = AnimationUtils.currentAnimationTimeMillis();
            animationDuration = ANIM_TRANS_DURATION1
                    + ((int)((ANIM_TRANS_DURATION2 - ANIM_TRANS_DURATION1) * (Math.abs(flipDistance) / width)));
            invalidate();
            // onMoving fires as the slide starts; onMoved follows from dispatchDraw when it ends.
            adapter.onMoving(previousIndex, currentIndex);
        } else {
            flipDistance = 0;
            animationMode = ANIM_NONE;
            // Without a transition the offset is reset and onMoved is reported at once.
            adapter.onMoved(previousIndex, currentIndex);
            invalidate();
        }
        // The dot count is refreshed from the adapter on every move before the dots advance.
        if(navigationDot!=null){
            navigationDot.setTotalDot(adapter.getCount());
            navigationDot.moveToNext();
        }
        return true;
    }

    /**
     * 滑到前一屏
     */
    public boolean moveToPrevious(final boolean transition) {
        // Mirror of moveToNext: the outgoing next view is reused for the new previous slide, and
        // the offset grows by one width so the slide animates in from the left.
        if (previousIndex == null) {
            restorePosition(transition);
            return false;
        }

        final View temp = nextView;
        if (nextView != null) {
            removeView(nextView);
        }

        nextIndex = currentIndex;
        nextView = currentView;
        currentIndex = previousIndex;
        currentView = previousView;

        previousIndex = adapter.getPreviousIndex(currentIndex);
        if (previousIndex != null) {
            previousView = adapter.getView(previousIndex, temp);
        } else {
            recycle(temp);
            previousView = null;
        }

        if (previousView != null) {
            addView(previousView);
        }

        if (transition) {
            final int width = getWidth();
            flipDistance += width;
            animationMode = ANIM_TRANS_TO_PREVIOUS;
            animationX1 = (int)flipDistance;
            animationX2 = 0;
            animationStartMs = AnimationUtils.currentAnimationTimeMillis();
            animationDuration = ANIM_TRANS_DURATION1
                    + ((int)((ANIM_TRANS_DURATION2 - ANIM_TRANS_DURATION1) * (Math.abs(flipDistance) / width)));
            invalidate();
            // Reports the old current slide, now in nextIndex, and the new current one.
            adapter.onMoving(nextIndex, currentIndex);
        } else {
            flipDistance = 0;
            animationMode = ANIM_NONE;
            adapter.onMoved(nextIndex, currentIndex);
            invalidate();
        }
        if(navigationDot!=null){
            navigationDot.setTotalDot(adapter.getCount());
            navigationDot.moveToPrevious();
        }
        return true;
    }

    protected void onFling(final float velocity) {
        final int width = getWidth();
        // A fast leftward fling (velocity below -500) or a drag past half the width goes to the
        // next slide. For example, with width 1000 an offset of 600 moves on even after a slow
        // fling. The next-slide test runs first, so it wins when both sides match.
        if ((velocity < -FLING_VELOCITY) || (flipDistance > (width / 2))) {
            moveToNext(true);
        } else if ((velocity > FLING_VELOCITY) || (flipDistance < (-width / 2))) {
            moveToPrevious(true);
        } else {
            restorePosition(true);
        }
    }

    protected void onScrollX(final float distanceX) {
        // Positive distances, which come from leftward drags, reveal the next slide; negative ones
        // reveal the previous slide.
        flipDistance += distanceX;
        invalidate();
    }

    protected void onScrollXEnd() {
        final int width = getWidth();
        // Same half-width rule as onFling but without the speed test; within half a width in
        // either direction the slides spring back.
        if (flipDistance < (-width / 2)) {
            moveToPrevious(true);
        } else if (flipDistance > (width / 2)) {
            moveToNext(true);
        } else {
            restorePosition(true);
        }
    }
    
    /**
     * 点击事件的处理
     */
    protected void onTap() {
        // Passes taps to the adapter along with the current slide and its view.
        adapter.onTap(currentIndex, currentView);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector returns false for an ACTION_UP that ends a scroll which no fling or tap
        // consumed. Only in that case does the drag settle here.
        if (!gestureDetector.onTouchEvent(event)) {
            if ((event.getAction() == MotionEvent.ACTION_UP) && isScrolling) {
                onScrollXEnd();
                isScrolling = false;
            }
        }
        // Always returns true, so the rest of the gesture keeps arriving here.
        return true;
    }

    public void restorePosition(final boolean transition) {
        // Does nothing when the slides are already in place; otherwise it animates back to 0
        // without any adapter callback.
        if (flipDistance != 0) {
            if (transition) {
                final int width = getWidth();
                animationMode = ANIM_TRANS;
                animationX1 = (int)flipDistance;
                animationX2 = 0;
                animationStartMs = AnimationUtils.currentAnimationTimeMillis();
                animationDuration = ANIM_TRANS_DURATION1
                        + ((int)((ANIM_TRANS_DURATION2 - ANIM_TRANS_DURATION1) * (Math.abs(flipDistance) / width)));
                invalidate();
            } else {
                flipDistance = 0;
                animationMode = ANIM_NONE;
                invalidate();
            }
        }
    }

    public void setAdapter(final FlipperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setCurrentIndex(final Integer currentIndex) {
        // Recomputes both neighbours from the adapter and rebuilds only the slots whose index
        // changed, reusing each slot's old view as its convertView. The offset is left as it is.
        final Integer oldIndex = this.currentIndex;
        final Integer oldPIndex = previousIndex;
        final Integer oldNIndex = nextIndex;

        this.currentIndex = currentIndex;
        previousIndex = adapter.getPreviousIndex(currentIndex);
        nextIndex = adapter.getNextIndex(currentIndex);

        // Example: if the adapter's neighbours of 5 are 4 and 6 and those of 6 are 5 and 7, moving
        // from 5 to 6 rebuilds all three slots, while setting 5 again rebuilds nothing.
        if (!isEquals(this.currentIndex, oldIndex)) {
            if (currentView != null) {
                removeView(currentView);
            }
            if (this.currentIndex != null) {
                currentView = adapter.getView(this.currentIndex, currentView);
            } else {
                recycle(currentView);
                currentView = null;
            }
            if (currentView != null) {
                addView(currentView);
            }
        }

        if (!isEquals(previousIndex, oldPIndex)) {
            if (previousView != null) {
                removeView(previousView);
            }
            if (previousIndex != null) {
                previousView = adapter.getView(previousIndex, previousView);
            } else {
                recycle(previousView);
                previousView = null;
            }

            if (previousView != null) {
                addView(previousView);
            }
        }

        if (!isEquals(nextIndex, oldNIndex)) {
            if (nextView != null) {
                removeView(nextView);
            }

            if (nextIndex != null) {
                nextView = adapter.getView(nextIndex, nextView);
            } else {
                recycle(nextView);
                nextView = null;
            }

            if (nextView != null) {
                addView(nextView);
            }
        }

        // onMoved is reported only when the current index changed, with the old index first.
        if (!isEquals(oldIndex, this.currentIndex)) {
            adapter.onMoved(oldIndex, this.currentIndex);
        }
        
        if(navigationDot!=null){
            navigationDot.setTotalDot(adapter.getCount());
            navigationDot.setCurrentIndex(this.currentIndex);
        }
    }

    public void setItemSpaceSpanAdjust(final int itemSpaceAdjust) {
        mItemSpaceAdjust = itemSpaceAdjust;
    }
    
    public void setNavigationDot(NavigationDot v){
        navigationDot = v;
    }

    /**
     * Unlike setCurrentIndex, this rebuilds all three slots even when no index changed, so every
     * slot is bound again from the adapter.
     */
    public void update() {
        previousIndex = adapter.getPreviousIndex(currentIndex);
        nextIndex = adapter.getNextIndex(currentIndex);

        if (currentView != null) {
            removeView(currentView);
        }

        if (currentIndex != null) {
            currentView = adapter.getView(currentIndex, currentView);
        } else {
            recycle(currentView);
            currentView = null;
        }

        if (currentView != null) {
            addView(currentView);
        }

        if (previousView != null) {
            removeView(previousView);
        }

        if (previousIndex != null) {
            previousView = adapter.getView(previousIndex, previousView);
        } else {
            recycle(previousView);
            previousView = null;
        }

        if (previousView != null) {
            addView(previousView);
        }

        if (nextView != null) {
            removeView(nextView);
        }

        if (nextIndex != null) {
            nextView = adapter.getView(nextIndex, nextView);
        } else {
            recycle(nextView);
            nextView = null;
        }

        if (nextView != null) {
            addView(nextView);
        }
    }

    /**
     * Rebinds only the current slot and leaves the neighbours untouched. With a null index the
     * same view is detached and attached again.
     */
    public void updateCurrentSlide() {
        if (currentView != null) {
            removeView(currentView);
        }

        if (currentIndex != null) {
            currentView = adapter.getView(currentIndex, currentView);
        }

        if (currentView != null) {
            addView(currentView);
        }
    }
}
