/*
 * Lists the wordbook through a ReviewManagerAdapter, loaded with the LOAD_NOTE_BY_TAG_FINISH_TOKEN
 * query, and commits the checked choices as one operation under COMMIT_MODIFY_REVIEW_PLAN_TOKEN.
 * The adapter first computes its add and remove lists, the database operator applies them, and
 * operationFinish then shows a toast, starts or dismisses the review reminder, and closes the
 * screen. The listener for that token is registered in onCreate and removed in onDestroy.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.widget.ReviewManagerAdapter;

/**
 * Chooses the words of the review plan: mode 0 adds words by hand, mode 1 changes the plan. The
 * words in the plan are checked; the commit button adds the newly checked ones and takes out the
 * unchecked ones.
 */
public class DictNotesReviewManagerListActivity extends BasicNoteListActivity {

    public static void startActivity(Context context, int mode) {
        // The mode travels in the "mode" extra.
        context.startActivity(new Intent(context, DictNotesReviewManagerListActivity.class)
                .putExtra("mode", mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapt = new ReviewManagerAdapter(this);
        setListAdapter(adapt);
        // Registered before the commit button can be pressed, so operationFinish always hears the
        // end of the commit.
        UIOperateController.getInstance().registerListener(
                UIOperateController.COMMIT_MODIFY_REVIEW_PLAN_TOKEN, this);
        findViewById(R.id.btn_add_review).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final ReviewManagerAdapter adapter = (ReviewManagerAdapter) adapt;
                // The lists are computed before the operation is queued, so the runnable only
                // reads lists that are already complete.
                adapter.generateModifyList();
                // The wait indicator stays up until operationFinish hides it.
                showWait();
                addOperation(UIOperateController.COMMIT_MODIFY_REVIEW_PLAN_TOKEN,
                        new UIOperateController.DictRunnable() {
                            public void run() {
                                ReviewPlanDataBaseOperator plan = DictApplication.getInstance()
                                        .getReviewPlanDataBaseOperator();
                                // Additions are applied before removals, in one runnable.
                                plan.addNoteListIntoReviewPlan(adapter.getAddList());
                                plan.deleteNoteListFromReviewPlan(adapter.getRemoveList());
                            }
                        });
            }
        });
        beginQueryAllNote();
    }

    @Override
    protected void onDestroy() {
        UIOperateController.getInstance().unRegisterListener(
                UIOperateController.COMMIT_MODIFY_REVIEW_PLAN_TOKEN);
        super.onDestroy();
    }

    @Override
    protected int getQueryToken() {
        return UIOperateController.LOAD_NOTE_BY_TAG_FINISH_TOKEN;
    }

    @Override
    protected int getlayoutID() {
        return R.layout.dict_notes_review_manager;
    }

    @Override
    public void operationFinish(int token, Object result) {
        // Calling super first lets the base class keep handling the note-loading token.
        super.operationFinish(token, result);
        if (token == UIOperateController.COMMIT_MODIFY_REVIEW_PLAN_TOKEN) {
            hideWait();
            Toast.makeText(this, R.string.update_review_plan_success, Toast.LENGTH_SHORT).show();
            // Re-evaluated after the plan changes, because the changed plan decides whether a
            // reminder is needed.
            if (DictApplication.getInstance().needShowNoteReviewNotify()) {
                DictReviewTaskNotifyService.startService(this);
            } else {
                DictReviewTaskNotifyService.dismissNotify(this);
            }
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_review_plan_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting or clearing all only changes the adapter's checks; notifyDataSetChanged below
        // redraws them.
        if (item.getItemId() == R.id.select_all) {
            ((ReviewManagerAdapter) adapt).selectAll();
        } else if (item.getItemId() == R.id.de_select) {
            ((ReviewManagerAdapter) adapt).deSelect();
        } else {
            return super.onOptionsItemSelected(item);
        }
        adapt.notifyDataSetChanged();
        return true;
    }
}
