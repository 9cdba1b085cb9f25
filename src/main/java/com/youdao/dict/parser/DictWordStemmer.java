/*
 * Reduces an inflected English word to a guessed base form using suffix rules, and does all of it
 * at construction time. The constructor stores the word in result, and processWord picks one of
 * four rewrite methods from the suffix that getType finds. Each rewrite edits result in place and
 * may raise the isDouble flag. Callers read the stem through toString and the flag through hasDup.
 * No method runs the rules again, so one instance handles one word.
 */
package com.youdao.dict.parser;

import android.text.TextUtils;

public class DictWordStemmer {
	/**
	 * Raised only through setDouble(true) inside the rewrite methods and reported by hasDup; it
	 * stays false for empty input and for words with no known suffix.
	 */
	private boolean isDouble;
	private static final int TYPE_COMPARATIVE_DEGREE = 4;// 词的比较级或者最高级;
	private static final int TYPE_CONTINUOUS_TENSE = 3;//词的进行时（词尾-ing)
	private static final int TYPE_NONE = 0;// 词的原型
	private static final int TYPE_PAST_PARTICIPLE = 2; //词的过去式或过去分词（词尾-ed)
	private static final int TYPE_PLURAL = 1;// 词的复数形式

	private String result = null;// 词的原型

	/**
	 * Suffixes are checked in a fixed order and the first match wins, so "cats" is TYPE_PLURAL,
	 * "walked" TYPE_PAST_PARTICIPLE and "taller" TYPE_COMPARATIVE_DEGREE. endsWith compares exact
	 * characters, so the matching is case-sensitive.
	 */
	private int getType(String word) {
		if (word.endsWith("s"))
			return TYPE_PLURAL;
		if (word.endsWith("ed"))
			return TYPE_PAST_PARTICIPLE;
		if (word.endsWith("ing"))
			return TYPE_CONTINUOUS_TENSE;
		if ((word.endsWith("er")) || (word.endsWith("est")))
			return TYPE_COMPARATIVE_DEGREE;
		return TYPE_NONE;
// 	没有处理不规则词语的变形，TODO:
	}

	// 字符不是元音时返回true
	private boolean isVowel(char c) {
		return "aeiou".indexOf(c) == -1;
	}

	/**
	 * Strips -er or -est, then does one of three things. A final i turns into y ("prettier" gives
	 * "pretti", then "pretty"). Two equal final letters lose one ("bigger" gives "bigg", then
	 * "big"). Otherwise the stem is kept and the flag is raised ("cooler" gives "cool", since o
	 * and l differ).
	 */
	private void processComparative() {
		if (this.result.endsWith("er")) {
			this.result = this.result.substring(0, -2 + this.result.length());
// 		e.g. cooler
		} else if (this.result.endsWith("est")) {
			this.result = this.result.substring(0, -3 + this.result.length());
// 		e.g. coolest nearest
		}

		// The length checks guard charAt when the suffix was the whole word: "er" leaves an empty
		// string, which fails both tests and only raises the flag.
		if ((this.result.length() >= 1) && (this.result.charAt(-1 + this.result.length()) == 'i')) {
			this.result =  "" + this.result.substring(0, -1 + this.result.length()) + "y";
// 	e.g. pretti  最高级、比较级 词尾的i都变成y
		} else if ((this.result.length() >= 2)
				&& (this.result.charAt(-1 + this.result.length()) == this.result.charAt(-2 + this.result.length()))) {
			this.result = this.result.substring(0,  -1 + this.result.length());
// 	e.g.fatter, thinner, bigger,比较级减去重复字母
		} else
			setDouble(true);
	}

	private void processContinuous() {
		// getType sends only words ending in "ing" here, so the three-character cut cannot go
		// below zero.
		this.result = this.result.substring(0,  -3 + this.result.length());
// 	削去-ing变成原型

		if ((this.result.length() >= 2)
				&& (this.result.charAt(-1 + this.result.length()) == this.result.charAt(-2 + this.result.length()))) {
			// "running" gives "runn" and then "run"; the return skips the y and -e rules that
			// follow.
			this.result = this.result.substring(0, -1 + this.result.length());
			return;
		}
		if ((this.result.length() >= 1) && (this.result.charAt(-1 + this.result.length()) == 'y'))
		{
			// "lying" gives "ly" and then "lie".
			this.result = (this.result.substring(0, -1 + this.result.length()) +"ie");
// 	词尾的y还原为ie
			return;
		}
		
		// Reached when neither earlier rule applied: "making" gives "mak" and then "make".
		this.result = (this.result+"e");
//	后面加上-e,还原原型
	}

	private void processPast() {
		// getType routes only words ending in "ed" here, so cutting two characters stays in range.
		this.result = this.result.substring(0, -2 + this.result.length());
// 	削去-ed词尾变成原型

		if (this.result.length() >= 2) {
			// The test is false only when the stem ends in i after a consonant, because isVowel
			// returns true for non-vowels. So "cried" gives "cri" and then "cry", and every other
			// stem goes to the doubled-letter check. Stems shorter than two characters after the
			// cut are returned unchanged and unflagged.
			if ((this.result.charAt(-1 + this.result.length()) != 'i')
					|| (!isVowel(this.result.charAt(-2 + this.result.length())))) {
				// A doubled final letter loses one copy ("stopped" gives "stop"); otherwise the
				// stem is kept and flagged as ambiguous.
				if (this.result.charAt(-1 + this.result.length()) == this.result.charAt(-2 + result.length()))
					this.result = this.result.substring(0, -1 + this.result.length());
				else
					setDouble(true);
			} else
				this.result =this.result.substring(0, -1 + this.result.length())+"y";
// 	辅音字母加i结尾时，i变成y
		}
	}

	private void processPlupar() {
		// Stems that do not end in e need no more work and leave the flag false, as "cats" gives
		// "cat".
		this.result = this.result.substring(0, -1 + this.result.length());
// 	削去-s变成原型

		if (this.result.endsWith("e")) {
			if (this.result.endsWith("ie")) {
				// -ies plurals: "flies" gives "flie" and then "fly".
				this.result = (this.result.substring(0, -2 + this.result.length()) + "y");
				return;
			}
			// "dishes" gives "dishe" and then "dish", and "horses" gives "horse" and then "hors".
			// Only the -ce, -oe and -se endings raise the flag; -she and -che do not.
			if ((this.result.endsWith("se")) || (this.result.endsWith("ce")) || (this.result.endsWith("she"))
					|| (this.result.endsWith("che")) || (this.result.endsWith("oe"))) {
				if ((this.result.endsWith("ce")) || (this.result.endsWith("oe")) || (this.result.endsWith("se")))
					setDouble(true);
				this.result = this.result.substring(0, -1 + this.result.length());
				return;
			}
			if (this.result.endsWith("ve")) {
				// "knives" gives "knive" and then "knif", and this branch always raises the flag.
				this.result = (this.result.substring(0, -2 + this.result.length()) + "f");
				setDouble(true);
				return;
			}
			// Removes two characters, so "quizzes" gives "quizze" and then "quiz". Other -e stems
			// fall through unchanged.
			if (this.result.endsWith("zze"))
				this.result = this.result.substring(0, -2 + this.result.length());
		}
	}

	private void processWord() {
		// TYPE_NONE has no case, so a word without a known suffix keeps result exactly as given.
		switch (getType(this.result)) {
		case TYPE_PAST_PARTICIPLE:
			processPast();
			break;
		case TYPE_PLURAL:
			processPlupar();
			break;
		case TYPE_COMPARATIVE_DEGREE:
			processComparative();
			break;
		case TYPE_CONTINUOUS_TENSE:
			processContinuous();
			break;
		}
	}

	private void setDouble(boolean isDouble) {
		this.isDouble = isDouble;
	}

	public DictWordStemmer(String result) {
		this.isDouble = false;
		// Null or empty input skips processing and leaves result null, so toString returns null
		// and hasDup returns false.
		if (TextUtils.isEmpty(result))
			return;
		this.result = result;
		processWord();
	}

	public boolean hasDup() {
		return this.isDouble;
	}

	@Override
	public String toString() {
		return this.result;
	}

}
