/*
 * Decodes fields of offline dictionary data from a DataInput stream or from a byte array at a
 * given index: little-endian 4- and 8-byte integers from streams, a big-endian 4-byte integer and
 * short masked numbers from arrays, and UTF-8 strings that are either length-prefixed or end at a
 * tab byte. The static helpers share only the charset and separator constants, so callers order
 * the reads to match the layout they parse.
 */
package com.youdao.dict.offlinedict;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DictFileReader {
    private static String ENCODING = "utf-8";
    /**
     * Byte 9, the ASCII tab, ends a separator-terminated field and is never returned with it.
     */
    private static final byte SEPERATOR_BYTE = 9;

    public static class BasicInfo {
        public long content;
        public long id;
        String more;
        public long num;
        public int size;
        String title;
        public long type;
    }

    public static class Index1 {
        public int dataLength;
        public int dataOffset;
        public int idxLength;
        public int idxNum;
        public int idxOffset;
        public String word;
    }

    public static class Index2 {
        public int offset;
        public String word;
    }

    /**
     * Widens without sign extension, so -1 becomes 4294967295.
     */
    public static long getUnsignedInt(int nNumber) {
        return nNumber & 0xFFFFFFFFL;
    }

    // little-endian 4-byte value
    public static long getUnsignedInt(DataInput stream) throws IOException {
        byte[] buffer = new byte[4];
        stream.readFully(buffer, 0, 4);
        // Bytes 01 02 00 00 give 0x0201, which is 513.
        return (buffer[3] & 0xff) << 24 | (buffer[2] & 0xff) << 16 | (buffer[1] & 0xff) << 8 | buffer[0] & 0xff;
    }

    // little-endian 8-byte value
    public static long getUnsignedLong(DataInput stream) throws IOException {
        byte[] buffer = new byte[8];
        stream.readFully(buffer, 0, 8);
        // Each byte is cast to long first so shifts of 32 or more keep their bits.
        return (long) (buffer[7] & 0xff) << 56 | (long) (buffer[6] & 0xff) << 48 | (long) (buffer[5] & 0xff) << 40
                | (long) (buffer[4] & 0xff) << 32 | (long) (buffer[3] & 0xff) << 24 | (long) (buffer[2] & 0xff) << 16
                | (long) (buffer[1] & 0xff) << 8 | buffer[0] & 0xff;
    }

    public static String readAscii(DataInput stream, int length, byte[] buffer) throws IOException {
        stream.readFully(buffer, 0, length);
        return new String(buffer, 0, length, ENCODING);
    }

    /**
     * The separator is consumed but not returned; a leading separator gives an empty array, and
     * end of input makes readByte throw EOFException.
     */
    public static byte[] readByteArrayBySeperator(DataInput stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte next = stream.readByte();
        while (next != SEPERATOR_BYTE) {
            buffer.write(next);
            next = stream.readByte();
        }
        return buffer.toByteArray();
    }

    /**
     * As idx - len equals startIndex, the copy starts there: data {65, 66, 9} from index 0 gives
     * {65, 66}.
     */
    public static byte[] readByteArrayBySeperator(byte[] data, int startIndex) throws Exception {
        int idx = startIndex;
        byte lastByte = data[idx];
        int len = 0;
        while (lastByte != SEPERATOR_BYTE) {
            len++;
            idx++;
            lastByte = data[idx];
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(data, idx - len, len);
        return buffer.toByteArray();
    }

    /**
     * A 4-byte length precedes the text and sizes a fresh buffer exactly; exceptions are rethrown
     * unchanged.
     */
    public static String readLongString(DataInput stream) throws Exception {
        try {
            int size = (int) getUnsignedInt(stream);
            return readAscii(stream, size, new byte[size]);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The single byte read first is the length, so buffer must be at least that long.
     */
    public static String readString(DataInput stream, byte[] buffer) throws IOException {
        return readAscii(stream, stream.readByte(), buffer);
    }

    public static String readString(byte[] data, int startIndex, int length) throws UnsupportedEncodingException {
        return new String(data, startIndex, length, ENCODING);
    }

    // big-endian 4-byte value
    public static long readUnsignedInt(byte[] data, int startIndex) {
        int index = startIndex + 1;
        int b1 = data[startIndex] & 0xff;
        int i = index + 1;
        int b2 = data[index] & 0xff;
        int i2 = i + 1;
        int b3 = data[i] & 0xff;
        i = i2 + 1;
        // Bytes 00 00 01 02 at startIndex give 258.
        return (long) ((data[i2] & 0xff) | ((b1 << 24) | ((b2 << 16) | (b3 << 8))));
    }

    /**
     * Returns -1 for lengths over 4. nShift starts at 8 * (length - 1); for length 2 and bytes
     * 0x41 0x05, 0x41 is masked to 0x01 and the result is 0x0105, which is 261.
     */
    public static long readUnsignedNum(byte[] data, int startIndex, int length) {
        if (length > 4) {
            return -1;
        }
        long l = 0;
        int nShift = 24 - (8 * (4 - length));
        int i = startIndex;
        int j = 0;
        while (j < length) {
            int i2 = i + 1;
            int b = data[i];
            // the two high bits of the first byte are not part of the number
            if (j == 0) {
                b &= 63;
            }
            l |= (long) ((b & 0xff) << nShift);
            nShift -= 8;
            j++;
            i = i2;
        }
        return l;
    }

    /**
     * An IOException is printed, not thrown.
     */
    public static void writeFile(String filePath, String txt) {
        try {
            FileWriter fw = new FileWriter(new File(filePath));
            fw.write(txt);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
