/*
 * Reads a compiled dictionary stored as asset files in one directory: a dict.conf header plus
 * numbered .idx index files and matching .def definition files for an English-first side and a
 * Chinese-first side. A lookup picks the side from the word's first character and binary-searches
 * the header's table of per-file starting words to choose a file number. It then scans that index
 * for the word's position and skips to the record at that position in the definition file.
 * Suggestions scan the same index for a prefix and may continue into the next file. The asset
 * manager, the last matched word and the index byte buffer are static, so all readers and index
 * objects share them.
 */
package com.youdao.dict.local;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地词典读取类 <br>
 */
public class LocalDictReader {

    private final static int QUERY_TYPE_E2C = 0; // 查找英文索引时使用的标志
    
    private final static int QUERY_TYPE_C2E = 1; // 查找中文索引时使用的标志
    
    /**
     * Overwritten by every constructor, so every reader and every nested file class opens assets
     * through the manager passed to the most recent LocalDictReader.
     */
    public static AssetManager ASSET_MANAGER = null; // Assets管理器
    
    /**
     * Only this many bytes after an index file's leading count are loaded, so all entries of one
     * .idx file must fit in 24576 bytes to be reachable.
     */
    private final static int MAX_LENGTH = 1024 * 24; // 索引文件最大读取尺寸，字节

    private final static String ENCODING = "utf-8"; // 词典中的字符编码

    /**
     * Indexed by query type: QUERY_TYPE_E2C (0) selects "e2c_" and QUERY_TYPE_C2E (1) selects
     * "c2e_" when getFileName builds a name.
     */
    private final static String[] QUERY_TYPE_NAME = { "e2c_", "c2e_" }; // 英文、中文索引名称前缀

    private final static String HEAD_FILE = "dict.conf"; // header文件名称

    private HeaderFile header; // dict header

    private String dictPath; // 词典文件所在目录

    /**
     * Shared by all readers. Each successful index match stores the dictionary's own spelling
     * here, and the value lasts until the next match replaces it.
     */
    private static String nowWord = ""; // 记录索引中最近匹配到的单词

    /**
     * helper class: binary search
     */
    // 二分法查找text[]中不大于str的最后一项
    private static int doBinarySearch(String[] text, String str) {
        // Returns the last position whose lower-cased entry is <= str, or -1 when str sorts before
        // the first entry; text must be sorted and str already lower-cased. For {"a","ca","m"} and
        // "cat": m=1 gives "ca" < "cat" so l=1, m=2 gives "m" > "cat" so h=2, and the result is 1.
        int l = 0, h = text.length;

        // h only moves onto entries greater than str and l only onto entries smaller, so the loop
        // narrows until l and h are adjacent.
        while (l < h - 1) {
            int m = (l + h) / 2;
            int k = text[m].toLowerCase().compareTo(str);
            if (k == 0) {
                return m;
            } else if (k < 0) {
                l = m;
            } else if (k > 0) {
                h = m;
            }
        }

        // This final check is needed because l starts at 0 without being compared: for "0" against
        // {"a","ca","m"}, h drops to 1 and "a" > "0" gives -1.
        if (text[l].toLowerCase().compareTo(str) <= 0) {
            return l;
        }

        return -1;
    }

    private static String getFileName(String path, int type, int number, boolean isIndex) {
        // Path "dict/", type QUERY_TYPE_E2C and number 3 give "dict/e2c_3.idx", or
        // "dict/e2c_3.def" when isIndex is false. The path must already end with a slash.
        StringBuffer fileName = new StringBuffer();

        if (isIndex) {
            fileName.append(path);
            fileName.append(QUERY_TYPE_NAME[type]);
            fileName.append(number);
            fileName.append(".idx");
        } else {
            fileName.append(path);
            fileName.append(QUERY_TYPE_NAME[type]);
            fileName.append(number);
            fileName.append(".def");
        }

        return fileName.toString();
    }

    /**
     * 初始化本地词典 需要空闲内存大约24K
     * 
     * @param path
     *            词典路径
     * */
    public LocalDictReader(AssetManager manager, String path) throws IOException {
        super();
        // Must be set before the header, index or definition files are opened, since they all read
        // this static field.
        ASSET_MANAGER = manager;
        this.dictPath = path;
        // Guarantees the slash that getFileName and the header name are appended to, so "dict"
        // becomes "dict/".
        if(!dictPath.endsWith("/")) {
            dictPath += "/";
        }
            
        // 解析dict.conf文件，将其内容存入HeaderFile对象中
        header = new HeaderFile(dictPath+HEAD_FILE);
    }

    private DefinitionFile getDefinitionFile(int type, int number) throws IOException {
        return new DefinitionFile(dictPath, type, number);
    }

    private IndexFile getIndexFile(int type, int number) throws IOException {
        // Constructing an IndexFile reloads the shared static index buffer, replacing whatever
        // index was loaded before.
        return new IndexFile(dictPath, type, number);
    }

    /**
     * 获取本地词典nowWord值
     * 
     * @return 本地词典nowWord值
     * */
    public static String getNowWord() {
        return nowWord;
    }

    private static int getQueryType(String queryWord) {
        char firstChar = queryWord.charAt( 0 );
        // Below 256 selects the E2C side and anything else the C2E side; an empty word makes
        // charAt throw.
        return (firstChar < 256) ? QUERY_TYPE_E2C : QUERY_TYPE_C2E;
    }
    
    /**
     * 获得该词典中C2E数据数目
     * 
     * @return 返回当前词典的总C2E单词数量
     * */
    public int getC2EWordNumber() {
        return header.c2eWordNumber;
    }

    /**
     * 获得指定单词的原始词典释义项
     * 
     * @param nowWord 欲查询的单词
     * @return 返回字符串形式的查询结果
     * 
     * @throws IOException
     *             当出现文件操作异常时抛出该异常 *
     * */
    public String getDefinition(String nowWord) throws IOException {
        DefinitionFile definition = null;
        try {
            int type = getQueryType(nowWord);
            // The header search compares lower-cased entries, so the file is chosen by the
            // lower-cased word while the original spelling is kept for the case-sensitive scan.
            int indexNumber = header.getIndexNumber(type, nowWord.toLowerCase());

            if (indexNumber == -1) {
                return null;
            }

            IndexFile index = getIndexFile(type, indexNumber);
            // 先按大小写完全一致查找，找不到再忽略大小写查找
            int wordNumber = index.getWordNumberCaseSensitive(nowWord);
            if (wordNumber == -1) {
                // Either scan also sets nowWord to the stored spelling, e.g. "Apple" when "apple"
                // matches only ignoring case.
                wordNumber = index.getWordNumber(nowWord);
            }

            if (wordNumber == -1)
                return null;

            // wordNumber is the entry's position in the index, which is also its record number in
            // the .def file with the same type and number.
            definition = getDefinitionFile(type, indexNumber);
            return definition.getDefinition(nowWord, wordNumber);
        } finally {
            // The index stream was already closed inside the IndexFile constructor; only the
            // definition stream is still open here.
            if (definition != null)
                definition.close();
        }
    }

    /**
     * 获得该词典中E2C数据数目
     * 
     * @return 返回当前词典的总E2C单词数量
     * */
    public int getE2CWordNumber() {
        return header.e2cWordNumber;
    }

    /**
     * 获得指定前缀的有效值
     * 
     * @param prefix
     *            前缀字符串
     * * @return 返回指定前缀的智能提示有效值
     * @throws IOException
     * */
    public String[] getSuggest(String prefix, int suggestSize) throws IOException {
        // Lower-casing first means both the header search and the echoed prefix are lower-case:
        // "Appl" is looked up, and returned, as "appl".
        prefix = prefix.toLowerCase();
        int type = getQueryType(prefix);
        String[] result;
        IndexFile index;
        IndexFile.SuggestResult suggestResult;

        int indexNumber = header.getIndexNumber(type, prefix);
        // Whenever nothing can be suggested the result is a one-element array holding only the
        // prefix, never null.
        if (indexNumber == -1) {
            result = new String[1];
            result[0] = prefix;
            return result;
        }
        index = getIndexFile(type, indexNumber);
        suggestResult = index.getSuggest(prefix, suggestSize);
        if (suggestResult == null) {
            result = new String[1];
            result[0] = prefix;
        } else {
            // 去下一个index中继续查询
            if (suggestResult.continued && header.fileExist(type, indexNumber + 1)) {
                index = getIndexFile(type, indexNumber + 1);
                String result2[] = index.getWords(suggestSize - suggestResult.number);
                for (int i = 0; i < result2.length; i++) {
                    suggestResult.suggest[i + suggestResult.number] = result2[i];
                }
            }
            // The array always has suggestSize slots; slots past the words found stay null.
            result = suggestResult.suggest;

            if (result == null || result.length == 0 || result[0] == null) {
                result = new String[1];
                result[0] = prefix;
            } else {
                // Unless the first suggestion equals the prefix, every entry shifts right by one,
                // dropping the last, and the prefix goes first. For "appl" with
                // {"apple","applet","apply"} the result is {"appl","apple","applet"}.
                if (!result[0].equalsIgnoreCase(prefix)) {
                    int i = result.length - 1;
                    for (; i > 0; --i) {
                        result[i] = result[i - 1];
                    }

                    result[0] = prefix;
                }
            }
        }
        return result;
    }

    /**
     * 获得当前词典中的单词数量
     * 
     * @return 返回当前词典的总单词数量
     * 
     */
    public int getWordSize() {
        return header.wordNumber;
    }

    /**
     * Gives a definition file one read path: the asset stream when inMemory is false, otherwise
     * the data array.
     */
    private static class MobileFile {

        protected boolean inMemory;

        protected byte[] data = null;

        protected InputStream stream;

        /**
         * 装载并准备好访问指定的文件
         * */
        public MobileFile(String fileName, boolean IO) throws IOException {
            inMemory = IO;
            if (!inMemory) {
                stream = LocalDictReader.ASSET_MANAGER.open(fileName);
            }
        }

        /**
         * 读取指定字节数的字符串
         * 
         * @param stream
         *            输入流
         * @param size
         *            读取的字节数
         * * @return 返回读取到的字符串
         * @throws IOException
         * */
        public static String readAscii(DataInput stream, int size, byte[] big_buffer) throws IOException {
            // Reads exactly size bytes as a fixed-width field and decodes them as UTF-8;
            // big_buffer must hold at least size bytes, and a stream that ends early makes
            // readFully throw EOFException.
            stream.readFully(big_buffer, 0, size);
            return new String(big_buffer, 0, size, ENCODING);
        }

        /**
         * 从文件中读取一个int类型数据
         * */
        public static int readInt(DataInput stream, int size, byte[] big_buffer) throws IOException {
            String temp;
            temp = readAscii(stream, size, big_buffer);
            // Counts are stored as padded decimal text, so a 6-byte field "  1234" parses to 1234;
            // any non-digit content throws NumberFormatException.
            return Integer.parseInt(temp.trim(), 10);
        }

        /**
         * 从文件中读取一个String数据 *
         * 
         * */
        public static String readString(DataInput stream, byte[] big_buffer) throws IOException {
            int size;

            // One length byte precedes the text, e.g. 3 followed by the bytes of "cat". The byte
            // is read as signed, so a stored string can be at most 127 bytes.
            size = stream.readByte();
            return readAscii(stream, size, big_buffer);
        }

        /**
         * 关闭文件 *
         * 
         * */
        public void close() throws IOException {
            if (!inMemory) {
                stream.close();
            }
        }

        /**
         * 获取输入流对象 *
         * 
         * @return 返回读取词库对应的文件对象的输入流对象
         * * */
        public DataInput getInput() {
            // Each call wraps the source in a new DataInputStream; for a streamed file the read
            // position carries over, since the same underlying stream is read.
            if (inMemory) {
                return new DataInputStream(new ByteArrayInputStream(data));
            }

            return new DataInputStream(stream);
        }
    }

    /**
     * 从本地读取信息定义类 *
     * 
     */
    public static class HeaderFile {

        public HeaderFile(String fileName) throws IOException {
            super();
            // Relies on ASSET_MANAGER having been set, which the LocalDictReader constructor does
            // before creating the header.
            InputStream inputStream = LocalDictReader.ASSET_MANAGER.open(fileName);
            read(new DataInputStream(inputStream));
        }

        private String c2eIndex[]; // C2E 各索引文件的起始单词

        private String e2cIndex[]; // E2C 各索引文件的起始单词

        public String dictName; // 词典名

        public String version; // 本地词典版本信息

        public int c2eFileNumber; // C2E索引文件个数

        private int c2eWordNumber; // 词库中的中文词的数量

        public int e2cFileNumber; // E2C索引文件个数

        private int e2cWordNumber; // 词库中的英文词的数量

        public int wordNumber; // 词库单词数

        public String author; // 词库作者

        public String date; // 词库生成的时间

        public String description; // 本地词典信息描述

        private void read(DataInput stream) throws IOException {
            // The layout is fixed: name 24 bytes, version 12, three 6-byte decimal counts, author
            // 12, date 8 and description 32. Then come two 4-byte big-endian ints (C2E file count
            // first) and that many length-prefixed starting words, all C2E before E2C. 256 bytes
            // covers every field.
            byte[] big_buffer = new byte[256];

            dictName = MobileFile.readAscii(stream, 24, big_buffer);
            version = MobileFile.readAscii(stream, 12, big_buffer);

            wordNumber = MobileFile.readInt(stream, 6, big_buffer);
            e2cWordNumber = MobileFile.readInt(stream, 6, big_buffer);
            c2eWordNumber = MobileFile.readInt(stream, 6, big_buffer);

            author = MobileFile.readAscii(stream, 12, big_buffer);
            date = MobileFile.readAscii(stream, 8, big_buffer);
            description = MobileFile.readAscii(stream, 32, big_buffer);

            c2eFileNumber = stream.readInt();
            e2cFileNumber = stream.readInt();

            // Entry i of each array is the first word of index file i on that side; getIndexNumber
            // binary-searches these, so they must be sorted.
            c2eIndex = new String[c2eFileNumber];
            e2cIndex = new String[e2cFileNumber];

            for (int i = 0; i < c2eFileNumber; i++) {
                c2eIndex[i] = MobileFile.readString(stream, big_buffer);
            }

            for (int i = 0; i < e2cFileNumber; i++) {
                e2cIndex[i] = MobileFile.readString(stream, big_buffer);
            }
        }

        /**
         * 检测索引中是否存在指定number的索引
         * 
         * @param type
         *            索引类型
         * @param number
         *            索引编号 * @return 返回是否存在的结果
         * */
        public boolean fileExist(int type, int number) {
            // Only the upper bound is checked, so number must not be negative. getSuggest uses
            // this to learn whether a next file follows.
            if (type == QUERY_TYPE_E2C) {
                if (e2cIndex.length <= number) {
                    return false;
                }
            } else {
                if (c2eIndex.length <= number) {
                    return false;
                }
            }

            return true;
        }

        /**
         * 查找指定单词所在的索引文件编号
         * 
         * @param type
         *            索引类型
         * @param word
         *            指定单词
         * @return 索引文件编号，找不到时返回-1
         */
        public int getIndexNumber(int type, String word) {
            // Picks the file whose range would hold the word, e.g. starting words {"a","ca","m"}
            // put "cat" in file 1; -1 means the word sorts before every file.
            if (type == QUERY_TYPE_E2C) {
                return doBinarySearch(e2cIndex, word);
            }
            return doBinarySearch(c2eIndex, word);
        }
    }

    /**
     * 索引操作类，索引类型为C2E/E2C，索引编号为number对应的索引操作类 *
     * 
     * */
    public static class IndexFile {

        /**
         * Shared by every IndexFile. Each constructor overwrites it, so an older IndexFile's
         * lookups read the newest file's bytes. Entries are packed back to back, each as one
         * length byte followed by that many UTF-8 bytes.
         */
        static private byte[] data = new byte[MAX_LENGTH]; // /< 从文件读出的索引
        /**
         * Read from the file's first four bytes, big-endian; the word-number scans visit at most
         * this many entries.
         */
        private int number; // 单词数量，也就是WordLength记录数
        /**
         * Bytes actually placed in data by the single read; getSuggest treats this offset as the
         * end of the file's entries.
         */
        private int realLength; // 从文件读出的字节长度（字节）

        /**
         * 从Assets装载并准备好访问指定类型的索引文件
         * 
         * @param type
         *            索引类型
         * @param number
         *            指定索引编号
         * * */
        public IndexFile(String path, int type, int number) throws IOException {
            // Path "dict/", type 1 and number 0 open "dict/c2e_0.idx". The stream is closed before
            // returning because everything needed has been copied into data.
            InputStream stream = LocalDictReader.ASSET_MANAGER.open(getFileName(path, type, number, true));
            try {
                this.number = new DataInputStream(stream).readInt();
                realLength = stream.read(data, 0, MAX_LENGTH);
            } finally {
                stream.close();
            }
        }

        // 字节转小写
        private byte toLowcase(byte chInput) {
            // Folds only ASCII 'A'..'Z' (65..90), e.g. 81 'Q' becomes 113 'q'. Bytes of multi-byte
            // UTF-8 characters are negative in Java and pass unchanged, so case is ignored only
            // for Latin letters.
            return ((chInput >= 65) && (chInput <= 90)) ? (byte) (97 + (chInput - 65)) : chInput;
        }

        /**
         * Carries the suggestion array sized to the requested count, how many slots were filled,
         * and whether the matches ran off the end of the loaded bytes.
         */
        static private class SuggestResult {

            private int number;

            private String suggest[];

            private boolean continued;
        }

        /**
         * 单词智能提示：从给定的key开始以其起始的，最多suggestNumber个单词
         * 
         * @param key
         *            用来查询的关键字
         * @param suggestNumber
         *            返回数据的最大数量 * @return 返回suggest结果的字符串数组
         * @throws IOException
         * */
        public SuggestResult getSuggest(String key, int suggestNumber) throws IOException {
            int l;
            byte[] pIndex;
            byte[] kIndex;

            pIndex = data;
            byte[] text1 = key.getBytes(ENCODING);

            // 查找（text1）是否存在
            l = -1;
            int offset = 0;
            // First pass: finds the first entry whose leading bytes equal the key ignoring ASCII
            // case, jumping over shorter entries by their length byte. On a match, offset is left
            // at that entry.
            for (int i = 0; i < number; i++) {
                int text0len = pIndex[offset];

                if (text0len < text1.length) {
                    offset += text0len + 1;
                    continue;
                }
                /*
                 * 大小写之分，视为一样
                 */
                boolean ok = true;
                for (int j = 0; j < text1.length; j++) {
                    if (toLowcase(pIndex[offset + j + 1]) != toLowcase(text1[j])) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    l = i;
                    break;
                }
                offset += text0len + 1;
            }

            if (l == -1) {
                // No entry starts with the key, so the caller falls back to the prefix alone.
                return null;
            }

            // 从Suggest起始位置查询
            String suggestbuf[] = new String[suggestNumber];
            int sugNum = 0;
            byte text0len;
            // Second pass: collects consecutive entries from the match while they still start with
            // the key, up to suggestNumber. Entries "app","apple","apply","apt" with key "app" and
            // 5 slots yield "app","apple","apply" and stop at "apt".
            for (int i = 0; i < suggestNumber; i++, offset = offset + text0len + 1) {
                kIndex = pIndex;

                // Running past realLength ends the scan at the end of this file's bytes, which
                // marks the result as continued below.
                if (offset >= realLength) {
                    break;
                }

                text0len = kIndex[offset];
                // The first entry already matched in the first pass, so only later entries are
                // checked again.
                if (i != 0) {
                    if (text0len < text1.length) {
                        break;
                    }

                    boolean ok = true;

                    // 比较用户输入与目标字符串
                    for (int j = 0; j < text1.length; j++) {
                        if (toLowcase(kIndex[offset + 1 + j]) != toLowcase(text1[j])) {
                            ok = false;
                            break;
                        }
                    }

                    if (!ok) {
                        break;
                    }
                }

                /*
                 * 读取单词内容，输出到suggest[]
                 */
                suggestbuf[sugNum] = new String(kIndex, offset + 1, text0len, ENCODING);
                ++sugNum;
            }

            SuggestResult suggestRes = new SuggestResult();
            // continued is true only when the data ran out before suggestNumber words were found;
            // stopping on a non-matching entry or filling the array leaves it false.
            if (offset >= realLength && sugNum < suggestNumber)
                suggestRes.continued = true;// 该索引文件中的单词不够，需要去下一个读
            else 
                suggestRes.continued = false;
            suggestRes.suggest = suggestbuf;
            suggestRes.number = sugNum;

            return suggestRes;
        }

        /**
         * 在索引中顺序查找给定key（忽略大小写）的位置 * @param
         * sub
         *            用来查询的关键字 * @return 该单词在该索引对应定义文件中的位置
         * @throws IOException
         * */
        public int getWordNumber(String sub) throws IOException {
            // Linear scan for an entry of exactly the key's byte length that equals it ignoring
            // ASCII case. It returns the entry's position, which is its record number in the
            // matching .def file, or -1.
            int l;
            byte[] data0, data1;

            data0 = data;
            data1 = sub.getBytes(ENCODING);

            l = -1;
            int offset = 0;
            for (int i = 0; i < number; i++) {
                int text0len = data0[offset];

                // A length mismatch cannot match, so the scan jumps over the entry by its length
                // byte plus one.
                if (text0len != data1.length) {
                    offset += text0len + 1;
                    continue;
                }

                /*
                 * 大小写之分，视为一样
                 */
                boolean ok = true;
                for (int j = 0; j < text0len; j++) {
                    if (toLowcase(data0[offset + j + 1]) != toLowcase(data1[j])) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    l = i;
                    // Records the dictionary's spelling, e.g. "Apple" for the key "apple", in the
                    // static nowWord.
                    nowWord = new String(data0, offset + 1, text0len, ENCODING);
                    break;
                }
                offset += text0len + 1;
            }

            return l;
        }

        /**
         * 根据给出的字母序列找到索引文件中的位置，保持大小写一致 * * @param key
         *            用来查询的关键字 * @return 该单词在该索引对应定义文件中的位置
         * @throws IOException
         * */
        public int getWordNumberCaseSensitive(String key) throws IOException {
            // Same scan as getWordNumber, but bytes must match exactly, so "apple" does not find
            // "Apple"; a match also sets nowWord.
            int l;
            byte[] data0, data1;

            data0 = data;
            data1 = key.getBytes(ENCODING);

            l = -1;
            int offset = 0;
            for (int i = 0; i < number; i++) {
                int text0len = data0[offset];

                if (text0len != data1.length) {
                    offset += text0len + 1;
                    continue;
                }

                boolean ok = true;
                for (int j = 0; j < text0len; j++) {
                    if (data0[offset + j + 1] != data1[j]) {
                        ok = false;
                        break;
                    }
                }

                if (ok) {
                    l = i;
                    nowWord = new String(data0, offset + 1, text0len, ENCODING);
                    break;
                }
                offset += text0len + 1;
            }

            return l;
        }

        /**
         * 从索引文件中读取一定数量的key值
         * 
         * @param number
         *            需要读取的索引项个数，也就是索引单词个数
         * @return 返回读取到的String数组 * * @throws IOException
         * */
        public String[] getWords(int number) throws IOException {
            // Reads the first number entries from the start of the shared buffer, that is, from
            // the most recently loaded index. getSuggest uses this to take the leading words of
            // the next file.
            byte[] big_buffer = data;
            String[] keys = new String[number];

            int offset = 0;
            for (int i = 0; i < number; i++) {
                byte length = big_buffer[offset];
                keys[i] = new String(big_buffer, offset + 1, length, ENCODING);
                offset += length + 1;
            }

            return keys;
        }
    }

    /**
     * 定义文件的存取类，类型为C2E/E2C中第number个定义文件的操作类 *
     * 
     */
    public static class DefinitionFile extends MobileFile {
        public DefinitionFile(String path, int type, int number) throws IOException {
            // inMemory is true only when no asset manager is set; otherwise the .def asset is
            // opened as a stream in the superclass constructor.
            super(getFileName(path, type, number, false), LocalDictReader.ASSET_MANAGER == null);
        }

        /**
         * 根据wordNumber的位置定位定义文件中的单词， 并读取该单词的释义数据 * * @param text0
         *            词形 * * @param wordNumber 单词在该定义文件中的位置 * * @return 返回该单词的定义信息
         * * @throws IOException
         * */
        public String getDefinition(String text0, int wordNumber) throws IOException {
            // Each record is a 2-byte big-endian length followed by that many UTF-8 bytes, so a
            // record must be at most 1024 bytes to fit this buffer.
            byte big_buffer[] = new byte[1024];

            String text1 = null;
            // 逐条跳过，直到第wordNumber条释义
            DataInput stream = getInput();
            // Skips records 0 to wordNumber-1 by their lengths and decodes record wordNumber: for
            // wordNumber 2 it skips two records and reads the third.
            for (int i = 0; i <= wordNumber; i++) {
                short length = stream.readShort();
                if (i == wordNumber) {
                    stream.readFully(big_buffer, 0, length);
                    text1 = new String(big_buffer, 0, length, ENCODING);
                } else {
                    stream.skipBytes(length);
                }
            }

            // Stays null only when the loop never reaches wordNumber, which happens for a negative
            // wordNumber.
            return text1;
        }
    }
}
