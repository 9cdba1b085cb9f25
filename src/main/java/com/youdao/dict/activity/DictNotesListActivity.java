/*
 * Shows the wordbook through a DictNotesListAdapter over the cursor that the base class's
 * beginQueryAllNote loads. It requeries after every change: on resume, after a sort switch, a
 * delete, a clear-all or a finished sync. Syncing runs on a DictNotesSyncServer started from the
 * login dialog and reports back through syncHandler. syncHandler saves the logged-in user, passes
 * it to the database operator and the adapter, and hides the progress view when the sync ends or
 * the login fails. List positions map to cursor rows through getRealPosition, whose negative
 * values mark rows that are not words.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictDemo;
import com.youdao.dict.R;
import com.youdao.dict.controller.UIOperateController;
import com.youdao.dict.db.ReviewPlanDataBaseOperator;
import com.youdao.dict.notes.DictNotesSyncServer;
import com.youdao.dict.widget.DictNotesListAdapter;
import com.youdao.dict.widget.DictNotesListAdapter.DictNoteListShowMode;

/**
 * The notes tab of the main window: the words of the wordbook, grouped by first letter or by
 * date, filtered by tag; a word can be looked up or deleted, all can be cleared, and the wordbook
 * syncs with the server after a login. The player plays the words.
 */
public class DictNotesListActivity extends BasicNoteListActivity {
    /**
     * A private preferences file that keeps the last logged-in user under "preUser".
     */
    private static final String PREFERENCES = "DictNotesListPRE";
    private int showMode = DictNoteListShowMode.ALWAYS_SHOW_DETAIL;

    /**
     * Messages come from the sync server; handling them here lets the code touch views on the
     * thread that created this activity.
     */
    private final Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DictNotesSyncServer.LOGIN_ERROR:
                endSync();
                Toast.makeText(DictNotesListActivity.this, R.string.dict_note_list_login_error,
                        Toast.LENGTH_SHORT).show();
                break;
            case DictNotesSyncServer.LOGIN_SUCCESS:
                // The progress view stays visible after a successful login; only LOGIN_ERROR and
                // SYNC_FINISHED call endSync.
                String user = msg.getData().getString("username");
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                        .putString("preUser", user).commit();
                DictApplication.getInstance().getReviewPlanDataBaseOperator().setUser(user);
                ((DictNotesListAdapter) adapt).changeUser(user);
                break;
            case DictNotesSyncServer.SYNC_FINISHED:
                endSync();
                // An arg1 of 1 shows the success toast; any other value shows the failure toast.
                Toast.makeText(DictNotesListActivity.this, msg.arg1 == 1
                        ? R.string.dict_note_list_sync_success : R.string.dict_note_list_sync_failed,
                        Toast.LENGTH_SHORT).show();
                // Requeries so the words that came in through the sync appear.
                beginQueryAllNote();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses an empty user name when no one has logged in yet.
        adapt = new DictNotesListAdapter(this, getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE).getString("preUser", ""));
        ((DictNotesListAdapter) adapt).setShowMode(showMode);
        setListAdapter(adapt);
        registerForContextMenu(getListView());
        findViewById(R.id.btn_sort).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ReviewPlanDataBaseOperator notes = DictApplication.getInstance()
                        .getReviewPlanDataBaseOperator();
                // Flips between spell and date order; any mode other than SORT_BY_SPELL switches
                // to spell.
                notes.setOrderByMode(notes.getSortMode() == ReviewPlanDataBaseOperator.SORT_BY_SPELL
                        ? ReviewPlanDataBaseOperator.SORT_BY_DATE : ReviewPlanDataBaseOperator.SORT_BY_SPELL);
                beginQueryAllNote();
            }
        });
        findViewById(R.id.btn_display).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Changing the display only redraws the rows with the new mode; there is no
                // requery, because the data stays the same.
                showMode = showMode == DictNoteListShowMode.ONLY_SHOW_WORD
                        ? DictNoteListShowMode.ALWAYS_SHOW_DETAIL : DictNoteListShowMode.ONLY_SHOW_WORD;
                ((DictNotesListAdapter) adapt).setShowMode(showMode);
                adapt.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(DictNotesListActivity.this, DictNotesPlayerActivity.class));
            }
        });
        findViewById(R.id.btn_sync).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries each time the tab comes back into view, so the list matches the database.
        beginQueryAllNote();
    }

    @Override
    protected int getQueryToken() {
        return UIOperateController.LOAD_NOTE_FINISH_TOKEN;
    }

    @Override
    protected int getlayoutID() {
        return R.layout.dict_notes_list;
    }

    private void showLogin() {
        final View form = View.inflate(this, R.layout.dialog_text_entry, null);
        final SharedPreferences settings = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        ((EditText) form.findViewById(R.id.userid)).setText(settings.getString("preUser", ""));
        new AlertDialog.Builder(this).setTitle(R.string.dict_note_list_login).setView(form)
                .setPositiveButton(R.string.dict_note_list_sync, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DictNotesSyncServer sync = new DictNotesSyncServer(syncHandler,
                                DictNotesListActivity.this);
                        sync.setUseridAndpassword(
                                ((EditText) form.findViewById(R.id.userid)).getText().toString().trim(),
                                ((EditText) form.findViewById(R.id.password)).getText().toString());
                        // The sync flag and the progress view are set before start(), so they are
                        // already in place when the first handler message calls endSync.
                        DictApplication.getInstance().setIsSync(true);
                        findViewById(R.id.dict_sync_progress).setVisibility(View.VISIBLE);
                        sync.start();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    private void endSync() {
        DictApplication.getInstance().setIsSync(false);
        findViewById(R.id.dict_sync_progress).setVisibility(View.GONE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Negative positions are not words and are ignored.
        if (adapt.getRealPosition(position) >= 0) {
            lookUp(adapt.getRealPosition(position));
        }
    }

    private void lookUp(int row) {
        // Moves the shared cursor to the row, then reads its "word" column.
        mCursor.moveToPosition(row);
        // DictDemo handles QUERY_DICT by storing the word and switching to its dict tab.
        startActivity(new Intent(this, DictDemo.class).setAction(DictDemo.QUERY_DICT)
                .putExtra("query", mCursor.getString(mCursor.getColumnIndex("word"))));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int row = adapt.getRealPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        // The menu is inflated only for word rows, so onContextItemSelected always receives a row
        // of 0 or more.
        if (row >= 0) {
            getMenuInflater().inflate(R.menu.list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int row = adapt.getRealPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (item.getItemId() == R.id.list_item_look_up) {
            lookUp(row);
        } else if (item.getItemId() == R.id.list_item_delete) {
            ((DictNotesListAdapter) adapt).deleteNote(row);
            beginQueryAllNote();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clear) {
            // Asks for confirmation before deleting every note.
            new AlertDialog.Builder(this).setTitle(R.string.dict_note_list_delete_all_notes)
                    .setMessage(R.string.dict_note_list_delete_warning)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((DictNotesListAdapter) adapt).deleteAllNotes();
                            beginQueryAllNote();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
            return true;
        }
        if (item.getItemId() == R.id.plan) {
            DicReviewPlanManager.startActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
