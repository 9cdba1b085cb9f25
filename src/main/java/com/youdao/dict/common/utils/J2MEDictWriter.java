/*
 * Converts a dictionary into per-direction segment files, reading either one packed file (a
 * fixed-width hex header plus two-level indexes) or two tab-separated text files. Both entry
 * points follow the same pipeline. They load the e2c and c2e WordEntry lists, sort each one
 * case-insensitively and cut each into the requested number of contiguous segments. They then
 * write dict.conf with the header fields and the first word of every segment, and finally one .idx
 * and one .def file per segment. The explicit checks guarded by assertionsOff run only when
 * assertions are enabled for this class.
 */
package com.youdao.dict.common.utils;

import java.io.BufferedReader;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class J2MEDictWriter {
    
    /**
     * Holds the packed file's header, which read fills from 150 bytes of fixed-width text: nine
     * 6-digit hex numbers, two 1-digit hex numbers, then name, version, a 6-digit hex word count,
     * author, date and description.
     */
    public static class DictionaryHeader {
        private String author;
        private String date;
        private String description;
        private String dictName;
        private int c2eDefinitionOffset;
        private int c2eIndexOffset;
        private int c2eSecondIndexOffset;
        private int c2eSecondIndexSize;
        private int definitionHexOffsetBytes;
        private int definitionHexSizeBytes;
        private int e2cDefinitionOffset;
        private int e2cIndexOffset;
        private int e2cSecondIndexOffset;
        private int e2cSecondIndexSize;
        private int indexGroupSize;
        private String version;
        private int wordSize;
        
        /**
         * readFully throws EOFException if the input ends before count bytes; no trimming is done,
         * so any padding bytes stay in the returned string.
         */
        public static String readAscii(DataInput in, int count) throws IOException {
            byte[] temp = new byte[count];
            in.readFully(temp, 0, count);
            return new String(temp, 0, count, ENCODING);
        }
        
        /**
         * Parses the field as hexadecimal, e.g. the 6-byte field "00012C" gives 300; spaces or
         * non-hex characters throw NumberFormatException.
         */
        public static int readInt(DataInput in, int count) throws IOException {
            return Integer.parseInt(readAscii(in, count), 16);
        }
        
        /**
         * Field order here is the header layout; the offsets read are absolute file positions,
         * since readIndex seeks to them directly.
         */
        public void read(DataInput in) throws IOException {
            e2cSecondIndexOffset = readInt(in, 6);
            e2cSecondIndexSize = readInt(in, 6);
            c2eSecondIndexOffset = readInt(in, 6);
            c2eSecondIndexSize = readInt(in, 6);
            e2cIndexOffset = readInt(in, 6);
            e2cDefinitionOffset = readInt(in, 6);
            c2eIndexOffset = readInt(in, 6);
            c2eDefinitionOffset = readInt(in, 6);
            indexGroupSize = readInt(in, 6);
            definitionHexSizeBytes = readInt(in, 1);
            definitionHexOffsetBytes = readInt(in, 1);
            
            dictName = readAscii(in, 24);
            version = readAscii(in, 12);
            wordSize = readInt(in, 6);
            author = readAscii(in, 12);
            date = readAscii(in, 8);
            description = readAscii(in, 32);
        }
        
    }

    /**
     * Ordering uses lowcaseWord only, so sorting is case-insensitive and compareTo throws
     * NullPointerException if lowcaseWord was never set; both loaders set it.
     */
    private static final class WordEntry implements Comparable<WordEntry> {
        
        public String definition;
        public String lowcaseWord;
        public String word;

        @Override
        public int compareTo(final WordEntry other) {
            return lowcaseWord.compareTo(other.lowcaseWord);
        }

    }

    /**
     * True when assertions are disabled for this class, in which case every explicit
     * AssertionError check below is skipped.
     */
    private static final boolean assertionsOff;

    static {
        assertionsOff = !J2MEDictWriter.class.desiredAssertionStatus();
    }
    
    public final static String ENCODING = "utf-8";
    public final static int DEFAULT_LEVEL = 2;
    
    /**
     * Both segment counts must be at least 1 and no larger than that direction's entry count,
     * because the first word of every segment is written to dict.conf.
     */
    public static void convertToJ2MEDictionary(final String dictPath, final String j2mePath,
            final int c2eSegmentCount, final int e2cSegmentCount) throws Exception {
        final File indexPath = new File(j2mePath);
        final File dataPath = new File(j2mePath);
        indexPath.mkdirs();
        dataPath.mkdirs();

        final List<WordEntry> e2c_query = new ArrayList<WordEntry>();
        final List<WordEntry> c2e_query = new ArrayList<WordEntry>();

        final RandomAccessFile in = new RandomAccessFile(new File(dictPath), "r");
        final DictionaryHeader header = new DictionaryHeader();
        try {
            header.read(in);
            readIndex(in, e2c_query, header.e2cSecondIndexOffset, header.e2cSecondIndexSize,
                    header.e2cIndexOffset, header.e2cDefinitionOffset);
            readIndex(in, c2e_query, header.c2eSecondIndexOffset, header.c2eSecondIndexSize,
                    header.c2eIndexOffset, header.c2eDefinitionOffset);
            // With assertions on, the two directions together must account for exactly the
            // header's word count.
            if (!assertionsOff && (e2c_query.size() + c2e_query.size() != header.wordSize)) {
                throw new AssertionError();
            }
        } finally {
            in.close();
        }

        System.out.println(e2c_query.size());
        System.out.println(c2e_query.size());

        // Sorting must come before split so each segment is a contiguous case-insensitive range
        // whose first word is its smallest.
        sort(e2c_query);
        sort(c2e_query);

        final List<List<WordEntry>> e2cSegments = split(e2c_query, e2cSegmentCount);
        final List<List<WordEntry>> c2eSegments = split(c2e_query, c2eSegmentCount);
        if (!assertionsOff && e2cSegments.size() != e2cSegmentCount) {
            throw new AssertionError();
        }

        if (!assertionsOff && c2eSegments.size() != c2eSegmentCount) {
            throw new AssertionError();
        }

        final File outputDir = new File(j2mePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // dict.conf holds space-padded text fields (numbers in decimal, unlike the hex input
        // header), then the c2e and e2c segment counts as big-endian ints, then each segment's
        // first word as a length byte plus UTF-8 bytes, c2e segments first.
        final DataOutputStream conf = new DataOutputStream(new FileOutputStream(new File(dataPath,
                "dict.conf")));
        try {
            writeString(header.dictName, 24, conf);
            writeString(header.version, 12, conf);
            writeIntString(header.wordSize, 6, conf);
            writeIntString(e2c_query.size(), 6, conf);
            writeIntString(c2e_query.size(), 6, conf);
            writeString(header.author, 12, conf);
            writeString(header.date, 8, conf);
            writeString(header.description, 32, conf);

            conf.writeInt(c2eSegmentCount);
            conf.writeInt(e2cSegmentCount);
            
            for (int i = 0; i < c2eSegments.size(); i++) {
                writeStringByte(c2eSegments.get(i).get(0).word, conf);
            }
            for (int i = 0; i < e2cSegments.size(); i++) {
                writeStringByte(e2cSegments.get(i).get(0).word, conf);
            }
        } finally {
            conf.close();
        }

        // Segment files are numbered from 0 in the same order as the first words listed in
        // dict.conf.
        for (int i = 0; i < e2cSegmentCount; i++) {
            writeSegment("e2c_", indexPath, dataPath, e2cSegments.get(i), i);
        }
        for (int i = 0; i < c2eSegmentCount; i++) {
            writeSegment("c2e_", indexPath, dataPath, c2eSegments.get(i), i);
        }
    }
    
    /**
     * Same pipeline as convertToJ2MEDictionary, but entries come from two tab-separated text files
     * and the dict.conf text fields are fixed values.
     */
    public static void convertToJ2MEDictionary_base(final String base_c2e_dict, final String base_e2c_dict,
            final String j2mePath, final int c2eSegmentCount, final int e2cSegmentCount) throws Exception {
        final File indexPath = new File(j2mePath);
        final File dataPath = new File(j2mePath);
        indexPath.mkdirs();
        dataPath.mkdirs();

        final List<WordEntry> e2c_query = new ArrayList<WordEntry>();
        final List<WordEntry> c2e_query = new ArrayList<WordEntry>();

        // At most 3,000,000 e2c and 2,000,000 c2e lines are loaded; a line without a tab silently
        // ends loading of that file.
        readWords(base_e2c_dict, e2c_query, 3000000);
        readWords(base_c2e_dict, c2e_query, 2000000);

        System.out.println(e2c_query.size());
        System.out.println(c2e_query.size());

        sort(e2c_query);
        sort(c2e_query);

        final List<List<WordEntry>> e2cSegments = split(e2c_query, e2cSegmentCount);
        final List<List<WordEntry>> c2eSegments = split(c2e_query, c2eSegmentCount);
        if (!assertionsOff && e2cSegments.size() != e2cSegmentCount) {
            throw new AssertionError();
        }

        if (!assertionsOff && c2eSegments.size() != c2eSegmentCount) {
            throw new AssertionError();
        }

        final File outputDir = new File(j2mePath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        final DataOutputStream conf = new DataOutputStream(new FileOutputStream(new File(dataPath,
                "dict.conf")));
        try {
            writeString("lexicon j2me dict", 24, conf);
            writeString("1.0.2", 12, conf);
            // The total word count is written as 0 here, while the two per-direction counts that
            // follow are the real list sizes.
            writeIntString(0, 6, conf);
            writeIntString(e2c_query.size(), 6, conf);
            writeIntString(c2e_query.size(), 6, conf);
            writeString("lexicon", 12, conf);
            writeString("20091208", 8, conf);
            writeString("10000en, 10000ch", 32, conf);

            conf.writeInt(c2eSegmentCount);
            conf.writeInt(e2cSegmentCount);
            
            for (int i = 0; i < c2eSegments.size(); i++) {
                writeStringByte(c2eSegments.get(i).get(0).word, conf);
            }
            for (int i = 0; i < e2cSegments.size(); i++) {
                writeStringByte(e2cSegments.get(i).get(0).word, conf);
            }
        } finally {
            conf.close();
        }

        for (int i = 0; i < e2cSegmentCount; i++) {
            writeSegment("e2c_", indexPath, dataPath, e2cSegments.get(i), i);
        }
        for (int i = 0; i < c2eSegmentCount; i++) {
            writeSegment("c2e_", indexPath, dataPath, c2eSegments.get(i), i);
        }
    }
    
    /**
     * Read dictionary index and the definitions it points to.
     */
    private static void readIndex(final RandomAccessFile in, final List<WordEntry> entries, final int indexIndexOffset,
            final int indexIndexSize, final int indexOffset, final int dataOffset) throws IOException {
        // The second-level index is buffered whole; each record is found by skipping to the next
        // ',' and then holds a 6-hex-digit group offset, a 6-hex-digit group size and one
        // separator byte that is skipped.
        in.seek(indexIndexOffset);
        byte[] indexIndexArray = new byte[indexIndexSize];
        in.read(indexIndexArray, 0, indexIndexArray.length);
        for (int i = 0; i < indexIndexArray.length;) {
            while (i < indexIndexArray.length && indexIndexArray[i] != ',') {
                i++;
            }
            i++;
            // e.g. a record ",00001A000040" gives groupOffset 26 and groupSize 64; the group
            // offset is relative to indexOffset.
            int groupOffset = Integer.parseInt(new String(indexIndexArray, i, 6, ENCODING), 16);
            i += 6;
            int groupSize = Integer.parseInt(new String(indexIndexArray, i, 6, ENCODING), 16);
            i += 6;
            i++;
            in.seek(indexOffset + groupOffset);
            byte[] index = new byte[groupSize];
            in.read(index, 0, index.length);

            // Each group entry is a 6-hex-digit definition offset relative to dataOffset, a
            // 2-hex-digit definition length, one skipped byte, and the word ending at ';'.
            for (int j = 0; j < index.length;) {
                final int wordOffset = Integer.parseInt(new String(index, j, 6, ENCODING), 16);
                j += 6;
                // Two hex digits cap a definition at 255 bytes; the j += 3 also steps over the
                // separator byte after them.
                final int wordSize = Integer.parseInt(new String(index, j, 2, ENCODING), 16);
                j += 3;

                // Compute Word Length
                final int start = j;
                while (j < index.length && index[j] != ';') {
                    j++;
                }
                final String word = new String(index, start, j - start, ENCODING);
                j++;

                // The group was buffered in full beforehand, which is why this seek into the
                // definition area does not disturb the parsing loop.
                in.seek(dataOffset + wordOffset);
                final byte[] data = new byte[wordSize];
                in.read(data, 0, data.length);
                final String def = new String(data, ENCODING);

                // lowcaseWord is set here so that sorting can compare entries read on this path.
                WordEntry entry = new WordEntry();
                entry.word = word;
                entry.lowcaseWord = word.toLowerCase();
                entry.definition = def;
                entries.add(entry);
            }
        }
    }

    /**
     * Each line is the word, a tab, then the definition; only the first tab splits, so the
     * definition may contain tabs. A line with no tab makes substring throw, which the catch turns
     * into the end of loading while keeping the entries already added. Loading also stops once
     * maxCount entries are added.
     */
    private static void readWords(final String path, final List<WordEntry> ret, final int maxCount) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(path), ENCODING));
            int count = 0;
            String line;
            while ((line = in.readLine()) != null && count < maxCount) {
                ++count;
                int splitPos = line.indexOf("\t");
                WordEntry item = new WordEntry();
                item.word = line.substring(0, splitPos);
                item.lowcaseWord = line.substring(0, splitPos).toLowerCase();
                item.definition = line.substring(splitPos + 1);
                ret.add(item);
                
                // Every loaded entry is echoed to standard output.
                System.out.println("[" + item.word + "][" + item.definition + "]");
            }
        } catch (Exception e) {
            // any read or parse failure silently ends reading
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sorts through an array and refills the same list so the caller's reference sees the new
     * order; Arrays.sort on objects is stable, so words equal ignoring case keep their input
     * order.
     */
    private static void sort(final List<WordEntry> Q) {
        final WordEntry[] arr = Q.toArray(new WordEntry[Q.size()]);
        Arrays.sort(arr);
        Q.clear();
        for (WordEntry item : arr) {
            Q.add(item);
        }
    }

    /**
     * Each segment takes the remaining count divided by the remaining segments, so sizes differ by
     * at most one and larger ones come last: 10 entries into 3 gives 3 (10/3), 3 (7/2), then 4
     * (4/1). The last division is by 1, so every entry is used. With fewer entries than segments
     * the early segments are empty, which throws AssertionError when assertions are on.
     */
    private static List<List<WordEntry>> split(final List<WordEntry> input, final int segments) {
        final List<List<WordEntry>> ret = new ArrayList<List<WordEntry>>();
        int processed = 0;
        for (int i = 0; i < segments; ++i) {
            final int remain = input.size() - processed;
            final int avg = remain / (segments - i);
            final List<WordEntry> seg = new ArrayList<WordEntry>();
            for (int j = processed; j < processed + avg; ++j) {
                seg.add(input.get(j));
            }
            processed += avg;
            ret.add(seg);
            if (seg.size() == 0) {
            }
            if (!assertionsOff && seg.size() <= 0) {
                throw new AssertionError();
            }
        }
        if (!assertionsOff && processed != input.size()) {
            throw new AssertionError();
        }
        return ret;
    }

    /**
     * Writes value in decimal, left-padded with spaces, e.g. 42 with padding 6 becomes four spaces
     * then "42". A number with more digits than padding fails the length check when assertions are
     * on; otherwise only its first padding bytes are written.
     */
    private static void writeIntString(final int value, final int padding, final DataOutput out) throws Exception {
        String output = Integer.toString(value);
        for (int i = output.length(); i < padding; ++i) {
            output = " " + output;
        }
        writeString(output, padding, out);
    }

    /**
     * Writes files such as "e2c_3.idx" and "e2c_3.def". The .idx holds a big-endian int count,
     * then each word as a length byte plus UTF-8 bytes. The .def holds each definition in the same
     * order as a 2-byte length plus UTF-8 bytes. No offsets are stored, so the i-th definition is
     * found by stepping over the earlier length prefixes.
     */
    private static void writeSegment(final String name, final File indexPath, final File dataPath,
            final List<WordEntry> words, final int idx) throws Exception {
        final File index = new File(indexPath, name + idx + ".idx");
        final File data = new File(dataPath, name + idx + ".def");

        final DataOutputStream indexStream = new DataOutputStream(new FileOutputStream(index));
        final DataOutputStream dataStream = new DataOutputStream(new FileOutputStream(data));

        try {
            indexStream.writeInt(words.size());
            for (int i = 0; i < words.size(); ++i) {
                WordEntry entry = words.get(i);
                writeStringByte(entry.word, indexStream);
                final byte[] def = entry.definition.getBytes(ENCODING);
                // writeShort keeps only the low 16 bits, so the prefix matches the bytes only for
                // definitions under 65,536 bytes.
                dataStream.writeShort(def.length);
                dataStream.write(def);
            }
        } finally {
            indexStream.close();
            dataStream.close();
        }
    }

    /**
     * Pads with trailing spaces to length characters, then encodes as UTF-8, e.g. "1.0.2" gets
     * seven spaces to fill 12. Multi-byte or over-long text fails the length check when assertions
     * are on; otherwise only the first length bytes are written, which can split a character.
     */
    private static void writeString(String value, final int length, final DataOutput out) throws Exception {
        while (value.length() < length) {
            value += " ";
        }
        final byte[] bytes = value.getBytes(ENCODING);
        if (!assertionsOff && bytes.length != length) {
            throw new AssertionError();
        }
        out.write(bytes, 0, length);
    }

    /**
     * writeByte keeps the low 8 bits, so the length prefix is correct only for encodings of at
     * most 255 bytes.
     */
    private static void writeStringByte(final String value, final DataOutput out) throws Exception {
        final byte[] bytes = value.getBytes(ENCODING);
        out.writeByte(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
    
    // for test
    public static void main(final String[] args) throws Exception {
        // Converts the two text files under base into 64 segments per direction.
        final String base = "C://androidDictData/";
         J2MEDictWriter.convertToJ2MEDictionary_base(
                base + "android_ce.txt", base + "android_ec.txt", base + "j2medict", 64, 64);
    }
}
