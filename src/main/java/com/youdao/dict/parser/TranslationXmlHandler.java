/*
 * Reads a translation response with SAX into interpret. Once the response element opens, the text
 * of input and translation is stored as interpret.input and interpret.output.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict;
import com.youdao.dict.common.utils.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TranslationXmlHandler extends BaseXmlHandler {

	private static final String BASE_INFO_TOKEN = "response";
	private static final String INPUT_TOKEN = "input";
	private static final String OUTPUT_TOKEN = "translation";
	
	private static int READ_NONE = 0;
	private static final int READ_BASE_INFO = 1;

	public YDDict.YDWebTranslationEntity interpret = new YDDict.YDWebTranslationEntity();

	private int state;
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (state) {
			case READ_BASE_INFO:
				if(localName.equals(INPUT_TOKEN)){
					interpret.input = trimBuffer(buffer);
				}else if(localName.equals(OUTPUT_TOKEN)){
					interpret.output = trimBuffer(buffer);
				}else if(localName.equals(BASE_INFO_TOKEN)){
					// The response end tag leaves the state at READ_BASE_INFO, and it stays there
					// until the next startDocument resets it.
					state = READ_BASE_INFO;
				}
				break;
		}
		super.endElement(uri, localName, qName);
	}
	@Override
	public void startDocument() throws SAXException {
		state = READ_NONE;
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		switch (state) {
		// The literal 0 matches READ_NONE, because READ_NONE is not final and Java accepts only
		// constants as case labels.
		case 0:
			if(localName.equals(BASE_INFO_TOKEN)){
				state = READ_BASE_INFO;
			}
			break;
		}
		super.startElement(uri, localName, qName, attributes);
	}
}
