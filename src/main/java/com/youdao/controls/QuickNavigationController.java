/*
 * Drives a QuickNavigationControls bar for a bound view. The prev and next buttons call the
 * doMovePrev and doMoveNext hooks and then refresh the bar, while enableMovePrev and
 * enableMoveNext decide which buttons are enabled and shown. Each ACTION_MOVE on the bound view
 * shows the bar and restarts a two-second timer, and when that timer's message arrives the bar
 * fades out. The default hooks do nothing and return false, so without overrides needShow is false
 * and the bar is kept gone.
 */
package com.youdao.controls;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Subclass must implement enableMoveNext(), enableMovePrev(),
 * doMoveNext(),doMovePrev() to achieve the next and previous page navigation function
 */
public class QuickNavigationController implements View.OnTouchListener {
    private static final int DISMISS_DELAY = 2 * 1000; // 2 seconds
    private static final int CONTROL_DISMISS_MSG = 1;
    
    private QuickNavigationControls mNavigationControls;
    /**
     * Every send is preceded by removeMessages, so at most one dismiss is pending and each new
     * move or click pushes the fade-out back the full two seconds.
     */
    private final Handler mHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case CONTROL_DISMISS_MSG:
                    setVisibility(false);
                    break;
            }
            super.handleMessage(message);
        }
    };
    
    public QuickNavigationController(QuickNavigationControls cons) {
        mNavigationControls = cons;

        mNavigationControls.getPrevButton().setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	doMovePrev();
                setVisibility(true);
            }
        });

        mNavigationControls.getNextButton().setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	doMoveNext();
                setVisibility(true);
            }
        });

        // The bar starts hidden and first appears on a click or a move.
        mNavigationControls.setVisibility(View.GONE);
    }

    protected void doMoveNext() {
	}
    
    protected void doMovePrev() {
	}
    
    protected boolean enableMovePrev(){
    	return false;
    }
    
    protected boolean enableMoveNext(){
    	return false;
    }
    
    private void setVisibility(boolean visible) {
    	if(visible ){
    		// Must come before needShow, which reads the enabled flags that this call sets.
    		mNavigationControls.setNavigationState(enableMovePrev(), enableMoveNext());
            // With both directions disabled, the bar is removed at once, without a fade, and no
            // dismiss is scheduled.
            if (!mNavigationControls.needShow()) {
            	mNavigationControls.setVisibility(View.GONE);
                return;
            }
            // Fades in only from GONE, so a repeated call on a visible bar does not restart the
            // animation.
            if (mNavigationControls.getVisibility() == View.GONE) {
            	mNavigationControls.show();
            }
            mHandler.removeMessages(CONTROL_DISMISS_MSG);
            mHandler.sendEmptyMessageDelayed(CONTROL_DISMISS_MSG, DISMISS_DELAY);
    	}else{
    		if( mNavigationControls.getVisibility()==View.VISIBLE)
    			mNavigationControls.hide();
    	}
    }

    /**
     * If setVisibility(true) leaves the bar gone, the second check fails and no timer is
     * scheduled.
     */
    private void updateDismissTime() {
    	if (mNavigationControls.getVisibility() == View.GONE) {
            // show if controls are gone, and makes controls visible
            setVisibility(true);
        }
        if (mNavigationControls.getVisibility() == View.VISIBLE) {
            // update dismiss time if controls are visible
            mHandler.removeMessages(CONTROL_DISMISS_MSG);
            mHandler.sendEmptyMessageDelayed(CONTROL_DISMISS_MSG, DISMISS_DELAY);
        }
    }

    public void bindTo(View targetView) {
    	targetView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                updateDismissTime();
                break;
        }
        // Returning false leaves the event unconsumed, so the bound view still scrolls and handles
        // its own touches.
        return false;
    }
}
