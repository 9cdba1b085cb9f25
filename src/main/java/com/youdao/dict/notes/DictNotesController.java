/*
 * Tracks one looked-up word, its web result HTML and the signed-in user, and decides whether that
 * word can be added to, found in, or removed from the notes. Callers set the word and translation
 * together through setWordAndTranToNote, then ask hasWebTranslation, inLocalDict or inNotes.
 * addToNote extracts a plain-text translation from the HTML with getWebTrans and hands it, with
 * the word, user and local-dictionary flag, to the query server.
 */
package com.youdao.dict.notes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.web.WebDictQueryServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DictNotesController {

    private final static String TAG = "DictNotesController";

    private Context context;
    private WebDictQueryServer queryServer;
    /**
     * Word as spelled inside tran when it is found there (see getWebWord), otherwise as given.
     */
    private String word;
    private String loginUser;
    /**
     * Raw HTML of the web result for word; null when only a word was set.
     */
    private String tran;

    public DictNotesController(Context context, WebDictQueryServer queryServer) {
        this.context = context;
        this.queryServer = queryServer;
    }

    /**
     * Extracts a plain-text translation from result HTML by trying three sections in turn and
     * stripping tags from whatever matched; returns an empty string when none match.
     */
    private static String getWebTrans(String net) {
        /*
        <font class="title_text">网络释义</font>
        */
	    int rid = R.string.get_en_trans;
	    // Picks the dictionary section title for the current language; ids outside 0 to 3 keep the
	    // English title.
	    switch(DictApplication.getInstance().getLanguageId()){
	    case 0:
	        rid = R.string.get_en_trans;
	        break;
	    case 1:
	        rid = R.string.get_jp_trans;
	        break;
	    case 2:
	        rid = R.string.get_kor_trans;
	        break;
	    case 3:
	        rid = R.string.get_fran_trans;
	        break;
	    }
        // Captures the items of the first list under the dictionary title, with surrounding
        // whitespace trimmed by the \S anchors.
        String patternDict = "(?s)<font class=\"title_text\">"
    		+ Util.getString(rid)
            + "</font>.*?<div>\\s*<ul>\\s*<li>\\s*(\\S.*?\\S)\\s*</li>\\s*</ul>\\s*</div>";
        String patternWeb = 
                "(?s)<font class=\"title_text\">" + Util.getString(R.string.get_web_trans)
                + "</font>.*?<li><strong>(.*?)</strong></li>"
                ;
        Pattern p = Pattern.compile(patternDict, Pattern.DOTALL);
        Matcher m = p.matcher(net);
        if (m.find()) {
            int start = m.start(1);
            int end = m.end(1);
            String temp = net.substring(start, end);

            // Joins the list items before the remaining tags are removed, e.g. "a</li> <li>b"
            // becomes "a | b".
            temp = temp.replaceAll("\\s*</li>\\s*<li>\\s*", " | ");
            temp = temp.replaceAll("<[^>]*?>", ""); // html

            return temp;
        } else {
            p = Pattern.compile(patternWeb, Pattern.DOTALL);
            m = p.matcher(net);
            String temp = "";
            if(m.find()) {
                temp = m.group(1);
            } 
            temp = temp.replaceAll("<[^>]*?>", "");
            // Falls back to the first bold entry after the words section title when the web
            // section gave nothing.
            if(TextUtils.isEmpty(temp)) {
                Log.v(TAG, "trans: get empty trans");
                p = Pattern.compile(
                        "(?s)<div style='margin-left:9px'><strong>" + Util.getString(R.string.get_words_trans)
                                + "</strong>.*?<strong>(.*?)</strong>",
                        Pattern.DOTALL);
                m = p.matcher(net);
                if(m.find()) {
                    temp = m.group(1);
                }    
            }
            return temp.replaceAll("<[^>]*?>", "");
        }
    }

    public boolean addToNote() {
        return queryServer.addNote(word, getWebTranslation(), loginUser, inLocalDict());
    }

    public void clearWordToNote() {
        setWordToNote(null);
    }

    /**
     * Adding is allowed only for a non-empty word that has a web translation section or an English
     * local entry.
     */
    public boolean enableAddToNotes() {
        if (!hasWord() ||
                (!hasWebTranslation() && !inLocalDict())) {
            return false;
        }
        return true;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public String getWebTranslation() {
        return hasWebTranslation() ? getWebTrans(tran) : null;
    }

    /**
     * Returns word with the letter case it has in tran, searching case-insensitively after the
     * first "<strong" tag, e.g. "bbc" against "<strong>BBC</strong>" gives "BBC"; otherwise word
     * comes back unchanged.
     */
    public String getWebWord(String word) {
        String ret = word;
        if (hasWebTranslation()) {
            int pos = tran.indexOf("<strong");
            if (pos >= 0) {
                pos = tran.toLowerCase().indexOf(word.toLowerCase(), pos);
                if (pos >= 0) {
                    ret = tran.substring(pos, pos + word.length());
                }
            }
        }

        return ret;
    }

    public boolean hasWebTranslation() {
        if (hasWord() && !TextUtils.isEmpty(tran)) {
            // A translation counts only when the configured marker text is a whole element body
            // between > and <.
            final String regx = ">" + Util.getString(R.string.web_trans_regx) + "<";
            Matcher matcher = Pattern.compile(regx).matcher(tran);
            return matcher.find();
        }
        return false;
    }

    public boolean hasWord() {
        return !TextUtils.isEmpty(word);
    }

    public boolean inLocalDict() {
        if (hasWord()) {
            // the local dictionary only covers English
            if (DictApplication.getInstance().getLanguageId() != 0) {
                return false;
            }
            return queryServer.inLocalDict(word);
        }
        return false;
    }

    public boolean inNotes() {
        if (! hasWord()) {
            return false;
        }
        Cursor cursor;
        // Signed-out lookups match notes stored with no user or an empty user name, while
        // signed-in ones match only that user; rows flagged deleted are skipped in both cases.
        if (! isLogin()) {
            cursor = DictNotesProvider.getInstance().query(
                DictNotes.DictNotesColumns.CONTENT_URI,
                new String[] { "word" },
                "word=? AND isdeleted<>1 AND (username=? OR username is null)",
                new String[] { word, "" },
                null
            );
        }
        else {
            cursor = DictNotesProvider.getInstance().query(
                    DictNotes.DictNotesColumns.CONTENT_URI,
                    new String[] { "word" },
                    "word=? AND isdeleted<>1 AND username=?",
                    new String[] { word, loginUser },
                    null
            );
        }
        // Only the row count is needed, so the cursor is closed at once.
        boolean b = cursor.getCount() > 0;
        cursor.close();
        return b;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(loginUser);
    }

    public boolean removeFromNote() {
        return queryServer.deleteNote(word);
    }

    public void setLoginUser(String user) {
        this.loginUser = user;
    }

    /*webTrans: <strong>b</strong><div><ul style="list-style-type: decimal;"><li>b</li><li>B</li><li>B-</li><li>br乱码/g</li><li>b-1</li></ul></div>*/
    public void setWordAndTranToNote(String word, String trans) {
        // tran is assigned first because getWebWord reads it to fix the word's case.
        this.tran = trans;
        this.word = getWebWord(word);
    }

    /**
     * set with null as tran
     * @param word
     */
    public void setWordToNote(String word) {
        setWordAndTranToNote(word, null);
    }
}
