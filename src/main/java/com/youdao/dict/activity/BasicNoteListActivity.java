/*
 * Base for screens that list notes: it loads every note in the background through the shared
 * UIOperateController and shows the resulting cursor in a subclass-supplied adapter. onCreate
 * registers this activity for the subclass's query token. beginQueryAllNote queues the query and
 * shows a loading state. operationFinish then receives the cursor and swaps it into the adapter.
 * The adapter field is never assigned here, so a subclass must set it before querying, clicking or
 * destroying. Taps on special rows, identified by negative codes from the adapter, open the
 * review-plan usage tip or the group picker.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.widget.DictNoteListBaseAdapter;
import com.youdao.dict.widget.ReviewManagerAdapter;

/**
 * 笔记列表显示基类
 * 
 * 
 */
public abstract class BasicNoteListActivity extends ListActivityWithStack
		implements UIOperateController.OperationFinishListener {
	/**
	 * Dialog id passed to showDialog/dismissDialog and built by onCreateDialog.
	 */
	protected static final int DLG_WAIT = 1;
	/**
	 * Cursor most recently delivered by operationFinish; onDestroy closes it after detaching it
	 * from the adapter.
	 */
	protected Cursor mCursor;
	/**
	 * Must be set by the subclass; beginQueryAllNote, closeTip, onListItemClick and onDestroy
	 * dereference it without a null check.
	 */
	protected DictNoteListBaseAdapter adapt;
	private TextView tip = null;
	private ProgressBar progressBar = null;
	private Context mainContext;
	/**
	 * True only between onCreate and onDestroy; operationFinish ignores results arriving outside
	 * that window so a destroyed screen's list is not touched.
	 */
	private boolean isAlive = false;

	/**
	 * Lets subclasses queue their own background work on the shared controller under a token of
	 * their choice.
	 */
	protected void addOperation(int token, UIOperateController.DictRunnable runnable) {
		UIOperateController.getInstance().addCommand(token, runnable);
	}

	/**
	 * The query runs asynchronously, but the sort mode is read on the calling thread and applied
	 * to the adapter before the cursor arrives.
	 */
	protected void beginQueryAllNote() {
		UIOperateController.getInstance().addCommand(getQueryToken(),
				new UIOperateController.DictRunnable() {
					@Override
					public void run() {
						// The cursor stored with setResult is what operationFinish later receives
						// as its result for this token.
						this.setResult(DictApplication.getInstance()
								.getReviewPlanDataBaseOperator().getAllNotes());
					}
				});
		// 开始查询笔记也叫作开始查询sortMode
		adapt.setSortMode(DictApplication.getInstance()
				.getReviewPlanDataBaseOperator().getSortMode());
		// Shows the loading text while the cursor is pending.
		showLoadTip();
	}

	/**
	 * Records that the usage tip was shown, then notifies the adapter so the list is redrawn
	 * against the updated flag.
	 */
	protected void closeTip() {
		DictApplication.markRemUseTipWasShown(mainContext);
		adapt.notifyDataSetChanged();
	}

	/**
	 * 得到查询笔记的token
	 * 
	 * @return
	 */
	protected abstract int getQueryToken();

	/**
	 * 获取笔记列表的布局id
	 * 
	 * @return
	 */
	protected abstract int getlayoutID();

	/**
	 * May be called without a preceding showWait; the exception dismissDialog throws for a dialog
	 * that is not shown is swallowed.
	 */
	protected void hideWait() {
		try {
			dismissDialog(DLG_WAIT);
		} catch (IllegalArgumentException e) {
			// 屏蔽diamiss时如果dialog已经不在那了 的异常
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIOperateController.getInstance().registerListener(getQueryToken(),
				this);
		// tip and progressBar are looked up by fixed ids and may be null if the subclass layout
		// lacks them; showLoadTip checks both.
		this.setContentView(getlayoutID());
		tip = (TextView) this.findViewById(R.id.empty_text);
		progressBar = (ProgressBar) this
				.findViewById(R.id.empty_progress_bar);
		mainContext = this;
		isAlive = true;
	}

	/**
	 * Non-cancelable, so the user cannot dismiss it; it stays until hideWait runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_WAIT:
			ProgressDialog pDlg = new ProgressDialog(this);
			pDlg.setMessage(getString(R.string.wait_dlg_msg));
			pDlg.setIndeterminate(true);
			pDlg.setCancelable(false);
			return pDlg;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops further completions for this token from reaching a finished
		// activity.
		UIOperateController.getInstance().unRegisterListener(getQueryToken());
		isAlive = false;
		// Detaches the cursor from the adapter before closing it, so the adapter never holds a
		// closed cursor.
		adapt.changeCursor(null);
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * getRealPosition maps a list position to a row code; only -4 (usage tip row) and -3 (group
	 * picker row) act, other codes and an empty list do nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (adapt.getCount() > 0) {
			switch (adapt.getRealPosition(position)) {
			case -4:
				// 复习计划使用提示
				Builder b1 = new Builder(this).setIcon(null)
						.setTitle(R.string.rem_title)
						.setMessage(R.string.rem_use_tip_content)
						.setPositiveButton(R.string.rem_make_plan_now,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The tip is marked shown before leaving for the plan
										// manager, so the tip row does not come back.
										closeTip();
										DicReviewPlanManager
												.startActivity(mainContext);
									}
								})
						.setNegativeButton(R.string.rem_close_tip,
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Closing the tip also shows a notice whose only button
										// just dismisses it.
										closeTip();

										Builder b1 = new Builder(mainContext)
												.setIcon(null)
												.setTitle(R.string.notice)
												.setMessage(
														R.string.rem_setting_notice)
												.setPositiveButton(
														R.string.notice_known,
														new OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
															}

														});
										b1.create().show();
									}
								});
				b1.create().show();
				break;
			case -3:
				// 选择分组
				DictApplication.getInstance()
						.getReviewPlanDataBaseOperator()
						.getSelectTagDialog(this,
								new ReviewPlanDataBaseOperator.TagPickCallBack() {
									@Override
									public void pickTag(String tag) {
										//如果是复习MODE开始查询所有笔记的时候建议把原来数据清空了
										if(adapt instanceof ReviewManagerAdapter){
											((ReviewManagerAdapter)adapt).cleanSelectStatus();
										}
										// Picking a group re-runs the full note query; a
										// review-manager adapter first clears its selection so
										// marks from the previous listing are not kept.
										beginQueryAllNote();
									}
								}).show();
				break;
			}
		}
	}
	
	@Override
	public void operationFinish(int token, Object result) {
		// Filters on both token and liveness, because other tokens or a late result after
		// onDestroy must not replace the cursor.
		if (token == getQueryToken() && isAlive) {
			getListView().clearTextFilter();
			mCursor = (Cursor) result;
			adapt.changeCursor(mCursor);

			// Re-selecting the current first visible position keeps the scroll place after the
			// cursor swap; if row 12 was at the top, setSelection(12) keeps it there.
			int now = getListView().getFirstVisiblePosition();
			getListView().setSelection(now);
		}
	}

	protected void showLoadTip() {
		if (tip != null && progressBar != null) {
			// Assumes the list has an empty view set; only tip and progressBar are null-checked.
			getListView().getEmptyView().setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			tip.setText(R.string.loading_note_tip);
		}
	}

	protected void showWait() {
		showDialog(DLG_WAIT);
	}
}
