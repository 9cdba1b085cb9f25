/*
 * Review-plan home screen: a two-row menu whose rows depend on whether a review plan already
 * exists. Each row is an int token, and the adapter returns that token as the item id. The click
 * handler therefore switches on the id to open other screens or queue work. Adding all notes runs
 * on UIOperateController under token 0, and this activity is registered for that token. When the
 * work finishes, operationFinish toasts and starts or dismisses the review reminder depending on
 * the application's setting. Row titles are computed on every bind, so onResume's refresh picks up
 * the current count of notes due for review.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.activitywithstack.ListActivityWithStack;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.statistics.DictStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 复习计划主界面
 * 
 * 
 */
public class DicReviewPlanManager extends ListActivityWithStack implements
		UIOperateController.OperationFinishListener {

	/**
	 * Created in initialControls; onResume uses it, so initialControls must have run in onCreate
	 * first.
	 */
	DictRemPlanManagerAdapter adapter;

	ReviewPlanDataBaseOperator dbOper;

	/**
	 * Held so the anonymous click listener can launch other activities from this one.
	 */
	Context mContext;

	/**
	 * Runs inside the queued runnable, so the database work happens off the click handler.
	 */
	private void addAllNoteToReviewPlan() {
		// 添加到复习计划
		// 跟新复习队列
		DictApplication.getInstance().getReviewPlanDataBaseOperator()
				.addAllNoteIntoPlan();
	}

	private boolean alreadyHaveReviewPlan() {
		return DictApplication.getInstance().getReviewPlanDataBaseOperator()
				.alreadyHaveReviewPlan();
	}

	/**
	 * Static launcher used by other screens, for example the note list's usage tip.
	 */
	public static void startActivity(Context context) {
		Intent it = new Intent();
		it.setClass(context, DicReviewPlanManager.class);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rem_plan_manager);
		this.mContext = this;
		dbOper = DictApplication.getInstance()
				.getReviewPlanDataBaseOperator();
		initialControls();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Rebinding every row re-reads the count of notes due, which may have changed while another
	 * screen was in front.
	 */
	@Override
	protected void onResume() {
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void operationFinish(int token, Object result) {
		// 只有一种操作，将所有笔记添加到复习计划
		// 只要token = 0，一定执行完了
		if (token == 0) {
			Toast.makeText(this,
					R.string.add_all_notes_into_review_plan_sucess,
					Toast.LENGTH_LONG).show();
			// 现在应该Service已经跟新过ReviewPlan数据表了可以呼起复习计划提醒了
			if (DictApplication.getInstance().needShowNoteReviewNotify()) {
				DictReviewTaskNotifyService.startService(this);
			} else {
				DictReviewTaskNotifyService.dismissNotify(this);
			}
		}

	}

	/**
	 * Chooses the menu: with an existing plan the items are [2, 3] (due count, modify plan),
	 * otherwise [0, 1] (add all, add manually).
	 */
	void initialControls() {
		List<Integer> l = new ArrayList<Integer>();
		if (alreadyHaveReviewPlan()) {
			l.add(DictRemPlanManagerAdapter.NUMBER_TO_REVIEW_TOKEN);
			l.add(DictRemPlanManagerAdapter.MODIFY_REVIEW_PLAN_TOKEN);
		} else {
			l.add(DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN);
			l.add(DictRemPlanManagerAdapter.MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN);
		}
		adapter = new DictRemPlanManagerAdapter(this);
		adapter.setItems(l);
		getListView().setAdapter(adapter);

		// Registers for token 0 so operationFinish is called when the add-all command completes.
		UIOperateController.getInstance()
				.registerListener(
						DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN,
						this);
		getListView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId returned the token itself, so the long id is cast back to compare with
				// the token constants.
				switch ((int) id) {
				case DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN:
					DictStatistics.getInstance().increase(54);
					// Queued under the same token this activity registered for, which is how
					// operationFinish learns it finished.
					UIOperateController
							.getInstance()
							.addCommand(
									DictRemPlanManagerAdapter.ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN,
									new UIOperateController.DictRunnable() {

										@Override
										public void run() {
											addAllNoteToReviewPlan();
										}
									});
					break;
				case DictRemPlanManagerAdapter.MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN:
					// The manual-add row and the modify row open the same screen, passing 0 and 1
					// respectively.
					DictNotesReviewManagerListActivity.startActivity(mContext,
							0);
					break;
				case DictRemPlanManagerAdapter.NUMBER_TO_REVIEW_TOKEN:
					// The count is re-read at tap time; with zero due the tap does nothing,
					// matching the row text for no notes due.
					if (DictApplication.getInstance()
							.getReviewPlanDataBaseOperator()
							.getNeedToReviewCount() > 0) {
						DictStatistics.getInstance().increase(51);
						DictStatistics.getInstance().increase(50);
						DictReviewPlayer.startActivity(mContext);
					}
					break;
				case DictRemPlanManagerAdapter.MODIFY_REVIEW_PLAN_TOKEN:
					DictNotesReviewManagerListActivity.startActivity(mContext,
							1);
					break;
				}
			}
		});

	}

	/**
	 * Adapter whose items are token ints; setItems must run before getCount, and getItem always
	 * returns null, so callers use getItemId.
	 */
	private static class DictRemPlanManagerAdapter extends BaseAdapter {
		public static final int ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN = 0;
		public static final int MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN = 1;
		public static final int NUMBER_TO_REVIEW_TOKEN = 2;
		public static final int MODIFY_REVIEW_PLAN_TOKEN = 3;
		Context mContext;
		List<Integer> items;

		public DictRemPlanManagerAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return items.get(position);
		}

		/**
		 * A recycled view is reused only if its tag holds the title TextView; otherwise a fresh
		 * row is inflated and the reminder icon hidden.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.rem_num_item, parent, false);
				// 屏蔽提醒图标
				view.findViewById(R.id.note_rem_tip_icon).setVisibility(View.GONE);
				view.setTag(view.findViewById(R.id.num_tobe_remeber));
			} else {
				view = convertView;
			}
			TextView tv = (TextView) view.getTag();
			String title = null;
			switch (items.get(position)) {
			case ADD_ALL_NOTE_TO_REVIEW_PLAN_TOKEN:
				title = Util.getString(R.string.add_all_note_to_review_plan);
				break;
			case MANUAL_ADD_NOTE_TO_REVIEW_PLAN_TOKEN:
				title = Util.getString(R.string.mamual_add_note_to_review_plan);
				break;
			case NUMBER_TO_REVIEW_TOKEN:
				// Queries the database on each bind; with 5 notes due the title is the count
				// format filled with 5, with 0 it is the no-notes text.
				int number = DictApplication.getInstance()
						.getReviewPlanDataBaseOperator()
						.getNeedToReviewCount();
				if (number > 0) {
					String f = Util
							.getString(R.string.num_to_remeber_format);
					title = String.format(f, number);
				} else {
					title = Util.getString(R.string.no_note_need_to_review);
				}
				break;
			case MODIFY_REVIEW_PLAN_TOKEN:
				title = Util.getString(R.string.modify_review_plan);
				break;
			}
			tv.setText(title);
			return view;
		}

		/**
		 * Stores the list as given; getView and getItemId index into it directly.
		 */
		public void setItems(List<Integer> items) {
			this.items = items;
		}
	}

}
