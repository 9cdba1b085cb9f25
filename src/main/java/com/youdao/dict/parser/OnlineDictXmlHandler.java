/*
 * Parses a list of downloadable dictionaries with SAX. An item element becomes a
 * YDOnlineDictEntity, its fields are filled from the text of its children, and it is appended to
 * items at the item end tag. A basic element supplies downUrl, which is stored both in strDownUrl
 * and in the application's offlineDictDownloadBasePath. state records which of the two sections is
 * open, and each child's text is read from the inherited buffer.
 */
package com.youdao.dict.parser;

import com.youdao.dict.DictApplication;
import com.youdao.dict.common.utils.BaseXmlHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析在线词典列表XML：item节点解析为YDOnlineDictEntity，basic节点中读取下载地址。
 */
public class OnlineDictXmlHandler extends BaseXmlHandler {

	/**
	 * 在线词典实体
	 */
	public static class YDOnlineDictEntity {
		public int id;
		public String name;
		public int type;
		public String file;
		public long num;
		public long size;
		public String md5;
		public static final int DOWN_STATUS_NONE = 0;// 未下载
		public static final int DOWN_STATUS_PARTIAL = 1;// 部分下载
		public static final int DOWN_STATUS_FINISH = 2;// 已下载完成
		/**
		 * The parser sets isStart to false for every item and never sets down_status or
		 * down_position, so those two stay 0.
		 */
		public boolean isStart; 
		// 0 代表未下载 1 代表部分下载，2代表已下载完成
		public int down_status; 
		// 下载当前位置
		public int down_position;

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("id = ").append(id).append(" name = ").append(name)
					.append("type = ").append(type).append(" file = ")
					.append(file).append(" num = ").append(num)
					.append(" size = ").append(size).append(" md5 = ")
					.append(md5).append(" down_status = ").append(down_status)
					.append(" down_position = ").append(down_position);
			return buf.toString();
		}
	}

	// tag token
	private static final String ITEM_TOKEN = "item";
	private static final String ID_TOKEN = "id";
	private static final String NAME_TOKEN = "name";
	private static final String TYPE_TOKEN = "type";
	private static final String FILE_TOKEN = "file";
	private static final String NUM_TOKEN = "num";
	private static final String SIZE_TOKEN = "size";
	private static final String MD5_TOKEN = "md5";

	private static final String URL_TOKEN = "downUrl";
    private static final String BASIC_TOKEN="basic";
	private static final int READ_NONE = 0;
	private static final int READ_ITEM = 1;
	private static final int READ_BASIC = 2;

	/**
	 * 当前正在解析的词典条目
	 */
	private YDOnlineDictEntity item;

	/**
	 * 解析得到的词典列表
	 */
	public ArrayList<YDOnlineDictEntity> items;

	/**
	 * 下载地址
	 */
	public String strDownUrl = "";

	/**
	 * 当前读取的状态标记，根据此参数判断当前读取到的内容，并做对应操作
	 */
	private int state;

	public OnlineDictXmlHandler() {
		// Created only here; startDocument resets only state, so reusing a handler appends to the
		// same list.
		items = new ArrayList<YDOnlineDictEntity>();
		item = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String strValue = "";

		// Children are matched only inside their section, so an id or name outside an item is
		// ignored.
		switch (state) {
		case READ_ITEM:
			if (ID_TOKEN.equals(localName)) {
				strValue = trimBuffer(buffer);
				// id, type, num and size are parsed as numbers, and non-numeric text throws
				// NumberFormatException and stops the parse.
				item.id = Integer.parseInt(strValue);
			} else if (NAME_TOKEN.equals(localName)) {
				item.name = trimBuffer(buffer);
			} else if (TYPE_TOKEN.equals(localName)) {
				strValue = trimBuffer(buffer);
				item.type = Integer.parseInt(strValue);
			} else if (FILE_TOKEN.equals(localName)) {
				item.file = trimBuffer(buffer);
			} else if (MD5_TOKEN.equals(localName)) {
				item.md5 = trimBuffer(buffer);
			} else if (NUM_TOKEN.equals(localName)) {
				strValue = trimBuffer(buffer);
				item.num = Long.parseLong(strValue);
			} else if (SIZE_TOKEN.equals(localName)) {
				strValue = trimBuffer(buffer);
				item.size = Long.parseLong(strValue);
			} else if (ITEM_TOKEN.equals(localName)) {
				// The finished entity is added, item is cleared and state returns to READ_NONE for
				// the next item.
				this.items.add(this.item);
				this.state = READ_NONE;
				item = null;
			}
			break;
		case READ_BASIC:
			if (URL_TOKEN.equals(localName)) {
				strDownUrl = trimBuffer(buffer);
				DictApplication.getInstance().offlineDictDownloadBasePath = null;
				// The base path receives a new String copy of the URL.
				DictApplication.getInstance().offlineDictDownloadBasePath = new String(
						strDownUrl);
			}else if(BASIC_TOKEN.equals(localName)){
				state = READ_NONE;
			}
			break;
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		this.state = READ_NONE;
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
		case READ_NONE:
			// Only READ_NONE is handled, so an item or basic element nested inside an open section
			// is not recognised.
			if (ITEM_TOKEN.equals(localName)) {
				this.state = READ_ITEM;
				item = new YDOnlineDictEntity();
				item.isStart = false;
			}else if(BASIC_TOKEN.equals(localName)){
				this.state = READ_BASIC;
			}
			break;
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
