/*
 * Keeps the queried words newest-first, with a cursor for stepping back and forth, plus one cache
 * file per word that stores a result buffer. Adding a word moves an existing copy to the front,
 * or, when the list is full, evicts the oldest word and deletes its cache file, then points the
 * cursor at the new front. The word list is saved to and loaded from app-private storage through
 * YDDict's string helpers, and it can be shown as a pick list in a dialog. Cache files are
 * resolved inside the cache directory by getBufferFile, which both reading and writing of buffers
 * go through.
 */
package com.youdao.dict.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedList;

public class QueryWordsHistory {
    
    public interface HistoryPickCallback {
        public void pickHistory(String word);
    }
    
    private static final String bufferSuffix = ".cache";
    private static final String bufferDirectory = DictSetting.ROOT_DIR
            + "yd_historys";

    /**
     * The instance is created at class load, and its constructor creates the cache directory.
     */
    static private QueryWordsHistory instance = new QueryWordsHistory(
            DictSetting.MAX_HISTORY_NUMBER);

    private LinkedList<String> history;

    private File bufferCache;
    private int maxHistoryNumber;
    /**
     * Cursor into history: 0 is the newest entry, larger indices are older, and -1 means no entry
     * is selected.
     */
    private int position;

    private QueryWordsHistory(int maxHistoryNumber) {
        history = new LinkedList<String>();
        this.maxHistoryNumber = maxHistoryNumber;

        position = -1;
        initializeHistoryDir();
    }

    /**
     * Joins the cache directory, the word, the current app language and the suffix; if getLanguage
     * returned "en", the word "apple" would map to yd_historys/appleen.cache.
     */
    private String getBufferFileName(String word) {
        StringBuffer bufferfile = new StringBuffer();
        word = word + DictApplication.getInstance().getLanguage();
        bufferfile.append(bufferCache.getAbsolutePath()).append("/")
                .append(word).append(bufferSuffix);
        return bufferfile.toString();
    }

    /**
     * Returns null when the canonical path leaves the cache directory, for example for a word
     * containing "../", or when resolving the path fails; callers then skip the file.
     */
    private File getBufferFile(String word) {
        File file = new File(getBufferFileName(word));
        try {
            String base = bufferCache.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static QueryWordsHistory getInstance() {
        return instance;
    }

    private boolean isEqualWithCurrent(String query) {
        if (isEmpty()) {
            return false;
        }
        
        if (position < 0 || position > history.size() - 1) {
            return false;
        }

        return history.get(position).equals(query);
    }

    public void addHistory(String query) {
        addHistoryAndBuffer(query, null);
    }

    /**
     * Re-adding the word at the cursor does nothing, even with a new buffer. With a maximum of 3
     * and the list [c, b, a], adding d evicts a and its cache file, giving [d, c, b]; adding b
     * then removes it from index 2 and yields [b, d, c]. The cursor always returns to 0.
     */
    public void addHistoryAndBuffer(String query, String buffer) {
        if (TextUtils.isEmpty(query) || isEqualWithCurrent(query))
            return;

        int index = history.indexOf(query);
        if (index > -1) {
            history.remove(index);
        } else {
            if (history.size() == maxHistoryNumber) {
                // drop the oldest entry together with its cached buffer
                File oldest = getBufferFile(history.removeLast());
                if (oldest != null) {
                    oldest.delete();
                }
            }
        }

        position = 0;
        history.add(position, query);
        // A null buffer leaves any existing cache file for the word as it is.
        addHistoryBuffer(query, buffer);
    }

    public void addHistoryBuffer(String query, String buffer) {
        if (buffer != null) {
            File filename = getBufferFile(query);
            if (filename == null) {
                return;
            }

            // Overwrites the word's cache file; I/O errors are only printed, and the history entry
            // stays in place.
            try {
                OutputStreamWriter out = new OutputStreamWriter(
                        new FileOutputStream(filename));
                try {
                    YDDict.writeString(out, buffer);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void addQueryToHistory(String query) {
        addHistory(query);
    }

    public void clear() {
        history.clear();
        position = -1;
        // Deletes every file in the cache directory, not only the files of listed words; listFiles
        // returns null if the directory is missing.
        File[] files = bufferCache.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Next moves toward newer entries, so it needs the cursor above 0.
     */
    public boolean enableMoveNext() {
        if (position > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Previous moves toward older entries; with the cursor at -1 and a non-empty list this returns
     * true, and the first movePrevious returns index 0.
     */
    public boolean enableMovePrevious() {
        if (position < history.size() - 1) {
            return true;
        } else {
            return false;
        }
    }

    public CharSequence[] getAllHistory() {
        CharSequence[] allHistory = history.toArray(new CharSequence[0]);
        return allHistory;
    }

    public String getHistoryBuffer(String query) {
        File bufferfile = getBufferFile(query);
        if (bufferfile == null || !bufferfile.exists()) {
            return null;
        }

        try {
            FileInputStream in = new FileInputStream(bufferfile);
            InputStreamReader reader = new InputStreamReader(in);
            // The first character read serves only as a marker: if it is positive, the rest of the
            // file is returned and the marker's value sets the buffer's initial capacity; an empty
            // file or a zero first character gives null.
            int length = reader.read();
            if (length > 0) {
                char[] buffers = new char[1024];
                StringBuffer content = new StringBuffer(length);

                int rc = 0;
                while ((rc = reader.read(buffers)) >= 0) {
                    content.append(buffers, 0, rc);
                }

                in.close();
                reader.close();
                return content.toString();
            }

            in.close();
            reader.close();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return null;
    }

    /**
     * An index out of range gives an empty string, not null.
     */
    public String getHistoryItem(int index) {
        if (index >= 0 && index < history.size()) {
            return history.get(index);
        }
        return "";
    }

    public void initializeHistoryDir() {
        initializeHistoryDir(bufferDirectory);
    }

    public void initializeHistoryDir(String dir) {
        bufferCache = new File(dir);
        bufferCache.mkdirs();
    }

    public boolean isEmpty() {
        return history.isEmpty();
    }

    /**
     * Any failure, including a missing file on first run, leaves the list unchanged.
     */
    public void loadHistory(Context context) {
        try {
            FileInputStream in = context
                    .openFileInput(DictSetting.HISTORY_DEFAULT_FILE);
            InputStreamReader reader = new InputStreamReader(in);
            loadHistory(reader);
        } catch (Exception e) {
            return;
        }
    }

    public void loadHistory(Reader reader) throws IOException {
        // Replaces the whole list and then resets the cursor to -1.
        history.clear();
        YDDict.readStrings(reader, history);
        position = -1;
        reader.close();
    }

    public String moveNext() {
        if (!enableMoveNext()) {
            return null;
        }

        return history.get(--position);
    }

    public String movePrevious() {
        if (!enableMovePrevious()) {
            return null;
        }

        return history.get(++position);
    }

    public void saveHistory(Context context) {
        try {
            // MODE_PRIVATE replaces any previous contents of the file; the writer is closed by
            // saveHistory(Writer).
            FileOutputStream out = context.openFileOutput(
                    DictSetting.HISTORY_DEFAULT_FILE, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(out);
            saveHistory(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveHistory(Writer writer) throws IOException {
        YDDict.writeStrings(writer, history);
        writer.flush();
        writer.close();
    }

    public void showHistoryDialog(Context context, final HistoryPickCallback callback) {
        // The items are a snapshot taken when the dialog is built; which indexes that snapshot and
        // is looked up in the live list.
        new AlertDialog.Builder(context)
        .setTitle(R.string.word_history)
        .setItems(getAllHistory(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        String word = getHistoryItem(which);
                        callback.pickHistory(word);
                    }
                })
        .setNeutralButton(R.string.clear_history,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Unlike clear(), this empties the list and resets the cursor but leaves
                        // the cache files on disk.
                        history.clear();
                        position = -1;
                    }
                })
        .show();
    }
}
