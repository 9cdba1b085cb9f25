/*
 * Tests two rules through their direct methods: when DictApplication prefers the web over the
 * bundled dictionary, and how QueryWordsHistory keeps order, size and cached pages. network
 * installs a shadow active connection, and webFirst stores a query type and reads back the
 * decision, so each check depends on the network state set just before it.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.youdao.dict.history.QueryWordsHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

    private static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected flag sets both the detailed state and the state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * The preference is committed before the decision is read, so each call sees its own query
     * type.
     */
    private static boolean webFirst(String queryType) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("choose_query_type", queryType).commit();
        return DictApplication.getInstance().isQueryWebFirst();
    }

    @Test
    public void theQueryTypeSettingChoosesBetweenTheBundledDictionaryAndTheWeb() {
        // On a connected mobile network, only type "2" chooses the web; type "3" does so only on
        // Wi-Fi, and with no connection even type "2" does not.
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(webFirst("1"));
        assertTrue(webFirst("2"));
        assertFalse(webFirst("3"));
        network(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(webFirst("3"));
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(webFirst("2"));
    }

    @Test
    public void theHistoryKeepsTheNewestWordsOnceEachAndDropsTheOldestWithItsPage() {
        QueryWordsHistory history = QueryWordsHistory.getInstance();
        history.clear();
        // Only word0 gets a cached page, so dropping the oldest entry can be seen through its
        // buffer.
        history.addHistoryAndBuffer("word0", "<html>0</html>");
        for (int i = 1; i < DictSetting.MAX_HISTORY_NUMBER; i++) {
            history.addHistory("word" + i);
        }
        assertNotNull(history.getHistoryBuffer("word0"));
        // Re-adding word1 moves it to the front without a duplicate; with a limit of 3 the order
        // goes from word2, word1, word0 to word1, word2, word0.
        history.addHistory("word1");
        assertEquals("word1", history.getHistoryItem(0));
        assertEquals(DictSetting.MAX_HISTORY_NUMBER, history.getAllHistory().length);
        // One more word pushes out the oldest, word0, along with its page, leaving word2 last.
        history.addHistory("last");
        assertEquals(DictSetting.MAX_HISTORY_NUMBER, history.getAllHistory().length);
        assertEquals("word2", history.getHistoryItem(DictSetting.MAX_HISTORY_NUMBER - 1));
        assertNull(history.getHistoryBuffer("word0"));
        assertFalse(history.enableMoveNext());
        // After stepping back to word1, adding word1 again keeps the order, so moveNext still
        // reaches "last".
        assertEquals("word1", history.movePrevious());
        history.addHistory("word1");
        assertEquals("last", history.moveNext());
    }
}
