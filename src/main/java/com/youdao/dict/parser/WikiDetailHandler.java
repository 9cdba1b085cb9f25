/*
 * Fills entity with an encyclopedia entry from a SAX parse, using readingState to track nesting.
 * yodaodict opens the base level, which holds input and typo. BAIKE-DETAILS opens the entry, which
 * holds its source and title fields. Each section element adds a YDWikiSection whose subtitle and
 * content are then filled in. Each container's end tag steps the state back one level.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiDetailHandler extends BaseXmlHandler{
	
	private static final String BASE_INFO_TOKEN = "yodaodict";

	private static final String WIKI_TOKEN = "BAIKE-DETAILS";
    private static final String INPUT_WORD_TOKEN="input";
    private static final String TYPO_ITEM_TOKEN="typo";
    private static final String WIKI_TITLE_TOKEN="title";
    private static final String WIKI_SECTION_TOKEN="section";
    private static final String WIKI_SECTION_TITLE_TOKEN="subtitle";
    private static final String WIKI_SECTION_CONTENT_TOKEN="content";
    private static final String WIKI_EDIT_URL_TOKEN="editUrl";
    private static final String SOURCE_LOGO_TOKEN="logo";
    private static final String SOURCE_URL_TOKEN="url";
    private static final String SOURCE_NAME_TOKEN="name";
    private static final String WIKI_HEAD_SECTION_TOKEN="headSection";
	
	private static final int READ_BASE_INFO=1;
	private static final int READ_NONE=0;
	private int readingState;
	private static final int READ_WIKI=2;
	private static final int READ_WIKI_SECTION=3;
	/**
	 * Created once with the handler and not reset in startDocument, so a second parse adds typos
	 * and sections to the same entity.
	 */
	public YDDict.YDWikiEntity entity=new YDDict.YDWikiEntity();

	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {

		switch(readingState){
			case READ_BASE_INFO:
				if(localName.equals(INPUT_WORD_TOKEN)){
					entity.input = trimBuffer(buffer);	
				}else if(localName.equals(TYPO_ITEM_TOKEN)){
					// Typo elements are read only at the base level, not inside BAIKE-DETAILS.
					entity.typos.add(trimBuffer(buffer));
				}else if(localName.equals(BASE_INFO_TOKEN)){
					readingState = READ_NONE;
				}
				break;
			case READ_WIKI:
				// Inside a section the state is READ_WIKI_SECTION, so url, title and the other
				// entry fields found there are not read into the entry.
				if(localName.equals(SOURCE_URL_TOKEN)){
					entity.url = trimBuffer(buffer);
				}else if(localName.equals(SOURCE_LOGO_TOKEN)){
					entity.logo = trimBuffer(buffer);
				}else if(localName.equals(SOURCE_NAME_TOKEN)){
					entity.name = trimBuffer(buffer);
				}else if(localName.equals(WIKI_TITLE_TOKEN)){
					entity.title = trimBuffer(buffer);
				}else if(localName.equals(WIKI_EDIT_URL_TOKEN)){
					entity.editUrl = trimBuffer(buffer);
				}else if(localName.equals(WIKI_HEAD_SECTION_TOKEN)){
					entity.headSection = trimBuffer(buffer);
				}else if(localName.equals(WIKI_TOKEN)){
					readingState = READ_BASE_INFO;
				}
				break;
			case READ_WIKI_SECTION:
				if(localName.equals(WIKI_SECTION_TITLE_TOKEN)){
					// getLast finds the right section because the section's start tag already
					// appended it.
					entity.sections.getLast().subTitle = trimBuffer(buffer);
				}else if(localName.equals(WIKI_SECTION_CONTENT_TOKEN)){
					entity.sections.getLast().content = trimBuffer(buffer);
				}else if(localName.equals(WIKI_SECTION_TOKEN)){
					readingState = READ_WIKI;
				}
				break;
		}
		super.endElement(uri, localName, qName);
	}

	

	@Override
	public void startDocument() throws SAXException {
		
		readingState=READ_NONE;
		// The inherited buffer is cleared so text from an earlier parse cannot carry into this
		// one.
		buffer.setLength(0);

		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch(readingState){
			case READ_NONE:
				if(localName.equals(BASE_INFO_TOKEN)){
					readingState = READ_BASE_INFO;
				}
				break;
			case READ_BASE_INFO:
				if(localName.equals(WIKI_TOKEN)){
					readingState=READ_WIKI;
				}
				break;
			case READ_WIKI:
				if(localName.equals(WIKI_SECTION_TOKEN)){
					// The new section is appended at its start tag, before any of its subtitle or
					// content arrives.
					readingState=READ_WIKI_SECTION;
					entity.sections.add(new YDDict.YDWikiSection());
				}
				break;
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
