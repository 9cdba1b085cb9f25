/*
 * Runs translations for the tab. The Translate button and a pending type-4 query from the parent
 * window both go through translate. It records the text, hands it to the parent as the latest
 * query and queues a web translation, in the spinner's direction, on the tab's own query server
 * thread. The server's callbacks then show a waiting text, the translation or a connection failure
 * in the output box.
 */
package com.youdao.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDWebTranslationEntity;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictWebView;

/**
 * The translation tab of the main window: the text is sent to the server in the chosen direction
 * and its translation shown. A text sent to the main window as QUERY_TRAN (query type 4) is
 * translated when the tab shows.
 */
public class TranslateActivity extends DictBaseActivity implements QueryEventHandler {
    /** The directions that R.array.translation_styles names, as the server knows them. */
    private static final String[] TYPES = { "AUTO", "EN2ZH_CN", "ZH_CN2EN" };
    private EditText input;
    private Spinner direction;
    private TextView output;
    private WebDictQueryServer queryServer;
    /**
     * The last text sent for translation; onResume compares with it so a query already translated
     * is not sent again each time the tab shows.
     */
    private String translated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation);
        input = (EditText) findViewById(R.id.TranInputBox);
        output = (TextView) findViewById(R.id.TranOutputBox);
        direction = (Spinner) findViewById(R.id.TranQuerySelector);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.translation_styles, R.layout.trans_type_item);
        adapter.setDropDownViewResource(R.layout.trans_type_dropdown_item);
        direction.setAdapter(adapter);
        findViewById(R.id.TranQueryButton).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                translate(input.getText().toString().trim());
            }
        });
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DictDemo parent = getTabParentActivity();
        if (parent != null && parent.getLatestQueryType() == 4
                && !TextUtils.equals(parent.getLatestQuery(), translated)) {
            input.setText(parent.getLatestQuery());
            translate(parent.getLatestQuery());
        }
    }

    @Override
    protected void onDestroy() {
        queryServer.interrupt();
        super.onDestroy();
    }

    private void translate(String text) {
        // Blank text is ignored, and the button trims first, so a box of spaces sends nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        translated = text;
        if (getTabParentActivity() != null) {
            getTabParentActivity().setLatestQuery(text, 4);
        }
        // The spinner's position indexes TYPES, so the array resource must list the directions in
        // TYPES order: position 2 sends ZH_CN2EN.
        queryServer.asyncQueryWebTran(text, TYPES[direction.getSelectedItemPosition()], null, this);
    }

    public void beforeLoading(int query) {
        output.setText(R.string.trans_on_translating);
    }

    public void endLoading(int query) {
    }

    public void gotRenderEvent(int query, Object result) {
        if (result == null) {
            // A null result clears the output and shows the connection failure notice.
            output.setText("");
            DictWebView.notifyConnectFailed(this);
        } else {
            output.setText(((YDWebTranslationEntity) result).output);
        }
    }
}
