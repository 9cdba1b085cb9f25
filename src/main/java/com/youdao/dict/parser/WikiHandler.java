/*
 * Turns a dictionary XML response into either a detail entity or a search-list entity, and
 * publishes it in the public entity field. SAX callbacks drive a small state machine held in
 * readingState: startElement steps into deeper states and creates objects, and endElement copies
 * the text from the inherited buffer into fields and steps back out. The input word and typos can
 * arrive before the result root, so they wait in input and typos and are copied over when the
 * entity is made. If no result root appeared, endDocument builds an empty detail entity.
 * isDetialMode picks which entity type each cast targets.
 */
package com.youdao.dict.parser;

import com.youdao.dict.YDDict.YDWikiEntity;
import com.youdao.dict.YDDict.YDWikiItem;
import com.youdao.dict.YDDict.YDWikiListEntity;
import com.youdao.dict.YDDict.YDWikiSection;
import com.youdao.dict.common.utils.BaseXmlHandler;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WikiHandler extends BaseXmlHandler {
  private static final String BASE_INFO_TOKEN = "yodaodict";
  private static final String INPUT_WORD_TOKEN = "input";
  private static final String TYPO_ITEM_TOKEN = "typo";

  private static final String WIKI_LIST_TOEKN = "BAIKE-SEARCH";
  private static final String WIKI_DETIAL_TOKEN = "BAIKE-DETAILS";
  private static final String WIKI_ITEM_TOKEN = "item";
  private static final String WIKI_SECTION_TOKEN = "section";

  private static final String WIKI_TITLE_TOKEN = "title";
  private static final String WIKI_ITEM_KEY_TOKEN = "title";
  private static final String WIKI_ITEM_SUMMARY_TOKEN = "summary";
  private static final String WIKI_ITEM_IMAGE_TOKEN = "image";
  private static final String SOURCE_URL_TOKEN = "url";
  private static final String SOURCE_NAME_TOKEN = "name";
  private static final String SOURCE_LOGO_TOKEN = "logo";
  private static final String WIKI_SECTION_TITLE_TOKEN = "subtitle";
  private static final String WIKI_SECTION_CONTENT_TOKEN = "content";
  private static final String WIKI_HEAD_SECTION_TOKEN = "headSection";
  private static final String WIKI_EDIT_URL_TOKEN = "editUrl";

  /**
   * Each tag name is acted on only in the state listed for it. That is how "title" becomes the
   * page title in READ_WIKI but an item key in READ_WIKI_ITEM.
   */
  private static final int READ_NONE = 0;
  private static final int READ_BASE_INFO = 1;
  private static final int READ_WIKI = 2;
  private static final int READ_WIKI_SECTION = 3;
  private static final int READ_WIKI_ITEM = 4;

  private int readingState;

  private String input;
  /**
   * Typos seen before the entity exists; they are drained into the entity when it is created.
   */
  public LinkedList<String> typos = new LinkedList<String>();
  /**
   * Holds either a YDWikiEntity for a detail page or a YDWikiListEntity for a search list,
   * depending on which result root tag opens first.
   */
  public Object entity = null;
  /**
   * Stays true until a BAIKE-SEARCH root opens, and picks the detail casts in endElement.
   */
  private boolean isDetialMode = true;

  @Override
  public void endDocument() throws SAXException {
    // With no result root in the response, callers still get a detail entity that carries just the
    // input word and the pending typos.
    if (entity == null) {
      entity = new YDWikiEntity();
      ((YDWikiEntity) entity).input = input;
      for (int i = 0; i < typos.size(); i++) {
        ((YDWikiEntity) entity).typos.add(typos.get(i));
      }
      typos.clear();
    }
    super.endDocument();
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    switch (readingState) {
      case READ_BASE_INFO:
        // Closing the base-info root returns to READ_NONE, so tags outside it are ignored.
        if (localName.equals(BASE_INFO_TOKEN)) {
          readingState = READ_NONE;
        } else if (localName.equals(INPUT_WORD_TOKEN)) {
          input = trimBuffer(buffer);
        } else if (localName.equals(TYPO_ITEM_TOKEN)) {
          // A typo after the result root has closed goes straight into the entity. For example, a
          // typo before BAIKE-SEARCH lands in typos and is copied when the list entity is made,
          // while one after the root closes is added directly.
          if (entity != null) {
            if (isDetialMode)
              ((YDWikiEntity) entity).typos.add(trimBuffer(buffer));
            else
              ((YDWikiListEntity) entity).typos.add(trimBuffer(buffer));
          } else
            typos.add(trimBuffer(buffer));
        }
        break;

      case READ_WIKI:
        // Detail pages also carry logo, title, edit URL and head section; the list form keeps only
        // url and name.
        if (isDetialMode) {
          if (localName.equals(SOURCE_URL_TOKEN)) {
            ((YDWikiEntity) entity).url = trimBuffer(buffer);
          } else if (localName.equals(SOURCE_LOGO_TOKEN)) {
            ((YDWikiEntity) entity).logo = trimBuffer(buffer);
          } else if (localName.equals(SOURCE_NAME_TOKEN)) {
            ((YDWikiEntity) entity).name = trimBuffer(buffer);
          } else if (localName.equals(WIKI_TITLE_TOKEN)) {
            ((YDWikiEntity) entity).title = trimBuffer(buffer);
          } else if (localName.equals(WIKI_EDIT_URL_TOKEN)) {
            ((YDWikiEntity) entity).editUrl = trimBuffer(buffer);
          } else if (localName.equals(WIKI_HEAD_SECTION_TOKEN)) {
            ((YDWikiEntity) entity).headSection = trimBuffer(buffer);
          } else if (localName.equals(WIKI_DETIAL_TOKEN)) {
            // Closing the result root falls back to base info, so input and typo tags that follow
            // it are still read.
            readingState = READ_BASE_INFO;
          }
        } else {
          if (localName.equals(SOURCE_URL_TOKEN)) {
            ((YDWikiListEntity) entity).url = trimBuffer(buffer);
          } else if (localName.equals(SOURCE_NAME_TOKEN)) {
            ((YDWikiListEntity) entity).name = trimBuffer(buffer);
          } else if (localName.equals(WIKI_LIST_TOEKN)) {
            readingState = READ_BASE_INFO;
          }
        }
        break;

      case READ_WIKI_SECTION:
        // Fields go to the section most recently appended in startElement, so these tags must sit
        // inside a section tag.
        if (localName.equals(WIKI_SECTION_TITLE_TOKEN)) {
          ((YDWikiEntity) entity).sections.getLast().subTitle = trimBuffer(buffer);
        } else if (localName.equals(WIKI_SECTION_CONTENT_TOKEN)) {
          ((YDWikiEntity) entity).sections.getLast().content = trimBuffer(buffer);
        } else if (localName.equals(WIKI_SECTION_TOKEN)) {
          readingState = READ_WIKI;

        }
        break;

      case READ_WIKI_ITEM:
        // getLast() is the item appended when its item tag opened.
        if (localName.equals(WIKI_ITEM_KEY_TOKEN)) {
          ((YDWikiListEntity) entity).items.getLast().key = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_SUMMARY_TOKEN)) {
          ((YDWikiListEntity) entity).items.getLast().summary = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_IMAGE_TOKEN)) {
          ((YDWikiListEntity) entity).items.getLast().image = trimBuffer(buffer);
        } else if (localName.equals(WIKI_ITEM_TOKEN)) {
          readingState = READ_WIKI;
        }
        break;

    }
    super.endElement(uri, localName, qName);
  }

  @Override
  public void startDocument() throws SAXException {
    readingState = READ_NONE;
    // Drops text left in the buffer by an earlier parse with this handler.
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
        // The entity is created as the root opens, before any of its children, so the url, title,
        // item and section handlers have an object to write into.
        if (localName.equals(WIKI_DETIAL_TOKEN)) {
          entity = new YDWikiEntity();
          ((YDWikiEntity) entity).input = input;
          for (int i = 0; i < typos.size(); i++) {
            ((YDWikiEntity) entity).typos.add(typos.get(i));
          }
          // Clearing leaves typos holding only values not yet copied into an entity.
          typos.clear();
          readingState = READ_WIKI;
        } else if (localName.equals(WIKI_LIST_TOEKN)) {
          entity = new YDWikiListEntity();
          ((YDWikiListEntity) entity).input = input;
          for (int i = 0; i < typos.size(); i++) {
            ((YDWikiListEntity) entity).typos.add(typos.get(i));
          }
          typos.clear();

          readingState = READ_WIKI;
          isDetialMode = false;
        }
        break;
      case READ_WIKI:
        // An item is expected only under the list root and a section only under the detail root;
        // otherwise the cast throws ClassCastException.
        if (localName.equals(WIKI_ITEM_TOKEN)) {
          readingState = READ_WIKI_ITEM;
          ((YDWikiListEntity) entity).items.add(new YDWikiItem());

        } else if (localName.equals(WIKI_SECTION_TOKEN)) {
          readingState = READ_WIKI_SECTION;
          ((YDWikiEntity) entity).sections.add(new YDWikiSection());

        }
        break;

    }
    super.startElement(uri, localName, qName, attributes);
  }
}
