/*
 * Applies a notes-server sync response to the local notes store while SAX parses it. readingState
 * drives a state machine. The response element opens READ_ALTER_HISTORY, where the list
 * timestamps, the error code and the action list are read. Each action is read field by field into
 * the shared ContentValues value; at the action's end tag an add is queued or applied, and a del
 * removes local rows. Queued adds in values are bulk-inserted once, in endDocument, and the
 * getters expose the error code and the two list timestamps afterwards.
 */
package com.youdao.dict.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.dict.DictApplication;
import com.youdao.dict.notes.DictNoteSyncServerDataBaseOperator;
import com.youdao.dict.notes.DictNotes;
import com.youdao.dict.notes.DictNotesProvider;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoteSyncReturnedXMLHandler extends DefaultHandler {

	@SuppressWarnings("unused")
	private static final String TAG = "NoteSyncReturnedXMLHandler";
	private static final int READ_ERR_CODE = 15;
	private static final String ALTER_CONFLICT = "conflict";
	private static final String ALTER_HISTORY = "response";
	private static final String ALTER_LIST = "actionlist";
	private static final String ALTER_NOTES = "action";
	private static final String ALTER_TYPE = "type";
	private static final String ERR_CODE = "errcode";
	private static final int READ_REM_MODIFY_TIME=11;
	private static final String MAX_REMSERVER_TIME_STAMP = "maxRemServerTimestamp";
	private static final String MAX_SERVER_TIME_STAMP = "maxServerTimestamp";
	private static final String MODIFY_TIME = "addtime";
	private static final String OPERATION = "operation";
	private static final String PHONETIC = "phonetic";

	/**
	 * These are the states of readingState. Leaf states collect text in sb and return to their
	 * parent container state at the matching end tag.
	 */
	private static final int READ_ALTER = 4;
	private static final int READ_ALTERLIST = 1;
	private static final int READ_ALTER_HISTORY = 12;
	private static final int READ_LIST_REM_SERVER_TIME_STAMP = 3;
	private static final int READ_LIST_SERVER_TIME_STAMP = 2;
	private static final int READ_MODIFYTIME = 9;
	private static final int READ_NONE = 0;
	private static final int READ_OPERATION = 14;
	private static final int READ_PHONETIC = 6;
	private static final int READ_TRANS = 7;
	private static final int READ_WORD = 5;
	private static final int READ_TAGS = 8;
	private static final int READ_REM_STATUS=10;
	private static final int REAM_ITEM_SERVER_TIME_STAMP = 13;
	private static final String REMSERVER_TIME_STAMP = "remServerTimestamp";
	private static final String REM_MODIFY_TIME = "remModifyTime";
	private static final String REM_STATUS = "progress";
	private static final String SERVER_TIME_STAMP = "serverTimestamp";
	private static final String TAGS="tags";
	private static final String TRANS = "trans";
	private static final String WORD = "word";
	
	
	
	/**
	 * These per-action fields are reset by initial() after each action: the strings to "" and
	 * remStatus to -1.
	 */
	String type;
	String word;
	String conflict;
	String tags;
	int remStatus;
	String remModifyTime;
	String modifyTime;
	String phonetic;
	String trans;
	String itemServerTimeStamp;

	
	/**
	 * Holds the text of leaf elements. startElement clears it in the READ_ALTER_HISTORY and
	 * READ_ALTER states, and characters fills it.
	 */
	StringBuffer sb;
	private DictNoteSyncServerDataBaseOperator dbOper;
	private Context ct;
	private String errcode;
	int readingState;
	private String serverTimeStamp;
	private String remServerTimeStamp;
	/**
	 * The row being built for the current action. It is replaced only when a word element starts.
	 */
	ContentValues value;
	/**
	 * Rows queued by addnote for the bulk insert in endDocument. The list is created in
	 * startDocument, so each parse must begin there.
	 */
	private ArrayList<ContentValues> values = null;
	private String userName = null;
	private FileWriter fw;
	public NoteSyncReturnedXMLHandler(Context ct,String userName,DictNoteSyncServerDataBaseOperator operator) {
		
		this.ct = ct;
		this.userName=userName;
		this.dbOper=operator;
		fw = DictApplication.getInstance().getLogFileWrite("note.txt");
	
	}

	//将值加到values中，或直接更新复习计划
	private void addnote() {
		// Every row applied from the server gets rem_sync_status 3.
		value.put("username", userName);
		value.put("rem_sync_status",
				Integer.valueOf(3));

		
		int status= -1;
        Integer integer = this.value.getAsInteger("rem_status");
        if(integer!=null)status = integer;
        // A server row with rem_status 0 is switched to 1, and the daily new-note count is raised
        // by one, while that count is under its limit. A missing rem_status leaves the default -1,
        // which skips this step.
        if(status==0&&DictApplication.getInstance().isUnderDaliyLimit()){
            DictApplication.getInstance().increaseAddNewNoteCount();
            value.put("rem_status", Integer.valueOf(1));
        }
		
		
		
//		同步过来的新单词可能在本地已存在，添加前先删除本地的同一单词，避免重复
		if(!TextUtils.isEmpty(itemServerTimeStamp)){
			// Only rows carrying a serverTimestamp are deleted and queued for insert; without one,
			// the row goes straight to the review plan's updateNote. The delete also matches rows
			// whose username is null or empty. tags is "" when the action had no tags element.
			DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.TAG_URI,
					"word=? AND (username=? OR username is null OR username=\"\") AND tag=? ",
					new String[]{word,userName,tags});
		
		values.add(value);
		
		}else
			DictApplication.getInstance().getReviewPlanDataBaseOperator().updateNote(value);
	}

	//将values中的新值插入进DictNotesProvider中
	private void commitAdd() {

		if (values.size() == 0)
			return;

		DictNotesProvider cr = DictNotesProvider.getInstance();
		Uri uri = DictNotes.DictNotesColumns.CONTENT_URI;
		// A result of -1 is treated as failure. The queue is cleared and an unchecked SQLException
		// propagates out of endDocument and so out of the parse.
		int result = cr.bulkInsert(uri, values.toArray(new ContentValues[0]));
		if (result == -1) {
			values.clear();
			throw new SQLException("insert opeartion failed!");
		}
	}

	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is kept only in leaf states, so whitespace between container tags is ignored.
		// characters may be called several times for one element, so the text is appended, not
		// assigned.
		switch (readingState) {

		case READ_OPERATION:
		case READ_ERR_CODE:
		case REAM_ITEM_SERVER_TIME_STAMP:
		case READ_REM_STATUS:
		case READ_REM_MODIFY_TIME:
		case READ_MODIFYTIME:
		case READ_TAGS:
		case READ_TRANS:
		case READ_PHONETIC:
		case READ_WORD:

		case READ_LIST_SERVER_TIME_STAMP:
		case READ_LIST_REM_SERVER_TIME_STAMP:
			sb.append(ch, start, length);
		default:
			break;
		}

	}

	
	
	
	@Override
	public void endDocument() throws SAXException {
		// Runs once, at the end, so all queued adds go into a single batch insert.
		commitAdd();
		values.clear();
		
		
		super.endDocument();
		if(fw!=null){
			try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Each leaf state stores sb's text and returns to its container: list-level leaves go back
		// to READ_ALTER_HISTORY and action fields go back to READ_ALTER.
		switch (readingState) {

		case READ_OPERATION:
			readingState = READ_ALTER_HISTORY;

			break;
		case READ_ERR_CODE:
			readingState = READ_ALTER_HISTORY;
			errcode = sb.toString();
			break;
		case REAM_ITEM_SERVER_TIME_STAMP:
			readingState = READ_ALTER;
			itemServerTimeStamp = sb.toString();
			break;
		case READ_REM_STATUS:
			readingState = READ_ALTER;
			// parseInt throws NumberFormatException on non-numeric text, which aborts the parse.
			remStatus = Integer.parseInt(sb.toString());
			value.put("rem_status", remStatus);
			break;
		case READ_MODIFYTIME:
			readingState = READ_ALTER;
			modifyTime = sb.toString();
			// Values of ten digits or fewer are taken as seconds and padded to milliseconds, so
			// "1400000000" becomes "1400000000000". Longer values are stored as given.
			if(modifyTime.length()<=10)
			value.put("created", modifyTime+"000");
			else value.put("created", modifyTime);
			break;
		case READ_TAGS:
			tags=sb.toString();
			readingState = READ_ALTER;
			value.put("tag", tags);
			break;
		case READ_TRANS:
			readingState = READ_ALTER;
			// Double spaces become separators, so "n. cat  v. spy" is stored as "n. cat | v. spy".
			trans = sb.toString().replaceAll("  ", " | ");
			value.put("detail", trans);

			break;
		case READ_PHONETIC:
			readingState = READ_ALTER;
			// Square brackets are removed, so "[kæt]" becomes "kæt". The first pattern escapes '['
			// because a bare one would open a regex character class.
			phonetic = sb.toString().replaceAll("\\u005B", "");
			phonetic = phonetic.replaceAll("]", "");
			value.put("phonetic", phonetic);

			break;
		case READ_WORD:
			readingState = READ_ALTER;
			word = sb.toString();
			value.put("word", word);

			break;

		// Reached at the response end tag, because each list-level child has already returned the
		// state here.
		case READ_ALTER_HISTORY:
			readingState = READ_NONE;
			break;

		case READ_REM_MODIFY_TIME:
			readingState=READ_ALTER;
			
			remModifyTime=sb.toString();
			
		// remModifyTime is taken as seconds before now: "60" gives the current time minus 60000
		// ms.
		long virtualCurrentTime=System.currentTimeMillis()-Long.parseLong(remModifyTime)*1000;
		
		value.put("rem_time", String.valueOf(virtualCurrentTime));
		break;

		// End of actionlist.
		case READ_ALTERLIST:
			readingState = READ_ALTER_HISTORY;
			break;
		case READ_ALTER:
			// Other end tags seen in READ_ALTER belong to child elements that have no leaf state,
			// and they are skipped.
			if (localName.equals(ALTER_NOTES)) {
				if (type.equals("add")) {
					// An add is applied only when the word is non-empty and queryOperationStatus
					// returns 0 for it.
					if(!TextUtils.isEmpty(word)){
							//本地操作状态为0时才将服务器的note添加到notes表里
							if(dbOper.queryOperationStatus(word)==0){
								addnote();
							}
					}
					
				} else if (type.equals("del")) {

					//服务器已删除的note，本地也删除
					int state=dbOper.queryOperationStatus(word);
					
					// A del removes this word's rows for this user only when the local status is 0
					// or 1 and the action carried a serverTimestamp.
					if((state==1||
							state==0)
							&&!TextUtils.isEmpty(itemServerTimeStamp)){
						DictNotesProvider.getInstance().delete(DictNotes.DictNotesColumns.CONTENT_URI,
							"word=? AND username=?",
							new String[] { word ,userName});
					}
				}
				// initial() clears this action's fields, but value is replaced only at the next
				// word element.
				readingState = READ_ALTERLIST;
				initial();

			}
			break;
		case READ_LIST_REM_SERVER_TIME_STAMP:
			readingState = READ_ALTER_HISTORY;
			remServerTimeStamp = sb.toString();
			break;
		case READ_LIST_SERVER_TIME_STAMP:
			readingState = READ_ALTER_HISTORY;
			serverTimeStamp = sb.toString();
			break;
		default:
			break;
		}

	}

	/**
	 * These getters are meant to be read after parsing. startDocument sets all three to "", so an
	 * absent element reads as empty.
	 */
	public String getErrCode() {
		return errcode;
	}

	public String getRemServerTimeStamp() {
		return remServerTimeStamp;
	}

	public String getServerTimeStamp() {
		return serverTimeStamp;
	}

	
//	每解析完一个action后重置变量，避免影响下一次解析
	void initial() {
		type="";
		word="";
		conflict="";
		tags="";
		remStatus=-1;
		remModifyTime="";
		modifyTime="";
		itemServerTimeStamp="";
	
	}
	
	
	
	@Override
	public void startDocument() throws SAXException {
		// Builds a fresh buffer, row and queue, so each parse starts from READ_NONE and waits for
		// the response element.
		readingState = READ_NONE;
		serverTimeStamp = "";
		remServerTimeStamp = "";
		errcode = "";
		sb = new StringBuffer();
		value = new ContentValues();
		values = new ArrayList<ContentValues>();
		initial();
	
		
	
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Elements outside response are ignored until it appears.
		switch (readingState) {
		case READ_NONE:
			if (localName.equals(ALTER_HISTORY)) {
				readingState = READ_ALTER_HISTORY;
			}
			break;

		case READ_ALTER_HISTORY:
			sb.setLength(0);
			if (localName.equals(MAX_SERVER_TIME_STAMP))
				readingState = READ_LIST_SERVER_TIME_STAMP;
			else if (localName.equals(MAX_REMSERVER_TIME_STAMP))
				readingState = READ_LIST_REM_SERVER_TIME_STAMP;
			else if (localName.equals(ALTER_LIST))
				readingState = READ_ALTERLIST;
			else if (localName.equals(OPERATION))
				readingState = READ_OPERATION;
			else if (localName.equals(ERR_CODE))
				readingState = READ_ERR_CODE;
			break;

		case READ_ALTERLIST:
			if (localName.equals(ALTER_NOTES)) {
				readingState = READ_ALTER;
				// type comes from the action's attribute rather than a child element, and at the
				// end tag it selects add or del.
				type = attributes.getValue(ALTER_TYPE);
				conflict="false";
				
			} 
			break;
		case READ_ALTER:
			sb.setLength(0);

			if (localName.equals(WORD)) {
				readingState = READ_WORD;
				// Because the new row starts here, word has to come first in each action; fields
				// that come before it go into the previous row.
				value = new ContentValues();
			} else if (localName.equals(PHONETIC)) {
				readingState = READ_PHONETIC;
			} else if (localName.equals(TRANS)) {
				readingState = READ_TRANS;
			} else if (localName.equals(MODIFY_TIME)) {
				readingState = READ_MODIFYTIME;
			} else if (localName.equals(TAGS)) {
			readingState = READ_TAGS;
            }  else if (localName.equals(REM_STATUS)) {
            	readingState = READ_REM_STATUS;
            } else if (localName.equals(REM_MODIFY_TIME)) {
            	readingState = READ_REM_MODIFY_TIME;
            } else if (localName.equals(SERVER_TIME_STAMP)) {
            	readingState = REAM_ITEM_SERVER_TIME_STAMP;
            }

			break;
		}

	}
}
