/*
 * Draws a list of translation strings as columns laid side by side from left to right, each column
 * mFontHeight wide, and draws each piece through ViewUtils.drawLine. setResult stores the list and
 * asks for a redraw. onDraw works out the column length and the drawing region from the canvas
 * size, and drawLines splits entries too long for one column across several columns. Drawing stops
 * once the column position passes mMaxBottom.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.common.utils.ViewUtils;

import java.util.List;

public class OCRDictResultView extends View {
    int mWidth;
    int mHeight;
    int startX;
    int startY;
    
    Context mContext;
    private Paint mPaint = new Paint();
    Rect boundRect;
    
    int backgroundColor;
    
    /**
     *  ocr 结果的所有释义
     */
    List<String> trans;
    /**
     *  释义距离画布右侧的边距
     */
    int mMarginBottom = -1;
    /**
     *  释义占据画布右侧的最长高度
     */
    int mMaxBottom = 0;
    
    private final String FONT_NAME = "font/segoeui.ttf";
    
    /**
     *  字体大小
     */
    int mFontSize;
    /**
     * 文字竖排的行高度
     */
    int mFontHeight;
    
    Path mPath;
    
    /**
     * The list is kept by reference and read on every draw; null draws nothing.
     */
    public void setResult(List<String> trans){
        this.trans = trans;
        invalidate();
    }
    
    public OCRDictResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mFontSize = Util.dip2px(context, 20);
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setLinearText(true);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(mFontSize);
        backgroundColor = getResources().getColor(R.color.trans_gray);
        mHeight = 20 + 6 * mFontSize;
        boundRect = new Rect();
        this.mContext = context;
        mFontHeight = ViewUtils.getFontHeight(mPaint);
    }
    
    public void setFont(AssetManager assets) {
        if (assets != null) {
            Typeface font = Typeface.createFromAsset(assets, FONT_NAME);
            mPaint.setTypeface(font);
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The -1 sentinel means the margin and the column length are computed only on the first
        // draw, so later changes to the canvas size leave them as they are. The column length is
        // the canvas height minus two font heights, for example 900 on a 1000-high canvas with a
        // 50-pixel font height.
        if(mMarginBottom==-1){
            mMarginBottom = width - Util.dip2px(mContext, (CaptureLayout.isHandGlassMode(getContext()) ? 237+20 : 237));
            mWidth = height - 2*mFontHeight;
        }
        // While the canvas width is unchanged, width - mMarginBottom equals the dip offset (237,
        // or 257 in hand-glass mode), so the first column starts 5 pixels past it.
        startX = width - mMarginBottom +5;
        startY = height-mFontHeight; 
        mMaxBottom = width - Util.dip2px(mContext, 64)-mFontHeight;
        
        if(trans != null){
            mPaint.setColor(Color.WHITE);
            for (int i=0; i<trans.size(); i++) {
                mPaint.getTextBounds(trans.get(i),0,trans.get(i).length(),boundRect);
                // Entries that measure as empty are skipped and use no column.
                if(boundRect.width()==0 || boundRect.height()==0){
                     continue;
                }
                if(boundRect.right - boundRect.left > mWidth){
                    drawLines(trans.get(i), canvas);
                }else{
                    ViewUtils.drawLine(trans.get(i), canvas, mPaint, startX, startY, mWidth, boundRect);
                    startX+= mFontHeight;
                }
                // Checked after each entry; the remaining entries are not drawn.
                if(startX > mMaxBottom){
                    return ;
                }
            }
        }
    }
    
    /**
     * 绘制过长的翻释（即一列画不下的）
     */
    private void  drawLines(String trans, Canvas canvas){
        // Each round draws the whole remainder if it fits. Otherwise it draws the longest prefix
        // narrower than mWidth, found by trimming one character at a time from the full length,
        // and moves to the next column. With mWidth 900 and a 2000-wide entry, the first round
        // draws the longest prefix under 900 and the loop continues with the rest.
        if(TextUtils.isEmpty(trans)) return ;
        
        while (true) {
            mPaint.getTextBounds(trans, 0, trans.length(), boundRect);
            if(boundRect.right - boundRect.left < mWidth){
                ViewUtils.drawLine(trans, canvas, mPaint, startX, startY, mWidth, boundRect);
                startX+= mFontHeight;
                return ;
            }
            if(startX > mMaxBottom)  return ;
            
            int k=trans.length();
            // When even one character is wider than mWidth, k reaches 0 and nothing is drawn. The
            // rest of this entry is then dropped, because trans and startX would never change.
            while (k>0) {                    
                mPaint.getTextBounds(trans, 0, k, boundRect);
                if(boundRect.right - boundRect.left < mWidth){
                    String first = trans.substring(0, k);
                    trans = trans.substring(k);
                    ViewUtils.drawLine(first, canvas, mPaint, startX, startY, mWidth, boundRect);
                    startX+= mFontHeight;
                    break;
                }
                k--;
            }
            if(k==0 || startX > mMaxBottom)  return ;
        }   
    }   
}
