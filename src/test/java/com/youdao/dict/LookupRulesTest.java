/*
 * Covers the offline dictionary from source to lookup. The writer must rebuild the bundled asset
 * files byte for byte from the two word lists. The reader built on those assets must find
 * definitions and suggestions. Util.parseDefinition must split a raw entry into its fields, and
 * DictWordStemmer must reduce inflected words to their base forms.
 */
package com.youdao.dict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.youdao.dict.YDDict.YDLocalDictEntity;
import com.youdao.dict.common.utils.J2MEDictWriter;
import com.youdao.dict.common.utils.Util;
import com.youdao.dict.local.LocalDictReader;
import com.youdao.dict.parser.DictWordStemmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LookupRulesTest {

    @Test
    public void theBundledDictionaryIsWhatTheWriterMakesFromTheWordLists() throws Exception {
        // The writer's output goes into a new temporary directory, so the bundled assets are never
        // overwritten.
        File out = Files.createTempDirectory("dict").toFile();
        J2MEDictWriter.convertToJ2MEDictionary_base("src/main/dict/android_ce.txt",
                "src/main/dict/android_ec.txt", out.getPath(), 1, 2);
        // The English-to-Chinese data is split into two index/definition pairs (_0 and _1), while
        // Chinese-to-English has one pair. dict.conf describes them.
        for (String name : new String[] { "dict.conf", "e2c_0.idx", "e2c_0.def", "e2c_1.idx",
                "e2c_1.def", "c2e_0.idx", "c2e_0.def" }) {
            // The comparison is byte for byte, so any change to the writer or the word lists must
            // be followed by regenerating src/main/assets/dict.
            assertArrayEquals(name, Files.readAllBytes(new File("src/main/assets/dict", name).toPath()),
                    Files.readAllBytes(new File(out, name).toPath()));
        }
    }

    @Test
    public void theReaderPicksTheIndexFileByItsStartWordAndFallsBackToAnyCase() throws Exception {
        LocalDictReader reader = new LocalDictReader(RuntimeEnvironment.getApplication().getAssets(), "dict");
        assertTrue(reader.getDefinition("apple").contains("n. 苹果"));
        assertTrue(reader.getDefinition("world").contains("n. 世界"));
        // "Tea" is capitalised, yet it must still find the entry for tea.
        assertTrue(reader.getDefinition("Tea").contains("n. 茶"));
        assertTrue(reader.getDefinition("词典").contains("n. dictionary"));
        // Words outside the lists, at both ends of the alphabet, must return null.
        assertNull(reader.getDefinition("aardvark"));
        assertNull(reader.getDefinition("zebra"));
        // getSuggest returns at most the requested 3 words that share the prefix, and the prefix
        // itself counts when it is a word.
        assertArrayEquals(new String[] { "wo", "word", "world" }, reader.getSuggest("wo", 3));
    }

    @Test
    public void aDefinitionSplitsIntoPhoneticsTranslationsAndSynonyms() {
        // "\\n" in the source is a literal backslash and n, which is the separator inside a stored
        // entry. The /UK/US/ phonetics come back wrapped in brackets. Each following line is a
        // translation, and lines after "*" are synonyms.
        YDLocalDictEntity e = Util.parseDefinition("book", "[3]/bʊk/bʊk/\\nn. 书\\nv. 预订\\n*\\nvolume");
        assertEquals("[bʊk]", e.phoneticUK);
        assertEquals("[bʊk]", e.phoneticUS);
        assertEquals(2, e.translations.size());
        assertEquals("v. 预订", e.translations.get(1));
        assertEquals(1, e.synonyms.size());
        // An entry with a single /…/ phonetic fills phonetic instead of the UK and US fields.
        YDLocalDictEntity c = Util.parseDefinition("书", "[0]/shū/\\nn. book");
        assertEquals("[shū]", c.phonetic);
        assertEquals("n. book", c.translations.get(0));
    }

    @Test
    public void theStemmerUndoesInflections() {
        assertEquals("run", new DictWordStemmer("running").toString());
        assertEquals("make", new DictWordStemmer("making").toString());
        assertEquals("carry", new DictWordStemmer("carried").toString());
        assertEquals("stop", new DictWordStemmer("stopped").toString());
        assertEquals("pretty", new DictWordStemmer("prettier").toString());
        DictWordStemmer wolves = new DictWordStemmer("wolves");
        assertEquals("wolf", wolves.toString());
        assertTrue(wolves.hasDup());
        assertFalse(new DictWordStemmer("books").hasDup());
    }
}
