/*
 * Checks the note-sync rules under Robolectric without the UI: how a sync request renders its
 * actions as XML, how a server reply parsed by the SAX handler changes the local notes provider,
 * and how the provider's bulk insert treats a row with no word. The reply test first builds local
 * notes through WebDictQueryServer and marks one as synced. It then feeds two replies through
 * handlers that share one database operator and reads the provider back after each.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNoteSyncServerRequest;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;
import com.youdao.dict.parser.NoteSyncReturnedXMLHandler;
import com.youdao.dict.web.WebDictQueryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class NoteSyncRulesTest {

    @Test
    public void aCommitCarriesItsActionsAndAnUpdateNone() {
        // By the assertions below, a third argument of 1 renders a commit operation and 0 renders
        // an update.
        DictNoteSyncServerRequest commit = new DictNoteSyncServerRequest("7", "8", 1);
        commit.insertAddAction("tea", "ti:", "n. 茶", "daily", "1700000000");
        commit.insertDeleteAction("cat");
        String xml = commit.toString();
        assertTrue(xml.contains("<operation>commit</operation>"));
        assertTrue(xml.contains("<action type=\"add\"><word><![CDATA[tea]]></word>"));
        assertTrue(xml.contains("<tags><![CDATA[daily]]></tags>"));
        // A delete action carries a local timestamp ahead of its word.
        assertTrue(xml.contains("<action type=\"del\"><localTimestamp>"));
        assertTrue(xml.contains("<word><![CDATA[cat]]></word>"));
        DictNoteSyncServerRequest update = new DictNoteSyncServerRequest("7", "8", 0);
        update.insertAddAction("tea", "ti:", "n. 茶", "", "1700000000");
        // An update request leaves the added action out entirely, so no trace of the word appears.
        assertFalse(update.toString().contains("tea"));
        assertTrue(update.toString().contains("<operation>update</operation>"));
    }

    private static boolean has(String word) {
        // Looks the word up through the provider singleton that the sync code also uses. The
        // cursor is closed before the method returns whether any row matched.
        Cursor c = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.CONTENT_URI,
                null, "word=?", new String[] { word }, null);
        boolean found = c.getCount() > 0;
        c.close();
        return found;
    }

    @Test
    public void aReplyAddsNewWordsDeletesSyncedOnesAndKeepsPendingOnes() throws Exception {
        // Nulls the provider's static instance field by reflection before this test adds any note.
        ReflectionHelpers.setStaticField(DictNotesProvider.class, "instance", null);
        WebDictQueryServer server = new WebDictQueryServer(RuntimeEnvironment.getApplication());
        server.addNote("tea", "n. 茶", "ti:", "lily@163.com");
        server.addNote("cat", "n. 猫", "kæt", "lily@163.com");
        // Setting isdeleted to 0 on cat marks it as synced, while tea is left as addNote stored
        // it, the pending case. The reply below treats the two differently.
        android.content.ContentValues synced = new android.content.ContentValues();
        synced.put("isdeleted", 0);
        DictNotesProvider.getInstance().update(DictNotes.DictNotesColumns.CONTENT_URI, synced,
                "word=?", new String[] { "cat" });

        DictNoteSyncServerDataBaseOperator db = new DictNoteSyncServerDataBaseOperator(
                RuntimeEnvironment.getApplication(), "lily@163.com", "lily@163.com");
        NoteSyncReturnedXMLHandler reply = new NoteSyncReturnedXMLHandler(
                RuntimeEnvironment.getApplication(), "lily@163.com", db);
        // The reply adds water, re-adds tea with another translation and deletes cat. Its two max
        // timestamps, 12 and 13, are read back as strings.
        String xml = "<response><errcode>0</errcode><maxServerTimestamp>12</maxServerTimestamp>"
                + "<maxRemServerTimestamp>13</maxRemServerTimestamp><actionlist>"
                + "<action type=\"add\"><word>water</word><serverTimestamp>10</serverTimestamp>"
                + "<phonetic>[ˈwɔːtə]</phonetic><trans>n. 水  v. 浇水</trans><tags>daily</tags>"
                + "<addtime>1700000000</addtime><progress>-1</progress><remModifyTime>0</remModifyTime></action>"
                + "<action type=\"add\"><word>tea</word><serverTimestamp>11</serverTimestamp><trans>old</trans></action>"
                + "<action type=\"del\"><word>cat</word><serverTimestamp>12</serverTimestamp></action>"
                + "</actionlist></response>";
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), reply);
        assertEquals("12", reply.getServerTimeStamp());
        assertEquals("13", reply.getRemServerTimeStamp());
        assertTrue(has("water"));
        // cat was marked synced, so the reply's del action removes it.
        assertFalse(has("cat"));
        Cursor c = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.CONTENT_URI,
                null, "word=?", new String[] { "water" }, null);
        c.moveToFirst();
        // The double space in the translation becomes ' | ', so 'n. 水  v. 浇水' is stored as 'n. 水 |
        // v. 浇水'.
        assertEquals("n. 水 | v. 浇水", c.getString(c.getColumnIndex("detail")));
        c.close();
        c = DictNotesProvider.getInstance().query(DictNotes.DictNotesColumns.CONTENT_URI,
                null, "word=?", new String[] { "tea" }, null);
        c.moveToFirst();
        // tea was still pending, so the reply's 'old' translation did not replace the local one.
        assertEquals("n. 茶", c.getString(c.getColumnIndex("detail")));
        c.close();

        // A word synced again with a tag it already has keeps the rest of the reply.
        xml = "<response><errcode>0</errcode><actionlist><action type=\"add\"><word>water</word>"
                + "<serverTimestamp>14</serverTimestamp><tags>daily;home</tags></action><action type=\"add\">"
                + "<word>milk</word><serverTimestamp>15</serverTimestamp></action></actionlist></response>";
        // A fresh handler parses the second reply but shares the same database operator.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                new NoteSyncReturnedXMLHandler(RuntimeEnvironment.getApplication(), "lily@163.com", db));
        // milk comes after water in the same batch, so finding it shows the repeated tag did not
        // stop the rest.
        assertTrue(has("milk"));

        // A row without a word is passed over, and the rest of the batch is stored.
        android.content.ContentValues empty = new android.content.ContentValues();
        empty.put("word", "");
        android.content.ContentValues juice = new android.content.ContentValues();
        juice.put("word", "juice");
        // The returned count is 2, the number of rows passed in, even though the empty-word row is
        // skipped.
        assertEquals(2, DictNotesProvider.getInstance().bulkInsert(DictNotes.DictNotesColumns.CONTENT_URI,
                new android.content.ContentValues[] { empty, juice }));
        assertTrue(has("juice"));
    }
}
