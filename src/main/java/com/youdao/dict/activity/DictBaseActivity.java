/*
 * Common base for the app's activities. It fetches the statistics singleton at creation and builds
 * two shared dialogs by id. When hosted inside a DictDemo parent, it forwards key presses to that
 * parent. It points the volume keys at the music stream while in front and asks the application to
 * restore the system volume on pause.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ActivityWithStack;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.statistics.DictStatistics;

public class DictBaseActivity extends ActivityWithStack {
	
	/**
	 * Dialog id for the camera error alert built in onCreateDialog.
	 */
	static protected final int CAN_NOT_USE_OCR = 200;
	
	/**
	 * Assigned in onCreate before super.onCreate runs, so subclasses can use it as soon as their
	 * onCreate calls super.
	 */
	protected DictStatistics statistics;
	protected SharedPreferences getPreference(){
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	/**
	 * Returns null when there is no parent or the parent is not a DictDemo, so callers must check.
	 */
	protected DictDemo getTabParentActivity(){
		if(getParent() == null || !(getParent() instanceof DictDemo)){
			return null;
		}
		return (DictDemo) getParent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		statistics = DictStatistics.getInstance();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pDlg = null;
		switch (id) {
		case 3:
			// 查询等待框
			pDlg = new ProgressDialog(this);
			pDlg.setMessage(Util.getString(R.string.quick_dict_on_query));
			pDlg.setIndeterminate(true);
			pDlg.setCancelable(true);
			return pDlg;
		case CAN_NOT_USE_OCR:
			Builder b1 = new Builder(this)
					.setIcon(null)
					.setTitle(getString(R.string.camear_error_title))
					.setMessage(getString(R.string.camear_error_content))
					.setPositiveButton(R.string.confirm,
							new OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								
								}

							});
			return b1.create();
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Inside a DictDemo the parent handles every key, including its return value, and this
		// activity's own superclass handling is skipped.
		if (this.getParent() != null && this.getParent() instanceof DictDemo) {
			return this.getParent().onKeyDown(keyCode, msg);
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onPause() {
		// Paired with onResume's stream choice; the application restores system volume whenever
		// this screen leaves the foreground.
		DictApplication.getInstance().resumeSystemVolume();
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		//设置muisc为默认切换的系统音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onResume();
	}

	protected void showCaiDan() {
		// Shows the statistics HTML report in a dialog built by Util.
		Dialog dlg = Util.createCaiDanDialog(this,statistics.getHtmlReport(), R.string.youdao_caidan, null);
		dlg.show();
	}
	
	
}
