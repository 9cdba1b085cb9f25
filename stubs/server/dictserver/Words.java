/*
 * Part of the replacement server (DictServer): its own word data, read from
 * stubs/server/data/words.txt.
 */
package dictserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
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

    /** The word, whatever its case; null when the data lacks it. */
    static Word find(String word) {
        return word == null ? null : ALL.get(word.trim().toLowerCase());
    }
}
