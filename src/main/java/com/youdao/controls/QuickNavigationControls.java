/*
 * A RelativeLayout holding prev and next QuickNavigationButtons from the navigation_controls
 * layout. QuickNavigationController calls setNavigationState to enable and show only the usable
 * buttons, needShow to test whether either is usable, and show or hide to fade the whole bar. The
 * buttons are inflated and found only in the (Context, AttributeSet) constructor, which is the one
 * used when the view comes from XML.
 */
package com.youdao.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.youdao.dict.R;

/**
 * A view container that containing a simple bar for users to select next or
 * previous item.
 */
public class QuickNavigationControls extends RelativeLayout {
    private QuickNavigationButton mNextButton;
    private QuickNavigationButton mPrevButton;

    public QuickNavigationControls(Context context) {
        super(context);
    }

    public QuickNavigationControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this container puts both buttons inside it, where findViewById can find
        // them.
        inflater.inflate(
                R.layout.navigation_controls, this, true);

        mPrevButton = (QuickNavigationButton) findViewById(R.id.prev_item_button);
        mNextButton = (QuickNavigationButton) findViewById(R.id.next_item_button);
    }

    public QuickNavigationControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs a 500 ms alpha animation between the two values and sets the new visibility straight
     * after starting it.
     */
    private void fade(int visibile, float fromAlpha, float toAlpha) {
        AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setDuration(500);
        startAnimation(anim);
        setVisibility(visibile);
    }

    public QuickNavigationButton getNextButton() {
        return mNextButton;
    }

    public QuickNavigationButton getPrevButton() {
        return mPrevButton;
    }

    @Override
    public boolean hasFocus() {
        // The container reports focus when either button has focus.
        return mNextButton.hasFocus() || mPrevButton.hasFocus();
    }

    public void hide() {
        fade(View.GONE, 1f, 0f);
    }

    /**
     * Reads the enabled flags, so it reflects the latest setNavigationState call; e.g. prev
     * disabled and next enabled gives true.
     */
    public boolean needShow() {
        return mPrevButton.isEnabled() || mNextButton.isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the container itself are not consumed.
        return false;
    }

    /**
     * left drives the prev button and right drives the next button.
     */
    public void setNavigationState(boolean left, boolean right) {
        mPrevButton.setEnabled(left);
        mNextButton.setEnabled(right);

        // Hide the buttons that cannot be used.
        mPrevButton.setVisibility(left ? View.VISIBLE : View.GONE);
        mNextButton.setVisibility(right ? View.VISIBLE : View.GONE);
    }

    public void show() {
        fade(View.VISIBLE, 0f, 1f);
    }
}
