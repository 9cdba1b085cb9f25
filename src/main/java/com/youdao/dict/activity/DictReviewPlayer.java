/*
 * Walks through the words that the review plan reports as due, one at a time. Each word's
 * local-dictionary entry is queried on the query server thread and rendered into the web view. The
 * page's remember or forget callback then updates the plan, moves position forward and asks for
 * the next word. position and rememberedCount are the only progress state, and they only grow.
 * Once position reaches the end of the list the finish page is shown, and its done callback
 * settles the review notification and closes the screen.
 */
package com.youdao.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.review.DictReviewTaskNotifyService;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;
import com.youdao.dict.widget.DictWebViewClient.ReviewPLayerCallBack;

import java.util.List;

/**
 * Plays the words of the review plan that are due, one page each: "remember" and "forget" move the
 * word's stage and go on to the next word; after the last one the finish page is shown.
 */
public class DictReviewPlayer extends DictBaseActivity implements QueryEventHandler,
        ReviewPLayerCallBack {
    private DictWebView webView;
    private WebDictQueryServer queryServer;
    private ReviewPlanDataBaseOperator reviewPlan;
    private List<String> words;
    /**
     * Index in words of the word on screen; it equals words.size() once every word has been
     * answered.
     */
    private int position;
    private int rememberedCount;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DictReviewPlayer.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_rem_player);
        webView = (DictWebView) findViewById(R.id.wv_NotesPlay);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DictWebViewClient(this).setReviewHandler(this));
        queryServer = new WebDictQueryServer(this);
        // The query thread is started before showNext queues the first word to it.
        queryServer.start();
        reviewPlan = DictApplication.getInstance().getReviewPlanDataBaseOperator();
        words = reviewPlan.getNeedToReviewList();
        showNext();
    }

    @Override
    protected void onDestroy() {
        queryServer.interrupt();
        super.onDestroy();
    }

    private void showNext() {
        // An empty due list goes straight to the finish page.
        if (position < words.size()) {
            queryServer.asyncQueryLocalDictForPlayer(words.get(position), this);
        } else {
            webView.showFinishReviewPage();
        }
    }

    @Override
    public void beforeLoading(int query) {
    }

    @Override
    public void endLoading(int query) {
    }

    @Override
    public void gotRenderEvent(int query, Object result) {
        // A null result is ignored, so the previous page stays. The last argument counts the words
        // still to go, this one included: with 5 words at position 2 it is 3.
        if (query == WebDictQueryServer.PLAYER_DICT_QUERY_TOKEN && result != null) {
            webView.showLocalDictForRemPlayer((YDLocalDictEntity) result, rememberedCount,
                    words.size() - position);
        }
    }

    @Override
    public void remeber(String word) {
        reviewPlan.remeber(word);
        rememberedCount++;
        position++;
        showNext();
    }

    @Override
    public void forget(String word) {
        reviewPlan.forget(word);
        position++;
        showNext();
    }

    @Override
    public void done() {
        // With notes still to review the notification service is started; otherwise any shown
        // notification is removed.
        if (DictApplication.getInstance().needShowNoteReviewNotify()) {
            DictReviewTaskNotifyService.startService(this);
        } else {
            DictReviewTaskNotifyService.dismissNotify(this);
        }
        finish();
    }
}
