/*
 * Shows a blue tip bubble with up to five lines of text at the right edge of the screen, just
 * above a strip picHeight pixels tall at the bottom, with a small triangle at that strip's top
 * edge. setScreen and setPicHeight give the geometry. displayTip splits the text, shows the view
 * and fades it in over half a second, and hideTip clears and hides it. onDraw measures the lines,
 * sizes the bubble from them, and paints background, triangle and text with one shared Paint.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.youdao.dict.common.utils.Util;

public class OCRPhotoBlockTip extends View {
	private final String BG_COLOR = "#0080ff";
	private final String FONT_COLOR = "#ffffff";
	private final String SPERATE = "\\n";
	private final int MAX_LINE = 5;
	private final int FONT_SIZE = 16;
	private final int TOP_BOTTOM_BLANK = 6;
	private final int LINE_BLANK = 4;
	private final int CORNER_RADIUS = 5;
	private final int LEFT_RIGHT_BLANK = 6;
	private final int ARROW_HEIGHT = 7;
	
	private final int ARROW_WIDTH = 14;
	private final int MIN_WIDTH = 180;
	/**
	 * Height in pixels of the bottom strip; it is 40 until setPicHeight is called.
	 */
	private int picHeight = 40;
	private String[] lines = null;
	private Rect coverRect = null;
	private Paint paint = null;
	private int fontSize = 0;
	private int screenWidth = 0 ;
	private int screenHeight = 0;
	
	public OCRPhotoBlockTip(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		// 初始化paint，抗锯齿，去掉波浪线
		fontSize = Util.dip2px(context, FONT_SIZE);
		paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
	}
	
	public void setPicHeight(int height){
		this.picHeight  = height;
	}
	
	public void setScreen(int screenWidth, int screenHeight){
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}
	
	/**
	 * Splits on the two-character sequence backslash and n into at most MAX_LINE lines, with no
	 * wrapping. Pieces after the fifth are dropped and unused slots stay null. "a" and "b" joined
	 * by that sequence give "a", "b" and three nulls, and a null input gives five nulls.
	 */
	private String[] parseString(String needToParse){
		String[] contentlines = new String[MAX_LINE];
		if (needToParse != null) {
			int upperLine = 0;
			int start = 0;
			int end = needToParse.indexOf(SPERATE, start);
			while (end >= 0) {
				String handlingStr = needToParse.substring(start, end);
				contentlines[upperLine] = handlingStr;
				upperLine++;
				if (upperLine >= MAX_LINE) {
					break;
				}
				start = end + SPERATE.length();
				end = needToParse.indexOf(SPERATE, start);
			}
			if (upperLine < MAX_LINE) {
				String handlingStr = needToParse.substring(start);
				contentlines[upperLine] = handlingStr;
				upperLine++;
			}
		}
		return contentlines;
	}
	
	/**
	 * Unlike the result card, the bounds are used as measured, with no extra line spacing added.
	 */
	private Rect calculateTextBound(String str, int fontSize) {
		Rect rect = new Rect();
		paint.setTextSize(fontSize);
		paint.getTextBounds(str, 0, str.length(), rect);
		return rect;
	}
	
	/**
	 * Height is TOP_BOTTOM_BLANK above and below plus each non-empty line's height and LINE_BLANK.
	 * Width is the widest line plus both paddings, at least MIN_WIDTH. The box sits flush with the
	 * right screen edge and ends ARROW_HEIGHT above the strip. Two 20-high lines give a height of
	 * 12 + 24 + 24 = 60 and a top of screenHeight - picHeight - 67.
	 */
	private Rect getShowRect(String[] contents){
		int height = TOP_BOTTOM_BLANK * 2;
		int width = 0;
		for(String content: contents){
			if (!TextUtils.isEmpty(content)) {
				Rect rect = calculateTextBound(content, fontSize);
				height += rect.height() + LINE_BLANK;
				if(width < rect.width()){
					width = rect.width();
				}
			}
		}
		width = width + 2*LEFT_RIGHT_BLANK;
		if (width <= MIN_WIDTH){
			width = MIN_WIDTH;
		}
		
		int top,bottom;
		top = screenHeight - picHeight - ARROW_HEIGHT - height;
		bottom = screenHeight - picHeight - ARROW_HEIGHT;
		
		int right = screenWidth;
		int left = screenWidth-width;
		
		Rect rect = new Rect();
		rect.set(left, top, right, bottom);
		return rect;
	}
	
	/**
	 * Builds an octagon whose corners are cut by CORNER_RADIUS, then fills a circle of that radius
	 * inset at each corner, which rounds the cut corners.
	 */
	private void drawBackground(Canvas canvas){
		if (coverRect == null || paint == null || canvas == null) {
			return;
		}
		paint.setColor(Color.parseColor(BG_COLOR));
		Path path = new Path();
		path.moveTo(coverRect.left + CORNER_RADIUS, coverRect.top);
		path.lineTo(coverRect.right - CORNER_RADIUS, coverRect.top);
		path.lineTo(coverRect.right, coverRect.top + CORNER_RADIUS);
		path.lineTo(coverRect.right, coverRect.bottom - CORNER_RADIUS);
		path.lineTo(coverRect.right - CORNER_RADIUS, coverRect.bottom);
		path.lineTo(coverRect.left + CORNER_RADIUS, coverRect.bottom);
		path.lineTo(coverRect.left, coverRect.bottom - CORNER_RADIUS);
		path.lineTo(coverRect.left, coverRect.top + CORNER_RADIUS);
		canvas.drawPath(path, paint);
		
		// draw corner
		canvas.drawCircle(coverRect.left + CORNER_RADIUS, coverRect.top + CORNER_RADIUS, CORNER_RADIUS, paint);
		canvas.drawCircle(coverRect.right - CORNER_RADIUS, coverRect.top + CORNER_RADIUS, CORNER_RADIUS, paint);
		canvas.drawCircle(coverRect.right - CORNER_RADIUS, coverRect.bottom - CORNER_RADIUS, CORNER_RADIUS, paint);
		canvas.drawCircle(coverRect.left + CORNER_RADIUS, coverRect.bottom - CORNER_RADIUS, CORNER_RADIUS, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed on every draw from the lines set by displayTip.
		coverRect = getShowRect(lines);
		drawBackground(canvas);
		Path path = new Path();
		// The triangle's apex is half a picHeight in from the right edge, on the strip's top edge,
		// and its ARROW_WIDTH base lies ARROW_HEIGHT lower. It is filled with the blue that
		// drawBackground left on the paint.
		int x = screenWidth - picHeight/2;
		int y = screenHeight - picHeight;
		path.moveTo(x, y);
		x += ARROW_WIDTH / 2;
		y += ARROW_HEIGHT;
		path.lineTo(x, y);
		x -= ARROW_WIDTH;
		path.lineTo(x, y);
		path.close();
		canvas.drawPath(path, paint);
		
		paint.setColor(Color.parseColor(FONT_COLOR));
		float left = coverRect.left + LEFT_RIGHT_BLANK;
		float top = coverRect.top + TOP_BOTTOM_BLANK;
		// Each non-empty line moves the baseline down by its measured height, so the lines stack
		// by the same amounts that getShowRect added up.
		for(int i= 0;i<lines.length; i++){
			String currentLine = lines[i];
			if(!TextUtils.isEmpty(currentLine)){
				Rect rect = calculateTextBound(currentLine, fontSize);
				top += rect.height();
				canvas.drawText(currentLine, left, top, paint);
				top += LINE_BLANK;
			}
		}
	}

	/**
	 * The lines are parsed before the fade starts, and the fade goes from fully transparent to
	 * opaque over 500 ms.
	 */
	public void displayTip(String tip){
		this.setVisibility(View.VISIBLE);
		lines = parseString(tip);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1f);
		alphaAnimation.setDuration(500);
		this.startAnimation(alphaAnimation);
	}

	/**
	 * Clears the text and hides the view; a later displayTip is needed to show it again.
	 */
	public void hideTip(){
		lines  = null;
		this.setVisibility(View.GONE);
	}
}
