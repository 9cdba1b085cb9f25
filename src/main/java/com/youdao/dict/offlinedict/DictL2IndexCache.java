/*
 * Keeps, per dictionary name, an Index2 array sorted by word and answers lookups on it by binary
 * search. After addToCache registers an array, getDataOffset returns the offset stored for a word,
 * matched exactly or case-insensitively, while getBeginIndex finds the first entry not below a
 * prefix and getSuggestWords scans forward from such an index for words starting with it. Lookups
 * on an unregistered name return WORD_NOT_FOUND or null.
 */
package com.youdao.dict.offlinedict;

import com.youdao.dict.offlinedict.DictFileReader.Index2;

import java.util.ArrayList;
import java.util.HashMap;

public class DictL2IndexCache {
    public static final int WORD_NOT_FOUND = -1;
    private static DictL2IndexCache instance = null;
    private HashMap<String, Index2[]> map = null;

    public DictL2IndexCache() {
        this.map = new HashMap<>();
    }

    /**
     * Lower-bound search over a non-empty array: for {a, b, c} and b, mid 1 sets end to 1, mid 0
     * sets start to 1, and index 1 matches.
     */
    private int doBinarySearch(String word, String dictName) {
        Index2[] index2s = getIndex(dictName);
        int start = 0;
        int end = index2s.length - 1;
        while (start < end) {
            int mid = (start + end) / 2;
            if (index2s[mid].word.compareTo(word) >= 0) {
                end = mid;
            } else {
                start = mid + 1;
            }
        }
        return index2s[start].word.compareTo(word) == 0 ? start : WORD_NOT_FOUND;
    }

    /**
     * Compares lowercased entries with word as given, so a match needs word in lower case. end is
     * exclusive and an exact hit returns at once; any exception in a comparison yields
     * WORD_NOT_FOUND.
     */
    private int doBinarySearchIgnoreCase(String word, String dictName) {
        Index2[] index2s = getIndex(dictName);
        int start = 0;
        int end = index2s.length;
        while (start < end - 1) {
            int mid = (start + end) / 2;
            int comp;
            try {
                comp = index2s[mid].word.toLowerCase().compareTo(word);
            } catch (Exception e) {
                return WORD_NOT_FOUND;
            }
            if (comp == 0) {
                return mid;
            }
            if (comp < 0) {
                start = mid;
            } else if (comp > 0) {
                end = mid;
            }
        }
        return index2s[start].word.toLowerCase().compareTo(word) == 0 ? start : WORD_NOT_FOUND;
    }

    /**
     * Returns the first index whose lowercased word is not below word, or WORD_NOT_FOUND when even
     * the last entry is smaller.
     */
    private int doBinarySearchToGetBeginIndex(String word, String dictName) {
        Index2[] index2s = getIndex(dictName);
        int start = 0;
        int end = index2s.length - 1;
        while (start < end) {
            int mid = (start + end) / 2;
            if (index2s[mid].word.toLowerCase().compareTo(word) >= 0) {
                end = mid;
            } else {
                start = mid + 1;
            }
        }
        return index2s[start].word.toLowerCase().compareTo(word) < 0 ? WORD_NOT_FOUND : start;
    }

    private Index2[] getIndex(String dictName) {
        return this.map.get(dictName);
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static DictL2IndexCache getInstance() {
        if (instance == null) {
            instance = new DictL2IndexCache();
        }
        return instance;
    }

    public void addToCache(String dictName, Index2[] index2) {
        this.map.put(dictName, index2);
    }

    public int getBeginIndex(String dictName, String word) {
        return !isInCache(dictName) ? WORD_NOT_FOUND : doBinarySearchToGetBeginIndex(word, dictName);
    }

    public int getDataOffset(String dictName, String word, boolean ignoreCase) {
        if (!isInCache(dictName)) {
            return WORD_NOT_FOUND;
        }
        int i = ignoreCase ? doBinarySearchIgnoreCase(word, dictName) : doBinarySearch(word, dictName);
        return i != WORD_NOT_FOUND ? getIndex(dictName)[i].offset : WORD_NOT_FOUND;
    }

    /**
     * Collects at most count words, in their original case, whose lowercase form starts with word;
     * non-matches are skipped without stopping the scan.
     */
    public ArrayList<String> getSuggestWords(int begin, String dictName, String word, int count) {
        if (!isInCache(dictName)) {
            return null;
        }
        Index2[] index2s = getIndex(dictName);
        if (begin >= index2s.length) {
            return null;
        }
        ArrayList<String> arrayList = new ArrayList<>();
        int i = begin;
        while (i < index2s.length && arrayList.size() < count) {
            if (index2s[i].word.toLowerCase().startsWith(word)) {
                arrayList.add(index2s[i].word);
            }
            i++;
        }
        return arrayList;
    }

    public boolean isInCache(String dictName) {
        return this.map.get(dictName) != null;
    }
}
