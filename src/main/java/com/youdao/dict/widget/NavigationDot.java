/*
 * Draws total dots in a centred row, the one at index current with the marked drawable; each
 * setter redraws through invalidate.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;

/**
 * The dots under the home page's cards: one a card, the current one marked.
 */
public class NavigationDot extends View {
    private int total;
    private int current;
    private final Drawable dot;
    private final Drawable currentDot;

    public NavigationDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        dot = context.getResources().getDrawable(R.drawable.navigation_dot_nomal);
        currentDot = context.getResources().getDrawable(R.drawable.navigation_dot_click);
    }

    public void setTotalDot(int total) {
        this.total = total;
        invalidate();
    }

    public void setCurrentIndex(Integer index) {
        // A null index marks the first dot; an index outside 0 to total-1 leaves no dot marked.
        current = index == null ? 0 : index;
        invalidate();
    }

    public void moveToNext() {
        setCurrentIndex(current + 1);
    }

    public void moveToPrevious() {
        setCurrentIndex(current - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight();
        // Each dot is as wide as the view is high, followed by a gap of the same width: width 100,
        // height 10 and 3 dots give left 20 and dots at 20, 40 and 60.
        int left = (getWidth() - total * size * 2) / 2;
        for (int i = 0; i < total; i++) {
            Drawable d = i == current ? currentDot : dot;
            d.setBounds(left + i * size * 2, 0, left + i * size * 2 + size, size);
            d.draw(canvas);
        }
    }
}
