/*
 * Runs the word-lookup screen: it wires the input box, language selector, suggestion list and
 * result web view to a WebDictQueryServer that answers queries asynchronously through
 * queryHandler. Typing asks for suggestions, while Enter, a suggestion tap, the query button or a
 * link in the results calls updateQuery to sync the box and notes, then starts a local, combined
 * or web lookup. onCreate must build queryServer and notesController before initControls, because
 * the listeners and the note button use both. onResume re-runs the tab parent's latest query when
 * it differs from preWord.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.DialogWebUseNotifier;
import com.youdao.dict.common.utils.DialogWebUseNotifier.WebUseNotifierEventHandler;
import com.youdao.dict.history.QueryWordsHistory;
import com.youdao.dict.notes.DictNotesController;
import com.youdao.dict.parser.DictWordStemmer;
import com.youdao.dict.web.DictJavaScriptHandler;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictNoteControlButton;
import com.youdao.dict.widget.DictQueryInputView;
import com.youdao.dict.widget.DictQueryInputView.OnQueryChangedListener;
import com.youdao.dict.widget.DictQueryInputView.OnQueryRequestedListener;
import com.youdao.dict.widget.DictWebView;
import com.youdao.dict.widget.DictWebViewClient;
import com.youdao.dict.widget.DictWebViewClient.QueryDictHandler;
import com.youdao.dict.widget.SelectLanguageButton;
import com.youdao.dict.widget.SelectLanguageButton.LanguageChangedListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class QueryDictBaseActivity extends DictBaseActivity {
    // widgets
    protected DictWebView resultBox;
    protected SelectLanguageButton selectLanguage;
    protected ListView suggestList;
    protected ArrayAdapter<String> suggestAdapter;
    protected DictQueryInputView dictQueryBox;
    protected ImageButton dictQueryButton;
    protected ImageButton btnStartOCR;
    protected View btnControl;
    protected DictNoteControlButton dictNoteCtrlBtn;
    protected View clearIcon;
    protected View resultContainer;

    // data
    protected Context mainContext;
    /**
     * Last word written into the box by updateQuery; onResume compares the parent's latest query
     * against it so the same word is not looked up twice.
     */
    protected String preWord;
    /**
     * Receives the results of every asynchronous query started here, including suggestions.
     */
    protected QueryEventHandler queryHandler;
    /**
     * Passed to setContentView in onCreate, so a subclass must call setLayoutResID before
     * super.onCreate; otherwise the value is still 0.
     */
    protected int layout_res_id;
    protected DictNotesController notesController;
    /**
     * Row layout for suggestAdapter, read once when initControls builds the adapter, so any
     * override must happen before that.
     */
    protected int suggest_res_id = R.layout.black_dropdown_1line;
    protected WebDictQueryServer queryServer;
    /**
     * Starts false in onCreate and is changed only through isNeedShowWait; when true, a query
     * hides the result and shows dialog 3 until hideWaiting.
     */
    protected boolean needShowWait;
    
    /**
     * Looks up every widget and attaches its listeners. It reads notesController and, through the
     * listeners, queryServer, so it runs last in onCreate.
     */
    protected void initControls() {
        resultBox = (DictWebView) findViewById(R.id.DictQueryResult);
        dictNoteCtrlBtn = (DictNoteControlButton) findViewById(R.id.dictNoteControl);
        // The note button shares the activity's notesController, so its state follows whatever
        // word the query methods set.
        dictNoteCtrlBtn.setNoteController(notesController);

        btnControl = findViewById(R.id.mainDictBtns);

        // Sets up the result web view before any listener below can load content into it.
        initResultBox();
        selectLanguage = (SelectLanguageButton) findViewById(R.id.DictTypeSelector);
        selectLanguage.setLanguage(DictApplication.getInstance().getLanguageId());
        selectLanguage.setLanguageChangedListener(new LanguageChangedListener() {
            @Override
            public void languageChanged(int type) {
                DictApplication.getInstance().updateLanguage(type);
                // After a language switch the current box text is queried again under the new
                // language.
                queryWithoutSelection(getQuery());
            }
        });
        dictQueryButton = (ImageButton) findViewById(R.id.DictQueryButton);
        dictQueryButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String query = getQuery();
                if(!TextUtils.isEmpty(query)){
					// hidden keyword opens the easter-egg page
					if(query.equals("youdaoweb")){
						// The easter-egg call does not return early, so the keyword is still
						// queried like any other word below.
						showCaiDan();
					}
                    updateQuery(query);
                    DialogWebUseNotifier.getNotifyDlg(mainContext, new WebUseNotifierEventHandler() {
                        @Override
                        public void onOK() {
                            // Language id 0 runs the combined query through queryWithoutSelection;
                            // any other id goes straight to the web dictionary. Both run only
                            // after the web-use dialog reports OK.
                            if (DictApplication.getInstance().getLanguageId() == 0) {
                                queryWithoutSelection(getQuery());
                            } else {
                                setAndQueryWebDict(getQuery());
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });

        clearIcon = findViewById(R.id.icon_clear_text);
        clearIcon.setVisibility(View.GONE);

        dictQueryBox = (DictQueryInputView) findViewById(R.id.DictQueryBox);
        dictQueryBox.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Enter is consumed and starts a query; every other key returns
                // false so normal typing still reaches the box.
                if (event == null)
                    return false;
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER: {
                        String query = getQuery();
                        queryWithoutSelection(query);
                        return true;
                    }
                }
                return false;
            }
        });
        dictQueryBox.setOnQueryChangedListener(new OnQueryChangedListener() {
            @Override
            public void onQueryChanged(CharSequence query) {
                if (!TextUtils.isEmpty(query)) {
                    // Suggestions, the clear icon and the parent's latest query are updated only
                    // when the application reports English; otherwise typing changes nothing here.
                    if (DictApplication.getInstance().isEnglish()) {
                        showSuggest(query.toString());
                        clearIcon.setVisibility(View.VISIBLE);
                        if (getTabParentActivity() != null) {
                            getTabParentActivity().setLatestQuery(query.toString(), 1);
                        }
                    }
                } else {
                    // Emptying the box resets the screen to the index page and clears the note
                    // word through showIndex.
                    clearSuggets();
                    hideResult();
                    showIndex();
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        dictQueryBox.setOnQueryRequestedListener(new OnQueryRequestedListener() {
            public void onQueryRequested(CharSequence query) {
                if (!TextUtils.isEmpty(query)) {
                    // The value false makes a buffer miss fall back to asyncQueryDict rather than
                    // the web query.
                    setAndQueryWord(query.toString(), false);
                } else {
                    resultBox.showIndex();
                    btnControl.setVisibility(View.GONE);
                }
            }
        });
        suggestAdapter = new ArrayAdapter<String>(this, suggest_res_id, new LinkedList<String>());
        suggestList = (ListView) findViewById(R.id.DictQuerySuggest);
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A negative position is ignored; the selected word is trimmed before being
                // queried, so " run " is looked up as "run".
                if (position < 0)
                    return;
                String word = ((String) parent.getItemAtPosition(position)).trim();
                queryWithoutSelection(word);
            }
        });
        findViewById(R.id.icon_clear_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dictQueryBox.setText("");
                showIndex();
                hideResult();
            }
        });

        btnStartOCR = (ImageButton) findViewById(R.id.dict_btn_ocr);
        btnStartOCR.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The OCR screen is started with the stored activity context.
                OCRFromCameraActivity.startActivity(mainContext);
            }
        });
    }

    protected void hideResult() {
        if (resultContainer != null)
            resultContainer.setVisibility(View.GONE);
    }

    protected String getQuery() {
        // Trims the box text, so whitespace-only input counts as empty for every caller's
        // TextUtils.isEmpty check.
        return dictQueryBox.getText().toString().trim();
    }

    protected void hideWaiting() {
        // Paired with showWaiting: it restores the result container and dismisses the same dialog
        // id 3.
        showResult();
        dismissDialog(3);
    }

    protected void clearSuggets() {
        suggestAdapter.clear();
    }

    protected void initResultBox() {
        resultBox.getSettings().setJavaScriptEnabled(true);
        resultBox.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        DictJavaScriptHandler jsHandler = new DictJavaScriptHandler(true, resultBox);
        // Before 5.0 a page's script, the web results' too, could reach any Java class through
        // the bridge's getClass, as this app's target SDK leaves every public method open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On older releases no bridge is added, so scripts in the results get no callback
            // interface.
            resultBox.addJavascriptInterface(jsHandler, "bridge"); // add callback interface
        }
        // Enable notification for the browser.
        WebView.enablePlatformNotifications();

        DictWebViewClient dwvc = new DictWebViewClient(this);
        dwvc.setDictHandler(new QueryDictHandler() {
            @Override
            public void queryWord(String word) {
                // A word link in the results is treated as a web query (isWeb true) when it misses
                // the buffer.
                setAndQueryWord(word, true);
            }

            @Override
            public void queryBackWord(String word) {
                // Words found in the local dictionary are queried directly. Otherwise the
                // stemmer's form is used, and when it reports a duplicate the user chooses between
                // the stem and the stem plus "e".
                if (queryServer.inLocalDict(word)) {
                    queryBackLinkWord(word);
                } else {
                    DictWordStemmer stemmer = new DictWordStemmer(word);
                    if (!stemmer.hasDup()) {
                        queryBackLinkWord(stemmer.toString());
                    } else {
                        raiseSelectDialog(stemmer.toString());
                    }
                }
            }

            @Override
            public void gotoOfflineDict() {
                OfflineDictDownloadManageListActivity.startActivity(mainContext);
            }
        });
        resultBox.setWebViewClient(dwvc);
    }

    protected void queryBackLinkWord(String word) {
        // Updates the box and notes first, then asks the local dictionary; an empty word skips the
        // box update but is still queried.
        updateQueryAndDismissSuggests(word);
        queryServer.asyncQueryLocalDict(word, queryHandler);
    }

    void setAndQueryWebDict(String query) {
        updateQuery(query);
        if (needShowWait) {
            showWaiting();
        }
        // Queries getQuery() instead of the argument, so the text is trimmed after updateQuery has
        // placed it in the box.
        queryServer.asyncQueryWebDict(getQuery(), queryHandler);
    }

    protected void isNeedShowWait(boolean state) {
        this.needShowWait = state;
    }

    protected void queryInLocal(String query) {
        // An empty query returns the screen to the index instead of starting a lookup.
        if (TextUtils.isEmpty(query)) {
            showIndex();
            return;
        }
        this.notesController.setWordToNote(query);
        queryServer.asyncQueryLocalDict(query, queryHandler);
    }

    protected void queryWithoutSelection(String query) {
        if (TextUtils.isEmpty(query))
            return;
        // Each non-empty query is recorded in history before the box is updated and the combined
        // lookup starts; the waiting dialog is shown after the request is queued.
        QueryWordsHistory.getInstance().addQueryToHistory(query);
        updateQuery(query);
        queryServer.asyncQueryDict(query, queryHandler);
        if (needShowWait) {
            showWaiting();
        }
    }

    protected void raiseSelectDialog(String word) {
        // Builds the two choices from one stem; for "mak" the list is "mak" and "make", and the
        // tapped index selects the word passed to queryBackLinkWord.
        final ArrayList<String> al = new ArrayList<String>();
        al.add(word);
        al.add(word + "e");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_stemmer_result).setItems(al.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String qstr = al.get(which);
                queryBackLinkWord(qstr);
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    protected void setAndQueryWord(final String query, final boolean isWeb) {
        updateQueryAndDismissSuggests(query);
        // A buffered result is shown at once with no prompt; only a miss, when res is null, asks
        // through the web-use dialog before querying.
        String res = queryServer.queryWordInBuffer(query);
        if (res == null) {
            DialogWebUseNotifier.getNotifyDlg(mainContext, new WebUseNotifierEventHandler() {
                @Override
                public void onOK() {
                    if (!isWeb) {
                        queryServer.asyncQueryDict(query, queryHandler);
                    } else {
                        queryServer.asyncQueryWebDict(query, queryHandler);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            resultBox.loadHtmlContent(res);
        }
        if (btnControl != null)
            btnControl.setVisibility(View.VISIBLE);
        // Runs straight after the prompt is shown, so on a buffer miss the note receives the word
        // with a null translation.
        this.notesController.setWordAndTranToNote(query, res);
        this.dictNoteCtrlBtn.notifyBtnStateChange();
    }

    protected void setLayoutResID(int res) {
        this.layout_res_id = res;
    }

    protected void showIndex() {
        // Returns the web view to its index page and clears the note word, so the note button no
        // longer refers to the previous query.
        resultBox.showIndex();
        this.notesController.clearWordToNote();
        this.dictNoteCtrlBtn.notifyBtnStateChange();
        if (btnControl != null)
            btnControl.setVisibility(View.GONE);
    }

    protected void showResult() {
        if (resultContainer != null)
            resultContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook called at the start of updateQuery; a subclass can override it to reveal its
     * result area.
     */
    protected void showResultBox() {

    }

    protected void showSuggest(String query) {
        // Suggestions arrive asynchronously through queryHandler; this call only requests them.
        queryServer.asyncQueryLocalDictSuggest(query, queryHandler);
    }

    protected void showWaiting() {
        hideResult();
        // Uses the same dialog id 3 that hideWaiting dismisses.
        showDialog(3);
    }

    protected void updateQuery(String query) {
        showResultBox();
        this.notesController.setWordToNote(query);
        clearSuggets();
        // Hides the soft keyboard so the result is not covered.
        DictApplication.hideInputMethod(this, dictQueryBox);
        preWord = query;
        // Writes the box without notifying, so onQueryChanged does not fire and no new suggestion
        // request follows the query.
        dictQueryBox.setQueryWithoutNotify(preWord);
        if (TextUtils.isEmpty(query)) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
        if (getTabParentActivity() != null) {
            getTabParentActivity().setLatestQuery(query.toString(), 1);
        }
    }

    protected void updateQueryAndDismissSuggests(String query) {
        // An empty query leaves the box, suggestions and notes untouched.
        if (!TextUtils.isEmpty(query)) {
            updateQuery(query);
            clearSuggets();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout_res_id);
        // The query server is created and started before the notes controller, which receives it,
        // and before initControls registers listeners that use it.
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
        this.notesController = new DictNotesController(this, queryServer);
        mainContext = this;
        needShowWait = false;
        initControls();
    }

    @Override
    protected void onDestroy() {
        // Stops the server started in onCreate and drops the reference before the base teardown.
        queryServer.interrupt();
        queryServer = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // While suggestions are showing, the first Back press (repeat count 0) only clears them
        // and is consumed; otherwise Back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && msg.getRepeatCount() == 0 && suggestAdapter.getCount() != 0) {
            clearSuggets();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        // Reapplies the saved text size on every resume, so a setting changed elsewhere takes
        // effect here.
        resultBox.getSettings().setTextSize(DictSetting.getTextSize(this));
        DictDemo parent = getTabParentActivity();
        if (parent != null) {
            String query = parent.getLatestQuery();
            if (query != null) {
                query = query.trim();
            }
            // Query type 4 and empty queries are skipped, and a query equal to preWord is not
            // re-run; for example, a latest query " cat " after "cat" was looked up trims to "cat"
            // and is skipped.
            if (parent.getLatestQueryType() != 4 && !TextUtils.isEmpty(query)) {
                if (!TextUtils.equals(query, preWord)) {
                    setAndQueryWord(query, false);
                }
            }
        }
        DictApplication.getInstance().updateSpeecherVolume();

        SharedPreferences settings = getSharedPreferences("DictNotesListPRE", 0);
        // Reads the saved user from the private preferences file (mode 0); when no key is stored,
        // null is passed to the notes controller.
        String preUser = settings.getString("preUser", null);
        this.notesController.setLoginUser(preUser);
        super.onResume();
    }

}
