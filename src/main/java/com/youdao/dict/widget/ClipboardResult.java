/*
 * Floating window that shows a copied word with a short translation, added directly to the
 * WindowManager. setData fills in the text and adds or updates the window. After inflation, the
 * touch listener feeds a GestureDetector: a single tap opens the dictionary for the word and
 * closes the window after a delay, and drags move the window. Either closing path calls closeView,
 * which removes the window and notifies the optional close handler. The word and context used by a
 * tap come from the last setData call.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;

/**
 * 复制时弹窗显示翻译
 */
public class ClipboardResult extends RelativeLayout implements OnTouchListener, OnClickListener {

    View closeButton;
    TextView wordText;
    TextView transText;
    YDDict.YDLocalDictEntity entity;
    WindowManager windowManager;
    Context context;
    
    /**
     * Optional. When set, an empty message is sent to it after every close.
     */
    private Handler mCloseViewHandler = null;
    /**
     * Counts ACTION_MOVE events since the last ACTION_DOWN. The first five are ignored, so small
     * jitters during a tap do not move the window.
     */
    private int mMoveTime = 0;

    public ClipboardResult(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClipboardResult(Context context) {
        super(context);
    }

    class DelayHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            /*----Do Nothing----*/
        }
    }

    WindowManager.LayoutParams wmParams;

    /**
     * Removes the window even when it is not attached (the failure is swallowed), and then
     * notifies the close handler.
     */
    private void closeView() {
        try {
            windowManager.removeViewImmediate(this);
        } catch (Exception e) {
        }
 
        if(mCloseViewHandler != null){
            mCloseViewHandler.sendEmptyMessage(0);
        }
    }

    private float x, y;
    private float mTouchStartX, mTouchStartY;

    /**
     * Because gravity is CENTER, wmParams.x and y are offsets from the screen centre.
     */
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        windowManager.updateViewLayout(this, wmParams); // 刷新显示
    }

    /**
     * These return the window offsets that setXY or the last drag stored.
     */
    public float getResultX() {
        return wmParams.x;
    }

    public float getResultY() {
        return wmParams.y;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            closeView();
        }
    }

    @Override
    protected void onFinishInflate() {
        // 创建浮动窗口设置布局参数的对象
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.OPAQUE);
        // The final settings are type TYPE_PHONE, RGBA_8888 format, and flags NOT_FOCUSABLE |
        // NOT_TOUCH_MODAL. So the window never takes key focus, and touches outside it reach the
        // windows behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 设置window type
        wmParams.format = PixelFormat.RGBA_8888; // 设置图片格式

        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.x = 0; // 设置x、y初始值
        wmParams.y = 0;
        wmParams.gravity = Gravity.CENTER;

        wordText = (TextView) findViewById(R.id.word);
        transText = (TextView) findViewById(R.id.trans);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        // Both drags and taps are handled in onTouch.
        this.setOnTouchListener(this);
    }

    private final OnGestureListener gestureListener = new SimpleOnGestureListener() {
        // Relies on setData having already set context and entity. FLAG_ACTIVITY_NEW_TASK is
        // needed because the context may not be an Activity. The window stays for 1000 ms after
        // launching the query and then closes.
        public boolean onSingleTapUp(MotionEvent e) {
            Stats.doEventStatistics("clipboard_query_click", "");
            DictStatistics.getInstance().increase(69);
            // search word
            Intent intent = new Intent(context, DictDemo.class);
            intent.setAction("com.youdao.intent.action.QUERY_DICT");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("query", entity.word);
            intent.putExtra("query_need_no_back", true);
            context.startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView();
                }
            }, 1000);
            return true;
        }
    };

    private final GestureDetector gestureDetector = new GestureDetector(
            gestureListener);

    /**
     * The detector returns true only for a completed single tap, so every other event falls
     * through to the drag logic below.
     */
    public boolean onTouch(View v, MotionEvent event) {

        // 拖动事件。要有单击事件
        if (gestureDetector.onTouchEvent(event))
            return true;

        // Converts the finger's raw position to a centre-relative offset and then subtracts 25
        // more on y. Since downX equals mTouchStartX during a drag, updateViewPosition cancels
        // them out and the window centre follows the finger. Example: width 1080 and rawX 700 give
        // wmParams.x = 160.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 设置绝对位置需要减去状态栏高度
        x = event.getRawX() - dm.widthPixels / 2 + downX;
        y = event.getRawY() - dm.heightPixels / 2 + downY - 25;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press restarts the five-move threshold and records where inside the
                // view the finger landed.
                mMoveTime = 0;
                // 获取相对View的坐标，即以此View左上角为原点
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                downX = mTouchStartX;
                downY = mTouchStartY;
                break;

            case MotionEvent.ACTION_UP:
                // Only the start offsets are reset. downX and downY keep their values until the
                // next press.
                mTouchStartX = mTouchStartY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves 1 to 5 only increment the counter. From the sixth move on, each move
                // updates the window.
                if (mMoveTime < 5) {
                    mMoveTime++;
                    break;
                }
                updateViewPosition();
                break;
        }
        return true;
    }

    float downX = 0, downY = 0;

    /**
     * Must be set before closeView runs for the handler to be notified.
     */
    public void setCloseViewHandler(Handler mCloseViewHandler) {
        this.mCloseViewHandler = mCloseViewHandler;
    }

    /**
     * A null entity is ignored. Otherwise it must run after inflation, because it writes to the
     * text views and adds this view as a window.
     */
    public void setData(Context contextCopy, YDDict.YDLocalDictEntity entityCopy) {
        if (entityCopy == null)
            return;
        this.entity = entityCopy;
        this.context = contextCopy;
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        wordText.setText(entityCopy.word);

        StringBuffer sb = new StringBuffer("");

        // check trans
        if (entityCopy.translations != null && entityCopy.translations.size() != 0) {
            // Shows at most three translations, one per line. With five, indices 0 and 1 get a
            // trailing newline and the loop stops at 2, which is appended last. With one, only
            // index 0 is appended.
            int i = 0;
            for (; i < entityCopy.translations.size() - 1 && i < 2; i++) {
                sb.append(entityCopy.translations.get(i)).append('\n');
            }
            sb.append(entityCopy.translations.get(i));
        } else {
            // Without translations, the offline dictionaries are queried. They are reloaded first
            // if they have changed.
            OfflineDictManager offlineDictManager = ClipboardWatcher.getOfflineDictManager();
            if (offlineDictManager != null) {
                if (offlineDictManager.isOfflineDictChange()) {
                    offlineDictManager.unloadAllDict();
                    // then load the new dicts
                    offlineDictManager.loadAllOfflineDicts();
                }
                int dictCount = offlineDictManager.getLoadedDictCount();
                for (int i = 0; i < dictCount; ++i) {
                    int dictId = offlineDictManager.getDictID(i);
                    // only the first matching dict among ids 2, 8 and 13 is used
                    if ((dictId == 2 || dictId == 8 || dictId == 13) && sb.length() == 0) {
                        // Stops at the first matching dictionary that yields text, because later
                        // matches require the buffer to still be empty.
                        String trans = offlineDictManager.syncQueryWord(i, entityCopy.word);
                        if (trans == null || trans.length() <= 0)
                            continue;
                        if (offlineDictManager.isHTMLDict(i)) {
                            // For HTML dictionaries, keeps the text between the first <li> and
                            // </li>, and only when the close tag comes after the open tag's
                            // content start.
                            int left = trans.indexOf("<li>") + 4;
                            int right = trans.indexOf("</li>");
                            if (left >= 0 && right >= 0 && right > left) {
                                sb.append(trans.substring(left, right));
                            }
                        } else {
                            // For plain dictionaries, keeps what follows the last literal
                            // backslash-n pair. The +2 skips both characters. Without the pair,
                            // the whole string is kept.
                            int left = trans.lastIndexOf("\\n");
                            if (left == -1) {
                                left = 0;
                            } else {
                                left += 2;
                            }
                            sb.append(trans.substring(left));
                        }
                    }
                }
            }

            // A fallback message is shown when no offline dictionary produced text.
            if (sb.length() == 0) {
                sb.append("本地词库暂无释义，点击进入词典查询");
            }
        }
        transText.setText(sb.toString());

        try {
            // addView fails when the view is already attached. In that case it has a parent and
            // falls through to updateViewLayout, so the new text and position are applied. If it
            // failed without a parent, setData stops here.
            windowManager.addView(this, wmParams);
        } catch (Exception e) {
            if (getParent() == null)
                return;
        }
        windowManager.updateViewLayout(this, wmParams);

    }

    /**
     * Only stores the offsets. They take effect at the next addView or updateViewLayout, such as
     * in setData.
     */
    public void setXY(float x, float y) {
        wmParams.x = (int) x;
        wmParams.y = (int) y;
    }
}
