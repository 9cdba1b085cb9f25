/*
 * Shows a recommendation card with an HTML title and description and an image scaled to the card's
 * width. Pressing the download button opens YDWebActivity with the recommendation's link and logs
 * the click. setRecommend must run before the first measure, because onMeasure reads
 * recommendation.bitmap.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.dict.R;
import com.youdao.dict.YDDict;
import com.youdao.dict.activity.YDWebActivity;
import com.youdao.dict.statistics.Stats;

public class HomeRecommendView extends LinearLayout implements OnClickListener {
	TextView title,description;//标题，内容
	ImageView imageView;
	YDDict.YDRecommendation recommendation;
	
	public HomeRecommendView(Context context) {
		super(context);
	}

	public HomeRecommendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (recommendation.bitmap == null) return;
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.width = width - getPaddingLeft() - getPaddingRight();
		// Height follows the bitmap's aspect ratio, e.g. width 500 with a 1000×500 bitmap gives
		// 250.
		params.height = (int) (params.width / (1.0 * recommendation.bitmap.getWidth() / recommendation.bitmap.getHeight()));
		imageView.setLayoutParams(params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView)findViewById(R.id.image);
		title = (TextView) findViewById(R.id.title);
		description = (TextView) findViewById(R.id.description);
		ImageButton downloadButton = (ImageButton) findViewById(R.id.download);
		// The download button is the only view given this listener, so onClick does not check the
		// view id.
		downloadButton.setOnClickListener(this);
	}

	public void setRecommend(YDDict.YDRecommendation rec) {
		this.recommendation = rec;
		// Html.fromHtml turns the markup in the title and description into styled text.
		title.setText(Html.fromHtml(rec.title));
		description.setText(Html.fromHtml(rec.description));
		imageView.setImageBitmap(rec.bitmap);
	}

	public void onClick(View view) {
		Context context = getContext();
		Intent intent = new Intent(context,YDWebActivity.class);
		// The link is passed under the "url" extra key, and the same link is sent with the
		// statistics event.
		intent.putExtra("url", recommendation.link);
		context.startActivity(intent);
		
		Stats.doEventStatistics("index_recommendation_click",recommendation.link);
	}
}
