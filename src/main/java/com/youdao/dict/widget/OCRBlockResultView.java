/*
 * Draws an OCR lookup card: the word in a blue header band, and below it a translucent dark area
 * with up to five wrapped translation lines, plus a small triangle that points at the recognized
 * text block. A caller first gives the screen size through setScreen and may set a typeface
 * through setFont. Then displayResult stores the word, the translation and the block rect, and
 * triggers a redraw. Each onDraw shortens the word if needed, wraps the translation with
 * parseInterp, sizes and places the card with getShowRect and calculateShowRect, and records the
 * result in coverRect. All text measuring shares one Paint, so every measurement sets the text
 * size first.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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

import com.youdao.dict.common.utils.Util;

public class OCRBlockResultView extends View {
	private final String WORD_BG_COLOR = "#00a0e9";
	private final String BG_COLOR = "#000000";
	private final int FULL_ALPHA = 255;
	private final int BG_ALPHA = 127;
	private final String WORD_COLOR = "#ffffff";
	private final String INTERP_COLOR = "#ffffff";
	private final String FONT_NAME = "font/segoeui.ttf";
	
	private final float ADD_HEIGHT_RATE = 1.0f / 3.0f;
	private final float TEXT_LINE_RATE = 1.0f / 4.0f;
	
	/**
	 * Only TOP_HEIGHT and FONT_SIZE are converted from dip in init; the other size constants here
	 * are used as raw pixels.
	 */
	private final int TOP_HEIGHT = 25;
	private final int MAX_LINE = 5;
	private final int MIN_WIDTH = 120;
	/**
	 * Starts at 380 pixels and is replaced by setScreen. It caps the word and every wrapped
	 * translation line, after both side paddings are subtracted.
	 */
	private int max_width = 380;
	private final int FONT_SIZE = 14;
	private final int LINE_BLANK = 5;
	private final int LEFT_RIGHT_BLANK = 10;
	private final int ARROW_HEIGHT = 12;
	private final int ARROW_WIDTH = 24;
	
	private final String AND_SO_ON = "...";
	private int topHeight = 0;
	private int closeButtonWidth = 0;
	/**
	 * In Java this literal is the two characters backslash and n, not a newline, so the
	 * translation is split on that escaped sequence.
	 */
	private final String SPERATE = "\\n";

	private Bitmap closeButton = null;

	private Rect ocrRect = null;
	/**
	 * Holds the card rectangle from the latest onDraw; it stays empty until the first draw, and
	 * clearRect empties it again.
	 */
	private Rect coverRect = new Rect(0, 0, 0, 0);

	/**
	 * Gates onDraw; displayResult sets it and hideResult clears it.
	 */
	private boolean isShown = false;
	private String word = null;
	private String interp = null;
	private boolean hasInterp = false;
	private boolean closeButtonLeft = false;

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Half the screen height. A block whose top lies below this line gets its card above it.
	 */
	private int middle = 0;
	private Paint paint = null;
	private int fontSize = 0;
	private int wordFontSize = 0;
	
	private Rect closeRect = new Rect(0, 0, 0, 0);

	/**
	 * Clears the content and hides the view, but leaves coverRect and closeRect as they were last
	 * drawn; clearRect empties those.
	 */
	public void hideResult() {
		word = null;
		interp = null;
		ocrRect = null;
		isShown = false;
		this.setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return isShown;
	}
	
	public Rect getCoverRect() {
	    return coverRect;
	}
	
	public void clearRect(){
        coverRect = new Rect(0, 0, 0, 0);
        closeRect = new Rect(0, 0, 0, 0);
    }
	
	public Rect getCloseRect(){
	    return closeRect;
	}

	/**
	 * With a 1920-high screen, middle is 960, so a block with top 1000 opens upward and one with
	 * top 900 opens downward. Before setScreen, middle is 0 and any block with a positive top
	 * opens upward.
	 */
	private boolean isUpward(Rect ocrRect) {
		if (ocrRect.top > middle) {
			return true;
		}
		return false;
	}

	/**
	 * Measures ever longer prefixes until one is at least vLimit wide, and returns the length of
	 * the prefix before it. With prefix widths 40, 80 and 120 and a limit of 100, the loop breaks
	 * at index 3 and returns 2. Callers use it only on strings already wider than the limit.
	 */
	private int cutStr(String measureString, int fontSize, int vLimit) {
		// 截取能够显示的字符串的长度
		int str_length_for_measure = measureString.length();
		int index = 1;
		for (; index < str_length_for_measure; index++) {
			String subStr = measureString.substring(0, index);
			Rect rect = calculateTextBound(subStr, fontSize);
			if (rect.width() >= vLimit) {
				break;
			}
		}
		return index - 1;
	}

	/**
	 * Splits interp on SPERATE and wraps each piece into lines no wider than max_width minus both
	 * paddings, filling at most MAX_LINE slots. The one extra slot gets "..." once the limit is
	 * reached. Unused slots stay null, and a null interp gives an all-null array.
	 */
	private String[] parseInterp(String interp) {
		String[] contentlines = new String[MAX_LINE + 1];
		if (interp != null) {
			int upperLine = 0;
			int start = 0;
			int end = interp.indexOf(SPERATE, start);
			while (end >= 0) {
				String handlingStr = interp.substring(start, end);
				// handle long string
				int i = upperLine;
				// Peels off the longest fitting prefix again and again until the rest fits or the
				// slots run out; the rest then takes the next slot.
				while (i < MAX_LINE
						&& calculateTextBound(handlingStr, fontSize).width() > max_width
								- 2 * LEFT_RIGHT_BLANK) {
					int endPos = cutStr(handlingStr, fontSize, max_width - 2
							* LEFT_RIGHT_BLANK);
					String subStr = handlingStr.substring(0, endPos);
					contentlines[i] = subStr;
					handlingStr = handlingStr.substring(endPos);
					i++;
				}
				if (i < MAX_LINE) {
					contentlines[i] = handlingStr;
					i++;
				} else {
					// All slots are full, so the rest of interp is dropped and the ellipsis is
					// added below.
					upperLine = i;
					break;
				}
				upperLine = i;
				start = end + SPERATE.length();
				end = interp.indexOf(SPERATE, start);
				if (upperLine >= MAX_LINE) {
					break;
				}
			}
			// Handles the text after the last separator, or the whole string when there is no
			// separator.
			if (upperLine < MAX_LINE) {
				String handlingStr = interp.substring(start);
				int i = upperLine;

				while (i < MAX_LINE
						&& calculateTextBound(handlingStr, fontSize).width() > max_width
								- 2 * LEFT_RIGHT_BLANK) {
					int endPos = cutStr(handlingStr, fontSize, max_width - 2
							* LEFT_RIGHT_BLANK);
					String subStr = handlingStr.substring(0, endPos);
					contentlines[i] = subStr;
					handlingStr = handlingStr.substring(endPos);
					i++;
				}
				if (i < MAX_LINE) {
					contentlines[i] = handlingStr;
				}
				upperLine = i;
			}
			if (upperLine >= MAX_LINE) {
				contentlines[MAX_LINE] = AND_SO_ON;
			}
			// A first line that starts with a slash is passed through Util.parseNewPhonetic before
			// display.
			String phonetic = contentlines[0];
			if (phonetic.length() > 0 && phonetic.startsWith("/")) {
				contentlines[0] = Util.parseNewPhonetic(phonetic);
			}
		}
		return contentlines;
	}

	private int getInterpLength(String[] interps) {
		int length = 0;
		for (String interp : interps) {
			if (!TextUtils.isEmpty(interp)) {
				length++;
			}
		}
		return length;
	}

	/**
	 * Height is the header plus LINE_BLANK, then one line height plus LINE_BLANK for each
	 * non-empty line. Width is the widest of the word and those lines plus both paddings, at least
	 * MIN_WIDTH. A 100-wide word and two 30-high lines of widths 200 and 150 give a width of 220
	 * and a height of topHeight + 5 + 35 + 35. It also sets hasInterp, which onDraw reads to color
	 * the arrow.
	 */
	private Rect getShowRect(String word, String[] interps, Rect coverRect) {
		int height = topHeight;
		int width;

		Rect tt1Rect = calculateTextBound(word, wordFontSize);
		int ww = tt1Rect.width();
		if (ww > 0) {
			width = tt1Rect.width();
		} else {
			width = 0;
		}
		int interpLength = getInterpLength(interps);
		hasInterp = false;
		if (interpLength > 0) {
			hasInterp = true;
			height += LINE_BLANK;
			int length = interps.length;
			for (int i = 0; i < length; i++) {
				if (!TextUtils.isEmpty(interps[i])) {
					Rect tt2Rect = calculateTextBound(interps[i], fontSize);
					height += tt2Rect.height() + LINE_BLANK;
					if (width < tt2Rect.width()) {
						width = tt2Rect.width();
					}
				}
			}
		}
		width = width + 2 * LEFT_RIGHT_BLANK;
		if (width <= MIN_WIDTH) {
			width = MIN_WIDTH;
		}
		return calculateShowRect(coverRect, height, width);
	}

	/**
	 * Puts the card above or below the block according to isUpward, leaving ARROW_HEIGHT for the
	 * arrow. It centers the card on the block and then clamps it to the side margins. A 300-wide
	 * card on a block centered at x = 100 starts at left -50, is shifted by 60 to left 10, and
	 * right becomes 310.
	 */
	private Rect calculateShowRect(Rect ocrRect, int height, int width) {
		int top;
		int bottom;
		if (isUpward(ocrRect)) {
			// 显示翻译结果是向上扩展
			top = ocrRect.top - ARROW_HEIGHT - height;
			bottom = ocrRect.top - ARROW_HEIGHT;
		} else {
			// 显示翻译结果是向下扩展
			top = ocrRect.bottom + ARROW_HEIGHT;
			bottom = ocrRect.bottom + ARROW_HEIGHT + height;
		}
		int midx = (ocrRect.left + ocrRect.right) / 2;
		int left = midx - width / 2;
		int right = midx + width / 2;
		int offset = 0;
		if (left < LEFT_RIGHT_BLANK) {
			offset = LEFT_RIGHT_BLANK - left;
			left = LEFT_RIGHT_BLANK;
			right += offset;
		}

		// With a 1080-wide screen, no close button and a card from 850 to 1150, the offset is 80,
		// which gives 770 to 1070.
		if (right > screenWidth - LEFT_RIGHT_BLANK - closeButtonWidth) {
			offset = right - (screenWidth - LEFT_RIGHT_BLANK);
			left -= offset;
			left -= closeButtonWidth;
			right = screenWidth - LEFT_RIGHT_BLANK - closeButtonWidth;
		}
		// Moves the card right by closeButtonWidth when the block center lies within ARROW_HEIGHT
		// of the card's right edge.
		if (midx > (right - ARROW_HEIGHT)) {
			closeButtonLeft = true;
			right += closeButtonWidth;
			left += closeButtonWidth;
		}
		Rect rect = new Rect();
		rect.set(left, top, right, bottom);
		return rect;
	}

	/**
	 * Paints the top topHeight pixels of coverRect in the header color and the rest in translucent
	 * black. The alpha is set back to full afterwards because the same Paint draws the text next.
	 */
	private void drawBackground(Canvas canvas) {
		if (coverRect == null || paint == null || canvas == null) {
			return;
		}
		paint.setColor(Color.parseColor(WORD_BG_COLOR));
		// 绘制第一部分区域
		Path path = new Path();
		path.moveTo(coverRect.left, coverRect.top);
		path.lineTo(coverRect.right, coverRect.top);
		path.lineTo(coverRect.right, coverRect.top + topHeight);
		path.lineTo(coverRect.left, coverRect.top + topHeight);
		path.close();
		canvas.drawPath(path, paint);
		// The dark part appears only when the card is taller than the header, which is the case
		// when translation lines exist.
		if (coverRect.height() > topHeight) {
			paint.setColor(Color.parseColor(BG_COLOR));
			paint.setAlpha(BG_ALPHA);
			// 绘制第二部分区域
			path = new Path();
			path.moveTo(coverRect.right, coverRect.top + topHeight);
			path.lineTo(coverRect.right, coverRect.bottom);
			path.lineTo(coverRect.left, coverRect.bottom);
			path.lineTo(coverRect.left, coverRect.top + topHeight);
			path.close();
			canvas.drawPath(path, paint);

			paint.setAlpha(FULL_ALPHA);
		}
	}

	/**
	 * Draws nothing; it only empties closeRect, so getCloseRect returns an empty rect after every
	 * draw.
	 */
	private void drawCloseButton(Canvas canvas, Rect showRect) {
		// 不绘制关闭按钮，只清空其区域
		closeRect = new Rect(0, 0, 0, 0);
	}

	/**
	 * Leaves fontSize set on the shared paint and adds a third of the height to the bottom as line
	 * spacing, so a 30-high bound becomes 40.
	 */
	private Rect calculateTextBound(String str, int fontSize) {
		Rect rect = new Rect();
		paint.setTextSize(fontSize);
		paint.getTextBounds(str, 0, str.length(), rect);
		rect.bottom = (int) (rect.bottom + rect.height() * ADD_HEIGHT_RATE);
		return rect;
	}

	public OCRBlockResultView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		init(context);
	}

	/**
	 * 初始化画笔以及按屏幕密度换算的尺寸
	 */
	private void init(Context context) {
		// 初始化paint，抗锯齿，去掉波浪线
		fontSize = Util.dip2px(context, FONT_SIZE);
		paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		// 上方高度
		topHeight = Util.dip2px(context, TOP_HEIGHT);
		// For example, a 75-pixel header gives a 56-pixel word font.
		wordFontSize = topHeight * 3 / 4;
		// 关闭按钮的宽度
		closeButtonWidth = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until displayResult has supplied word and ocrRect.
		if (!isShown) {
			return;
		}
		// 先处理词的显示
		Rect tRect = calculateTextBound(word, wordFontSize);
		// A word that is too wide is cut with room for "..." and stored back in word, so later
		// redraws measure the shortened text.
		if (tRect.width() > max_width - 2 * LEFT_RIGHT_BLANK) {
			int index = cutStr(word, wordFontSize, max_width - 2
					* LEFT_RIGHT_BLANK);
			index -= AND_SO_ON.length();
			word = word.substring(0, index);
			word = word + AND_SO_ON;
		}
		// 解析翻译部分
		String[] interp_contents = parseInterp(interp);
		// Reset before each layout, because calculateShowRect can only set it to true.
		closeButtonLeft = false;
		// 得到显示的区域
		coverRect = this.getShowRect(word, interp_contents, ocrRect);
		drawBackground(canvas);

		boolean upward = isUpward(ocrRect);
		Path path = new Path();
		// An upward card meets the arrow at its bottom, so the arrow takes the dark translucent
		// color when lines exist and the header color otherwise. A downward card meets it at the
		// header.
		if (upward) {
			// 正方向显示
			if (hasInterp) {
				paint.setColor(Color.parseColor(BG_COLOR));
				paint.setAlpha(BG_ALPHA);
			} else {
				paint.setColor(Color.parseColor(WORD_BG_COLOR));
			}
			int x = ocrRect.left + ocrRect.width() / 2;
			int y = ocrRect.top;
			path.moveTo(x, y);
			x += ARROW_WIDTH / 2;
			y -= ARROW_HEIGHT;
			path.lineTo(x, y);
			x -= ARROW_WIDTH;
			path.lineTo(x, y);
			path.close();
		} else {
			// 反方向显示
			paint.setColor(Color.parseColor(WORD_BG_COLOR));
			int x = ocrRect.left + ocrRect.width() / 2;
			int y = ocrRect.bottom;
			path.moveTo(x, y);
			x += ARROW_WIDTH / 2;
			y += ARROW_HEIGHT;
			path.lineTo(x, y);
			x -= ARROW_WIDTH;
			path.lineTo(x, y);
			path.close();
		}
		canvas.drawPath(path, paint);
		// Full alpha is restored after the arrow so the text draws opaque.
		paint.setAlpha(FULL_ALPHA);

		paint.setColor(Color.parseColor(WORD_COLOR));
		tRect = calculateTextBound(word, wordFontSize);

		int textHeight = tRect.height();

		int leftX = coverRect.left + LEFT_RIGHT_BLANK;
		// Centers the word's baseline in the header and then lifts it by a quarter of the text
		// height. With topHeight 75 and a text height of 40, y is top + 57 and the word is drawn
		// at top + 47.
		float y = coverRect.top + (topHeight + textHeight) / 2;

		canvas.drawText(word, leftX, y - textHeight * TEXT_LINE_RATE, paint);
		// 移到释义部分的起始位置
		y += (topHeight - textHeight) / 2 + LINE_BLANK;
		leftX = coverRect.left + LEFT_RIGHT_BLANK;
		paint.setColor(Color.parseColor(INTERP_COLOR));
		int length = interp_contents.length;
		// Each non-empty line moves y down by its own height, is drawn lifted by a quarter of that
		// height, then skips LINE_BLANK. This matches the heights that getShowRect added up.
		for (int i = 0; i < length; i++) {
			if (!TextUtils.isEmpty(interp_contents[i])) {
				Rect rect = calculateTextBound(interp_contents[i], fontSize);
				y += rect.height();
				canvas.drawText(interp_contents[i], leftX, y
						- rect.height() * TEXT_LINE_RATE, paint);
				y += LINE_BLANK;
			}
		}
		drawCloseButton(canvas, coverRect);
	}

	/**
	 * The rect is kept by reference and read on every draw, so changes the caller makes to it show
	 * up in later draws.
	 */
	public void displayResult(String inputStr, String interpStr, Rect ocrRect) {
		this.word = inputStr;
		this.interp = interpStr;
		this.ocrRect = ocrRect;
		isShown = true;
		this.setVisibility(View.VISIBLE);
		this.invalidate();
	}

	/**
	 * A null AssetManager leaves the current typeface.
	 */
	public void setFont(AssetManager assets) {
		if (assets != null) {
			Typeface font = Typeface.createFromAsset(assets, FONT_NAME);
			paint.setTypeface(font);
		}
	}

	/**
	 * Must be called before results are drawn, because middle and the right-edge clamp depend on
	 * it. A 1080-wide screen with no close button gives a max_width of 1026.
	 */
	public void setScreen(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		middle = this.screenHeight / 2;
		// max_width是显示得到翻译结果时，宽的约束，主要针对特别长的单词和翻译内容

		max_width = this.screenWidth * 19 / 20 - closeButtonWidth;
	}
}
