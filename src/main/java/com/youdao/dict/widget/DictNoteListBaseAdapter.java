/*
 * Cursor adapter base for note lists that inserts group header rows between notes. setRealPosition
 * walks the cursor once and fills realPosition, which maps each list row to either a cursor row
 * index or a negative marker id. getView checks the marker and builds a header, a review-count
 * row, a note-count row or a tip row, and returns null for ordinary note rows. Grouping uses the
 * first letter of the "spell" column or the "created" date, chosen by sortMode, which has to be
 * set before setRealPosition runs. mCursor is refreshed there and moved by the helper methods, so
 * all of them share its position.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.youdao.dict.DictApplication;
import com.youdao.dict.R;
import com.youdao.dict.common.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/***
 * this file is defined for note List adapter to use
 * */
public abstract class DictNoteListBaseAdapter extends ResourceCursorAdapter {
	
	/**
	 * Value of lastClickedItem while no row is selected.
	 */
	protected static final int INVALID_CLICKED_ITEM = -1;

	protected Cursor mCursor;
	
	protected static final char PHONETIC_SEPARATOR = '/';
	
	protected static final char SYNONYM_TOKEN = '*';
	
	protected int sortMode = 0;
	protected int showMode = 0;
    
    /**
     * Negative markers stored in realPosition in place of a cursor index; cursor indexes are never
     * negative, so the two cannot collide. Of these, this class itself adds only SEPARATE_ID.
     */
    public static final int SEPARATE_ID = -1;
    public static final int REM_WORD_COUNT_ID = -2;
    public static final int TOTAL_WORD_COUNT_ID = -3;
    public static final int REM_USE_TIP_ID = -4;
	
	/**
	 * Each header entry is immediately followed by the cursor index of the row whose value it
	 * labels.
	 */
	protected ArrayList<Integer> realPosition = new ArrayList<Integer>();
	
	protected static final String ITEM_SEPARATOR = "\\n";

	private Context mContext;
	
	protected int lastClickedItem = INVALID_CLICKED_ITEM;
	
	public DictNoteListBaseAdapter(Context context) {
		// Starts with no cursor and without auto-requery; setRealPosition later reads the cursor
		// through getCursor.
		super(context, android.R.layout.simple_list_item_2, null, false);
		mCursor = null;
		this.mContext = context;
	}
	
	protected void moveCursorToPosition(int position){
		mCursor.moveToPosition(position);
	}
	
	/**
	 * Adds a header marker followed by the cursor row that opens the new group.
	 */
	protected void addSeparate(int position){
		realPosition.add(SEPARATE_ID);
		realPosition.add(position);
	}
	
	protected void setRealPosition(){
		mCursor = getCursor();
		// A null, empty or closed cursor leaves realPosition unchanged; otherwise entries are
		// appended to any already present.
		if(mCursor == null || mCursor.getCount() <= 0 || mCursor.isClosed() ) return;
		mCursor.moveToFirst();
		
		int i = 0;
		
		// The first cursor row always opens a group.
		addSeparate(i++);
		
		char curChar = getFirstLetterInSpell(mCursor);
		String date = getDate(mCursor);
		
		char detChar = curChar;
		String detDate = date;
		
		// 0: grouped by first letter of the spelling, 2: grouped by creation date
		switch (sortMode) {
		case 0:
			// A new group starts whenever the letter differs from the previous row, so this relies
			// on cursor order. Example: apple, ant, bee gives [SEPARATE_ID, 0, 1, SEPARATE_ID, 2].
			while(!mCursor.isLast()){
					mCursor.moveToNext();
					detChar = getFirstLetterInSpell(mCursor);
					if(detChar == curChar){
						realPosition.add(i++);
					}
					else{
						curChar = detChar;
						addSeparate(i++);
					}
			}
			break;

		case 2:
			while(!mCursor.isLast()){
					mCursor.moveToNext();
					detDate = getDate(mCursor);
					// Dates are yyyy-MM-dd strings, so notes from the same day share one header.
					if(detDate.equalsIgnoreCase(date)){
						realPosition.add(i++);
					}
					else{
						date = detDate;
						addSeparate(i++);
					}
			}
			break;
		// Any other sortMode yields only the leading header and the first row.
		default:
			break;
		}
		 
	}
	
	/**
	 * Out-of-range positions return -1, the same value as SEPARATE_ID.
	 */
	public int getRealPosition(int position){
		if(position >= 0 && position < realPosition.size()){
			return realPosition.get(position);
		}
		return -1;
	}
	
	/**
	 * These checks do no range test, so position must lie within realPosition.
	 */
	protected boolean isSeparator(int position){
		return realPosition.get(position).equals(SEPARATE_ID);
	}

	protected boolean isRemCount(int position){
		return realPosition.get(position).equals(REM_WORD_COUNT_ID);
		    
	}

	protected boolean isNoteCount(int position){
		return realPosition.get(position).equals(TOTAL_WORD_COUNT_ID);
		
	}
	
	protected boolean isNoteRemUseTip(int position){
		return realPosition.get(position).equals(REM_USE_TIP_ID);
	}
	
	/**
	 * A missing column, a read error or an empty spelling all fall back to '#'.
	 */
	protected char getFirstLetterInSpell(Cursor mCursor){
		String spell = "#";
		try {
			spell = mCursor.getString(mCursor.getColumnIndexOrThrow("spell"));
		} catch (Exception e) {
		}
		if(TextUtils.isEmpty(spell)) return '#';
		return spell.charAt(0);
	}
	
	public char getFirstSpell(int position){
		moveCursorToPosition(position);
		return getFirstLetterInSpell(mCursor);
	}
	
	protected String getDate(Cursor mCursor){
		// If the created column cannot be read, the current time is used, so the row is dated
		// today in the default time zone.
		long timestamp = System.currentTimeMillis();
		try {
			timestamp = mCursor.getLong(mCursor.getColumnIndexOrThrow("created"));
		} catch (Exception e) {
		}
		
		Date date = new Date(timestamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String str = format.format(date);
		return str;
	}
	
	public String getDate(int position){
		moveCursorToPosition(position);
		return getDate(mCursor);
	}
	
	
	/**
	 * position here is a cursor index, not a list row; for sort modes other than 0 and 2 the text
	 * is left as inflated.
	 */
	protected View createSeparator(TextView separatorTV,int position){
		mCursor.moveToPosition(position);
		switch(sortMode){
		case 0:
			separatorTV.setText(Character.valueOf(getFirstLetterInSpell(mCursor)).toString());
			break;
		case 2:
			separatorTV.setText(getDate(mCursor));
			break;
			default:
				break;
		}
		return separatorTV;
	}
	
	
	protected View createRemCountView(ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.rem_num_item, parent, false);
		int count = DictApplication.getInstance().getReviewPlanDataBaseOperator().getNeedToReviewCount();
		TextView rem_count = (TextView) view.findViewById(R.id.num_tobe_remeber);
		String text = "";
		// With no notes due, a different message is shown and the text view is disabled.
		if(count > 0){
			text = Util.getString(R.string.num_to_remeber_format);
			text = String.format(text, count);
			rem_count.setEnabled(true);
		} else {
			text = Util.getString(R.string.no_note_need_to_review);
			rem_count.setEnabled(false);
		}
		rem_count.setText(text);
		return view;
	}

	protected View createNoteCountView(ViewGroup parent){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.note_select_item, parent,false);
		TextView tag_name = (TextView) view.findViewById(R.id.note_tag);
		TextView tag_count = (TextView) view.findViewById(R.id.note_count);
		
		String tag = getTag();
		// An empty tag stands for all notes and shows the all-tags label.
		if (TextUtils.isEmpty(tag)) {
			tag_name.setText(R.string.all_tag_note);
		} else {
			tag_name.setText(tag);
		}
		
		Cursor cursor = getCursor();
		// The count is the number of cursor rows, or 0 without a cursor.
		int count = 0;
		if (cursor!=null) {
			count = getCursor().getCount();
		}
		
		String msg = Util.getString(R.string.note_count_format);
		tag_count.setText(String.format(msg, count));
		return view;
	}
	
	private String getTag() {
		return DictApplication.getInstance().getReviewPlanDataBaseOperator().getCurrentTag();
	}

	protected View createNoteRemUseTipView(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.rem_num_item, parent, false);
		TextView num = (TextView) view.findViewById(R.id.num_tobe_remeber);
		String text = Util.getString(R.string.note_rem_use_tip);
		num.setText(text);
		
		return view;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isSeparator(position)){
			// A header's cursor row is the next entry, because addSeparate always stores them as a
			// pair.
			int realPosition = getRealPosition(position+1);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			TextView separator = (TextView) inflater.inflate(R.layout.notes_seperator, parent, false);
			return createSeparator(separator, realPosition);
		}
		else if(isRemCount(position)){
			return createRemCountView(parent);
		}else if (isNoteCount(position)) {
			return createNoteCountView(parent);
		}else if (isNoteRemUseTip(position)) {
			return createNoteRemUseTipView(parent);
		}
		// Rows holding a cursor index get no view from this method.
		return null;
	}
	
	/**
	 * Set the sort mode
	 * @param mode 0 to group by spelling, 2 to group by creation date
	 */
	public void setSortMode(int mode){
		this.sortMode = mode;
	}
	
}
