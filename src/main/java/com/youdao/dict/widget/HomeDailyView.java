/*
 * Shows the daily sentence card: an image that is scaled to the card's width, two text views
 * holding the same sentence and translation, and share and pronounce buttons. The short text view
 * is shown by default, and a mostly vertical fling swaps it for the whole text view with a slide
 * animation, or swaps back. Touches on either text view go to the gesture detector and are also
 * passed on to an optional parent view. onFinishInflate must run before setDaily, and setDaily
 * before the first measure, because onMeasure reads daily.bitmap.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.Stats;

public class HomeDailyView extends RelativeLayout implements OnClickListener,OnTouchListener {
	/**
	 * In milliseconds, this is the slide length, the smallest gap between two toggles, and the
	 * delay before the texts swap back after a collapse.
	 */
	static final int animDuration = 300;//每个动画的时长
	YDDict.YDDaily daily;
	TextView wholeText,shortText;
	ImageView imageView;
	/**
	 * True while wholeText is shown; extendText flips it, and setDaily sets it back to false.
	 */
	boolean extended;//决定动画的方向
	/**
	 * Wall-clock time of the last toggle. It starts at 0, so the first toggle always passes the
	 * 300 ms check.
	 */
	long animStartTime;//每个动画开始时间，防止动画过多
	Handler handler;
	
	private final GestureDetector gestureDetector;
	//实现手势识别监听器
	private final OnGestureListener gestureListener = new SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Accepts a scroll as mostly vertical when the horizontal part is under half the
			// vertical one, e.g. distanceX 10 and distanceY 30 gives 10 < 15. onTouch ignores this
			// return value.
			if (Math.abs(distanceX) < Math.abs(distanceY/2))
				return true;
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Negative velocityY means an upward fling, e.g. velocityX 100 and velocityY -500
			// gives 100 < 250 and upward, so a collapsed card expands; the second check collapses
			// an expanded card on a downward fling.
			if (Math.abs(velocityX) < Math.abs(velocityY / 2)
					&& velocityY < 0 && !extended) {//x方向的速度小于y方向速度的一半，向上滑动且未展开时展开
				extendText();//调用view动画显示全部内容
				return true;
			}
			if (Math.abs(velocityX) < Math.abs(velocityY / 2)
					&& velocityY > 0 && extended) {
				extendText();
				return true;
			}
			return false;
		}
	};

	public HomeDailyView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(gestureListener);
		//控制显示完整内容与缩略内容的时间差
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wholeText.setVisibility(View.INVISIBLE);
				shortText.setVisibility(View.VISIBLE);
			}
		};
	}

	public HomeDailyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(gestureListener);
		//控制显示完整内容与缩略内容的时间差
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wholeText.setVisibility(View.INVISIBLE);
				shortText.setVisibility(View.VISIBLE);
			}
		};
	}
	
	public HomeDailyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(gestureListener);
		//控制显示完整内容与缩略内容的时间差
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				wholeText.setVisibility(View.INVISIBLE);
				shortText.setVisibility(View.VISIBLE);
			}
		};
	}
	
	//判断内容是否超出范围
	private boolean isEllipsized(TextView textView) {
		// Full text height (line height × line count) minus the visible height, e.g. 40 × 4 − 120
		// = 40 > 0, so the text overflows. getLayout() is only available after the view has been
		// laid out.
		int height = textView.getLineHeight() * textView.getLayout().getLineCount() - textView.getHeight();
		if (height > 0)
			return true;
		return false;
	}
	
	//获取缩略文字与完整文字的高差
	private int getAnimHeight() {
		if (isEllipsized(shortText)) {
			// A positive distance when the short text sits lower than the whole text. A return of
			// 0 means the text fits, and then the card cannot expand.
			int height = shortText.getTop() - wholeText.getTop();//取文字的顶部高差
			return height;
		}
		return 0;
	}

	//文字动画显示
	public void extendText() {
		int height = getAnimHeight();
		long curTime = System.currentTimeMillis();
		// A collapsed card with nothing hidden does nothing, but an expanded card can always
		// collapse.
		if (height > 0 || extended) {
			// Debounce: with the last start at 1000 and a call at 1200, 200 < 300, so the call is
			// ignored.
			if (curTime - animStartTime < animDuration) 
				return;//时间很短，什么动作也不做
			if (extended) {
				//用动画将文字框移动（移动到底）
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, height);
				anim.setDuration(animDuration);
				wholeText.startAnimation(anim);
				handler.sendEmptyMessageDelayed(0, animDuration);//考虑到动画时长，handler控制时间差，让动画先执行完
				extended = false;//标记向下
				
				Stats.doEventStatistics("index_daily_scroll", "down");
			}else {
				//用动画将完整文字框从缩略文字的位置移上来
				TranslateAnimation anim = new TranslateAnimation(0, 0, height, 0);
				anim.setDuration(animDuration);
				shortText.setVisibility(View.INVISIBLE);
				wholeText.setVisibility(View.VISIBLE);
				wholeText.startAnimation(anim);
				extended = true;
				
				Stats.doEventStatistics("index_daily_scroll", "up");
			}
			animStartTime = System.currentTimeMillis();//记录此次的动画开始时间
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The available width is taken from the spec before the parent class measures the
		// children.
		int width = MeasureSpec.getSize(widthMeasureSpec);//得到Measure过程中的最大宽度
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);//调用父类的测量方法onMeasure
		if (daily.bitmap == null) return;//没有图片直接返回
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width - getPaddingLeft() - getPaddingRight();//赋予image最大的宽度
		// Keeps the bitmap's aspect ratio, e.g. width 600 with a 300×200 bitmap gives 600 / 1.5 =
		// 400.
		params.height = (int) (params.width / (1.0 * daily.bitmap.getWidth() / daily.bitmap.getHeight()));//通过布局和bitmap设置image的高度
		imageView.setLayoutParams(params);//应用到image控件
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These ids must exist in the inflated layout, because later methods use the fields
		// without null checks.
		wholeText = (TextView) findViewById(R.id.whole_sentence);
		imageView = (ImageView)findViewById(R.id.image);
		shortText = (TextView) findViewById(R.id.short_sentence);
		ImageButton btnShare = (ImageButton) findViewById(R.id.btn_share);
		ImageButton btnPronounce = (ImageButton) findViewById(R.id.btn_pronounce);
		
		btnShare.setOnClickListener(this);
		btnPronounce.setOnClickListener(this);
		shortText.setOnTouchListener(this);
		wholeText.setOnTouchListener(this);
	}

	public void setDaily(YDDict.YDDaily daily) {
		this.daily = daily;
		// Both views get the same text, and isEllipsized decides whether the short view cuts it
		// off.
		String text = this.daily.sentence + "\n" + this.daily.translation;
		wholeText.setText(text);
		shortText.setText(text);
		imageView.setImageBitmap(this.daily.bitmap);
		// Every new item starts collapsed, whatever state the card was in before.
		wholeText.setVisibility(View.INVISIBLE);
		shortText.setVisibility(View.VISIBLE);
		this.extended = false;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_pronounce) {//发音
			DictApplication.getInstance().prononceSentence(daily.voiceUrl);
			Stats.doEventStatistics("index_daily_pronounce","");
		}else if (v.getId() == R.id.btn_share) {//分享
			// Opens the system share chooser with plain text; the subject comes from a string
			// resource and the body from getShareSentence.
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.setType("text/plain");
			mailIntent.putExtra(Intent.EXTRA_SUBJECT,Util.getString(R.string.share));
			mailIntent.putExtra(Intent.EXTRA_TEXT,getShareSentence());
			getContext().startActivity(mailIntent);
			
			Stats.doEventStatistics("index_daily_share","");
		}
	}

	private String getShareSentence() {
		// Builds the sentence, a newline, the translation, then " #" with the index_daily string,
		// "# @" and the youdao_dict string.
		StringBuffer buffer = new StringBuffer(daily.sentence);
		buffer.append("\n").append(daily.translation).append(" #")
			.append(Util.getString(R.string.index_daily)).append("# @")
			.append(Util.getString(R.string.youdao_dict));
		return buffer.toString();
	}

	public void setEventParent(View eventParent) {//设置同时接收触摸事件的父对象
		this.eventParent = eventParent;
	}
	View eventParent;
	
	/**
	 * The gesture detector sees each event before the parent does.
	 */
	public boolean onTouch(View v, MotionEvent event) {//手势识别，并将事件转给父对象
		gestureDetector.onTouchEvent(event);
		if (eventParent != null)
			eventParent.onTouchEvent(event);
		// Returning true makes the text views take the whole gesture, so the detector also gets
		// the move and up events.
		return true;
	}
}
