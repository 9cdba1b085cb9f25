/*
 * Shows three article rows with English and Chinese text, and opens the pressed row's URL in
 * YDWebActivity when the finger lifts inside that row. A press highlights the row and remembers
 * its URL. Any scroll, fling or touch outside the rows clears both, so a swipe opens no article.
 * Every touch is also passed on to eventParent, so an outer view can react to the same gesture.
 * setArticles must run before a row is touched.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.statistics.Stats;

public class HomeArticleView extends LinearLayout implements OnTouchListener {
    YDDict.YDArticles articles;
    String url = null;
    View item1, item2, item3, actionDownView, eventParent;
    TextView english1, chinese1, english2, chinese2, english3, chinese3;
    
    private final GestureDetector gestureDetector;
    private final OnGestureListener gestureListener;
    {
        // Built in an instance initializer so that every constructor gets the detector; any scroll
        // or fling cancels the pending row press.
        gestureListener = new SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                    final float velocityY) {
                clearItemFocus();
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                    final float distanceY) {
                clearItemFocus();
                return true;
            }
        };
        gestureDetector = new GestureDetector(gestureListener);
    }

    public HomeArticleView(Context context) {
        super(context);
    }

    public HomeArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }
    
    /**
     * Drops the pending URL and the pressed row and unhighlights all three rows, so a later
     * ACTION_UP opens nothing. It needs onFinishInflate to have run.
     */
    private void clearItemFocus() {
        url = null;
        actionDownView = null;
        item1.setBackgroundResource(R.drawable.article_item_bg_unselected);
        item2.setBackgroundResource(R.drawable.article_item_bg_unselected);
        item3.setBackgroundResource(R.drawable.article_item_bg_unselected);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each row is looked up together with its english, chinese and num children; the num badge
        // gets its own background per row.
        item1 = findViewById(R.id.item1);
        english1 = (TextView) item1.findViewById(R.id.english);
        chinese1 = (TextView) item1.findViewById(R.id.chinese);

        item2 = findViewById(R.id.item2);
        english2 = (TextView) item2.findViewById(R.id.english);
        chinese2 = (TextView) item2.findViewById(R.id.chinese);

        item3 = findViewById(R.id.item3);
        english3 = (TextView) item3.findViewById(R.id.english);
        chinese3 = (TextView) item3.findViewById(R.id.chinese);

        item1.setOnTouchListener(this);
        item2.setOnTouchListener(this);
        item3.setOnTouchListener(this);

        item1.findViewById(R.id.num).setBackgroundResource(R.drawable.num_arrow_1);
        item2.findViewById(R.id.num).setBackgroundResource(R.drawable.num_arrow_2);
        item3.findViewById(R.id.num).setBackgroundResource(R.drawable.num_arrow_3);
    }
    
    public boolean onTouch(final View v, final MotionEvent event) {
        // The detector sees each event first, so a scroll found mid-gesture clears url before
        // ACTION_UP is checked below.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundResource(R.drawable.article_item_bg_selected);
            actionDownView = v;
            if (v == item1) {
                // articles is read without a null check, so setArticles must already have been
                // called.
                url = articles.url1;
            } else if (v == item2) {
                url = articles.url2;
            } else if (v == item3) {
                url = articles.url3;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The event's coordinates are relative to the touched row, so this checks that the
            // finger lifted strictly inside the same row that was pressed.
            if ((url != null) && (actionDownView == v) && (event.getX() > 0) && (event.getX() < v.getWidth())
                    && (event.getY() > 0) && (event.getY() < v.getHeight())) {
                final Context context = getContext();
                final Intent intent = new Intent(context, YDWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("trans_js", true);
                context.startActivity(intent);
                Stats.doEventStatistics("index_article_detail", "");
            }

            // Every ACTION_UP unhighlights the rows, whether or not an article opened.
            clearItemFocus();
        }
        
        // Each row touch is passed on to eventParent as well, so a swipe over a row still reaches
        // it.
        if (eventParent != null) {
            eventParent.onTouchEvent(event);
        }

        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches on the layout outside the rows only clear any highlight and are passed on.
        clearItemFocus();
        if (eventParent != null) {
            eventParent.onTouchEvent(event);
        }
        return true;
    }

    public void setArticles(final YDDict.YDArticles articles) {
        // Fills the three rows' texts; the URLs stored here are read when a row is pressed.
        this.articles = articles;

        english1.setText(articles.english1);
        chinese1.setText(articles.chinese1);

        english2.setText(articles.english2);
        chinese2.setText(articles.chinese2);

        english3.setText(articles.english3);
        chinese3.setText(articles.chinese3);
    }

    public void setEventParent(View view) {
        eventParent = view;
    }
}
