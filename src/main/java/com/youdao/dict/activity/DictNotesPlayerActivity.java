/*
 * Loads all notes into one cursor and wraps it in a DictNotesPlayList, which decides the current
 * row. Each word is rendered by asking a WebDictQueryServer thread for its local dictionary entry.
 * The answer comes back in gotRenderEvent, which draws it in one of three ways. Auto play is a
 * Runnable on a Handler that advances and reposts itself every INTERVALS[interval] seconds while
 * playing stays true. The options menu opens single-choice dialogs checked at the current setting,
 * and choose applies the index the user picks.
 */
package com.youdao.dict.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.notes.DictNotesPlayList;
import com.youdao.dict.web.WebDictQueryServer;
import com.youdao.dict.web.WebDictQueryServer.QueryEventHandler;
import com.youdao.dict.widget.DictWebView;

/**
 * The notes player: steps through the wordbook one word a page, by hand or every few seconds, in
 * order or at random, once or repeated, with the definition shown at once, after a delay or on a
 * tap (the arrays notes_*_list name the choices).
 */
public class DictNotesPlayerActivity extends DictBaseActivity implements QueryEventHandler {
    /**
     * Seconds per word, indexed by interval, so notes_interval_list must list its choices in the
     * same order; the default index 0 means 3 s.
     */
    private static final int[] INTERVALS = { 3, 5, 10 };
    private DictWebView page;
    private WebDictQueryServer queryServer;
    private Cursor notes;
    private DictNotesPlayList playList;
    /**
     * The index chosen from notes_show_detail_list: 1 calls showDelayDetail, 2 calls
     * showHiddenDetail, and anything else calls showLocalDictForPlayer.
     */
    private int detailMode;
    private int interval;
    private boolean random;
    private boolean repeat;
    private boolean playing;
    private final Handler handler = new Handler();
    private final Runnable playNext = new Runnable() {
        public void run() {
            // Moves before reposting, so show() can clear playing at the end of the list and stop
            // the chain.
            move(true);
            if (playing) {
                // For example, interval 1 gives 5 * 1000 = 5000 ms.
                handler.postDelayed(this, INTERVALS[interval] * 1000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dict_notes_player);
        page = (DictWebView) findViewById(R.id.wv_NotesPlay);
        page.getSettings().setJavaScriptEnabled(true);
        queryServer = new WebDictQueryServer(this);
        queryServer.start();
        notes = DictApplication.getInstance().getReviewPlanDataBaseOperator().getAllNotes();
        playList = new DictNotesPlayList(notes);
        // The list is generated once here, so it has an order before the first show().
        playList.reGenerateRandomList();
        findViewById(R.id.btn_previous).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                move(false);
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                move(true);
            }
        });
        findViewById(R.id.btn_play).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                playing = !playing;
                // Removing any pending run first keeps only one chain alive, even when the button
                // is pressed twice quickly.
                handler.removeCallbacks(playNext);
                if (playing) {
                    handler.postDelayed(playNext, INTERVALS[interval] * 1000L);
                }
            }
        });
        show();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the cursor closes, so playNext cannot reach show() on a
        // closed cursor.
        handler.removeCallbacks(playNext);
        queryServer.interrupt();
        notes.close();
        super.onDestroy();
    }

    private void move(boolean forward) {
        if (forward) {
            playList.moveNext();
        } else {
            playList.movePre();
        }
        show();
    }

    private void show() {
        int row = playList.getCurrentPos();
        // A negative position means there is nothing to show, for example an empty wordbook, so
        // auto play stops.
        if (row < 0) {
            playing = false;
            return;
        }
        notes.moveToPosition(row);
        // Returns at once; the entry arrives later in gotRenderEvent.
        queryServer.asyncQueryLocalDictForPlayer(notes.getString(notes.getColumnIndex("word")), this);
    }

    /**
     * Required by QueryEventHandler; the player has nothing to do before or after loading.
     */
    public void beforeLoading(int query) {
    }

    public void endLoading(int query) {
    }

    public void gotRenderEvent(int query, Object result) {
        YDLocalDictEntity entity = (YDLocalDictEntity) result;
        if (detailMode == 1) {
            page.showDelayDetail(entity);
        } else if (detailMode == 2) {
            page.showHiddenDetail(entity);
        } else {
            page.showLocalDictForPlayer(entity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int list;
        int checked;
        switch (item.getItemId()) {
        case R.id.select_interval:
            list = R.array.notes_interval_list;
            checked = interval;
            break;
        case R.id.select_random_mode:
            list = R.array.notes_random_play_list;
            // The booleans map to index 0 or 1, matching the order of the choice arrays.
            checked = random ? 1 : 0;
            break;
        case R.id.select_repeat_mode:
            list = R.array.notes_repeat_play_list;
            checked = repeat ? 1 : 0;
            break;
        case R.id.select_show_detail:
            list = R.array.notes_show_detail_list;
            checked = detailMode;
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        new AlertDialog.Builder(this).setTitle(item.getTitle())
                .setSingleChoiceItems(list, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // item is final because this listener captures it to know which setting it
                        // is changing.
                        choose(item.getItemId(), which);
                        dialog.dismiss();
                    }
                }).show();
        return true;
    }

    private void choose(int setting, int which) {
        if (setting == R.id.select_interval) {
            // The new interval applies from the next repost; a run that is already pending keeps
            // its old delay.
            interval = which;
        } else if (setting == R.id.select_random_mode) {
            random = which == 1;
            playList.setRandomMode(random);
            // Rebuilds the order and redraws the current word, so the change shows at once.
            playList.reGenerateRandomList();
            show();
        } else if (setting == R.id.select_repeat_mode) {
            repeat = which == 1;
            // Changing repeat only affects later moves, so the current page is not redrawn.
            playList.setRepeatMode(repeat);
        } else {
            detailMode = which;
            // Redraws the current word with the new detail mode.
            show();
        }
    }
}
