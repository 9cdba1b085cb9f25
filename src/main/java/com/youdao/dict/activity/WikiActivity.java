/*
 * Drives the tab's wiki lookups. The query button, the parent window's intent and, as
 * QueryWikiHandler, the web view client all lead to queryWikiList or queryWikiEntity. These queue
 * the request on the tab's own query server thread. The server's callbacks show a loading tip,
 * then gotRenderEvent picks the page by token and payload: a failure notice, the entry list or an
 * entry page. Until a query, the page shows the default wiki index.
 */
package com.youdao.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDWikiEntity;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.web.DictHtmlRender;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;
import com.youdao.dict.widget.DictWebViewClient.QueryWikiHandler;

/**
 * The wiki tab of the main window: a term gives the list of entries that name it, and an entry
 * its sections. QUERY_LIST_WIKI and QUERY_ENTITY_WIKI sent to the main window come here.
 */
public class WikiActivity extends DictBaseActivity implements QueryEventHandler, QueryWikiHandler {
    private EditText queryBox;
    private DictWebView result;
    private WebDictQueryServer queryServer;
    /**
     * The parent intent last acted on; it is compared by identity, so one intent is handled once
     * however often the tab resumes.
     */
    private Intent handledIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wiki);
        queryBox = (EditText) findViewById(R.id.WikiQueryBox);
        result = (DictWebView) findViewById(R.id.WikiQueryResult);
        result.getSettings().setJavaScriptEnabled(true);
        result.setWebViewClient(new DictWebViewClient(this).setWikiHandler(this));
        result.loadHtmlContent(DictHtmlRender.getWikiDefaultIndex());
        findViewById(R.id.WikiQueryButton).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                queryWikiList(queryBox.getText().toString().trim());
            }
        });
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DictDemo parent = getTabParentActivity();
        Intent intent = parent == null ? null : parent.getIntent();
        if (intent != null && intent != handledIntent) {
            handledIntent = intent;
            // The term or entry address comes from the query extra; an intent with any other
            // action is recorded but starts nothing.
            String query = intent.getStringExtra("query");
            if (DictDemo.QUERY_LIST_WIKI.equals(intent.getAction())) {
                queryWikiList(query);
            } else if (DictDemo.QUERY_ENTITY_WIKI.equals(intent.getAction())) {
                queryWikiEntity(query);
            }
        }
    }

    @Override
    protected void onDestroy() {
        queryServer.interrupt();
        super.onDestroy();
    }

    public void queryWikiList(String word) {
        if (!TextUtils.isEmpty(word)) {
            // The term is put in the box, so a term that came from an intent or from the page
            // shows there too.
            queryBox.setText(word);
            queryServer.asyncQueryWikiList(word, this);
        }
    }

    public void queryWikiEntity(String url) {
        // An entry is asked for by its address and leaves the query box as it is.
        if (!TextUtils.isEmpty(url)) {
            queryServer.asyncQueryWikiEntity(url, this);
        }
    }

    public void beforeLoading(int query) {
        result.showLoadingTip();
    }

    public void endLoading(int query) {
    }

    public void gotRenderEvent(int query, Object data) {
        // A null payload for either query means the request failed.
        if (data == null) {
            result.notifyConnectFailed();
        } else if (query == WebDictQueryServer.WEB_WIKI_SEARCH_TOKEN
                && !((YDWikiListEntity) data).items.isEmpty()) {
            result.showWikiList((YDWikiListEntity) data);
        } else if (query == WebDictQueryServer.WEB_WIKI_SEARCH_TOKEN) {
            // A term with no entries gets the sorry page of an empty entry, as WikiHandler makes it.
            YDWikiEntity none = new YDWikiEntity();
            none.input = ((YDWikiListEntity) data).input;
            none.typos = ((YDWikiListEntity) data).typos;
            result.showWikiEntity(none);
        } else {
            // Any token other than the search token is taken to carry a YDWikiEntity.
            result.showWikiEntity((YDWikiEntity) data);
        }
    }
}
