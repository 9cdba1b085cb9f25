/*
 * Shows one of three text screens, about, help or disclaimer, chosen by the intent action that the
 * static launchers set. onCreate maps the action to type, and onResume fills the title, text and
 * toolbar from type on every resume. For the disclaimer, the toolbar's accept and decline buttons
 * return a result to the caller, and accepting stores a "disclaimer" flag in default preferences.
 * The activity finishes whenever it pauses.
 */
package com.youdao.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;

public class InfoActivity extends ActivityWithStack {
	public static final String ACTION_CANCEL = "com.youdao.dict.action.Cancel";
	private static final String ACTION_ABOUT = "com.youdao.dict.action.About";
	private static final String ACTION_Disclaimer = "com.youdao.dict.action.Disclaimer";
	private static final String ACTION_HELP = "com.youdao.dict.action.Help";
	private static final int INFO_TYPE_ABOUT = 0;
	private static final int INFO_TYPE_HELP = 1;
	private static final int INFO_TYPE_DISCLAIMER = 2;

	public static void showAboutInfo(Context context) {
		Intent i = new Intent(ACTION_ABOUT, null, context, InfoActivity.class);
		context.startActivity(i);
	}
	
	public static void showHelpInfo(Context context) {
		Intent i = new Intent(ACTION_HELP, null, context, InfoActivity.class);
		context.startActivity(i);
	}
	
	/**
	 * The context must be an Activity, because it is cast to one to get a result back with
	 * requestCode.
	 */
	public static void showDisclaimer(Context context, int requestCode) {
		Intent i = new Intent(ACTION_Disclaimer, null, context,
				InfoActivity.class);
		((Activity) context).startActivityForResult(i, requestCode);
	}

	/**
	 * Stays as the disclaimer when the intent is null or its action matches none of the three.
	 */
	private int type = INFO_TYPE_DISCLAIMER;

	public static final String TAG = "InfoActivity";
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final Intent intent = getIntent();
		// The help screen drops the title bar; this must happen before setContentView.
		if (intent != null && ACTION_HELP.equals(intent.getAction())) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.info);

		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_ABOUT.equals(action)) {
			type = INFO_TYPE_ABOUT;
		} else if (ACTION_HELP.equals(action)) {
			type = INFO_TYPE_HELP;
		} else if (ACTION_Disclaimer.equals(action)) {
			type = INFO_TYPE_DISCLAIMER;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Backing out of the disclaimer reports cancellation with an ACTION_CANCEL intent; the key
		// is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final String action = getIntent().getAction();
			if (ACTION_Disclaimer.equals(action)) {
				setResult(Activity.RESULT_CANCELED, new Intent(ACTION_CANCEL));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Finishing on pause keeps these screens out of the back stack once the user leaves them.
		finish();
		super.onPause();
	}

	@Override
	protected void onResume() {
		final TextView title = (TextView) findViewById(R.id.info_title);
		final TextView text = (TextView) findViewById(R.id.info_text);
		final View toolbar = findViewById(R.id.toolbar);

		switch (type) {
		case INFO_TYPE_ABOUT:
			title.setText(R.string.about_title);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setText(getString(R.string.about_content, DictApplication.getInstance()
					.getVersionName()));
			toolbar.setVisibility(View.GONE);
			break;
		case INFO_TYPE_HELP:
			title.setText(R.string.help_title);
			text.setGravity(Gravity.LEFT);
			text.setText(R.string.help_content);
			toolbar.setVisibility(View.GONE);
			break;
		case INFO_TYPE_DISCLAIMER:
			title.setText(R.string.disclaimer_title);
			text.setGravity(Gravity.LEFT);
			text.setText(R.string.disclaimer);
			toolbar.setVisibility(View.VISIBLE);
			// Accepting commits the "disclaimer" preference before returning RESULT_OK, so the
			// flag is saved even if the caller ignores the result.
			toolbar.findViewById(R.id.accept).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							PreferenceManager
									.getDefaultSharedPreferences(
											InfoActivity.this).edit()
									.putBoolean("disclaimer", true).commit();
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
			toolbar.findViewById(R.id.decline).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(Activity.RESULT_CANCELED, new Intent(
									ACTION_CANCEL));
							finish();
						}
					});
			break;
		}
		super.onResume();
	}
}
