/*
 * Hosts four tabs (dictionary, translation, wiki and notes), each running its own activity, and
 * routes incoming QUERY_* and PUSH_DAILY intents to them. Both the launch intent and any later
 * intent delivered through onNewIntent pass through handleQuery. handleQuery stores the query text
 * in DictApplication and switches tab by tag. The screen registers itself with DictApplication in
 * onCreate and removes itself in onDestroy. It also keeps the notes tab head's review badge
 * current through a broadcast receiver, and reports moves to the foreground and background to
 * DictApplication.
 */
package com.youdao.dict;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.youdao.dict.activity.DictNotesListActivity;
import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.activity.TranslateActivity;
import com.youdao.dict.activity.WikiActivity;
import com.youdao.dict.offlinedict.OfflineDictManager;

/**
 * The main window: one tab per part of the dictionary, and the place where the other screens send
 * their queries (the QUERY_* actions, with the text in the "query" extra).
 */
public class DictDemo extends TabActivity {
    public static final String QUERY_WEB = "com.youdao.intent.action.QUERY_WEB";
    public static final String QUERY_DICT = "com.youdao.intent.action.QUERY_DICT";
    public static final String QUERY_TRAN = "com.youdao.intent.action.QUERY_TRAN";
    public static final String QUERY_ENTITY_WIKI = "com.youdao.intent.action.QUERY_ENTITY_WIKI";
    public static final String QUERY_LIST_WIKI = "com.youdao.intent.action.QUERY_LIST_WIKI";
    /**
     * PUSH_DAILY carries a serializable YDDict.YDDaily in the "pushDaily" extra, which the
     * dictionary tab shows.
     */
    public static final String PUSH_DAILY = "com.youdao.intent.action.PUSH_DAILY";
    /**
     * UPDATE_REM_COUNT is the broadcast action reviewCountReceiver listens for; the number it
     * shows travels in the "count" extra.
     */
    public static final String UPDATE_REM_COUNT = "com.youdao.intent.action.UPDATE_REM_COUNT";

    /**
     * Kept so onDestroy can dismiss the license dialog; it stays null when the license did not
     * need showing.
     */
    private Dialog licenseDialog;

    /** The number of words due for review, shown on the notes tab's head. */
    private final BroadcastReceiver reviewCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "count" extra reads as 0, which hides the badge.
            int count = intent.getIntExtra("count", 0);
            // Index 3 is the notes tab only because it is the fourth tab added in onCreate;
            // reordering the addTab calls would move the badge to another tab.
            View head = getTabHost().getTabWidget().getChildTabViewAt(3);
            ((TextView) head.findViewById(R.id.info_count)).setText(String.valueOf(count));
            // For example, a count of 5 shows "5" with its background, while a count of 0 still
            // writes "0" but hides the background.
            head.findViewById(R.id.info_bg).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    };

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DictDemo.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application keeps track of the open activities; popActivity in onDestroy balances
        // this call.
        DictApplication.getInstance().pushActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        addTab("dict", R.layout.main_activity_tabhead_dict, R.string.dict,
                new Intent(this, MainDictActivity.class));
        addTab("trans", R.layout.main_activity_tabhead_trans, R.string.translation,
                new Intent(this, TranslateActivity.class));
        addTab("wiki", R.layout.main_activity_tabhead_wiki, R.string.wiki,
                new Intent(this, WikiActivity.class));
        addTab("notes", R.layout.main_activity_tabhead_note, R.string.notebook,
                new Intent(this, DictNotesListActivity.class));
        // Must run after the tabs exist, because handleQuery selects tabs by their tags.
        handleQuery(getIntent());
        // Unregistered in onDestroy; the two calls must stay paired, since unregistering a
        // receiver that was never registered throws.
        registerReceiver(reviewCountReceiver, new IntentFilter(UPDATE_REM_COUNT));
        DictApplication.getInstance().tryToUploadStatistic(this);
        OfflineDictManager.getInstance().asyncLoadDict(null);
        DictApplication.showQuickDictNotification(this);
        if (DictApplication.needShowLicense(this)) {
            licenseDialog = DictApplication.showLicense(this);
            licenseDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was launched with.
        setIntent(intent);
        handleQuery(intent);
    }

    /** A query sent by another screen goes to the tab that answers it. */
    private void handleQuery(Intent intent) {
        // The extra may be null: the dictionary and translation branches require it, while the
        // wiki and daily branches ignore it.
        String query = intent.getStringExtra("query");
        if ((QUERY_DICT.equals(intent.getAction()) || QUERY_WEB.equals(intent.getAction()))
                && query != null) {
            // Both dictionary actions open the dict tab. The stored type is 3 for QUERY_WEB and 1
            // for QUERY_DICT (4 for translations below), and the tabs read it back through
            // getLatestQueryType.
            setLatestQuery(query, QUERY_WEB.equals(intent.getAction()) ? 3 : 1);
            getTabHost().setCurrentTabByTag("dict");
        } else if (QUERY_TRAN.equals(intent.getAction()) && query != null) {
            setLatestQuery(query, 4);
            getTabHost().setCurrentTabByTag("trans");
        } else if (QUERY_LIST_WIKI.equals(intent.getAction())
                || QUERY_ENTITY_WIKI.equals(intent.getAction())) {
            getTabHost().setCurrentTabByTag("wiki");
        } else if (PUSH_DAILY.equals(intent.getAction())) {
            // Switching tabs first makes the dict tab's activity exist, so getActivity("dict") can
            // return it to show the daily item.
            getTabHost().setCurrentTabByTag("dict");
            ((MainDictActivity) getLocalActivityManager().getActivity("dict"))
                    .showDaily((YDDict.YDDaily) intent.getSerializableExtra("pushDaily"));
        }
    }

    /**
     * The tag is what handleQuery and getLocalActivityManager use to find a tab; the head layout
     * must contain a tab_text view.
     */
    private void addTab(String tag, int headLayout, int textId, Intent content) {
        TabHost tabHost = getTabHost();
        View head = View.inflate(this, headLayout, null);
        ((TextView) head.findViewById(R.id.tab_text)).setText(textId);
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(head).setContent(content));
    }

    /**
     * The query lives in DictApplication instead of in this activity, so every tab activity reads
     * the same value through it.
     */
    public String getLatestQuery() {
        return DictApplication.getInstance().getLatestQuery();
    }

    public int getLatestQueryType() {
        return DictApplication.getInstance().getLatestQueryType();
    }

    public void setLatestQuery(String query, int type) {
        DictApplication.getInstance().setLatestQuery(query, type);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.SettingMenu) {
            startActivity(new Intent(this, DictSetting.class));
            return true;
        } else if (item.getItemId() == R.id.exitMenu) {
            DictApplication.getInstance().destory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop reports a move to the background only when the app as a whole has left the
        // foreground, so moving between the app's own screens does not count; onResume reverses
        // it.
        if (DictApplication.getInstance().isFromBackground()) {
            DictApplication.getInstance().goForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!DictApplication.getInstance().isAppOnForeground()) {
            DictApplication.getInstance().goBackground();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so it is not left attached to a
        // destroyed window.
        if (licenseDialog != null) {
            licenseDialog.dismiss();
        }
        unregisterReceiver(reviewCountReceiver);
        DictApplication.getInstance().popActivity(this);
        super.onDestroy();
    }
}
