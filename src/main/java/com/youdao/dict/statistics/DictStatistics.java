/*
 * Keeps one process-wide set of usage counters, indexed by the constants inherited from
 * DictStatisticsDefine, and renders them either as an HTML table or as a query-string fragment.
 * Callers bump counters through increase, persist and restore them with save and read against the
 * application's base context, and use overOneDay to decide when reset should zero the counts and
 * start a new period.
 */
package com.youdao.dict.statistics;

import android.text.format.Time;

import com.youdao.dict.DictApplication;
import com.youdao.dict.offlinedict.OfflineDictManager;

import java.util.Iterator;
import java.util.Map;

public class DictStatistics extends DictStatisticsDefine {

    private static DictStatistics instance = new DictStatistics();
    
    private DictStatistics() { 
        // Sized to LAST_TOKEN, so valid indices run from 0 to LAST_TOKEN - 1; the base constructor
        // has already filled statItems before this line runs.
        statistics = new int[LAST_TOKEN];
        clean();
        beginTime = System.currentTimeMillis();
    }

    public static DictStatistics getInstance() {
        return instance;
    }

    private void renderHtmlStatisticItem(final StringBuffer sb, final String itemName, int itemIndex) {
        sb.append("<tr><td><b>");
        sb.append(itemName);
        sb.append("</b></td><td>");
        sb.append(statistics[itemIndex]);
        sb.append("</td></tr>");
    }
    
    private void renderHtmlStatisticValue(final StringBuffer sb, final String itemName, final String itemValue) {
        sb.append("<tr><td><b>");
        sb.append(itemName);
        sb.append("</b></td><td>");
        sb.append(itemValue);
        sb.append("</td></tr>");
    }
    
    public void clean() {
        for (int i = 0; i < statistics.length; i++)
            statistics[i] = 0;
    }
    
    /**
     * 以HTML表格形式生成所有统计项的报告
     */
    public String getHtmlReport() {
        final Time t = new Time();
        t.setToNow();
        final StringBuffer sb = new StringBuffer();
        sb.append("<html><body><table>");
        // Rows come out in HashMap iteration order, not in index order.
        Iterator<Map.Entry<Integer, String>> iter = statItems.entrySet().iterator();       
        while(iter != null && iter.hasNext()) {
            Map.Entry<Integer, String> ite = iter.next();
            if (ite != null) {
                renderHtmlStatisticItem(sb, ite.getValue(), ite.getKey());
            }
        }
        renderHtmlStatisticValue(sb, "DictLibNum", 
                String.valueOf(OfflineDictManager.getInstance().getDictCount()));
        renderHtmlStatisticValue(sb, "DictLibActive", 
                String.valueOf(OfflineDictManager.getInstance().getActiveDictCount()));
        sb.append("</table></body></html>");
        return sb.toString();
    }
    
    /**
     * Out-of-range indices are ignored without error; returning this lets calls chain, as in
     * increase(A).increase(B).
     */
    public DictStatistics increase(int pos) {
        if (pos >= 0 && pos < statistics.length) {
            statistics[pos]++;
        }
        return this;
    }
    
    public void increase(int pos, int value) {
        if (pos >= 0 && pos < statistics.length) {
            statistics[pos] += value;
        }
    }

    /**
     * True only once more than 86,400,000 ms (24 hours) have passed since beginTime, which the
     * constructor, reset and read set.
     */
    public boolean overOneDay() {
        long now = System.currentTimeMillis();
        if ((now - beginTime) > 1000 * 24 * 60 * 60) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the inherited read with the application's base context; see that method for how
     * stored counts are merged.
     */
    public void read() {
        read(DictApplication.getInstance().getBaseContext());
    }
    
    public void reset() {
        clean();
        beginTime = System.currentTimeMillis();
    }
    
    public void save() {
        save(DictApplication.getInstance().getBaseContext());
    }
    
    @Override
    public String toString() {
        //format: &a=1&b=2&c=3
        final StringBuffer sb = new StringBuffer();
        // Produces the same fragment as the inherited builder, starting with StatDuration.
        appendStatisticsToBuffer(sb);
        return sb.toString();
    }
}
