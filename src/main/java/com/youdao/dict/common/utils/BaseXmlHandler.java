/*
 * Accumulates SAX character data into a buffer shared with subclasses and clears it at every
 * element end, so a subclass must read the text before calling this endElement.
 */
package com.youdao.dict.common.utils;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BaseXmlHandler extends DefaultHandler {
    protected StringBuffer buffer = new StringBuffer();
    public void characters(char[] chars, int start, int end) throws SAXException{
        buffer.append(chars, start, end);
        super.characters(chars, start, end);
    }
    
    public void endElement(String uri, String localName, String qName)
                throws SAXException {
        buffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    /**
     * Removes only leading spaces, newlines and tabs; trailing whitespace and carriage returns
     * stay, e.g. "\n\t ab " gives "ab ".
     */
    protected String trimBuffer(StringBuffer buffer) {
        int i = 0;
        while (buffer.length() > i
                && (buffer.charAt(i) == ' ' || buffer.charAt(i) == '\n' || buffer
                        .charAt(i) == '\t')) {
            i++;
        }
        return buffer.substring(i);
    }
}
