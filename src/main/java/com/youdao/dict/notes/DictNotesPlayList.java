/*
 * Orders the rows of a notes cursor for playback, optionally shuffled, and walks through them
 * forward or backward with optional wrap-around. mPlayList maps a play position to a cursor row,
 * mCurrentPos holds the play position, and mMark records rows already drawn while shuffling. The
 * constructor builds the list in cursor order because random mode starts off, so
 * setRandomMode(true) takes effect only at the next reGenerateRandomList.
 */
package com.youdao.dict.notes;

import android.database.Cursor;

import java.util.Random;

public class DictNotesPlayList {
	public static final int PLAY_END_INDEX = -1;
	private Cursor mCursor = null;
	private int[] mPlayList = null;
	private boolean[] mMark = null;
	private int mSize = 0;
	private int mCurrentPos;
	private boolean isRandomMode;
	private boolean isRepeatMode;	
	private boolean isForward;
	
	/**
	 * Fills mPlayList in identity order, or in random mode keeps drawing rows until it finds an
	 * unused one, so each row is placed once; mMark must be all false on entry.
	 */
	private void generateRandomList() {
		Random r = new Random();
		int curIndex;
		for (int i = 0; i < mSize; i++) {
			curIndex = i;
			if (isRandomMode) {
				do {
					curIndex = r.nextInt(mSize);
				} while(mMark[curIndex]);
				mMark[curIndex] = true;
			}
			mPlayList[i] = curIndex;
		}
	}
	
	private void resetMark() {
		if (mMark != null) {
			for (int i = 0; i < mMark.length; i++) {
				mMark[i] = false;
			}
		}
	}
	
	/**
	 * A null or empty cursor leaves mSize at 0 and the arrays null, so the position stays
	 * PLAY_END_INDEX.
	 */
	private void initial() {
		if (mCursor != null && mCursor.getCount() > 0) {
			mSize = mCursor.getCount();
			mPlayList = new int[mSize];
			mMark = new boolean[mSize];
			generateRandomList();
			mCurrentPos = 0;
		}
	}
	
	/**
	 * Returns whether a step may go ahead. With repeat on, stepping past either end wraps: forward
	 * from the last position jumps to -1, so the post-increment lands on 0. Without repeat, a
	 * position out of range is clamped to the nearest end only when moving back toward the list,
	 * e.g. with size 3 and position 3, moving forward fails.
	 */
	private boolean adjustCurrentPos() {
		if (isRepeatMode) {
			if (mCurrentPos <= 0 && !isForward) {
				mCurrentPos = mSize;
			} else if (mCurrentPos >= mSize - 1 && isForward) {
				mCurrentPos = -1;
				return true;
			}
		} else {
			if (mCurrentPos >= 0 && mCurrentPos < mSize) {
				return true;
			}
			if (mCurrentPos < 0 && isForward) {
				mCurrentPos = 0;
				return true;
			} else if (mCurrentPos >= mSize && !isForward) {
				mCurrentPos = mSize - 1;
				return true;
			}
			return false;
		}
		return true;
	}
	
	public DictNotesPlayList(Cursor c) {
		mCurrentPos = PLAY_END_INDEX;
		isRandomMode = false;
		isRepeatMode = false;
		isForward = true;
		mCursor = c;
		initial();
	}
	
	public void setRandomMode(boolean ifRandom) {
		isRandomMode = ifRandom;
	}
	
	public void setRepeatMode(boolean ifRepeat) {
		isRepeatMode = ifRepeat;
	}
	
	/**
	 * set the play start position with given index
	 * @param index
	 */
	public void setDefaultPos(int index) {
		// In random mode index is a cursor row and is turned here into its play position; if no
		// match is found it is kept as given.
		mCurrentPos = index;
		if (isRandomMode) {
			for (int i = 0; i < mSize; i++) {
				if (mPlayList[i] == index) {
					mCurrentPos = i;
					break;
				}
			}
		}
	}
	
	public void reGenerateRandomList() {
		resetMark();
		generateRandomList();
		mCurrentPos = 0;
	}
	
	public int getCurrentPos() {
		if (mCurrentPos < 0 || mCurrentPos >= mSize) {
			return -1;
		} else {
			return mPlayList[mCurrentPos];
		}
	}
	
	/**
	 * Returns the position before the step; getCurrentPos gives the row now selected.
	 */
	public int moveNext() {
		isForward = true;
		if (!adjustCurrentPos()) {
			return -1;
		}
		return mCurrentPos++;
	}
	
	public int movePre() {
		isForward = false;
		if (!adjustCurrentPos()) {
			return -1;
		}
		return mCurrentPos--;
	}
	
	public int getSize() {
		return mSize;
	}
	
	/**
	 * Repeat mode has no ends, so isFirst and isLast always return false there.
	 */
	public boolean isFirst() {
		if (isRepeatMode) {
			return false;
		}
		if (mCurrentPos <= 0) {
			return true;
		}
		return false;
	}
	
	public boolean isLast() {
		if (isRepeatMode) {
			return false;
		}
		if (mCurrentPos >= mSize - 1) {
			return true;
		}
		return false;
	}
}
