/*
 * Callbacks a Flipper uses to walk slides by nullable neighbour indices, bind and recycle slide
 * views, and report moves and taps.
 */
package com.youdao.dict.widget;

import android.view.View;

public interface FlipperAdapter {
    int getCount();

    Integer getNextIndex(Integer index);

    Integer getPreviousIndex(Integer index);

    View getView(Integer index, View convertView);

    void onMoved(Integer previousIndex, Integer currentIndex);

    void onMoving(Integer previousIndex, Integer currentIndex);

    void onTap(Integer currentIndex, View currentView);

    void recycleView(View view);
}
