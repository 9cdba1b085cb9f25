/*
 * Tests offline dictionaries end to end under Robolectric. It covers a download started from a
 * lookup page, lookups answered from the installed file, switching the dictionary off and deleting
 * it, a resumed download and a failing MD5 check, MD5 text formatting, and DictParser reading a
 * server file directly. Files live under DictSetting.ROOT_DIR, and OfflineDictManager's loaded
 * state is checked by dictionary ID. The helpers next, row, downloadVoices and serverFile let each
 * test follow the chain of activities and fetch reference bytes from the test server.
 */
package com.youdao.dict;

import static com.youdao.dict.DictTabTest.page;
import static com.youdao.dict.DictTabTest.startApp;
import static com.youdao.dict.DictTabTest.waitFor;
import static com.youdao.dict.OnlineLookupTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.youdao.dict.activity.MainDictActivity;
import com.youdao.dict.activity.OfflineDictDeleteManagerListActivity;
import com.youdao.dict.activity.OfflineDictDownloadManageListActivity;
import com.youdao.dict.activity.OfflineDictManagerActivity;
import com.youdao.dict.activity.OfflineDictManagerListActivity;
import com.youdao.dict.offlinedict.OfflineDictManager;
import com.youdao.dict.widget.DictWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class OfflineDictTest {

    /**
     * Takes the intent the activity last started, checks that it targets the expected class, and
     * builds that activity through its full setup so the test can drive it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the adapter position whose dict_name text equals name, or -1 when no row has it.
     * Each row is built fresh with a null convertView.
     */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View v = list.getAdapter().getView(i, null, list);
            if (v.toString() != null && ((android.widget.TextView) v.findViewById(R.id.dict_name)).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aDownloadedDeluxeDictionaryAnswersLookupsAndCanBeTurnedOffAndDeleted() throws Exception {
        DictDemo demo = startApp();
        MainDictActivity tab = (MainDictActivity) demo.getCurrentActivity();
        final DictWebView result = (DictWebView) tab.findViewById(R.id.DictQueryResult);
        enter(tab, "zebra");
        // The page offers the offline dictionary link for zebra. Passing its offlinedict: URL to
        // the WebViewClient opens the download list.
        waitFor(() -> page(result).contains(tab.getString(R.string.goto_offline_dict)));
        shadowOf(result).getWebViewClient().shouldOverrideUrlLoading(result, "offlinedict:zebra");
        OfflineDictDownloadManageListActivity download = next(tab, OfflineDictDownloadManageListActivity.class);
        final ListView list = download.getListView();
        // The list fills in asynchronously, and exactly two dictionaries are expected on offer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(row(list, "Deluxe English-Chinese"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download counts as done when a dialog other than the confirmation appears and its
        // message mentions 'replaces'.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("replaces"));
        assertTrue(new File(DictSetting.ROOT_DIR + "offlinedict/e2c_deluxe.dict").exists());
        // The parser test below reads ID 13 from this file, so a found index for 13 means the
        // deluxe dictionary is loaded.
        waitFor(() -> OfflineDictManager.getInstance().findIndexByID(13) != -1);

        enter(tab, "zebra");
        // With the dictionary loaded, the same word now resolves.
        waitFor(() -> page(result).contains("n. 斑马"));

        OfflineDictManagerActivity manager = Robolectric.buildActivity(OfflineDictManagerActivity.class).setup().get();
        // Manager row 0 opens the on/off list and row 1 opens the delete list.
        shadowOf(manager.getListView()).performItemClick(0);
        OfflineDictManagerListActivity onOff = next(manager, OfflineDictManagerListActivity.class);
        // Clicking the row view switches the dictionary off. The test waits for ID 13 to leave the
        // loaded set, then rebuilds the row to check the unchecked icon.
        onOff.getListView().getAdapter().getView(0, null, onOff.getListView()).performClick();
        waitFor(() -> OfflineDictManager.getInstance().findIndexByID(13) == -1);
        android.view.View redrawn = onOff.getListView().getAdapter().getView(0, null, onOff.getListView());
        assertEquals(R.drawable.btn_check_off, shadowOf(((android.widget.ImageView) redrawn.findViewById(R.id.selector))
                .getDrawable()).getCreatedFromResId());
        enter(tab, "world");
        waitFor(() -> page(result).contains("n. 世界"));
        // world still resolves, but the page must not contain 全世界 once the deluxe dictionary is
        // off.
        assertFalse(page(result).contains("全世界"));

        shadowOf(manager.getListView()).performItemClick(1);
        OfflineDictDeleteManagerListActivity delete = next(manager, OfflineDictDeleteManagerListActivity.class);
        shadowOf(delete.getListView()).performItemClick(0);
        delete.findViewById(R.id.btn_delete_dict).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(DictSetting.ROOT_DIR + "offlinedict/e2c_deluxe.dict").exists());
    }

    /** Downloads the voice dictionary with the first bytes already in its temporary file. */
    private static OfflineDictDownloadManageListActivity downloadVoices(byte[] partial) throws Exception {
        // The temporary file is written before the list opens, so the download finds those bytes
        // and resumes after them. The parent directories are created first because Files.write
        // needs them to exist.
        File temp = new File(DictSetting.ROOT_DIR + "downloadTemp/voice_us.dict.temp");
        temp.getParentFile().mkdirs();
        java.nio.file.Files.write(temp.toPath(), partial);
        OfflineDictDownloadManageListActivity download = Robolectric.buildActivity(
                OfflineDictDownloadManageListActivity.class).setup().get();
        final ListView list = download.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(row(list, "American voices"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return download;
    }

    private static byte[] serverFile(String file) throws Exception {
        // Fetches a whole file from the test server with flag=begin, as a reference copy.
        return new URL(System.getProperty("dict.server") + "/offlinedict/download?flag=begin&file=" + file)
                .openStream().readAllBytes();
    }

    @Test
    public void aResumedDownloadKeepsItsBytesAndABadFileFailsTheCheck() throws Exception {
        startApp();
        byte[] voices = serverFile("voice_us.dict");
        // Seeds the first 1000 real bytes. The finished file equals the server copy only if the
        // client kept those bytes and asked to resume.
        downloadVoices(java.util.Arrays.copyOf(voices, 1000));
        waitFor(() -> new File(DictSetting.ROOT_DIR + "offlinedict/voice_us.dict").exists());
        assertTrue(OnlineLookupTest.serverRequests().contains("flag=resume&file=voice_us.dict"));
        assertTrue(java.util.Arrays.equals(voices, java.nio.file.Files.readAllBytes(
                new File(DictSetting.ROOT_DIR + "offlinedict/voice_us.dict").toPath())));
        waitFor(() -> OfflineDictManager.getInstance().getUSVoiceDict() != -1);
        String before = OnlineLookupTest.serverRequests();
        // Once the US voice dictionary is loaded, pronunciation comes from it: a file appears
        // under offlinedictemp and the count of /speech requests stays the same.
        DictApplication.getInstance().pronounceWord("apple&type=2");
        waitFor(() -> new File(DictSetting.ROOT_DIR + "offlinedictemp").list().length > 0);
        assertEquals(OnlineLookupTest.count(before, "/speech"), OnlineLookupTest.count(OnlineLookupTest.serverRequests(), "/speech"));

        // Removes the installed file, unloads every dictionary and clears the provider's records,
        // so the second download starts as new.
        new File(DictSetting.ROOT_DIR + "offlinedict/voice_us.dict").delete();
        OfflineDictManager.getInstance().unloadAllDict();
        com.youdao.dict.offlinedict.DictOfflineDictProvider.getInstance().delete(
                android.net.Uri.parse("content://com.youdao.provider.offlinedict/dicts"), null, null);
        // A 1000-byte prefix that differs from the real file makes the joined result fail the MD5
        // check, and the file is not installed.
        OfflineDictDownloadManageListActivity bad = downloadVoices(new byte[1000]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && bad.getString(R.string.md5_check_failed_content)
                .equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        assertFalse(new File(DictSetting.ROOT_DIR + "offlinedict/voice_us.dict").exists());
    }

    @Test
    public void aFilesMd5KeepsItsLeadingZero() throws Exception {
        File file = java.nio.file.Files.createTempFile("md5", ".txt").toFile();
        java.nio.file.Files.write(file.toPath(), "word8".getBytes("UTF-8"));
        // The expected digest begins with a 0, so the hex text must keep its leading zero and stay
        // 32 characters long.
        assertEquals("0fbaf8208e5c288415055eab60349382", com.youdao.dict.common.utils.Util.getFileMD5(file.getPath()));
    }

    @Test
    public void theParserFindsWordsInEveryBlockOfAServerFile() throws Exception {
        startApp();
        File file = new File(DictSetting.ROOT_DIR + "deluxe_rules.dict");
        java.nio.file.Files.write(file.toPath(), serverFile("e2c_deluxe.dict"));
        com.youdao.dict.offlinedict.DictParser parser = new com.youdao.dict.offlinedict.DictParser(file.getPath(), "rules");
        // A copy of the deluxe file is read directly, without the manager, and reports encryption
        // and ID 13.
        assertTrue(parser.isEncrypted());
        assertEquals(13, parser.getDictID());
        assertTrue(parser.queryDefinition("apple").contains("n. 苹果"));
        assertTrue(parser.queryDefinition("zebra").contains("n. 斑马"));
        // apple, zebra, Music and good morning are all found across the file's blocks, including a
        // capitalized form and a two-word phrase.
        assertTrue(parser.queryDefinition("Music").contains("n. 音乐"));
        assertTrue(parser.queryDefinition("good morning").contains("早上好"));
        assertFalse(parser.hasTrans("aardvark"));
        assertFalse(parser.hasTrans("mouse"));
        // The second suggestion for net is network.
        assertEquals("network", parser.querySuggests("net")[1]);

        // A file cut short inside its index finds nothing.
        java.nio.file.Files.write(file.toPath(), java.util.Arrays.copyOf(serverFile("e2c_deluxe.dict"), 120));
        parser = new com.youdao.dict.offlinedict.DictParser(file.getPath(), "short");
        assertEquals(13, parser.getDictID());
        // The ID still reads as 13, yet no definition is found, and the first suggestion is the
        // query word itself.
        assertEquals(null, parser.queryDefinition("zebra"));
        assertEquals("zebra", parser.querySuggests("zebra")[0]);
        assertFalse(parser.hasTrans("zebra"));
    }
}
