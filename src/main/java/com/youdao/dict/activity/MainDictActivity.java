/*
 * Builds the dict tab on QueryDictBaseActivity, using the query box, result box, note controls and
 * suggestion adapter it inherits. onCreate wires the home card flipper with its dots, the clear
 * button and the previous and next history arrows, then shows the home page. Lookups run on the
 * query server and come back through MainDictEventHandler. It renders local, online and suggestion
 * results and hides the home page when a dictionary lookup ends. History arrows and the history
 * dialog both go through queryHistory, and a pending online query from the parent window is picked
 * up in onResume.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.youdao.controls.QuickNavigationController;
import com.youdao.controls.QuickNavigationControls;
import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDDaily;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.YDDict.YDWebDictEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.BannerView;
import com.youdao.dict.widget.Flipper;
import com.youdao.dict.widget.HomeFlipperAdapter;
import com.youdao.dict.widget.NavigationDot;

/**
 * The dict tab of the main window: look up a word with suggestions, in the bundled dictionary or
 * online, and move back and forth through the query history; before a query, and after the query
 * is cleared, it shows the home page: the cards, the banner and the index page.
 */
public class MainDictActivity extends QueryDictBaseActivity {
    private View homeContainer;
    private HomeFlipperAdapter homeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is chosen before super.onCreate runs; every view used below is looked up only
        // after it.
        setLayoutResID(R.layout.main_dict);
        super.onCreate(savedInstanceState);
        homeContainer = findViewById(R.id.home_container);
        Flipper flipper = (Flipper) findViewById(R.id.flipper_placeholder);
        homeAdapter = new HomeFlipperAdapter(flipper);
        flipper.setAdapter(homeAdapter);
        flipper.setNavigationDot((NavigationDot) findViewById(R.id.navigation_dot));
        flipper.setCurrentIndex(0);
        // Results of the base class's queries reach MainDictEventHandler through this field.
        queryHandler = new MainDictEventHandler();
        findViewById(R.id.ClearQuery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box and showing the home page together bring the tab back to how it
                // looks before any query.
                dictQueryBox.setText("");
                showIndex();
            }
        });
        // The arrows are enabled from the history's own position, and a move returns the word to
        // look up again.
        QuickNavigationController navigation = new QuickNavigationController(
                (QuickNavigationControls) findViewById(R.id.DictNavigationBar)) {
            @Override
            protected boolean enableMovePrev() {
                return QueryWordsHistory.getInstance().enableMovePrevious();
            }

            @Override
            protected boolean enableMoveNext() {
                return QueryWordsHistory.getInstance().enableMoveNext();
            }

            @Override
            protected void doMovePrev() {
                queryHistory(QueryWordsHistory.getInstance().movePrevious());
            }

            @Override
            protected void doMoveNext() {
                queryHistory(QueryWordsHistory.getInstance().moveNext());
            }
        };
        navigation.bindTo(resultBox);
        showIndex();
    }

    /** The banner is shown again with the home page once its reappear time has passed. */
    @Override
    protected void showIndex() {
        super.showIndex();
        // homeContainer is null until onCreate has found it, so a call made before then does only
        // the base part.
        if (homeContainer != null) {
            homeContainer.setVisibility(View.VISIBLE);
            ((BannerView) findViewById(R.id.banner)).refreshBanner(homeAdapter.getBanner());
        }
    }

    /** Shows a daily sentence pushed to the main window on the home page. */
    public void showDaily(YDDaily daily) {
        homeAdapter.setDaily(daily);
        // The flipper is rewound to card 0 and updated so the new sentence is on the card in view.
        Flipper flipper = (Flipper) findViewById(R.id.flipper_placeholder);
        flipper.setCurrentIndex(0);
        flipper.update();
        showIndex();
    }

    private void queryHistory(String word) {
        // A null word from the history is ignored.
        if (word != null) {
            setAndQueryWord(word, false);
        }
    }

    /** A query sent to the main window as QUERY_WEB (type 3) is looked up online. */
    @Override
    protected void onResume() {
        DictDemo parent = getTabParentActivity();
        if (parent != null && parent.getLatestQueryType() == 3) {
            // Setting the type to 1 before the lookup keeps the same query from going online again
            // at the next resume.
            parent.setLatestQuery(parent.getLatestQuery(), 1);
            setAndQueryWord(parent.getLatestQuery(), true);
        }
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_dict_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.LookupHistory) {
            QueryWordsHistory.getInstance().showHistoryDialog(this,
                    new QueryWordsHistory.HistoryPickCallback() {
                        @Override
                        public void pickHistory(String word) {
                            queryHistory(word);
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The app's data is written out each time the tab leaves the foreground, after the base
        // pause has run.
        DictApplication.getInstance().saveDataToFile();
    }

    private class MainDictEventHandler implements WebDictQueryServer.QueryEventHandler {

        @Override
        public void beforeLoading(int type) {
        }

        @Override
        public void endLoading(int type) {
            // Only dictionary lookups hide the home page; suggestion results leave it as it is.
            if (type == WebDictQueryServer.LOCAL_DICT_QUERY_TOKEN
                    || type == WebDictQueryServer.WEB_DICT_QUERY_TOKEN) {
                homeContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void gotRenderEvent(int type, Object data) {
            switch (type) {
                case WebDictQueryServer.LOCAL_DICT_QUERY_TOKEN:
                    if (data != null) {
                        YDLocalDictEntity entity = (YDLocalDictEntity) data;
                        resultBox.showLocalDict(entity);
                        notesController.setWordToNote(entity.word);
                        // btnControl is hidden for an empty entry and shown for any other.
                        btnControl.setVisibility(entity.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        notesController.clearWordToNote();
                    }
                    // In every local or web case the note button is told that the noted word may
                    // have changed.
                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case WebDictQueryServer.WEB_DICT_QUERY_TOKEN:
                    if (data == null) {
                        // A null web result means the lookup failed: the page reports it and
                        // nothing is left to note.
                        resultBox.notifyConnectFailed();
                        notesController.clearWordToNote();
                    } else {
                        YDWebDictEntity entity = (YDWebDictEntity) data;
                        resultBox.showAndBufferWebDict(entity, QueryWordsHistory.getInstance());
                        notesController.setWordAndTranToNote(entity.input, entity.result);
                        // A reply whose text holds the sorry message counts as no result and hides
                        // btnControl.
                        btnControl.setVisibility(entity.result.contains(
                                Util.getString(R.string.dict_sorry_msg)) ? View.GONE : View.VISIBLE);
                    }
                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case WebDictQueryServer.LOCAL_SUGGEST_QUERY_TOKEN:
                    suggestAdapter.clear();
                    String[] suggests = (String[]) data;
                    // The list is rebuilt from scratch and filled up to the first null entry:
                    // {"wo", "word", null, "x"} adds two items, and a null array leaves it empty.
                    for (int i = 0; suggests != null && i < suggests.length && suggests[i] != null; i++) {
                        suggestAdapter.add(suggests[i]);
                    }
                    break;
            }
        }
    }
}
