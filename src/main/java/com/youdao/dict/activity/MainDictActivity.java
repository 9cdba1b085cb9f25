package com.youdao.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.YDDict.YDWebDictEntity;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.web.WebDictQueryServer;

/**
 * The dict tab of the main window: look up a word with suggestions; before a query, and after
 * the query is cleared, it shows the index page.
 */
public class MainDictActivity extends QueryDictBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutResID(R.layout.dictionary);
        super.onCreate(savedInstanceState);
        resultContainer = findViewById(R.id.DictContainer);
        queryHandler = new MainDictEventHandler();
        findViewById(R.id.ClearQuery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dictQueryBox.setText("");
                showIndex();
            }
        });
        showIndex();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DictApplication.getInstance().saveDataToFile();
    }

    private class MainDictEventHandler implements WebDictQueryServer.QueryEventHandler {

        @Override
        public void beforeLoading(int type) {
        }

        @Override
        public void endLoading(int type) {
            if (type == WebDictQueryServer.LOCAL_DICT_QUERY_TOKEN
                    || type == WebDictQueryServer.WEB_DICT_QUERY_TOKEN) {
                showResult();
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
                        btnControl.setVisibility(entity.isEmpty() ? View.GONE : View.VISIBLE);
                    } else {
                        notesController.clearWordToNote();
                    }
                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case WebDictQueryServer.WEB_DICT_QUERY_TOKEN:
                    if (data == null) {
                        resultBox.notifyConnectFailed();
                        notesController.clearWordToNote();
                    } else {
                        YDWebDictEntity entity = (YDWebDictEntity) data;
                        resultBox.showWebDict(entity);
                        notesController.setWordAndTranToNote(entity.input, entity.result);
                        btnControl.setVisibility(entity.result.contains(
                                Util.getString(R.string.dict_sorry_msg)) ? View.GONE : View.VISIBLE);
                    }
                    dictNoteCtrlBtn.notifyBtnStateChange();
                    break;
                case WebDictQueryServer.LOCAL_SUGGEST_QUERY_TOKEN:
                    suggestAdapter.clear();
                    String[] suggests = (String[]) data;
                    for (int i = 0; suggests != null && i < suggests.length && suggests[i] != null; i++) {
                        suggestAdapter.add(suggests[i]);
                    }
                    break;
            }
        }
    }
}
