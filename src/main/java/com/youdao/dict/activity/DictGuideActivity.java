/*
 * First-run guide: a horizontal page layout paired by index with a row of indicator images, where
 * the disabled indicator marks the current page. Swipes reach setCurPoint through OnViewChange,
 * and taps on an indicator snap the layout to that page. Two check boxes toggle flags that
 * finish() reads. The first enables clipboard watching, and the second installs the bundled note
 * app when it is not installed. Because that work sits in finish(), it runs however the guide is
 * closed, not only via the go button.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.backend.ClipboardWatcher;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.statistics.Stats;
import com.youdao.dict.updator.YNoteBundleHelper;
import com.youdao.dict.widget.DictGuideScrollLayout;

public class DictGuideActivity extends DictBaseActivity implements
		DictGuideScrollLayout.OnViewChangeListener, OnClickListener {

	
	public static final int DICT_GUIDE_REQUEST_CODE = 1101;
			
	private DictGuideScrollLayout mScrollLayout;
	/**
	 * Indicator i corresponds to page i of mScrollLayout; each is tagged with its index for
	 * onClick.
	 */
	private ImageView[] mImageViews;
	private int mViewCount;
	/**
	 * Index of the current page; its indicator is the one kept disabled.
	 */
	private int mCurSel;
	private ImageView btnGotoDict;
	private ImageView mCheckImg1 = null;
	private ImageView mCheckImg2 = null;
	/**
	 * Default on; when true, finish turns on clipboard watching.
	 */
	private boolean mCheck1 = true;
	/**
	 * Default on, but init forces it off when the note app is installed or the bundle info hides
	 * the option.
	 */
	private boolean mCheck2 = true;
	
	public static void startActivity(Context context) {
		Intent it = new Intent();
		it.setClass(context, DictGuideActivity.class);
		context.startActivity(it);
	}
	
	private void init() {

		mScrollLayout = (DictGuideScrollLayout) findViewById(R.id.guide_scorll_layout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llayout);
		// Assumes the indicator row has at least as many ImageView children as there are pages.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			mImageViews[i].setTag(i);
		}

		mCurSel = 0;
		// Page 0 starts selected, so its indicator starts disabled.
		mImageViews[mCurSel].setEnabled(false);
		
		btnGotoDict = (ImageView)findViewById(R.id.btn_go_dict);
		mScrollLayout.SetOnViewChangeListener(this);
		btnGotoDict.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCheckImg1 = (ImageView) findViewById(R.id.check_1); 
		View checkBox1 = findViewById(R.id.check_box_1);
		
		mCheck1 = true;
		
		if(mCheckImg1 != null && checkBox1!=null)
		{
			checkBox1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				  mCheck1 = !mCheck1;
				  if(mCheck1)mCheckImg1.setImageResource(R.drawable.check_box_on);
				  else mCheckImg1.setImageResource(R.drawable.check_box_off);
				}
			});
		}
		
		mCheckImg2 = (ImageView) findViewById(R.id.check_2);
		View checkBox2 = findViewById(R.id.check_box_2);
		mCheck2 = true;
		if(mCheckImg2 != null && checkBox2!=null)
		{
			checkBox2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCheck2 = !mCheck2;
					if(mCheck2)mCheckImg2.setImageResource(R.drawable.check_box_on);
					else mCheckImg2.setImageResource(R.drawable.check_box_off);
				}
			});
		}
		
		YNoteBundleHelper yhelper = YNoteBundleHelper.getInstance(getApplicationContext());
		// The second check box is made visible only when the note app is missing and the bundle
		// info allows it; otherwise its flag is cleared so finish installs nothing.
		if(yhelper.isYNoteInstalled() || !yhelper.getYNoteBundleInstallInfo().showCheckBox)
		{
			mCheck2 = false;
		}
		else
		{
			checkBox2.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	public void finish() {
		// The installed state is re-checked here, since the app could have been installed after
		// init ran.
		if(mCheck2 && !YNoteBundleHelper.getInstance(getApplicationContext()).isYNoteInstalled())
		{
			YNoteBundleHelper.installBundledApps(this, "bundle/youdaonote_android_3.0.0_dict_lite.png");
		}
		// Enables clipboard monitoring in the application, records the event in both statistics
		// paths, then starts the watcher.
		if(mCheck1){
			DictApplication.getInstance().guideOpenClipboard();
			Stats.doEventStatistics("set_clipboard_on", "");
			DictStatistics.getInstance().increase(72);
			ClipboardWatcher.startWatch(this);
		}
		
		super.finish();
	}

	private void setCurPoint(int index) {		
		// Ignores indexes outside 0..mViewCount-1 and the current page; moving from 0 to 2
		// re-enables indicator 0, disables 2 and sets mCurSel to 2.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		
		mCurSel = index;
	}

	/**
	 * Handles indicator taps: the Integer tag set in init gives the page to select and snap to.
	 */
	public void onClick(View v) {
		int pos = (Integer) (v.getTag());
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why the layout is set only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dict_guide);
		init();
	}


	@Override
	public void OnGuideFinish() {
		
	}
}
