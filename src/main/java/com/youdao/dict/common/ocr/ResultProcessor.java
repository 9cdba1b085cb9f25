/*
 * Cleans raw Tesseract text into candidate words. Word trims a string to its outer letters,
 * removes line breaks and marks it invalid if it holds any character outside a fixed ASCII set.
 * Word also reports the share of upper-case letters, whether letters and digits are mixed and, for
 * multiword text, the word at the image center. ResultProcessor builds a list of valid Words from
 * parallel string and confidence arrays and picks the one covering the middle of the text.
 */
package com.youdao.dict.common.ocr;

import android.graphics.Rect;
import android.text.TextUtils;

import com.youdao.dict.common.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ResultProcessor {
	private String[] initialStrings;
	private int[] confidences;

	private List<Word> results;

	/**
	 * Returns the first word whose running cleaned length passes half of the last word's end
	 * position. Example: valid words "a" at 0, "bcd" at 1 and "ef" at 4 give a total of 6; the
	 * running lengths 1 and then 4 pass 3 at "bcd". Returns an empty string when init found no
	 * valid word or was never called.
	 */
	public String getProcessedString() {
		String procressString = "";
		if (results == null || results.isEmpty()) {
			return procressString;
		}
		int totalSize = results.get(results.size() - 1).getPos()
				+ results.get(results.size() - 1).getWord().length();
		int curSize = 0;
		for (int i = 0; i < results.size(); i++) {
			curSize += results.get(i).getWord().length();
			if (curSize > (totalSize / 2)) {
				procressString = results.get(i).getWord();
				break;
			}
		}

		return procressString;
	}

	/**
	 * conf must be at least as long as result. If either array is null, results is left as it was.
	 */
	public void init(String[] result, int[] conf) {
		this.initialStrings = result;
		this.confidences = conf;
		if (this.initialStrings == null || this.confidences == null) {
			return;
		}
		results = new ArrayList<Word>();
		int pos = 0;
		for (int i = 0; i < initialStrings.length; i++) {
			Word word = new Word(initialStrings[i], confidences[i]);
			word.init();
			word.setPos(pos);
			// Positions advance by raw length, including words later dropped as invalid.
			pos += initialStrings[i].length();
			if (word.isValid()) {
				results.add(word);
			}
		}

	}

	public static class Word {
		private String word;
		private int confidence;
		private boolean isValid;
		private int pos;

		public Word(String word, int confidence) {
			this.word = word;
			this.confidence = confidence;
			this.isValid = false;
		}

		private boolean isUpCase(char ch) {
			if (ch >= 'A' && ch <= 'Z') {
				return true;
			} else {
				return false;
			}

		}

		// picks the space-separated word lying at, or closest to, the horizontal center of the image
		public String getCenterString(int width, int height, Rect rect) {
			// Example: "go home" in a rect from 0 to 700 with width 700 gives a centerX of 350 and
			// a charWidth of 100; "go" spans 0 to 100 and "home" spans 300 to 600, which holds the
			// center, so "home" is returned.
			int centerX = width / 2;
			int startPos = 0;
			boolean findWord = false;
			boolean isNewWord = true;
			int bestStartPos = 0;
			int bestEndPos = 0;
			int minPri = 100000;
			// Divides by zero if word is empty.
			float charWidth = (float) (rect.right - rect.left) / word.length();
			int startX = rect.left;
			for (int i = 0; i < word.length(); i++) {
				if (word.charAt(i) == ' ') {

					if (findWord == true) {
						findWord = false;
						isNewWord = true;
						int endPos = i;
						int wordStartX = (int) (startX + charWidth * startPos);
						int wordEndX = (int) (startX + charWidth * (endPos - 1));
						// Distance from centerX to the word's midpoint. A word that contains
						// centerX ends the search at once; otherwise the smallest distance so far
						// wins, and a tie keeps the earlier word.
						int pri = (int) Math.abs(0.5
								+ (centerX - (wordEndX + wordStartX) / 2));
						if (wordStartX <= centerX && wordEndX >= centerX) {
							bestStartPos = startPos;
							bestEndPos = endPos - 1;
							break;
						} else if (pri < minPri) {
							minPri = pri;
							bestStartPos = startPos;
							bestEndPos = endPos - 1;
						}
					}

				} else {
					findWord = true;
					if (isNewWord) {
						startPos = i;
						isNewWord = false;
					}
					if (i == word.length() - 1) {
						int endPos = i;
						int wordStartX = (int) (startX + charWidth * startPos);
						int wordEndX = (int) (startX + charWidth * endPos);
						int pri = (int) Math.abs(0.5
								+ (centerX - (wordEndX + wordStartX) / 2));
						if (wordStartX <= centerX && wordEndX >= centerX) {
							bestStartPos = startPos;
							bestEndPos = endPos;
							break;
						} else if (pri < minPri) {
							minPri = pri;
							bestStartPos = startPos;
							bestEndPos = endPos;
						}
					}
				}

			}
			// Requires the end to lie beyond the start, so a one-character best word yields an
			// empty string.
			if ((bestEndPos > bestStartPos)
					&& (bestEndPos <= (word.length() - 1)) && bestStartPos >= 0) {
				return word.substring(bestStartPos, bestEndPos + 1);
			}
			return "";
		}

		public int getConfidence() {
			return confidence;
		}

		public int getPos() {
			return pos;
		}

		public String getRawWord() {
			return word;
		}

		/**
		 * Share of A-Z characters in the stored word, 0 when it is empty; "HeLLo" gives 3/5 = 0.6.
		 */
		public float getUpcaseRate() {
			if (TextUtils.isEmpty(word)) {
				return 0.0f;
			} else {
				int size = 0;
				for (int i = 0; i < word.length(); i++) {
					if (isUpCase(word.charAt(i))) {
						size++;
					}
				}
				float f = (float) ((1.0 * size) / word.length());
				return f;
			}
		}

		/**
		 * Lower-cased on each call; getRawWord returns the stored casing.
		 */
		public String getWord() {
			return word.toLowerCase();
		}

		/**
		 * True only when the word holds both an ASCII letter and a digit, as in "a1".
		 */
		public boolean hasCharAndNum() {
			if (!TextUtils.isEmpty(word)) {
				boolean hasAlpha = false;
				boolean hasNum = false;
				for (int i = 0; i < word.length(); i++) {
					char ch = word.charAt(i);
					if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
						hasAlpha = true;
					}
					if ((ch >= '0' && ch <= '9')) {
						hasNum = true;
					}
				}
				if (hasAlpha && hasNum) {
					return true;
				} else {
					return false;
				}

			} else {
				return false;
			}
		}

		/**
		 * An empty or null word stays invalid. Otherwise the word is trimmed, line breaks are
		 * removed and each run of disallowed characters is replaced by '#'. Any '#' left
		 * afterwards, including one already in the text, marks the word invalid.
		 */
		public void init() {
			if (!TextUtils.isEmpty(word)) {
				this.isValid = true;
				trim();
				word = word.replaceAll("[\n\r]+", "");
				String reg = "[^A-Za-z0-9!?.,%$@&*(){}<> :;'\"-]+";
				word = word.replaceAll(reg, "#");
				String reg1 = "#";
				if (word.contains(reg1)) {
					isValid = false;
				}

			}
		}

		public boolean isValid() {
			return isValid;
		}

		public void setConfidence(int confidence) {
			this.confidence = confidence;
		}


		public void setPos(int pos) {
			this.pos = pos;
		}

		public void setWord(String word) {
			this.word = word;
		}

		/**
		 * Cuts the word to the span from its first to its last character accepted by Util.isAlpha.
		 * Example: if only 'w', 'o', 'r' and 'd' pass Util.isAlpha, "(word)," becomes "word".
		 */
		public void trim() {
			if (!TextUtils.isEmpty(word)) {
				int i = 0;
				int j = word.length() - 1;
				for (; i < (word.length() - 1); i++) {
					char ch = word.charAt(i);
					if (Util.isAlpha(ch)) {
						break;
					}
				}
				for (; j >= 0; j--) {
					char ch = word.charAt(j);
					if (Util.isAlpha(ch)) {
						break;
					}
				}
				// The word is left unchanged when the last accepted character is at index 0 or
				// none is found (j ends at 0 or -1). The first loop stops at the last index, so i
				// stays in range.
				if (i < word.length() && j > 0) {
					word = word.substring(i, j + 1);

				}
				if (!TextUtils.isEmpty(word)) {
					word = word.replaceAll("[\n\r]+", "");
				} else {
					return;
				}

			}

		}
	}

}
