/*
 * Part of the replacement server (DictServer): the offline dictionaries, built on request from
 * the server's own word data in the file layout that the app's DictParser reads (a header,
 * level-1 and level-2 indexes, zlib blocks, XOR-coded when the type asks for it): a deluxe
 * English-Chinese dictionary (id 13, plain text) and an American voice dictionary (id 11, the
 * words spoken by espeak-ng). The list gives each file's size and md5 in the form the app
 * computes; a download honours "Range: bytes=N-".
 */
package dictserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;

class OfflineDicts {
    private static final int TEXT = 1, VOICE = 3, ENCRYPTED = 0x1000, BLOCK = 8;
    private static final Map<String, byte[]> FILES = new LinkedHashMap<String, byte[]>();
    private static final Map<String, long[]> INFO = new LinkedHashMap<String, long[]>();

    private static synchronized void build() throws IOException {
        if (!FILES.isEmpty()) {
            return;
        }
        TreeMap<String, byte[]> text = new TreeMap<String, byte[]>();
        TreeMap<String, byte[]> voice = new TreeMap<String, byte[]>();
        for (Words.Word w : Words.ALL.values()) {
            StringBuilder def = new StringBuilder("[3]/").append(w.uk).append('/').append(w.us).append('/');
            for (String d : w.definitions) {
                def.append("\\n").append(d);
            }
            def.append("\\n*");
            for (String d : w.web) {
                def.append("\\n").append(d);
            }
            text.put(w.word.toLowerCase(), def.toString().getBytes(StandardCharsets.UTF_8));
            voice.put(w.word.toLowerCase(), DictServer.speech(w.word, "2").body);
        }
        add("e2c_deluxe.dict", 13, TEXT | ENCRYPTED, "Deluxe English-Chinese", text);
        add("voice_us.dict", 11, VOICE, "American voices", voice);
    }

    private static void add(String file, long id, long type, String title, TreeMap<String, byte[]> entries)
            throws IOException {
        List<String> words = new ArrayList<String>(entries.keySet());
        List<byte[]> index2 = new ArrayList<byte[]>(), data = new ArrayList<byte[]>();
        List<String> firsts = new ArrayList<String>();
        List<Integer> counts = new ArrayList<Integer>();
        for (int start = 0; start < words.size(); start += BLOCK) {
            ByteArrayOutputStream idx = new ByteArrayOutputStream(), dat = new ByteArrayOutputStream();
            int n = 0;
            for (String word : words.subList(start, Math.min(words.size(), start + BLOCK))) {
                idx.write(word.getBytes(StandardCharsets.UTF_8));
                idx.write(9);
                int offset = dat.size();
                idx.write(new byte[] { (byte) (offset >> 24), (byte) (offset >> 16), (byte) (offset >> 8), (byte) offset });
                byte[] value = entries.get(word);
                dat.write(lengthPrefix(value.length));
                dat.write(value);
                n++;
            }
            firsts.add(words.get(start));
            counts.add(n);
            index2.add(pack(idx.toByteArray(), type));
            data.add(pack(dat.toByteArray(), type));
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        le(head, type, 8);
        le(head, id, 8);
        byte[] t = title.getBytes(StandardCharsets.UTF_8);
        head.write(t.length);
        head.write(t);
        le(head, 0, 8);
        le(head, words.size(), 8);
        le(head, 0, 4);
        le(head, 0, 4);
        int level1 = 4;
        for (String first : firsts) {
            level1 += first.getBytes(StandardCharsets.UTF_8).length + 1 + 20;
        }
        long offset = head.size() + level1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.toByteArray());
        le(out, firsts.size(), 4);
        for (int i = 0; i < firsts.size(); i++) {
            out.write(firsts.get(i).getBytes(StandardCharsets.UTF_8));
            out.write(9);
            le(out, offset, 4);
            le(out, counts.get(i), 4);
            le(out, index2.get(i).length, 4);
            offset += index2.get(i).length;
            le(out, offset, 4);
            le(out, data.get(i).length, 4);
            offset += data.get(i).length;
        }
        for (int i = 0; i < firsts.size(); i++) {
            out.write(index2.get(i));
            out.write(data.get(i));
        }
        byte[] bytes = out.toByteArray();
        FILES.put(file, bytes);
        INFO.put(file, new long[] { id, type, words.size() });
    }

    private static byte[] lengthPrefix(int n) {
        if (n < 0x40) {
            return new byte[] { (byte) n };
        } else if (n < 0x4000) {
            return new byte[] { (byte) (0x40 | n >> 8), (byte) n };
        } else if (n < 0x400000) {
            return new byte[] { (byte) (0x80 | n >> 16), (byte) (n >> 8), (byte) n };
        }
        return new byte[] { (byte) (0xC0 | n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
    }

    /** zlib, then the XOR coding when the type asks for it. */
    private static byte[] pack(byte[] plain, long type) {
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        byte[] packed = out.toByteArray();
        if ((type & ENCRYPTED) != 0) {
            for (int i = 0; i < packed.length; i++) {
                packed[i] = (byte) (packed[i] ^ (i * 7 % 34967));
            }
        }
        return packed;
    }

    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    static String list(String base) throws Exception {
        build();
        StringBuilder sb = new StringBuilder("<list><basic><downUrl>").append(base)
                .append("/offlinedict/download</downUrl></basic>");
        for (Map.Entry<String, long[]> e : INFO.entrySet()) {
            long[] info = e.getValue();
            sb.append("<item><id>").append(info[0]).append("</id><name>")
                    .append(info[0] == 13 ? "Deluxe English-Chinese" : "American voices")
                    .append("</name><type>").append(info[1]).append("</type><file>").append(e.getKey())
                    .append("</file><num>").append(info[2]).append("</num><size>")
                    .append(FILES.get(e.getKey()).length).append("</size><md5>")
                    .append(md5(FILES.get(e.getKey()))).append("</md5></item>");
        }
        return sb.append("</list>").toString();
    }

    /** The file from the "Range: bytes=N-" offset on, or whole; null for an unknown file. */
    static byte[] download(String file, String range) throws IOException {
        build();
        byte[] bytes = FILES.get(file);
        if (bytes == null || range == null || !range.startsWith("bytes=")) {
            return bytes;
        }
        // Only the open form "bytes=N-" is read: any end after the dash is ignored and the file is
        // sent from N on, and the reply stays 200 with no Content-Range, unlike the 206 of a
        // standard HTTP range reply; a suffix range such as "bytes=-N" throws
        // NumberFormatException.
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        return java.util.Arrays.copyOfRange(bytes, Math.min(from, bytes.length), bytes.length);
    }
}
