/*
 * Parses a search-list XML response into the single YDWikiListEntity held in entity, without
 * deferring any typos. startElement steps from none to base info, then to the BAIKE-SEARCH block,
 * then into an item, and appends a new YDWikiItem each time an item opens. endElement stores the
 * trimmed buffer text into the entity or its last item and steps back out.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict.YDWikiItem;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.common.utils.BaseXmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiListHandler extends BaseXmlHandler {
  private static final String BASE_INFO_TOKEN = "yodaodict";
  private static final String INPUT_WORD_TOKEN = "input";
  private static final String TYPO_ITEM_TOKEN = "typo";

  private static final String WIKI_TOKEN = "BAIKE-SEARCH";
  private static final String WIKI_ITEM_TOKEN = "item";
  private static final String WIKI_ITEM_KEY_TOKEN = "title";
  private static final String WIKI_ITEM_SUMMARY_TOKEN = "summary";
  private static final String WIKI_ITEM_IMAGE_TOKEN = "image";
  private static final String SOURCE_URL_TOKEN = "url";
  private static final String SOURCE_NAME_TOKEN = "name";

  private static final int READ_NONE = 0;
  private static final int READ_BASE_INFO = 1;
  private static final int READ_WIKI = 2;
  private static final int READ_WIKI_ITEM = 3;

  private int readingState;

  /**
   * Created with the handler and not replaced in startDocument, so every parse by one instance
   * adds to the same entity.
   */
  public YDWikiListEntity entity = new YDWikiListEntity();

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    switch (readingState) {
      case READ_BASE_INFO:
        if (localName.equals(BASE_INFO_TOKEN)) {
          readingState = READ_NONE;
        } else if (localName.equals(INPUT_WORD_TOKEN)) {
          // Since the entity already exists, input and typos are written directly, wherever they
          // fall relative to the list root.
          entity.input = trimBuffer(buffer);
        } else if (localName.equals(TYPO_ITEM_TOKEN)) {
          entity.typos.add(trimBuffer(buffer));

        }
        break;
      case READ_WIKI:
        if (localName.equals(SOURCE_URL_TOKEN)) {
          entity.url = trimBuffer(buffer);
        } else if (localName.equals(SOURCE_NAME_TOKEN)) {
          entity.name = trimBuffer(buffer);
        } else if (localName.equals(WIKI_TOKEN)) {
          readingState = READ_BASE_INFO;
        }
        break;
      case READ_WIKI_ITEM:
        // "title" maps to the item key only in this state; in READ_WIKI it is not handled.
        if (localName.equals(WIKI_ITEM_KEY_TOKEN)) {
          entity.items.getLast().key = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_SUMMARY_TOKEN)) {
          entity.items.getLast().summary = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_IMAGE_TOKEN)) {
          entity.items.getLast().image = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_TOKEN)) {
          readingState = READ_WIKI;
        }
        break;

    }
    super.endElement(uri, localName, qName);
  }

  @Override
  public void startDocument() throws SAXException {
    // Resets the state and drops leftover buffered text before a new parse.
    readingState = READ_NONE;
    buffer.setLength(0);
    super.startDocument();
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    switch (readingState) {
      case READ_NONE:
        if (localName.equals(BASE_INFO_TOKEN)) {
          readingState = READ_BASE_INFO;
        }
        break;
      case READ_BASE_INFO:
        if (localName.equals(WIKI_TOKEN)) {
          readingState = READ_WIKI;
        }
        break;
      case READ_WIKI:
        if (localName.equals(WIKI_ITEM_TOKEN)) {
          readingState = READ_WIKI_ITEM;
          // This new item is the one getLast() fills in endElement until the item closes.
          entity.items.add(new YDWikiItem());

        }
        break;

    }

    super.startElement(uri, localName, qName, attributes);
  }

}
