/*
 * An ImageButton that keeps clicking while it is held. A long click sets mLongpressed and posts
 * mRunnable, which calls performClick and then reposts itself every DELAY ms for as long as the
 * flag is set and the button is enabled. A touch up or cancel, or any key up, clears the flag, and
 * the loop ends at its next tick.
 */
package com.youdao.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;

/**
 * Custom button for use in {@link QuickNavigationControls}.
 * 
 */
public class QuickNavigationButton extends ImageButton implements OnLongClickListener {
    // Time periods for holding down.
    private static final int DELAY = 1000;

    /**
     * Created in the constructor, so the repeat runnable runs on the thread that built the view.
     */
    private final Handler mHandler;
    private boolean mLongpressed;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked on every tick; e.g. released 2.5 s after the long press, clicks fire at 0,
            // 1000 and 2000 ms, and the 3000 ms tick sees the cleared flag and stops.
            if (mLongpressed && isEnabled()) {
                performClick();
                mHandler.postDelayed(this, DELAY);
            }
        }
    };

    public QuickNavigationButton(Context context) {
        this(context, null);
    }

    public QuickNavigationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickNavigationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mHandler = new Handler();
        setOnLongClickListener(this);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Once focus moves outside of the navigation controls, clear focus.
        clearFocus();
        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mLongpressed = false;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View v) {
        mLongpressed = true;
        mHandler.post(mRunnable);
        // Consuming the long click keeps the release from also firing an ordinary click on top of
        // the repeated ones.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_CANCEL:
    		mLongpressed = false;
    		break;
    	}
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Release the pressed state before the button is disabled.
        if (!enabled) {
            // Without this, a disabled button could stay drawn as pressed.
            setPressed(false);
        }
        super.setEnabled(enabled);
    }
}
