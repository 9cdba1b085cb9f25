/*
 * Turns the base query screen into a title-less quick-lookup window with its own layout and
 * transparent suggestion rows. It installs QuickDictEventHandler as queryHandler. That handler
 * turns server callbacks into waiting-dialog toggles, rendered local or web results, note updates
 * and suggestion rows. On resume the box may be filled from the clipboard, and a query carried by
 * an intent with the QUERY_QUICK action is run. Startup, resume and pause timings go to
 * DictStatistics, and the result container's visibility is kept across state restore under
 * SHOW_RESULT.
 */
package com.youdao.dict.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.YDDict.YDWebDictEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.config.Config;
import com.youdao.dict.statistics.DictStatistics;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.widget.DictWebView;

public class QuickDictActivity extends QueryDictBaseActivity {
    /**
     * Refreshed from the application setting in every onResume before it gates the clipboard
     * prefill.
     */
    private boolean isClipBoardQueryOn = true;
    private static final String SHOW_RESULT = "show_result";
    public static final String QUERY_EXTRA = "query";
    private static final String QUERY_QUICK_DICT_ACTION = "com.youdao.intent.action.QUERY_QUICK";
    private Dialog licenseDialog;

    /**
     * Set at the start of onResume; onPause reports the time elapsed since then.
     */
    private long resumedStartedTime;

    int numToReview = 0;

    @Override
    public void finish() {
        DictApplication.hideInputMethod(this, dictQueryBox);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request code 10, RESULT_OK checks again whether the license must be shown, and a
        // returned intent carrying the cancel action closes the activity.
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    if (DictApplication.needShowLicense(this)) {
                        licenseDialog = DictApplication.showLicense(this);
                        licenseDialog.show();
                    }
                } else if (intent != null && "com.youdao.dict.action.Cancel".equals(intent.getAction())) {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final long startTime = System.currentTimeMillis();
        // Layout and suggestion row must be set before super.onCreate, because the base onCreate
        // inflates and builds the adapter from them. Android also requires requestWindowFeature
        // before setContentView.
        setLayoutResID(R.layout.dictionary);
        suggest_res_id = R.layout.transparent_dropdown_1line;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base widgets exist; it replaces the OCR button listener
        // and sets resultContainer.
        initializeControls();

        // Covers inflation and all control setup; a 120 ms startup records increase(7, 120) after
        // the plain increase(6).
        final int elapsedMilliSeconds = (int) (System.currentTimeMillis() - startTime);
        DictStatistics.getInstance().increase(6).increase(7, elapsedMilliSeconds);
        DictApplication.getInstance().pushActivity(this);

        DictApplication.showMotoDisclaimer(this);
        // The license dialog is shown here only when this Config check is false and the
        // application says a license is still pending.
        if (!Config.isMoto()) {
            if (DictApplication.needShowLicense(this)) {
                licenseDialog = DictApplication.showLicense(this);
                licenseDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (licenseDialog != null) {
            licenseDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final int elapsedMilliSeconds = (int) (System.currentTimeMillis() - resumedStartedTime);
        DictStatistics.getInstance().increase(10, elapsedMilliSeconds);
        DictApplication.getInstance().saveDataToFile();
        DictApplication.hideInputMethod(this, dictQueryBox);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the container visibility that onSaveInstanceState stored under SHOW_RESULT.
        resultContainer.setVisibility(savedInstanceState.getBoolean(SHOW_RESULT) ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onResume() {
        resumedStartedTime = System.currentTimeMillis();

        isClipBoardQueryOn = DictApplication.isClipBoardQueryOn(this);
        super.onResume();

        // The clipboard fills the box only when no result is shown, the box is empty and the
        // setting is on. updateQuery just places the untrimmed text in the box and does not start
        // a lookup.
        if (resultContainer.getVisibility() == View.GONE && dictQueryBox.getText().length() == 0 && isClipBoardQueryOn) {
            final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb.hasText()) {
                final CharSequence paste = cmb.getText();
                if (paste.length() > 0) {
                    dictQueryBox.requestFocus();
                    updateQuery(paste.toString());
                }
            }
        }

        final int elapsedMilliSeconds = (int) (System.currentTimeMillis() - resumedStartedTime);
        DictStatistics.getInstance().increase(8).increase(9, elapsedMilliSeconds);

        Intent intent = getIntent();
        // Each resume checks the current intent again, and a non-empty "query" extra under the
        // QUERY_QUICK action is looked up through queryWithoutSelection.
        if (intent != null && QUERY_QUICK_DICT_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            String query = bundle != null ? bundle.getString(QUERY_EXTRA) : null;
            if (!TextUtils.isEmpty(query)) {
                queryWithoutSelection(query);
            }
        }
        SharedPreferences settings = getSharedPreferences("DictNotesListPRE", 0);
        String preUser = settings.getString("preUser", null);
        this.notesController.setLoginUser(preUser);
        DictApplication.getInstance().updateSpeecherVolume();
        this.dictNoteCtrlBtn.notifyBtnStateChange();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_RESULT, resultContainer.getVisibility() == View.VISIBLE);
    }

    private void initializeControls() {
        // Assigned here because the base hideResult and showResult skip a null container; color 0
        // gives a fully transparent background.
        resultContainer = findViewById(R.id.DictContainer);
        resultContainer.setBackgroundColor(0);

        // Assigned after the base onCreate, which has already found resultBox in initControls.
        queryHandler = new QuickDictEventHandler(resultBox);
        findViewById(R.id.ClearQuery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateQuery("") empties the box and hides the clear icon, then hideResult hides
                // the container.
                updateQuery("");
                hideResult();
            }
        });
        if (Config.needQuickDictClickBlankToLeave) {
            findViewById(R.id.DictQueryMain).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        btnStartOCR.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                OCRFromCameraActivity.startActivity(mainContext);
            }
        });
    }

    /**
     * Receives the server callbacks: the type values 1 and 3 carry local and web entities, and 2
     * carries a suggestion array, as the casts in gotRenderEvent show.
     */
    public class QuickDictEventHandler implements WebDictQueryServer.QueryEventHandler {
        private DictWebView view;

        public QuickDictEventHandler(DictWebView view) {
            this.view = view;
        }

        @Override
        public void beforeLoading(int type) {
            // Types 1 and 3 open the waiting dialog, which hides the result; type 2 only hides the
            // result, and endLoading closes the dialog for 1 and 3 alone.
            switch (type) {
                case 1:
                case 3:
                    showWaiting();
                    break;
                case 2:
                    hideResult();
                    break;
            }
        }

        @Override
        public void endLoading(int type) {
            switch (type) {
                case 1:
                case 3:
                    hideWaiting();
                    break;
            }
        }

        @Override
        public void gotRenderEvent(int type, Object data) {
            switch (type) {
                case 1:
                    // Selecting the whole box text lets the next keystroke replace the word just
                    // queried.
                    dictQueryBox.selectAll();
                    if (data != null) {
                        YDLocalDictEntity entity = (YDLocalDictEntity) data;
                        this.view.showLocalDict((YDLocalDictEntity) data);
                        notesController.setWordToNote(entity.word);
                        // The note and control buttons appear only for a non-empty local entry; a
                        // null entity clears the noted word.
                        if (!entity.isEmpty()) {
                            btnControl.setVisibility(View.VISIBLE);
                        } else {
                            btnControl.setVisibility(View.GONE);
                        }
                    } else {
                        notesController.clearWordToNote();
                    }
                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case 3:
                    dictQueryBox.selectAll();
                    // if not get, notify
                    if (data == null) {
                        this.view.notifyConnectFailed();
                        notesController.clearWordToNote();
                    } else {
                        YDWebDictEntity entity = (YDWebDictEntity) data;
                        this.view.showWebDict((YDWebDictEntity) data);
                        notesController.setWordAndTranToNote(entity.input, entity.result);
                        // A web result containing the sorry message still renders, but the control
                        // buttons are hidden.
                        if (entity.result.contains(Util.getString(R.string.dict_sorry_msg))) {
                            btnControl.setVisibility(View.GONE);
                        } else {
                            btnControl.setVisibility(View.VISIBLE);
                        }
                    }

                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case 2:
                    showLocalSuggest((String[]) data);
                    break;
            }
        }

        /**
         * Copies entries up to the first null; {"a", "ab", null, "abc"} adds only "a" and "ab". A
         * null array just leaves the list empty.
         */
        protected void showLocalSuggest(String[] sug) {
            suggestAdapter.clear();
            if (sug != null) {
                for (int i = 0; i < sug.length; i++) {
                    if (sug[i] != null) {
                        suggestAdapter.add(sug[i]);
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
