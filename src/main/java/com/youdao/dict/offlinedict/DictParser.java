/*
 * Reads an offline dictionary file made of a header, a sorted level-1 index and zlib-compressed
 * blocks that hold level-2 index entries and word records. The constructor reads the header and
 * level-1 index once through a stream and then closes the file. Each lookup binary-searches the
 * level-1 index to pick a block and loads that block's level-2 entries into the shared
 * DictL2IndexCache under the key "dictId:blockIndex". It gets a record offset from the cache, then
 * reopens the file to read, optionally XOR-decode and inflate the data block. Bit fields in the
 * header's type value select text encoding, encryption and content kind.
 */
package com.youdao.dict.offlinedict;

import android.text.TextUtils;
import android.util.Log;

import com.youdao.dict.DictSetting;
import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class DictParser {

	/**
	 * One Inflater shared by every instance; unZlibunCompresse resets it before each use, so
	 * earlier input never leaks into a later block.
	 */
	private static Inflater decompresser = new Inflater();
	/**
	 * Opened by openFile and closed again by closeFile after each block read, so it is usually
	 * null between lookups.
	 */
	RandomAccessFile raFile = null;
	/**
	 * Level-1 entries in file order; the binary searches rely on them being sorted by word. Left
	 * as an empty array when the index cannot be read.
	 */
	private DictFileReader.Index1 idx1[];
	private String fileName = null;
	private DataInput in = null;
	private DictFileReader.BasicInfo mBasicinfo = null;
	private String DictName;

	@SuppressWarnings("resource")
	public static byte[] unZlibunCompresse(byte[] data) {
		// Stays empty if inflation throws before toByteArray, so callers get a zero-length array
		// instead of null.
		byte[] output = new byte[0];
		decompresser.reset();
		decompresser.setInput(data);

		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// Inflate returns 0 without finishing when the input is truncated or the stream
				// needs a preset dictionary; breaking here returns the bytes inflated so far
				// instead of looping forever.
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
					break;
				o.write(buf, 0, i);
			}
			output = o.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return output;
	}

	public DictParser(String file, String name) {
		fileName = file;
		mBasicinfo = new DictFileReader.BasicInfo();
		DictName = name;

		// Order matters: readIndex1 decodes words with getEncodingMode, which reads bits of the
		// header type that readBasicInfo fills in. The file is closed afterwards and reopened per
		// lookup.
		openFile();
		readBasicInfo();
		readIndex1();
		closeFile();
	}

	public void destory() {
		try {
			if (raFile != null) {
				raFile.close();
				raFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getDictPriority() {
		// Listed ids get fixed negative priorities, with id 7 lowest at -100 and id 8 highest at
		// -95; any other id is its own priority, e.g. id 13 gives 13.
		switch (getDictID()) {
		case 2:
			return -99;
		case 4:
			return -97;
		case 5:
			return -98;
		case 7:
			return -100;
		case 8:
			return -95;
		case 9:
			return -96;
		default:
			return getDictID();
		}
	}

	private void closeFile() {
		try {
			if (in instanceof DataInputStream)
				((DataInputStream) in).close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = null;
		// The stream and the RandomAccessFile are separate handles on the same file, so each is
		// closed on its own.
		if (raFile == null)
			return;
		try {
			raFile.close();
			raFile = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void updateDictName() {
		if (mBasicinfo == null)
			return;
		// Ids 9, 13 and 14 have their stored title replaced by a fixed title.
		if (mBasicinfo.id == 9) {
			mBasicinfo.title = "现代汉语大词典";
		} else if (mBasicinfo.id == 13) {
			mBasicinfo.title = "豪华版英汉词库";
		} else if (mBasicinfo.id == 14) {
			mBasicinfo.title = "豪华版汉英词库";
		}
	}

	private void readBasicInfo() {
		byte[] testbyte = new byte[256];
		try {
			// The header fields are read in file order from the stream; the title is read through
			// a 256-byte scratch buffer.
			mBasicinfo.type = DictFileReader.getUnsignedLong(in);
			mBasicinfo.id = DictFileReader.getUnsignedLong(in);
			mBasicinfo.title = DictFileReader.readString(in, testbyte);
			mBasicinfo.content = DictFileReader.getUnsignedLong(in);
			mBasicinfo.num = DictFileReader.getUnsignedLong(in);
			mBasicinfo.size = (int) DictFileReader.getUnsignedInt(in);

			mBasicinfo.more = DictFileReader.readLongString(in);
			updateDictName();

			Log.d("OfflineDictLoger", "mBasicinfo.type = " + mBasicinfo.type
					+ "\nmBasicinfo.id = " + mBasicinfo.id + "\nmBasicinfo.title = "
					+ mBasicinfo.title + "\nmBasicinfo.conten = "
					+ mBasicinfo.content + "\nmBasicinfo.num = " + mBasicinfo.num
					+ "\nmBasicinfo.size = " + mBasicinfo.size);
		} catch (Exception e) {
			// The header is unreadable: drop the broken dictionary file
			try {
				if (raFile != null)
					raFile.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			raFile = null;
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}
	}

	private void openFile() {
		File file;
		try {
			file = new File(fileName);
			in = new DataInputStream(new FileInputStream(file));
			raFile = new RandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void readIndex1() {
		try {
			int index1_num = (int) DictFileReader.getUnsignedInt(in);
			// Every level-1 entry takes at least 20 bytes (five 4-byte fields), so a count whose
			// entries could not fit in the file is rejected. This stops a corrupt header from
			// forcing a huge array allocation. If reading fails, idx1 is left empty and every
			// later search finds nothing.
			if (index1_num < 0 || (long) index1_num * 20 > new File(fileName).length())
				throw new IOException("Invalid index count: " + index1_num);
			idx1 = new DictFileReader.Index1[index1_num];

			// byteSum counts five 4-byte fields plus the word bytes per entry.
			int byteSum = 0;
			String encodingMode = getEncodingMode();
			// Each entry is a separator-terminated word followed by five 4-byte unsigned fields:
			// index offset, entry count and length, then data offset and length.
			for (int i = 0; i < index1_num; i++) {
				idx1[i] = new DictFileReader.Index1();

				byte buffer[] = DictFileReader.readByteArrayBySeperator(in);
				idx1[i].word = new String(buffer, encodingMode);

				idx1[i].idxOffset = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].idxNum = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].idxLength = (int) DictFileReader.getUnsignedInt(in);

				idx1[i].dataOffset = (int) DictFileReader.getUnsignedInt(in);
				idx1[i].dataLength = (int) DictFileReader.getUnsignedInt(in);

				byteSum += 5 * 4 + buffer.length;
			}
		} catch (Exception e) {
			idx1 = new DictFileReader.Index1[0];
			e.printStackTrace();
		}
	}

	private int doBinarySearchIgnoreCase(String key) {
		if (key == null || idx1.length == 0)
			return -1;

		key = key.toLowerCase();

		int m = 0;
		int begin = 0;
		int end = idx1.length;

		// The search keeps idx1[begin] <= key < idx1[end], where end starts one past the last
		// entry. It finds the last level-1 entry whose first word sorts at or before key; each
		// level-1 entry covers a range of words.
		while (begin < end - 1) {
			// Worked example: words a, c, e and key d: begin 0, end 3; m=1 gives c<d so begin=1;
			// m=2 gives e>d so end=2; the loop stops and c<=d, so 1 is returned.
			m = (begin + end) / 2;

			int result = idx1[m].word.toLowerCase().compareTo(key);

			if (result == 0) {
				return m;
			}

			if (result < 0) {
				begin = m;
			} else if (result > 0) {
				end = m;
			}
		}

		// Only begin can still sort after the key, when the key comes before the first word; then
		// no block covers it.
		if (idx1[begin].word.toLowerCase().compareTo(key) > 0)
			return -1;

		return begin;
	}

	/**
	 * Same search as doBinarySearchIgnoreCase but compares case-sensitively and has no null check.
	 */
	private int doBinarySearch(String key) {
		if (idx1.length == 0)
			return -1;
		int m = 0;
		int begin = 0;
		int end = idx1.length;

		while (begin < end - 1) {
			m = (begin + end) / 2;

			int result = idx1[m].word.compareTo(key);

			if (result == 0) {
				return m;
			}

			if (result < 0) {
				begin = m;
			} else if (result > 0) {
				end = m;
			}
		}

		if (idx1[begin].word.compareTo(key) <= 0) {
			return begin;
		} else
			return -1;
	}

	private String getTranslation(byte[] array, int start) {
		if (array == null || start < 0 || start >= array.length)
			return "";

		int len_def = 0;
		int l;
		try {
			String s1;
			// The top two bits of the first byte give the size of the length prefix, e.g. a first
			// byte 0x85 masks to 0x80, a 3-byte prefix.
			l = array[start] & 0xC0;
			len_def = calculateLength(l);
			if (len_def > array.length - start)
				return "";
			// The prefix bytes, starting at the flag byte itself, are read as the record length;
			// both the prefix and the record must fit inside array, or "" is returned.
			len_def = (int) DictFileReader.readUnsignedNum(array, start,
					len_def);

			start += calculateLength(l);
			if (len_def < 0 || len_def > array.length - start)
				return "";
			s1 = DictFileReader.readString(array, start, len_def);
			return s1;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
		}

		return "";
	}

	/**
	 * Parses the same length-prefixed record as getTranslation but returns the raw bytes; it
	 * returns null when the prefix or body would run past the array.
	 */
	private byte[] getVoice(byte[] array, int start) {
		if (array == null || start < 0 || start >= array.length)
			return null;

		int len_def = 0;
		int l;

		l = array[start] & 0xC0;
		len_def = calculateLength(l);
		if (len_def > array.length - start)
			return null;
		len_def = (int) DictFileReader.readUnsignedNum(array, start, len_def);

		start += calculateLength(l);
		if (len_def < 0 || len_def > array.length - start)
			return null;
		byte[] voice = new byte[len_def];
		for (int i = 0; i < len_def; i++) {
			voice[i] = array[start + i];
		}

		return voice;
	}

	private void loadIndex2(int iWordIndex) {
		int num;
		int offset;
		int len;
		// The cache key combines dictionary id and block index, so blocks of different
		// dictionaries sharing the cache do not collide.
		String id = getDictID() + ":" + iWordIndex;
		if (DictL2IndexCache.getInstance().isInCache(id))
			return;
		openFile();
		DictFileReader.Index2[] idx2 = new DictFileReader.Index2[0];
		offset = idx1[iWordIndex].idxOffset;
		len = idx1[iWordIndex].idxLength;
		num = idx1[iWordIndex].idxNum;

		byte[] array = null;

		try {
			// Offset and length come from the file's own index, so they are checked against the
			// real file size before allocating or seeking.
			if (!isRangeInFile(offset, len))
				throw new IOException("Index range out of file bounds");
			byte[] zipArray = new byte[len];
			raFile.seek(offset);
			raFile.read(zipArray, 0, len);
			if (isEncrypted())
				decode(zipArray, len);

			array = unZlibunCompresse(zipArray);
			// Each level-2 entry is at least one separator byte plus a 4-byte offset, so more than
			// array.length/5 entries cannot fit.
			if (num < 0 || num > array.length / 5)
				throw new IOException("Invalid index entry count: " + num);
			idx2 = new DictFileReader.Index2[num];
			int i;
			int index = 0;
			byte[] buf = null;
			String encodingMode = getEncodingMode();
			for (i = 0; i < num; i++) {
				idx2[i] = new DictFileReader.Index2();
				buf = DictFileReader.readByteArrayBySeperator(array, index);
				idx2[i].word = new String(buf, encodingMode);
				// Skips the word bytes and the one separator byte after them; the 4-byte record
				// offset follows.
				index += 1 + buf.length;
				idx2[i].offset = (int) DictFileReader.readUnsignedInt(array,
						index);
				index += 4;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Whatever idx2 holds is cached even after a failure, so a bad block is not re-read on
		// every lookup.
		DictL2IndexCache.getInstance().addToCache(id, idx2);
		closeFile();

		return;
	}

	public String[] querySuggests(String word) {
		// A null word throws NullPointerException here.
		word = word.toLowerCase();

		int iWordIndex = doBinarySearchIgnoreCase(word);
		if (iWordIndex == -1) {
			return emptySuggestList(word);
		}

		int suggestNumber = DictSetting.MAX_SUGGEST_NUMBER;
		ArrayList<String> l = getSuggestsFromIndex2(word, iWordIndex,
				suggestNumber);
		if (l == null) {
			return emptySuggestList(word);
		}

		// Matches for a prefix can run past the end of one block, so the next block fills the
		// remaining slots.
		if (l.size() < suggestNumber && iWordIndex < idx1.length - 1) {
			ArrayList<String> l2 = getSuggestsFromIndex2(word, iWordIndex + 1,
					suggestNumber - l.size());
			if (l2 != null) {
				l.addAll(l2);
			}
		}

		if (l.size() == 0) {
			return emptySuggestList(word);
		}

		String firstWrod = l.get(0);
		// The typed word always comes first. If the list is full it drops its last entry first,
		// e.g. with a limit of 10 and 10 results starting "apple" for "appl", the tenth goes and
		// "appl" is inserted, keeping 10.
		if (firstWrod.equalsIgnoreCase(word) == false) {
			if (l.size() == suggestNumber) {
				l.remove(l.size() - 1);
			}
			l.add(0, word);
		}

		return (String[]) l.toArray(new String[1]);
	}

	private ArrayList<String> getSuggestsFromIndex2(String word,
			int iWordIndex, int number) {
		loadIndex2(iWordIndex);
		String id = getDictID() + ":" + iWordIndex;
		DictL2IndexCache cacheHelp = DictL2IndexCache.getInstance();
		int dataOffset = cacheHelp.getBeginIndex(id, word);
		if (dataOffset == -1)
			return null;

		ArrayList<String> l = cacheHelp.getSuggestWords(dataOffset, id, word,
				number);

		return l;
	}

	private String[] emptySuggestList(String word) {
		return new String[] { word };
	}

	/**
	 * Reads, decodes and inflates the whole data block of one level-1 entry and returns the record
	 * at dataOffset, or "" on any failure; the file is opened and closed around the read.
	 */
	private String loadData(int iWordIndex, int dataOffset) {
		openFile();
		int offset = idx1[iWordIndex].dataOffset;
		int dat_len = idx1[iWordIndex].dataLength;
		String result = "";
		try {
			if (!isRangeInFile(offset, dat_len))
				throw new IOException("Data range out of file bounds");
			byte[] zipArray = new byte[dat_len];
			raFile.seek(offset);
			raFile.read(zipArray, 0, dat_len);
			if (isEncrypted())
				decode(zipArray, dat_len);
			byte[] array = unZlibunCompresse(zipArray);
			result = getTranslation(array, dataOffset);
		} catch (IOException e) {
			e.printStackTrace();
		}

		closeFile();

		return result;
	}
	
	/**
	 * Same block read as loadData but returns raw record bytes, or null when the block cannot be
	 * read.
	 */
	private byte[] loadDataBytes(int iWordIndex, int dataOffset) {
		openFile();
		int offset = idx1[iWordIndex].dataOffset;
		int dat_len = idx1[iWordIndex].dataLength;
		byte[] array = null;
		try {
			if (!isRangeInFile(offset, dat_len))
				throw new IOException("Data range out of file bounds");
			byte[] zipArray = new byte[dat_len];
			raFile.seek(offset);
			raFile.read(zipArray, 0, dat_len);
			if (isEncrypted())
				decode(zipArray, dat_len);
			array = unZlibunCompresse(zipArray);
		} catch (IOException e) {
			e.printStackTrace();
		}

		closeFile();
		
		return getVoice(array, dataOffset);
	}

	private boolean isRangeInFile(long offset, long length) throws IOException {
		if (raFile == null)
			throw new IOException("Dictionary file is not open");
		// Uses long arithmetic so offset plus length cannot wrap, e.g. 2,000,000,000 + 500,000,000
		// stays positive and is compared correctly.
		return offset >= 0 && length >= 0 && offset + length <= raFile.length();
	}

	public boolean hasTrans(String key) {
		if (TextUtils.isEmpty(key))
			return false;

		if (key != null)
			key = key.toLowerCase();

		// The lowercased key is matched case-sensitively against level-1 words, unlike
		// queryDefinition.
		int iWordIndex = doBinarySearch(key);

		if (iWordIndex != -1) {
			loadIndex2(iWordIndex);
			String id = getDictID() + ":" + iWordIndex;

			DictL2IndexCache cacheHelp = DictL2IndexCache.getInstance();
			// isMixedCase is true only for dictionary id 13 and is passed through to the cache
			// lookup.
			int dataOffset = cacheHelp.getDataOffset(id, key, isMixedCase());
			if (dataOffset != -1)
				return true;
		}

		return false;
	}
	
	private boolean isMixedCase(){
		return (getDictID() == 13) ? true : false;
	}

	/**
	 * Same lookup as lookUpWords but picks the block with the case-insensitive search; a null key
	 * throws NullPointerException.
	 */
	public String queryDefinition(String key) {
		key = key.toLowerCase();
		int iWordIndex = doBinarySearchIgnoreCase(key);
		if (iWordIndex != -1) {
			loadIndex2(iWordIndex);
			String id = getDictID() + ":" + iWordIndex;

			DictL2IndexCache cacheHelp = DictL2IndexCache.getInstance();
			int dataOffset = cacheHelp.getDataOffset(id, key, isMixedCase());
			if (dataOffset != -1)
				return loadData(iWordIndex, dataOffset);
		}

		return null;
	}

	public YDDict.YDLocalDictEntity queryWord(String key) {
		String definition = queryDefinition(key);
		// Util.parseDefinition receives null when the word is not found.
		return Util.parseDefinition(key, definition);
	}

	public byte[] lookUpWordforVoice(String key) {
		
		key = key.toLowerCase();

		int iWordIndex = doBinarySearch(key);

		if (iWordIndex != -1) {
			loadIndex2(iWordIndex);
			String id = getDictID() + ":" + iWordIndex;

			DictL2IndexCache cacheHelp = DictL2IndexCache.getInstance();
			int dataOffset = cacheHelp.getDataOffset(id, key, isMixedCase());
			if (dataOffset != -1)
				return loadDataBytes(iWordIndex, dataOffset);
		}

		return null;
	}

	
	public String lookUpWords(String key) {
		key = key.toLowerCase();

		int iWordIndex = doBinarySearch(key);

		if (iWordIndex != -1) {
			loadIndex2(iWordIndex);
			String id = getDictID() + ":" + iWordIndex;

			DictL2IndexCache cacheHelp = DictL2IndexCache.getInstance();
			int dataOffset = cacheHelp.getDataOffset(id, key, isMixedCase());
			if (dataOffset != -1)
				return loadData(iWordIndex, dataOffset);
		}

		return null;
	}

	public int getLanguageID() {
		// Bits 8 to 10 of the type hold the language id, e.g. type 0x312 masks to 0x300 and shifts
		// to 3.
		int languageID = (getValue(1792) >> 8);
		return languageID;
	}

	private String getEncodingMode() {
		int languageID = getLanguageID();
		// Language ids 1 and 3 use UTF-8; any other id, including unknown ones, uses US-ASCII.
		if (languageID == 1 || languageID == 3) {
			return "utf-8";
		}
		return "US-ASCII";
	}

	public boolean isSuitable(String word) {
		boolean suitable = true;
		int languageID = getLanguageID();
		// A word that is empty after trimming throws StringIndexOutOfBoundsException here.
		Character c = word.trim().charAt(0);
		// Characters below 256 need language id 0 or 2; any other character needs 1 or 3.
		if (c < 256) {
			if (languageID != 0 && languageID != 2) {
				suitable = false;
			}
		} else {
			if (languageID != 1 && languageID != 3) {
				suitable = false;
			}
		}
		return suitable;
	}

	private int getValue(int mask) {
		return (int) (mBasicinfo.type & mask);
	}

	public boolean isEncrypted() {
		// Bit 12 of the type marks blocks that must be passed through decode before inflating.
		if (getValue(4096) != 0)
			return true;

		return false;
	}

	public boolean isAppendToBasicTrans() {
		if (getValue(128) != 0)
			return true;

		return false;
	}

	public boolean isLoadMoreMode() {
		if (getValue(32) != 0)
			return true;

		return false;
	}

	public boolean isFold() {
		// Inverted flag: fold is on when bit 6 is clear.
		if (getValue(64) == 0)
			return true;

		return false;
	}

	public boolean isHTMLDict() {
		// The low five bits of the type hold the content kind; 2 is reported as HTML and 1 as pure
		// text.
		if (getValue(31) == 2)
			return true;

		return false;
	}

	public boolean isPureText() {
		if (getValue(31) == 1)
			return true;

		return false;
	}

	private int calculateLength(int l) {
		switch (l) {
		case 0x00:
			return 1;
		case 0x40:
			return 2;
		case 0x80:
			return 3;
		case 0xC0:
			return 4;
		}

		// Never reached for masked input: callers pass only the top two bits, which are always one
		// of the four cases.
		return l;
	}

	/**
	 * Inflates a complete gzip stream in memory; returns null if the data is not valid gzip or
	 * reading fails.
	 */
	public static byte[] unGZip(byte[] data) {
		byte[] b = null;
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, num);
			}
			b = baos.toByteArray();
			baos.flush();
			baos.close();
			gzip.close();
			bis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return b;
	}

	public int getDictSize() {
		return (int) mBasicinfo.num;
	}

	public String getDictName() {
		return mBasicinfo.title;
	}

	public int getDictID() {
		return (int) mBasicinfo.id;
	}

	public int getDictType() {
		return (int) mBasicinfo.type;
	}

	public int getDictNum() {
		return (int) mBasicinfo.num;
	}

	public String getFileName() {
		return fileName;
	}

	public static void decode(byte[] cdata, int len) {
		int i, v1;

		for (i = 0; i < len; i++) {
			// Each byte is XORed in place with the low 8 bits of i*7 mod 34967, e.g. at i=40 that
			// is 280, whose low byte is 24. Applying it twice restores the input.
			v1 = i * 7 % 34967;
			cdata[i] = (byte) (cdata[i] ^ v1);
		}
	}
}
