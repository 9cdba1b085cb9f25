/*
 * Part of the replacement server (DictServer): its own word data, read from
 * stubs/server/data/words.txt.
 */
package dictserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Words {
    static class Word {
        String word;
        String uk;
        String us;
        String chinese;
        String[] definitions;
        String[] web;
    }

    static final Map<String, Word> ALL = new LinkedHashMap<String, Word>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("dict.data",
                    "stubs/server/data"), "words.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                if (line.startsWith("#") || f.length < 6) {
                    continue;
                }
                Word w = new Word();
                w.word = f[0];
                w.uk = f[1];
                w.us = f[2];
                w.chinese = f[3];
                w.definitions = f[4].split("\\|");
                w.web = f[5].split("\\|");
                ALL.put(w.word, w);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Word by word, the longest known phrase first: English to Chinese, or Chinese to English when
     * the direction (type) says so or, with no direction, when the text starts with a Chinese
     * character. What the data lacks stays as it is.
     */
    static String translate(String text, String type) {
        boolean fromChinese = type == null || type.isEmpty() || "AUTO".equals(type)
                ? text.length() > 0 && text.charAt(0) >= 0x2e80 : type.startsWith("ZH");
        StringBuilder out = new StringBuilder();
        if (fromChinese) {
            for (int i = 0; i < text.length();) {
                Word best = null;
                for (Word w : ALL.values()) {
                    if (text.startsWith(w.chinese, i) && (best == null || w.chinese.length() > best.chinese.length())) {
                        best = w;
                    }
                }
                String part = best == null ? text.substring(i, i + 1) : best.word;
                if (out.length() > 0 && best != null && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                out.append(part);
                i += best == null ? 1 : best.chinese.length();
            }
            return out.toString().trim();
        }
        String[] tokens = text.trim().split("[\\s\\p{Punct}]+");
        for (int i = 0; i < tokens.length; i++) {
            Word w = i + 1 < tokens.length ? find(tokens[i] + " " + tokens[i + 1]) : null;
            if (w != null) {
                i++;
            } else {
                w = find(tokens[i]);
            }
            out.append(w == null ? tokens[i] : w.chinese);
        }
        return out.toString();
    }

    /** The English words that mean a Chinese word: by their Chinese column or a web meaning. */
    static List<Word> meaning(String chinese) {
        List<Word> words = new ArrayList<Word>();
        for (Word w : ALL.values()) {
            if (w.chinese.equals(chinese) || Arrays.asList(w.web).contains(chinese)) {
                words.add(w);
            }
        }
        return words;
    }

    /** The word, whatever its case; null when the data lacks it. */
    static Word find(String word) {
        return word == null ? null : ALL.get(word.trim().toLowerCase());
    }
}
