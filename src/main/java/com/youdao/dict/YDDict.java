/*
 * Encodes strings and string lists into a character stream with char-sized length prefixes,
 * decodes them back, and groups the plain data holders that these codecs and JSON responses fill.
 * Each write method puts a count or length ahead of the characters, and the matching read method
 * consumes the same prefixes in the same order, so writeStrings pairs with readStrings and
 * writeLongString with readLongString. The banner, daily sentence and recommendation holders pull
 * their fields with org.json opt getters and expose an image URL and a file path through
 * YDDownloadable. Each list field in the web, wiki and local dictionary holders starts as an empty
 * list, and the local dictionary entity decodes its translation and synonym strings through the
 * list codec.
 */
package com.youdao.dict;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.youdao.dict.common.utils.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Only static members and nested types are used; the private constructor blocks instances.
 */
public final class YDDict {
    private YDDict() {
    };

    /**
     * Returns the next char as an int in 0..65535, or -1 at end of stream. An IOException is
     * swallowed and reported as 0, so callers that use the result as a count add nothing.
     */
    public static int readInt(Reader r) {
        try {
            return r.read();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Decodes what writeLongString produced; empty input, end of stream and a read error all come
     * back as null.
     */
    public static String readLongString(Reader r) {
        try {
            // Length is two 16-bit chars, high half first; pairs with writeLongString. If the
            // first read hits end of stream the sum is -65537 rather than -1, so any negative
            // size or 0 yields null.
            int size = (r.read() << 16) + r.read();
            if (size <= 0) {
                return null;
            }
            // A negative size from a partial read has already returned null above.
            char[] chars = new char[size];
            r.read(chars);
            return new String(chars);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads one char as the length, then that many chars; for the chars 3,'c','a','t' it returns
     * "cat". End of stream (-1) becomes an IOException, which the NoException wrappers turn into
     * null. A zero length yields an empty string, and writeString uses that form for both null and
     * empty input.
     */
    public static String readString(Reader r) throws IOException {
        int size = r.read();
        if (size < 0) {
            throw new IOException();
        }
        if (size == 0) {
            return "";
        }
        char[] chars = new char[size];
        r.read(chars);
        return new String(chars);
    }

    /**
     * Turns every IOException from readString, end of stream included, into null. A caller reading
     * several fields in a row therefore gets null for every field after the data runs out.
     */
    public static String readStringNoException(Reader r) {
        try {
            return readString(r);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fills out through readStrings; on failure the trace is printed and strings already added
     * stay in out, so the list may be partial.
     */
    public static void readStringNoException(Reader r, List<String> out) {
        try {
            readStrings(r, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as the Reader overload, decoding from a String through readStrings(String,
     * List).
     */
    public static void readStringNoException(String s, List<String> out) {
        try {
            readStrings(s, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count with readInt and then that many length-prefixed strings, appending to out
     * without clearing it. An empty stream gives -1 and a read error gives 0, so neither adds
     * anything; a stream that ends midway makes readString throw after some strings were added.
     */
    public static void readStrings(Reader r, List<String> out)
            throws IOException {
        int size = readInt(r);
        for (int i = 0; i < size; ++i) {
            out.add(readString(r));
        }
    }

    public static void readStrings(String s, List<String> out)
            throws IOException {
        // Wraps the string in a reader for the Reader overload and closes it once every counted
        // string has been read.
        StringReader sr = new StringReader(s);
        readStrings(sr, out);
        sr.close();
    }

    /**
     * Writes the length as two chars, high half first, so lengths above 65535 survive, which
     * writeString's one-char prefix cannot hold.
     */
    public static void writeLongString(Writer w, String s) throws IOException {
        if (s == null || s.length() == 0) {
            // Writes two zero chars, matching the two-char length readLongString consumes; an
            // empty value reads back as null.
            w.write(0);
            w.write(0);
            return;
        }
        int len = s.toCharArray().length;
        // Writer.write(int) keeps only the low 16 bits: a length of 70000 (0x11170) is written as
        // 1 and then 4464 (0x1170), and readLongString rebuilds (1 << 16) + 4464 = 70000.
        w.write(len >> 16);
        w.write(len);
        w.write(s);
    }

    /**
     * Writes one char holding the length, then the characters. Null and empty both become a single
     * 0 char and read back as an empty string. Because Writer.write(int) keeps only the low 16
     * bits, the length reads back intact only up to 65535.
     */
    public static void writeString(Writer w, String s) throws IOException {
        if (TextUtils.isEmpty(s)) {
            w.write(0);
            return;
        }
        w.write(s.toCharArray().length);
        w.write(s);
    }

    /**
     * Encodes the list into a new string in the format readStrings(String, List) decodes; the
     * local dictionary entity stores its lists this way.
     */
    public static String writeStrings(List<String> data) throws IOException {
        StringWriter sw = new StringWriter();
        writeStrings(sw, data);
        return sw.toString();
    }

    /**
     * Writes the element count as one char, then each element through writeString, so a null
     * element is written as an empty string. Example: ["a", "bc"] becomes the chars 2, 1,'a',
     * 2,'b','c'.
     */
    public static void writeStrings(Writer w, List<String> data)
            throws IOException {
        int size = data.size();
        w.write(size);
        String s;
        for (int i = 0; i < size; ++i) {
            s = data.get(i);
            writeString(w, s);
        }

    }

    /**
     * Shared formatter for a four-digit year, two-digit month and two-digit day joined by hyphens;
     * it is package-private and built once when the class loads.
     */
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * setFilePath stores a path that getFilePath returns, and each implementation in this class
     * returns its imgUrl as the download URL.
     */
    public static interface YDDownloadable {
        public String getDownloadUrl();

        public String getFilePath();

        public void setFilePath(String file);
    }

    /**
     * Holds three headline sets, each an English title with a URL plus a Chinese title. Ordering
     * uses date, and hashing uses only the first English title.
     */
    public static final class YDArticles implements Comparable<YDArticles>,
            Serializable {
        /**
         * A fixed serial ID lets stored instances deserialize as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 2282632916974440284L;

        public String date;

        public String english1;
        public String url1;
        public String chinese1;

        public String english2;
        public String url2;
        public String chinese2;

        public String english3;
        public String url3;
        public String chinese3;

        public long lastShowTime;

        public YDArticles() {

        }

        /**
         * Expects at least three objects, each holding "english" and "chinese" objects.
         * optJSONObject returns null for a missing key, so the chained optString would then throw
         * NullPointerException; a missing title or url becomes an empty string. date is not set
         * here.
         */
        public YDArticles(JSONObject... obj) {
            this.english1 = obj[0].optJSONObject("english").optString("title");
            this.url1 = obj[0].optJSONObject("english").optString("url");
            this.chinese1 = obj[0].optJSONObject("chinese").optString("title");

            this.english2 = obj[1].optJSONObject("english").optString("title");
            this.url2 = obj[1].optJSONObject("english").optString("url");
            this.chinese2 = obj[1].optJSONObject("chinese").optString("title");

            this.english3 = obj[2].optJSONObject("english").optString("title");
            this.url3 = obj[2].optJSONObject("english").optString("url");
            this.chinese3 = obj[2].optJSONObject("chinese").optString("title");

        }

        @Override
        public int compareTo(YDArticles another) {
            // A null argument orders before this item; otherwise the order is whatever
            // Util.compareDate returns for the two date strings.
            if (another == null) {
                return 1;
            }
            return Util.compareDate(date, another.date);
        }

        @Override
        public boolean equals(Object o) {
            // The hash test rejects objects whose english1 hashes differ before any field
            // comparison; the instanceof check still guards the cast below.
            if (o == null || this.hashCode() != o.hashCode()
                    || !(o instanceof YDArticles)) {
                return false;
            }
            YDArticles t = (YDArticles) o;
            // Equality uses only the three English titles; URLs, Chinese titles, date and
            // lastShowTime are ignored.
            return this.english1.equals(t.english1)
                    && this.english2.equals(t.english2)
                    && this.english3.equals(t.english3);
        }

        @Override
        public int hashCode() {
            if (english1 == null) {
                return 0;
            }
            return english1.hashCode();
        }
    }

    public final static class YDAd implements Serializable {
        private static final long serialVersionUID = 6715266011207073718L;

        public String title;
        public String link;

        /**
         * Reads title and link from the nested "ad" object; if that object is absent, the
         * resulting exception is swallowed and both fields stay null.
         */
        public YDAd(JSONObject json) {
            try {
                this.title = json.optJSONObject("ad").optString("title");
                this.link = json.optJSONObject("ad").optString("link");
            } catch (Exception e) {
            }
        }
    }

    public final static class YDBanner implements Serializable, YDDownloadable {
        private static final long serialVersionUID = -8505651154057218579L;

        /**
         * Lower bound for reappear: 5 * 60 * 1000 = 300000.
         */
        private static final int MIN_REAPPEAR_INTERVAL = 5 * 60 * 1000;

        public String title;

        public String imgUrl;
        public String link;
        public String type;

        /**
         * Always 0 after the JSON constructor, but it still takes part in equals.
         */
        public int refresh;

        public int reappear;

        public String filePath;
        public String date;

        /**
         * Excluded from Java serialization, so a deserialized banner has a null bitmap until one
         * is set again.
         */
        public transient Bitmap bitmap;

        /**
         * With null json every field keeps its default, reappear included at 0, because the clamp
         * below is skipped. Otherwise missing string keys become empty strings through optString.
         */
        public YDBanner(JSONObject json) {
            if (json == null) {
                return;
            }
            this.title = json.optString("title");
            this.imgUrl = json.optString("img");
            this.link = json.optString("link");
            this.type = json.optString("type");
            this.refresh = 0;

            // optInt yields 0 for a missing or non-numeric key, so the clamp raises it: 60000 and
            // an absent key both become 300000, while 600000 is kept.
            this.reappear = json.optInt("reappear");
            if (this.reappear < MIN_REAPPEAR_INTERVAL) {
                this.reappear = MIN_REAPPEAR_INTERVAL;
            }

        }

        @Override
        public void setFilePath(String filePath) {
            this.filePath = filePath;

        }

        @Override
        public String getFilePath() {
            return this.filePath;
        }

        @Override
        public String getDownloadUrl() {
            return this.imgUrl;
        }

        @Override
        public boolean equals(Object o) {
            // Equal banners have equal type, or equal link when both types are null, so their
            // hashes match and this early hash test never rejects an equal pair.
            if (o == null || this.hashCode() != o.hashCode()
                    || !(o instanceof YDBanner)) {
                return false;
            }
            YDBanner t = (YDBanner) o;

            // A null field matches only a null field.
            return TextUtils.equals(this.title, t.title) && TextUtils.equals(this.imgUrl, t.imgUrl)
                    && TextUtils.equals(this.link, t.link) && TextUtils.equals(this.type, t.type)
                    && this.refresh == t.refresh
                    && this.reappear == t.reappear;
        }

        @Override
        public int hashCode() {
            // Hash uses type, falling back to link; 0 if both are null.
            if (type == null) {
                return link == null ? 0 : link.hashCode();
            }
            return type.hashCode();
        }
    }

    /**
     * Holds a daily sentence with its translation, image URL and voice URL. Ordering uses date,
     * the hash uses sentence, and equality compares sentence and translation.
     */
    public final static class YDDaily implements Comparable<YDDaily>,
            Serializable, YDDownloadable {
        private static final long serialVersionUID = 5931118568207223369L;

        public String sentence;
        public String translation;
        public String imgUrl;
        public String voiceUrl;

        public String filePath;
        public String date;
        public long lastShowTime;

        /**
         * Transient, so it is null after deserialization.
         */
        public transient Bitmap bitmap;

        public YDDaily() {

        }

        /**
         * Missing keys become empty strings through optString. filePath and lastShowTime keep
         * their defaults until a caller sets them.
         */
        public YDDaily(JSONObject json) {
            this.imgUrl = json.optString("imgUrl");
            this.voiceUrl = json.optString("voiceUrl");
            this.sentence = json.optString("sent");
            this.translation = json.optString("tran");
            this.date = json.optString("date");
        }

        @Override
        public int compareTo(YDDaily another) {
            if (another == null) {
                return 1;
            }
            return Util.compareDate(date, another.date);
        }

        @Override
        public boolean equals(Object o) {
            // The hash depends only on sentence, so the translation is compared only for items
            // whose sentences already hash alike.
            if (o == null || this.hashCode() != o.hashCode()
                    || !(o instanceof YDDaily)) {
                return false;
            }
            YDDaily t = (YDDaily) o;
            return this.sentence.equals(t.sentence)
                    && this.translation.equals(t.translation);
        }

        @Override
        public int hashCode() {
            if (sentence == null) {
                return 0;
            }
            return sentence.hashCode();
        }

        @Override
        public String getDownloadUrl() {
            return this.imgUrl;
        }

        @Override
        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public String getFilePath() {
            return this.filePath;
        }

        /**
         * Joins date, filePath, lastShowTime and sentence with '|'. StringBuilder writes null
         * fields as the text null, so a fresh instance prints null|null|0|null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(date).append("|").append(filePath).append("|")
                    .append(lastShowTime).append("|").append(sentence);

            return sb.toString();
        }
    }

    public static final class YDRecommendation implements Serializable,
            YDDownloadable {
        private static final long serialVersionUID = 6906812363371277749L;

        public String title;
        public String description;
        public String link;
        public String imgUrl;

        public String filePath;
        public String date;

        public transient Bitmap bitmap;

        /**
         * Descends into "recommendation" and then "data". If either is missing, optJSONObject
         * returns null, the next call throws, the catch swallows it and all four fields stay null.
         * date and filePath are left for the caller.
         */
        public YDRecommendation(JSONObject json) {
            try {
                json = json.optJSONObject("recommendation");
                json = json.optJSONObject("data");
                this.title = json.optString("title");
                this.description = json.optString("description");
                this.link = json.optString("link");
                this.imgUrl = json.optString("img");

            } catch (Exception e) {

            }
        }

        @Override
        public void setFilePath(String filePath) {
            this.filePath = filePath;

        }

        @Override
        public String getFilePath() {
            return this.filePath;
        }

        @Override
        public String getDownloadUrl() {
            return this.imgUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || this.hashCode() != o.hashCode()
                    || !(o instanceof YDRecommendation)) {
                return false;
            }
            YDRecommendation t = (YDRecommendation) o;

            // A null field matches only a null field.
            return TextUtils.equals(this.title, t.title) && TextUtils.equals(this.description, t.description)
                    && TextUtils.equals(this.link, t.link) && TextUtils.equals(this.imgUrl, t.imgUrl);
        }

        @Override
        public int hashCode() {
            // The hash uses title alone; equals also requires equal titles, so equal objects
            // always hash alike.
            if (title == null) {
                return 0;
            }
            return title.hashCode();
        }
    }

    public static class YDWebTranslationEntity {
        public String input;
        public String output;

        public YDWebTranslationEntity() {
            this.input = null;
            this.output = null;
        }
    }

    /**
     * dictType holds one of the four constants below and starts as SIMPLE_DICT; words starts
     * empty.
     */
    public static class YDWebSimpleDict {
        public static final int SIMPLE_DICT = 1;
        public static final int AUTH_DICT = 2;
        public static final int NORMAL_DICT = 3;
        public static final int C2C_DICT = 4;

        public String sourceName;
        public String sourceLink;
        public LinkedList<YDWebDictWord> words;
        public int dictType = SIMPLE_DICT;

        public YDWebSimpleDict() {
            this.sourceName = null;
            this.sourceLink = null;
            this.words = new LinkedList<YDWebDictWord>();
        }

    }

    /**
     * Groups several dictionaries under one name; type stays null unless a caller sets it.
     */
    public static class YDWebDictBlock {
        public String dictName;
        public LinkedList<YDWebSimpleDict> dicts;
        public String type = null;

        public YDWebDictBlock() {
            this.dictName = null;
            this.dicts = new LinkedList<YDWebSimpleDict>();
        }
    }

    /**
     * One headword entry: words holds its head fragments, every other list starts empty, and the
     * string fields start null.
     */
    public static class YDWebDictWord {
        public LinkedList<YDWebSimpleDictTranItem> words = new LinkedList<YDWebSimpleDictTranItem>();
        public String phonetic;
        public String speech;

        public LinkedList<YDWebDictWordTrans> translations;

        public LinkedList<YDWebDictWordForm> forms;

        public LinkedList<String> similarWords;
        public String phonesUp;
        public LinkedList<String> derivativeWords;
        public LinkedList<String> antoWords;
        public String origin;
        public LinkedList<YDWebDictWordPhrase> phrases;

        public YDWebDictWord() {
            this.phonetic = null;
            this.speech = null;
            this.phonesUp = null;
            this.origin = null;
            this.translations = new LinkedList<YDWebDictWordTrans>();
            this.forms = new LinkedList<YDWebDictWordForm>();
            this.similarWords = new LinkedList<String>();
            this.derivativeWords = new LinkedList<String>();
            this.antoWords = new LinkedList<String>();
            this.phrases = new LinkedList<YDWebDictWordPhrase>();
        }
    }

    /**
     * A text fragment tagged with one of the five type constants. type starts as NORMAL_ITEM, and
     * subValue stays null unless set.
     */
    public static class YDWebSimpleDictTranItem {
        public static final int NORMAL_ITEM = 1;
        public static final int UP_ITEM = 2;
        public static final int HIGHLIGHT_ITEM = 3;
        public static final int LINK_ITEM = 4;
        public static final int IMAGE_ITEM = 5;

        public int type = NORMAL_ITEM;
        public String value = null;
        public String subValue = null;

        public YDWebSimpleDictTranItem() {
            this.value = null;
            this.value = null;
        }

        /**
         * Sets only value; type remains NORMAL_ITEM.
         */
        public YDWebSimpleDictTranItem(String value) {
            this.value = null;
            this.value = value;
        }
    }

    /**
     * Translations grouped under one pos value with an optional field; trans starts empty.
     */
    public static class YDWebDictWordTrans {
        public String pos = null;
        public LinkedList<YDWebDictWordTran> trans;
        public String field;

        public YDWebDictWordTrans() {
            this.field = null;
            this.trans = new LinkedList<YDWebDictWordTran>();
        }
    }

    public static class YDWebDictWordForm {
        public String name = null;
        public LinkedList<String> values;

        public YDWebDictWordForm() {
            this.values = new LinkedList<String>();
        }
    }

    public static class YDWebDictWordPhrase {
        public String phrase = null;
        public LinkedList<String> trans;
        public String desc;

        public YDWebDictWordPhrase() {
            this.desc = null;
            this.trans = new LinkedList<String>();
        }
    }

    /**
     * One sense, holding its translation fragments and the example entries attached to it; both
     * lists start empty.
     */
    public static class YDWebDictWordTran {
        public LinkedList<YDWebSimpleDictTranItem> translation;

        public LinkedList<YDWebDictWordTranExam> exams;

        public YDWebDictWordTran() {
            this.translation = new LinkedList<YDWebSimpleDictTranItem>();
            this.exams = new LinkedList<YDWebDictWordTranExam>();
        }
    }

    /**
     * desc starts as an empty NORMAL_ITEM fragment rather than null, so callers can fill it
     * directly.
     */
    public static class YDWebDictWordTranExam {
        public YDWebSimpleDictTranItem desc = new YDWebSimpleDictTranItem();
        public LinkedList<YDWebSimpleDictTranItem> source;
        public LinkedList<YDWebSimpleDictTranItem> explaination;

        public YDWebDictWordTranExam() {
            this.source = new LinkedList<YDWebSimpleDictTranItem>();
            this.explaination = new LinkedList<YDWebSimpleDictTranItem>();
        }
    }

    /**
     * Column-name constants; implementing BaseColumns also brings in the standard _ID and _COUNT
     * names.
     */
    public static final class YDWebTranslation implements BaseColumns {
        public static final String TYPE = "type";
        public static final String SPEECH = "speech";
    }

    /**
     * Content-provider contract constants. CONTENT_TYPE and CONTENT_TYPE_ITEMS hold the same
     * directory type string.
     */
    public static final class YDLocalDict implements BaseColumns {
        public static final String AUTHORITY = "com.youdao.provider.LocalDict";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.youdao.localdict";

        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.youdao.localdict";
        public static final String CONTENT_TYPE_ITEMS = "vnd.android.cursor.dir/vnd.youdao.localdict";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/query");
        public static final Uri SUGGEST_URI = Uri.parse("content://"
                + AUTHORITY + "/suggest");

        public static final String WORD = "word";
        public static final String PHONETIC = "phonetic";
        public static final String SYNONYM = "synonym";
        public static final String EXPLATION = "explation";
    }

    public static class YDLocalDictEntity {
        /**
         * Phonetic type codes read by getTTStype, getUStype and getUKtype, each of which returns
         * -100 for a code it does not handle.
         */
        public static final String PTYPE_TTS = "0";
        public static final String PTYPE_UK = "1";
        public static final String PTYPE_US = "2";
        public static final String PTYPE_UK_US = "3";
        public static final String PTYPE_US_A = "2A";
        public static final String PTYPE_US_B = "2B";
        public static final String PTYPE_UK_US_A = "3A";
        public static final String PTYPE_UK_US_B = "3B";

        public String word = null;
        public String phonetic = null;
        public String phoneticUK = null;
        public String phoneticUS = null;
        public String phoneticType = null;
        /**
         * Boxed Boolean that starts as true.
         */
        public Boolean pronoucer = true;

        public ArrayList<String> translations;
        public ArrayList<String> synonyms;

        public YDLocalDictEntity() {
            this.translations = new ArrayList<String>();
            this.synonyms = new ArrayList<String>(1);
        }

        /**
         * Decodes both encoded strings in the readStrings format into the new entity's lists. A
         * malformed string keeps whatever was read before the failure.
         */
        public static YDLocalDictEntity create(String word, String phonetic,
                String translations, String synonyms) {
            YDLocalDictEntity entity = new YDLocalDictEntity();
            entity.word = word;
            entity.phonetic = phonetic;
            YDDict.readStringNoException(translations, entity.translations);
            YDDict.readStringNoException(synonyms, entity.synonyms);
            return entity;
        }

        /**
         * Re-encodes translations in the format create reads, so passing this result back to
         * create rebuilds the same list, except that null elements return as empty strings. Null
         * comes back only if writeStrings throws.
         */
        public String getTranslations() {
            try {
                return writeStrings(this.translations);
            } catch (IOException e) {
            }
            return null;
        }

        public String getSynonyms() {
            try {
                return writeStrings(this.synonyms);
            } catch (IOException e) {
            }
            return null;
        }

        /**
         * Only "0" maps to 0; null and every other code give -100.
         */
        public static int getTTStype(String ptype) {
            if (ptype == null) {
                return -100;
            }
            if (ptype.equals("0")) {
                return 0;
            }
            return -100;
        }

        /**
         * "2", "3", "2A" and "3A" give 2; "2B" and "3B" give 3; anything else, null included,
         * gives -100. For example "3B" yields 3 here and 1 from getUKtype.
         */
        public static int getUStype(String ptype) {
            if (ptype == null) {
                return -100;
            }
            boolean a = ptype.equals(PTYPE_US) || ptype.equals(PTYPE_UK_US)
                    || ptype.equals(PTYPE_US_A) || ptype.equals(PTYPE_UK_US_A);
            if (a) {
                return 2;
            } else if (ptype.equals(PTYPE_US_B) || ptype.equals(PTYPE_UK_US_B)) {
                return 3;
            }
            return -100;
        }

        /**
         * "1", "3", "3A" and "3B" give 1, and everything else gives -100, so "2A" yields -100 here
         * but 2 from getUStype.
         */
        public static int getUKtype(String ptype) {
            if (ptype == null) {
                return -100;
            }
            boolean a = ptype.equals(PTYPE_UK) || ptype.equals(PTYPE_UK_US)
                    || ptype.equals(PTYPE_UK_US_A) || ptype.equals(PTYPE_UK_US_B);
            if (a) {
                return 1;
            }
            return -100;
        }

        /**
         * word, phoneticUK, phoneticUS and phoneticType are not consulted; only phonetic and the
         * two lists decide emptiness.
         */
        public boolean isEmpty() {
            return (this.phonetic == null && this.translations.size() == 0 && this.synonyms
                    .size() == 0);
        }
    }

    public static class YDWikiSection {
        public String subTitle = null;
        public String content = null;

        public YDWikiSection() {
            this.content = null;
        }
    }

    /**
     * A wiki lookup result: the string fields start null, and sections and typos start empty.
     */
    public static class YDWikiEntity {

        public String input = null;
        public String title = null;
        public String name = null;
        public String logo = null;
        public String url = null;
        public String copyright = null;
        public LinkedList<YDWikiSection> sections;
        public String editUrl = null;
        public String headSection = null;
        public LinkedList<String> typos = new LinkedList<String>();

        public YDWikiEntity() {
            this.sections = new LinkedList<YDWikiSection>();
        }
    }

    public static class YDWikiItem {
        public String key = null;
        public String image = null;
        public String summary = null;

    }

    public static class YDWikiItemList {
        public String name = null;
        public String url = null;
        public LinkedList<YDWikiItem> items = new LinkedList<YDWikiItem>();
        public String copyright = null;
    }

    public static class YDWikiListEntity extends YDWikiItemList {
        public String input = null;
        public LinkedList<String> typos = new LinkedList<String>();
    }

    public static class YDWebExplanation {
        public String word = null;
        public ArrayList<YDWebExplanationItem> explanations;

        public YDWebExplanation() {
            this.explanations = new ArrayList<YDWebExplanationItem>();
        }

        /**
         * Reads the word, then a count, then that many single-string items, all in the readString
         * format. If the stream ends early, word becomes null and readInt returns -1, so no items
         * are added.
         */
        public static YDWebExplanation create(StringReader r) {
            YDWebExplanation explain = new YDWebExplanation();
            explain.word = YDDict.readStringNoException(r);
            int size = YDDict.readInt(r);
            for (int i = 0; i < size; ++i) {
                explain.explanations.add(YDWebExplanationItem.create(r));
            }
            return explain;
        }

        /**
         * Requires at least one item; on an empty list get(-1) throws IndexOutOfBoundsException.
         */
        public YDWebExplanationItem getLastItem() {
            return this.explanations.get(this.explanations.size() - 1);
        }
    }

    public static class YDWebExplanationItem {
        public String explanation = null;

        /**
         * Consumes exactly one length-prefixed string; a read failure stores null.
         */
        public static YDWebExplanationItem create(StringReader r) {
            YDWebExplanationItem ei = new YDWebExplanationItem();
            ei.explanation = YDDict.readStringNoException(r);
            return ei;
        }
    }

    public static class YDWebSentence {
        public String sentence = null;
        public String translation = null;
        public String url = null;

        /**
         * Reads sentence, translation and url in that order. Once the stream is exhausted, each
         * remaining field becomes null.
         */
        public static YDWebSentence create(StringReader r) {
            YDWebSentence ws = new YDWebSentence();
            ws.sentence = YDDict.readStringNoException(r);
            ws.translation = YDDict.readStringNoException(r);
            ws.url = YDDict.readStringNoException(r);
            return ws;
        }
    }

    public static class YDWebSimpleDictExplanation {
        public String content = null;
        public String sourceName = null;
        public String sourceLink;

        public YDWebSimpleDictExplanation() {
            this.sourceLink = null;
        }

        /**
         * Reads content, sourceName and sourceLink in that order, with null for each field past
         * the end of the data.
         */
        public static YDWebSimpleDictExplanation create(StringReader r) {
            YDWebSimpleDictExplanation se = new YDWebSimpleDictExplanation();
            se.content = YDDict.readStringNoException(r);
            se.sourceName = YDDict.readStringNoException(r);
            se.sourceLink = YDDict.readStringNoException(r);
            return se;
        }
    }

    /**
     * imageBase and sourceLink start null, and words starts empty.
     */
    public static class YDWebC2CDict {
        public String sourceName = null;
        public String imageBase = null;
        public String sourceLink;
        public LinkedList<YDWebC2CDictWord> words;

        public YDWebC2CDict() {
            this.sourceLink = null;
            this.words = new LinkedList<YDWebC2CDictWord>();
        }
    }

    /**
     * keys, fKeys and yKeys are separate fragment lists. phrases nests entries of this same type,
     * so a phrase can carry its own keys and translations.
     */
    public static class YDWebC2CDictWord {
        public String phonetic;

        public LinkedList<YDWebSimpleDictTranItem> keys = new LinkedList<YDWebSimpleDictTranItem>();
        public LinkedList<YDWebSimpleDictTranItem> fKeys;
        public LinkedList<YDWebSimpleDictTranItem> yKeys;

        public LinkedList<YDWebDictWordTrans> translations;
        public LinkedList<YDWebC2CDictWord> phrases;

        public YDWebC2CDictWord() {
            this.fKeys = new LinkedList<YDWebSimpleDictTranItem>();
            this.yKeys = new LinkedList<YDWebSimpleDictTranItem>();
            this.phonetic = null;
            this.translations = new LinkedList<YDWebDictWordTrans>();
            this.phrases = new LinkedList<YDWebC2CDictWord>();
        }
    }

    /**
     * isFullVersion starts as true; input and result start null.
     */
    public static class YDWebDictEntity {
        public boolean isFullVersion = true;
        public String input;
        public String result;
    }
}
